/*
 * Loads typefaces from assets or from file paths, falling back to Typeface.DEFAULT when the path
 * is null or creation throws.
 */
package com.prilaren.nineties.util;

import android.graphics.Typeface;

import com.prilaren.utils.AppContextHolder;

public class TypefaceUtil {
    /**
     * Load typeface from assets
     *
     * @param path path in assets
     * @return The typeface
     */
    public static Typeface loadTypefaceFromAsset(String path){
        try {
            // The asset path is resolved through the AssetManager of the context held by
            // AppContextHolder.
            return Typeface.createFromAsset(AppContextHolder.context.getAssets(),path);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    public static Typeface loadTypefaceFromFile(String path) {
        if (path == null) {
            return Typeface.DEFAULT;
        }
        try {
            // Any exception during creation, for example from a bad path, yields the default
            // typeface instead.
            return Typeface.createFromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }
}
