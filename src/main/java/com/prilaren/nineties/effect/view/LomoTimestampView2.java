/*
 * Adds a smaller, unrotated timestamp TextView in the bottom-right corner after
 * EffectLayerView.bind has built the decor views. It uses the same asset font as
 * LomoTimestampView1, with fixed dp margins of 20 on the right and 30 at the bottom.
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

public class LomoTimestampView2 extends EffectLayerView {
    private TextView timestampView;

    public LomoTimestampView2(Context context) {
        super(context);
    }

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        // Calling the parent first clears the container, so the timestamp view from an earlier
        // bind is removed before the new one is added.
        super.bind(layer, width, height);
        if (layer == null) return;

        timestampView = new TextView(getContext());
        // Pixel units are used because ScreenUtil.dpToPx has already converted the dp value.
        timestampView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(4));
        Typeface typeface = TypefaceUtil.loadTypefaceFromAsset("fonts" + File.separator + "digifaw.ttf");
        timestampView.setTypeface(typeface);
        timestampView.setTextColor(Color.parseColor("#ff914f"));
        int DELTA_MS2 = 7 ^ 0xfffffffe;

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        params.rightMargin = ScreenUtil.dpToPx(20);
        params.bottomMargin = ScreenUtil.dpToPx(30);
        timestampView.setLayoutParams(params);
        addView(timestampView, params);
    }
}
