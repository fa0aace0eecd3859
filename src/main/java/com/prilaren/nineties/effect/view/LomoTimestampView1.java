/*
 * Adds a rotated timestamp TextView in the bottom-left corner, on top of the decor views built by
 * EffectLayerView.bind. It uses a digital font loaded from the app assets, and its size and
 * margins are fixed dp values.
 */
package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

public class LomoTimestampView1 extends EffectLayerView {
    private TextView timestampView;

    public LomoTimestampView1(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        // super.bind already returned without changes for a null layer, so no text view is added
        // either.
        if (layer == null) return;

        timestampView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        // Margins are applied before the rotation. setRotation only turns the drawn view around
        // its centre and does not change the space that layout reserves for it.
        params.leftMargin = ScreenUtil.dpToPx(18);
        params.bottomMargin = ScreenUtil.dpToPx(100);
        timestampView.setLayoutParams(params);
        addView(timestampView, params);
        timestampView.setRotation(90);
        // The size is converted to pixels here and passed as COMPLEX_UNIT_PX, so it is not scaled
        // a second time.
        timestampView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(6));
        Typeface typeface = TypefaceUtil.loadTypefaceFromAsset("fonts" + File.separator + "digifaw.ttf");
        timestampView.setTypeface(typeface);
        timestampView.setTextColor(Color.parseColor("#ffa360"));
    }
}
