/*
 * Binds one language row: its name text, a selection mark shown only when the row's index equals
 * the selected index, and a flag image found by drawable name at bind time.
 */
package com.prilaren.nineties.activity.language;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.model.Language;
import com.prilaren.utils.AppContextHolder;
import com.ryzenrise.mage.R;

public class LanguageViewHolder extends RecyclerView.ViewHolder {

    private ImageView flagImage;

    private TextView nameView;

    private ImageView selectedMark;

    public LanguageViewHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder and reused on every bind.
        flagImage = itemView.findViewById(R.id.flag_image);
        nameView = itemView.findViewById(R.id.langage_name);
        selectedMark = itemView.findViewById(R.id.select_flag);
    }

    public void bind(Language language, int selectedIndex, int index) {
        nameView.setText(language.languageName);
        // INVISIBLE rather than GONE keeps the mark's space, so the row keeps the same layout
        // whether selected or not.
        selectedMark.setVisibility(selectedIndex == index ? View.VISIBLE : View.INVISIBLE);
        // flagImage is a drawable name looked up at runtime. A result of 0 means there is no such
        // drawable, and the view's image is then cleared.
        int resourceId = AppContextHolder.context.getResources().getIdentifier(
                language.flagImage, "drawable", AppContextHolder.context.getPackageName());
        if (resourceId != 0) {
            // Resources come from the app-wide context in AppContextHolder, not from the item
            // view.
            Drawable drawable = AppContextHolder.context.getResources().getDrawable(resourceId);
            flagImage.setImageDrawable(drawable);
        } else {
            flagImage.setImageDrawable(null);
        }
    }
}
