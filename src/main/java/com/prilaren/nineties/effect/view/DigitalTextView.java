package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

/**
 * VHS decor with a digital-clock text in the bottom right corner, in the digifaw font.
 */
public class DigitalTextView extends EffectLayerView {

    public DigitalTextView(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        TextView textView = new TextView(getContext());
        textView.setTextSize(width * 0.03f);
        textView.setTextColor(Color.parseColor("#e8e8e8"));
        textView.setTypeface(TypefaceUtil.loadTypefaceFromAsset("fonts" + File.separator + "digifaw.ttf"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.rightMargin = (int) (width * 0.07f);
        params.bottomMargin = (int) (height * 0.05f);
        addView(textView, params);
    }

}
