/*
 * Opens files from the app's assets through one shared AssetManager, returning null after printing
 * the stack trace when an asset cannot be opened.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.prilaren.nineties.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {
    /**
     * Static fields initialize in declaration order, so MyApplication.appContext must already be
     * set when this class first loads.
     */
    private static final Context context = MyApplication.appContext;

    public static final AssetLoader INSTANCE = new AssetLoader();
    private static AssetManager assets = context.getAssets();

    private AssetLoader() {
    }

    public InputStream open(String path) {
        InputStream inputStream = null;
        try {
            inputStream = assets.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
