package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;


/**
 * VHS decor with an on-screen-display text in the top left corner, in the layer font.
 */
public class ConsoleTextView extends EffectLayerView {

    public ConsoleTextView(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        TextView textView = new TextView(getContext());
        textView.setTextSize(width * 0.03f);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(layerFont(layer), Typeface.BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.leftMargin = (int) (width * 0.07f);
        params.topMargin = (int) (height * 0.05f);
        addView(textView, params);
    }
}
