/*
 * Decodes images from files or assets, either plainly or through EncryptShaderUtil, uploads them
 * as OpenGL textures with GlHelper, and returns the texture id or -1 on failure. The file and
 * asset loaders behind loadTextureWithSize flip the bitmap with BitmapUtil.flipBitmap before
 * upload. loadTextureFromPath and loadTextureByDecode upload it unflipped. Each loader recycles
 * its bitmaps after upload, and GLES20 calls need a current GL context on the calling thread.
 */
package com.prilaren.nineties.cache;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.nineties.filter.GlHelper;
import com.prilaren.nineties.util.BitmapUtil;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.HashMap;
import java.util.Map;

public class TextureCache {

    /**
     * Ids that releaseAll deletes from the GL context.
     */
    private Map<String, Integer> textureIds = new HashMap<>(1);

    private TextureCache() {

    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization ensures
     * one instance across threads.
     */
    public static TextureCache getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final TextureCache instance = new TextureCache();
    }

    /**
     * 加载非常大的图片，避免oom
     */
    public int loadScaledTexture(String textureCachePath, int targetWidth, int targetHeight, boolean isEncrypt) {
        // Only the plain branch uses targetWidth and targetHeight, through decodeSampled; the
        // encrypted branch takes the bitmap as EncryptShaderUtil returns it.
        if (textureCachePath == null || textureCachePath.length() == 0) {
            return -1;
        }
        Bitmap bitmap = null;
        if (isEncrypt) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(textureCachePath);
        } else {
            bitmap = BitmapUtil.decodeSampled(textureCachePath, targetWidth, targetHeight);
        }
        if (bitmap == null) {
            return -1;
        }
        Bitmap flip = BitmapUtil.flipBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (flip == null) {
            return -1;
        }
        int textureId = GlHelper.loadTexture(flip);
        if (flip != null && !flip.isRecycled()) {
            flip.recycle();
        }
        return textureId;
    }

    /**
     * Non-positive sizes return -1 before the asset or file loader is chosen;
     * loadAssetTextureScaled receives the size but does not pass it to its decoders.
     */
    public int loadTextureWithSize(String path, int width, int height, boolean isAsset, boolean isEncrypted) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        if (isAsset) {
            return loadAssetTextureScaled(path, width, height, isEncrypted);
        } else {
            return loadScaledTexture(path, width, height, isEncrypted);
        }
    }

    public int loadTexture(String textureCachePath) {
        if (textureCachePath == null) {
            return -1;
        }
        /**
         * 加载普通图片
         */
        return loadTextureFromPath(textureCachePath);

    }

    public void releaseAll() {
        // A one-element array is reused to delete the textures one at a time; the map is then
        // replaced so the same ids are not deleted twice.
        int[] idArray = new int[1];
        for (Integer id : textureIds.values()) {
            idArray[0] = id;
            GLES20.glDeleteTextures(1, idArray, 0);
        }
        textureIds = new HashMap<>();
    }

    /**
     * Decodes through EncryptShaderUtil with no scaling or flip; null, empty or whitespace-only
     * paths return -1.
     */
    public int loadTextureFromPath(String path) {
        if (path == null || path.trim().length() == 0) {
            return -1;
        }
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path);
        if (bitmap == null) {
            return -1;
        }
        int textureId = GlHelper.loadTexture(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return textureId;
    }

    public int loadAssetTextureScaled(String path, int width, int height, boolean isEncrypt) {
        int textureId;
        if (path == null || path.trim().length() == 0) {
            return -1;
        }
        Bitmap bitmap;
        if (!isEncrypt) {
            bitmap = BitmapUtil.decodeAsset(path);
        } else {
            bitmap = EncryptShaderUtil.instance.getImageFromAsset(path);
        }
        if (bitmap == null) {
            return -1;
        }
        Bitmap flip = BitmapUtil.flipBitmap(bitmap);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (flip == null) {
            return -1;
        }
        textureId = GlHelper.loadTexture(flip);
        if (flip != null && !flip.isRecycled()) {
            flip.recycle();
        }
        return textureId;
    }

    /**
     * Plain BitmapUtil.decodeFile, uploaded without scaling or flipping.
     */
    public int loadTextureByDecode(String path) {
        int textureId;
        if (path == null || path.trim().length() == 0) {
            return -1;
        }
        Bitmap bitmap;

        bitmap = BitmapUtil.decodeFile(path);

        if (bitmap == null) {
            return -1;
        }

        textureId = GlHelper.loadTexture(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return textureId;
    }


}
