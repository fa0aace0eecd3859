/*
 * Lists the options of one questionnaire group as toggleable rows. A tap on an option's checkbox
 * or text flips its visible flag, which both marks the checkbox selected and shows or hides a
 * nested QuestionnaireInfoRvAdapter holding that option's sub-groups. setItems copies references,
 * so the flag changes on the same TextOption objects the caller passed in, not on copies.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.nineties.MyApplication;
import com.ryzenrise.mage.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireItemRvAdapter extends RecyclerView.Adapter<QuestionnaireItemRvAdapter.ViewHolder> {

    private List<TextOption> items = new ArrayList<>();

    void onCheckClicked(int position, View view) {
        toggleItem(position);
    }

    void onTextClicked(int position, View view) {
        toggleItem(position);
    }

    /**
     * Positions outside the list and null entries are ignored; otherwise the flag flips and only
     * that row rebinds, so tapping row 2 twice restores its first state.
     */
    private void toggleItem(int position) {
        if (position >= 0 && position < items.size()) {
            TextOption scaleType = items.get(position);
            if (scaleType != null) {
                scaleType.visible = !scaleType.visible;
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        TextOption showType = items.get(position);
        holder.tvDesc.setText(showType.text);
        holder.ivCheckBox.setSelected(showType.visible);

        // The nested adapter is created once per holder and reused on rebinds; only its data
        // changes.
        QuestionnaireInfoRvAdapter itemAdapter = (QuestionnaireInfoRvAdapter) holder.rv.getAdapter();
        if (itemAdapter == null) {
            itemAdapter = new QuestionnaireInfoRvAdapter();
            holder.rv.setAdapter(itemAdapter);
            holder.rv.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, RecyclerView.VERTICAL, false));
        }
        itemAdapter.setItems(showType.groups);
        // Collapsed options use GONE so the sub-list takes no space.
        holder.rv.setVisibility(showType.visible ? View.VISIBLE : View.GONE);

        // Listeners are reattached on every bind so they carry the position this holder currently
        // shows.
        holder.ivCheckBox.setOnClickListener(v -> {
            onTextClicked(position, v);
        });
        holder.tvDesc.setOnClickListener(v -> {
            onCheckClicked(position, v);
        });
    }

    public void setItems(List<TextOption> items) {
        // Same content check as the group adapter: an equal list is a no-op, while null empties
        // the list and refreshes.
        if (!this.items.equals(items)) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_questionnaire_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_check_box) ImageView ivCheckBox;
        @BindView(R.id.tv_desc) TextView tvDesc;
        @BindView(R.id.rv) RecyclerView rv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
