/*
 * Lists questionnaire groups: each row shows a TextGroup's text as a title and its options in a
 * nested RecyclerView driven by a QuestionnaireItemRvAdapter. That item adapter can in turn hold
 * another instance of this adapter for an option's sub-groups, so the two adapters together render
 * a tree of any depth.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.nineties.MyApplication;
import com.ryzenrise.mage.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireInfoRvAdapter extends RecyclerView.Adapter<QuestionnaireInfoRvAdapter.ViewHolder> {

    /**
     * The adapter's own list; setItems replaces its contents, never the reference.
     */
    private List<TextGroup> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public QuestionnaireInfoRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionnaireInfoRvAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        TextGroup showType = items.get(position);
        holder.tvTitle.setText(showType.text);

        // A recycled holder keeps its nested adapter and layout manager, so they are created only
        // on a holder's first bind and later binds just swap the options.
        QuestionnaireItemRvAdapter itemAdapter = (QuestionnaireItemRvAdapter) holder.rv.getAdapter();
        if (itemAdapter == null) {
            itemAdapter = new QuestionnaireItemRvAdapter();
            holder.rv.setAdapter(itemAdapter);
            holder.rv.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, RecyclerView.VERTICAL, false));
        }
        itemAdapter.setItems(showType.options);
    }

    public void setItems(List<TextGroup> items) {
        // Compares contents with List.equals, so an equal list skips the clear and the full
        // refresh; null is never equal, so it empties the list and refreshes.
        if (!this.items.equals(items)) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public QuestionnaireInfoRvAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_questionnaire_info, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.rv) RecyclerView rv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
