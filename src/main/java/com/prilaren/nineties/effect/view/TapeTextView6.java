/*
 * Adds a bold TextView in the bottom-right corner, placed 400 ms after bind so its bottom margin
 * can follow the bottom decor's laid-out height. The posted Runnable is kept in pendingLayout so
 * the next bind can cancel it before building new views. This stops an old layout from adding a
 * view after a rebind. When bottomDecorView is null after super.bind, the text view is not added.
 */
package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

public class TapeTextView6 extends EffectLayerView {

    public TapeTextView6(Context context) {
        super(context);
    }

    private TextView textView;
    private Runnable pendingLayout;

    @Override
    public void bind(EffectLayer layer, int width, int height) {
        // Cancelling must happen before super.bind, because super.bind may replace bottomDecorView
        // with a new view that the old Runnable was not posted on.
        if (pendingLayout != null && bottomDecorView != null) bottomDecorView.removeCallbacks(pendingLayout);
        super.bind(layer, width, height);
        if (layer == null) return;

        textView = new TextView(getContext());
        // The value is read as sp, so a 1080-pixel width gives about 41 sp.
        textView.setTextSize(width * 0.038f);
        textView.setTextColor(Color.parseColor("#cdc3db"));
        textView.setAlpha(1f);

        if (layer.fonts != null && layer.fonts.size() > 0) {
            File fontFile = new File(EffectResourceManager.fontDir, layer.fonts.get(0));
            Typeface typeface = TypefaceUtil.loadTypefaceFromFile(fontFile.getPath());
            textView.setTypeface(typeface, Typeface.BOLD);
        }

        if (bottomDecorView != null) {
            // width and height are captured from this call, so the delayed layout uses the size of
            // the bind that posted it.
            pendingLayout = () -> {
                layoutBottomRight(width, height);
            };
            bottomDecorView.postDelayed(pendingLayout, 400);
        }
    }

    private void layoutBottomRight(int width, int height) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        params.rightMargin = (int) (width * 0.066f);
        // A 250 px decor gives a 70 px bottom margin. With no decor it falls back to 4% of the
        // height, which is 76 px for 1920. A width of 1080 gives a 71 px right margin.
        params.bottomMargin = (bottomDecorView != null) ? (int) (bottomDecorView.getHeight() * 0.28f) : (int) (height * 0.04f);

        if (textView == null) return;
        addView(textView, params);
    }
}
