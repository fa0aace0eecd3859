package com.prilaren.nineties.gpuimage;

/**
 * Texture coordinates for a full-viewport quad (in GlUtils.CUBE_BUFFER's corner order).
 */
public class ShaderFilter {
    private static final float[] NORMAL = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /** The coordinates for this rotation, mirrored across x and/or y when asked. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = NORMAL.clone();
        for (int i = 0; i < rotation.ordinal(); i++) {
            // a quarter turn clockwise: (x, y) -> (y, 1 - x)
            for (int j = 0; j < coords.length; j += 2) {
                float x = coords[j];
                coords[j] = coords[j + 1];
                coords[j + 1] = 1f - x;
            }
        }
        for (int j = 0; j < coords.length; j += 2) {
            if (flipHorizontal) {
                coords[j] = 1f - coords[j];
            }
            if (flipVertical) {
                coords[j + 1] = 1f - coords[j + 1];
            }
        }
        return coords;
    }
}
