/*
 * Adds a semi-transparent bold TextView in the bottom-left corner over the decor views. Its size
 * and margins are proportional to the bound view size, and its typeface comes from the layer's
 * first downloaded font when the layer lists one.
 */
package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

public class TapeTextView2 extends EffectLayerView {

    public TapeTextView2(Context context) {
        super(context);
    }

    private TextView textView;

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        textView = new TextView(getContext());
        // setTextSize(float) treats the value as sp, so a 1080-pixel width gives 32.4 sp.
        textView.setTextSize(width * 0.03f);
        textView.setAlpha(0.8f);

        if (layer.fonts != null && layer.fonts.size() > 0) {
            File fontFile = new File(EffectResourceManager.fontDir, layer.fonts.get(0));
            Typeface typeface = TypefaceUtil.loadTypefaceFromFile(fontFile.getPath());
            // The BOLD style is requested on the loaded typeface, so Android renders it as bold
            // even when the font file has no bold weight.
            textView.setTypeface(typeface, Typeface.BOLD);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        // For a 1080x1920 bind this gives a 75 px left margin and a 96 px bottom margin.
        params.leftMargin = (int) (width * 0.07f);
        params.bottomMargin = (int) (height * 0.05f);
        addView(textView, params);
    }
}
