/*
 * Shared GL helpers that hand program building and bitmap upload to other helper classes.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.prilaren.nineties.filter.GlHelper;
import com.prilaren.nineties.gpuimage.GlUtils;

/**
 * GL helpers of the filter-graph classes.
 */
public class GlUtil {
    /**
     * Filled once by the static block below. Every caller sees the same array, so callers that
     * need their own copy clone it.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static int createProgram(String vertexShader, String fragmentShader) {
        return GlUtils.createProgram(vertexShader, fragmentShader);
    }

    public static int loadTexture(Bitmap bitmap) {
        return GlHelper.loadTexture(bitmap);
    }
}
