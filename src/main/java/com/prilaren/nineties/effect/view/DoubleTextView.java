package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;


/**
 * Tape decor with two texts, top left and bottom right, in the layer font.
 */
public class DoubleTextView extends EffectLayerView {

    public DoubleTextView(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        for (int corner = 0; corner < 2; corner++) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(width * 0.03f);
            textView.setAlpha(0.8f);
            textView.setTypeface(layerFont(layer), Typeface.BOLD);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(corner == 0 ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
            params.addRule(corner == 0 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
            params.setMargins((int) (width * 0.07f), (int) (height * 0.05f), (int) (width * 0.07f), (int) (height * 0.05f));
            addView(textView, params);
        }
    }
}
