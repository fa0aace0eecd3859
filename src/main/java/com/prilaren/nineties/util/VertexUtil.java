package com.prilaren.nineties.util;

/**
 * The corners of a full-viewport quad, in triangle-strip order.
 */
public class VertexUtil {

    /** Clip-space positions. */
    public static float[] getVertexCoords() {
        return new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    }

    /** Texture coordinates, in the order of getVertexCoords. */
    public static float[] getTextureCoords() {
        return new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    }
}
