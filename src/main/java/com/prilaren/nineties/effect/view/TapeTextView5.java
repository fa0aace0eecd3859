/*
 * Adds a fully opaque, letter-spaced bold TextView in the bottom-left corner over the decor views.
 * It is sized and positioned as fractions of the bound width and height, and the layer's first
 * font is applied when the layer lists any.
 */
package com.prilaren.nineties.effect.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

public class TapeTextView5 extends EffectLayerView {

    public TapeTextView5(Context context) {
        super(context);
    }

    private TextView textView;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        textView = new TextView(getContext());
        // The value is read as sp, so a 1080-pixel width gives 37.8 sp.
        textView.setTextSize(width * 0.035f);
        textView.setTextColor(Color.parseColor("#cb9f9c"));
        textView.setAlpha(1f);
        // This is called without a guard, so this path relies on the API 21 method being present
        // at runtime.
        textView.setLetterSpacing(0.1f);

        if (layer.fonts != null && layer.fonts.size() > 0) {
            File fontFile = new File(EffectResourceManager.fontDir, layer.fonts.get(0));
            Typeface typeface = TypefaceUtil.loadTypefaceFromFile(fontFile.getPath());
            textView.setTypeface(typeface, Typeface.BOLD);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        // For a 1080x1920 bind the left margin is 86 px and the bottom margin is 96 px.
        params.leftMargin = (int) (width * 0.08f);
        params.bottomMargin = (int) (height * 0.05f);
        addView(textView, params);
    }
}
