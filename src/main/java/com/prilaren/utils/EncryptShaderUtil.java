package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads shaders and images from assets, raw resources and files. Each is read as it is stored.
 */
public class EncryptShaderUtil {
    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    /** Returns null when the asset is missing or unreadable. */
    public String getShaderStringFromAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return FileUtils.readString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null when the resource is missing or unreadable. */
    public String getShaderStringFromRaw(int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return FileUtils.readString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null when the asset is missing or not an image. */
    public Bitmap getImageFromAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null when the file is missing or not an image. */
    public Bitmap getImageFromFullPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
