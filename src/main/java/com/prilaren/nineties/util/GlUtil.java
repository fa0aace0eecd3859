/*
 * Passes texture-coordinate requests on to VertexUtil.
 */
package com.prilaren.nineties.util;

public class GlUtil {

    public static float[] getTextureCoords() {
        // VertexUtil builds a new array on each call.
        return VertexUtil.getTextureCoords();
    }
}
