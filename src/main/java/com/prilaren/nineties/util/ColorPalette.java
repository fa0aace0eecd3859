/*
 * Hands out colours from a fixed six-colour cycle and writes a parsed colour into a float array as
 * RGB in 0..1.
 */
package com.prilaren.nineties.util;

import android.graphics.Color;

public class ColorPalette {
    private static final int palette[] = new int[]{
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.MAGENTA,
            Color.CYAN
    };

    private static int paletteIndex;

    /**
     * The index advances before reading, so the first call returns GREEN and RED comes after CYAN.
     */
    public static int nextColor() {
        if (paletteIndex < palette.length - 1) {
            paletteIndex = paletteIndex + 1;
        } else {
            paletteIndex = 0;
        }
        return palette[paletteIndex];
    }

    public static void writeColor(float[] array, int offset, String color) {
        if (array == null || offset + 3 > array.length) {
            return;
        }
        // Alpha is dropped; e.g. #FF8000 writes 1.0, about 0.502 and 0.0. parseColor throws on an
        // unrecognised string.
        int intValue = Color.parseColor(color);
        array[offset] = ((0xff0000 & intValue) >> 16) / 255f;
        array[offset + 1] = ((0xff00 & intValue) >> 8) / 255f;
        array[offset + 2] = (0xff & intValue) / 255f;
    }
}
