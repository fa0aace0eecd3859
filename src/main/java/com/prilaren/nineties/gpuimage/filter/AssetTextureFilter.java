/*
 * Feeds a texture decoded from an asset image into CustomTextureFilter. The constructor passes a
 * loader lambda instead of an already loaded id, and the two-argument form uses unit 0.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class AssetTextureFilter extends CustomTextureFilter {
    public AssetTextureFilter(TwoStateFilter filter, String path) {
        this(filter, path, 0);
    }

    public AssetTextureFilter(TwoStateFilter filter, String path, int unit) {
        super(filter, () -> loadAssetTexture(path), unit);
    }

    // Returns -1 when the asset image could not be loaded.
    private static Integer loadAssetTexture(String path) {
        int textureId;
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset(path);
        // A recycled bitmap gets the same -1 result as a missing one, and the bitmap is recycled
        // once its pixels have been uploaded.
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = GlUtil.loadTexture(bitmap);
            bitmap.recycle();
        } else {
            textureId = -1;
        }
        return textureId;
    }
}
