/*
 * Shows a list of languages with one marked as selected; tapping a row makes it the selection,
 * rebinds every row so only that row shows the mark, and reports the chosen Language to the
 * listener.
 */
package com.prilaren.nineties.activity.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.model.Language;
import com.ryzenrise.mage.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<Language> languages;
    /**
     * Position of the marked row; a value outside the list leaves every row unmarked.
     */
    private int selectedIndex;
    private LanguageSelectListener listener;

    public LanguageAdapter(Context context, List<Language> languages,
                           int selectedIndex, LanguageSelectListener listener) {
        this.context = context;
        this.languages = languages;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as view type, so onCreateViewHolder inflates it directly.
        return R.layout.item_language_view;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // One click listener serves all rows; each row's position comes from its tag.
        view.setOnClickListener(this);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bind(languages.get(position), selectedIndex, position);
        // Tag is refreshed on every bind so a recycled view reports its current position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        selectedIndex = (int) v.getTag();
        // A full rebind clears the old mark and shows the new one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onLanguageSelected(languages.get(selectedIndex));
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(Language language);
    }
}
