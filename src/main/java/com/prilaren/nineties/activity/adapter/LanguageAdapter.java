/*
 * RecyclerView adapter for a single-choice language list. Every row shares one click listener, the
 * adapter itself, and carries its position as a tag set at bind time. A click reads that tag,
 * makes it the selected position, rebinds all rows so only that row shows its check mark, and then
 * reports the chosen Language to the optional listener.
 */
package com.prilaren.nineties.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.model.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> implements View.OnClickListener {

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Language language);
    }

    private Context context;
    private List<Language> languages;
    /**
     * Index into languages of the checked row; it is only compared against row positions, so a
     * value outside the list leaves no row checked.
     */
    private int selectedPosition;
    private OnLanguageSelectedListener listener;

    public LanguageAdapter(Context context, List<Language> languages, int selectedPosition,
                           OnLanguageSelectedListener listener) {
        this.context = context;
        this.languages = languages;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(viewType, parent, false);
        view.setOnClickListener(this);
        LanguageViewHolder holder = new LanguageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int pos) {
        Language language = languages.get(pos);

        holder.bind(language, selectedPosition, pos);

        // The tag is refreshed on every bind because recycled views move between positions;
        // onClick casts it back to int.
        holder.itemView.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onClick(View view) {
        selectedPosition = (int) view.getTag();
        // A full refresh is used because both the previously checked row and the new one must be
        // rebound.
        notifyDataSetChanged();
        if (this.listener != null) {
            listener.onLanguageSelected(languages.get(selectedPosition));
        }
    }

    // The view type doubles as the item layout id inflated in onCreateViewHolder.
    @Override
    public int getItemViewType(int position) {
        return 2131296346;
    }
}
