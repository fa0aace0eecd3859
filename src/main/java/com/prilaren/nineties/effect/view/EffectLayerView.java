/*
 * Builds the decoration overlay for one effect layer. bind clears the container, asks the
 * EffectLayer for top, bottom and full-screen bitmaps at the given size, and adds an ImageView for
 * each bitmap that is not null. The decor views are kept in protected fields so subclasses can
 * place extra text against them after calling super.bind. resizeDecors can later stretch those
 * views to a new width. The width and height passed to bind are stored for the getters even when
 * the layer is null.
 */
package com.prilaren.nineties.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.util.TypefaceUtil;

import java.io.File;

public class EffectLayerView extends RelativeLayout {
    private EffectLayer effectLayer;
    private int viewWidth, viewHeight;
    protected ImageView topDecorView, bottomDecorView, fullScreenDecorView;

    public EffectLayerView(Context context) {
        super(context);
    }

    /**
     * Top and bottom decors keep the aspect ratio of their current on-screen size and take the new
     * width, so they must already be laid out. For example, a 1080x200 decor resized to width 720
     * gets height (int)(720 * 0.185...) = 133. The full-screen decor simply takes both new
     * dimensions.
     */
    public void resizeDecors(int width, int height) {
        if (topDecorView != null) {
            float ratio = (float) topDecorView.getHeight() / topDecorView.getWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topDecorView.getLayoutParams();
            params.width = width;
            params.height = (int) (width * ratio);
            topDecorView.setLayoutParams(params);
        }


        if (bottomDecorView != null) {
            float ratio = (float) bottomDecorView.getHeight() / bottomDecorView.getWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomDecorView.getLayoutParams();
            params.width = width;
            params.height = (int) (width * ratio);
            bottomDecorView.setLayoutParams(params);
        }

        if (fullScreenDecorView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullScreenDecorView.getLayoutParams();
            params.width = width;
            params.height = height;
            fullScreenDecorView.setLayoutParams(params);
        }
    }

    public void bind(EffectLayer layer, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A null layer leaves the existing children and effectLayer untouched; only the stored
        // size changes.
        if (layer == null) {
            return;
        }
        // Clearing first makes a rebind replace every child, including text views added by
        // subclasses, instead of stacking them on the old ones.
        removeAllViews();
        effectLayer = layer;

        Bitmap topDecor = layer.getTopDecor(width, height);
        if (topDecor != null) {
            topDecorView = new ImageView(getContext());
            topDecorView.setImageBitmap(topDecor);
            topDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The width is fixed to the bind width while the height wraps the bitmap, and FIT_XY
            // stretches the bitmap to fill those bounds.
            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            topDecorView.setLayoutParams(params);
            addView(topDecorView, params);
        }

        Bitmap bottomDecor = layer.getBottomDecor(width, height);
        if (bottomDecor != null) {
            bottomDecorView = new ImageView(getContext());
            bottomDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomDecorView.setImageBitmap(bottomDecor);
            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            bottomDecorView.setLayoutParams(params);
            addView(bottomDecorView, params);
        }

        Bitmap fullScreenDecor = layer.getFullScreenDecor(width, height);
        if (fullScreenDecor != null) {
            fullScreenDecorView = new ImageView(getContext());
            fullScreenDecorView.setScaleType(ImageView.ScaleType.FIT_XY);
            fullScreenDecorView.setImageBitmap(fullScreenDecor);
            // The full-screen decor is pinned to the top-left corner at exactly width by height.
            LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            fullScreenDecorView.setLayoutParams(params);
            addView(fullScreenDecorView, params);
        }
    }

    public EffectLayer getEffectLayer() {
        return effectLayer;
    }

    /**
     * A new params object is returned on each call, so callers can add rules without affecting one
     * another.
     */
    public LayoutParams getMatchParentParams() {
        return new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /** The layer's first font, or the default typeface when it lists none. */
    protected Typeface layerFont(EffectLayer layer) {
        if (layer.fonts == null || layer.fonts.isEmpty()) {
            return Typeface.DEFAULT;
        }
        // The font name is resolved as a file inside EffectResourceManager.fontDir and loaded from
        // that path.
        return TypefaceUtil.loadTypefaceFromFile(new File(EffectResourceManager.fontDir, layer.fonts.get(0)).getPath());
    }
}
