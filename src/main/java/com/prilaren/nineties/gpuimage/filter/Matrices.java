package com.prilaren.nineties.gpuimage.filter;

/**
 * Matrices the filter graph starts from.
 */
public class Matrices {
    /** Texture coordinates as they are. */
    public static final float[] DEFAULT_TEXTURE_MATRIX = GlUtil.IDENTITY_MATRIX.clone();
}
