/*
 * Adds a right-aligned TextView under the top decor, but only after a 400 ms delay, because its
 * top margin depends on the top decor's measured height. bind styles the view and posts
 * layoutRightAligned on the top decor. That method computes the margins and attaches the view
 * once. When topDecorView is null after super.bind, nothing is posted and the text view is not
 * added.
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

public class TapeTextView3 extends EffectLayerView {

    public TapeTextView3(Context context) {
        super(context);
    }

    private TextView textView;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bind(EffectLayer layer, int width, int height) {
        super.bind(layer, width, height);
        if (layer == null) return;

        textView = new TextView(getContext());
        textView.setTextSize(width * 0.025f);
        textView.setTextColor(Color.parseColor("#9c8d64"));
        textView.setAlpha(0.65f);
        // setLetterSpacing exists only from API 21. On older runtimes the NoSuchMethodError is
        // caught so the rest of bind still runs.
        try {
            textView.setLetterSpacing(0.1f);
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
        }

        if (layer.fonts != null && layer.fonts.size() > 0) {
            File fontFile = new File(EffectResourceManager.fontDir, layer.fonts.get(0));
            Typeface typeface = TypefaceUtil.loadTypefaceFromFile(fontFile.getPath());
            textView.setTypeface(typeface, Typeface.BOLD);
        }

        if (topDecorView != null) {
            // The delay gives the decor time to be laid out, since getHeight returns 0 before
            // that. The lambda captures the width passed to this bind.
            topDecorView.postDelayed(() -> {
                layoutRightAligned(width);
            }, 400);
        }
    }

    private void layoutRightAligned(int width) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(END_OF);
        // For width 1080 and a top decor 200 px high, this gives a right margin of 52 px and a top
        // margin of 90 px.
        params.rightMargin = (int) (width * 0.049f);
        if (topDecorView == null) return;
        params.topMargin = (int) (topDecorView.getHeight() * 0.45f);

        // addView throws if the child already has a parent, so a view attached by an earlier run
        // is not added again.
        if (textView == null || textView.getParent() != null) return;
        addView(textView, params);
    }
}
