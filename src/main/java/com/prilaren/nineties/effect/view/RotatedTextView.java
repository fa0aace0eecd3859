package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;


/**
 * VHS decor with a text turned a quarter turn along the left edge, in the layer font.
 */
public class RotatedTextView extends EffectLayerView {

    public RotatedTextView(Context context) {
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
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = (int) (width * 0.03f);
        addView(textView, params);
        textView.setRotation(90);
    }
}
