/*
 * View holder for one language row. It looks up the flag, name and check views once, and bind
 * fills them from a Language: the check mark shows only when the row's position equals the
 * selected position, and the flag drawable is looked up by name through the application context.
 */
package com.prilaren.nineties.activity.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.model.Language;
import com.prilaren.utils.AppContextHolder;

public class LanguageViewHolder extends RecyclerView.ViewHolder {

    private ImageView flagView;
    private TextView nameText;
    private ImageView checkView;

    public LanguageViewHolder(View itemView) {
        super(itemView);
        flagView = itemView.findViewById(2131165352);
        nameText = itemView.findViewById(2131165416);
        checkView = itemView.findViewById(2131165588);
    }

    public void bind(Language language, int selectedPosition, int position) {
        nameText.setText(language.languageName);
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when the selection moves.
        checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

        // getIdentifier returns 0 when no drawable has this name. In that case the flag view is
        // cleared.
        int id = AppContextHolder.context.getResources().getIdentifier(language.flagImage, "drawable", AppContextHolder.context.getPackageName());
        if (id != 0) {
            Drawable drawable = AppContextHolder.context.getResources().getDrawable(id);
            flagView.setImageDrawable(drawable);
        } else {
            flagView.setImageDrawable(null);
        }
    }
}
