package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;


/**
 * Tape decor with a text in the bottom left corner, in the layer font.
 */
public class FontTextView extends EffectLayerView {

    public FontTextView(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        TextView textView = new TextView(getContext());
        textView.setTextSize(width * 0.03f);
        textView.setAlpha(0.8f);
        textView.setTypeface(layerFont(layer), Typeface.BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.leftMargin = (int) (width * 0.07f);
        params.bottomMargin = (int) (height * 0.05f);
        addView(textView, params);
    }
}
