/*
 * Animates a two-tone colour pair over time. Each setTime call picks two neighbouring entries from
 * matching light and dark palettes and blends them by a smoothed fraction of the time. It then
 * queues the results as the shader's lightColor and darkColor vec3 uniforms. The constructor calls
 * setTime(0f), so both uniforms are queued before any later time update.
 */
package com.prilaren.nineties.gpuimage.color;

import android.graphics.Color;

import com.prilaren.nineties.gpuimage.filter.TimedFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class DuoToneFilter extends TimedFilter {
    private static String[] lightPalette = {"#cca0a5", "#b6a0cc", "#aab2d1", "#aac9ad", "#c6c69a"};
    /**
     * The light and dark palettes are indexed together, so they must keep the same length; the
     * indices are reduced modulo lightPalette.length.
     */
    private static String[] darkPalette = {"#87031b", "#740387", "#3431db", "#144c13", "#5e5a06"};

    private final float[] lightColor = new float[3];
    private final float[] darkColor = new float[3];

    public DuoToneFilter() {
        super(MoshShaders.getShaderSource("duoTone"));
        setTime(0f);
    }

    /**
     * Cubic Hermite easing between the two edges; with edges 0 and 1, x = 0.25 gives 0.0625 * 2.5
     * = 0.15625.
     */
    private float smoothStep(float edge0, float edge1, float x) {
        if (x < edge0)
            return 0;

        if (x > edge1)
            return 1;

        x = (x - edge0) / (edge1 - edge0);

        return (float) (x * x * (3.0 - 2 * x));
    }

    /**
     * Alpha is dropped, and each 0-255 channel is scaled to 0..1, so 0xff becomes 1.0.
     */
    private void parseColorInto(float[] dst, String colorStr) {
        int rgb = Color.parseColor(colorStr);
        dst[0] = ((rgb & 0xff0000) >> 16) / 255f;
        dst[1] = ((rgb & 0xff00) >> 8) / 255f;
        dst[2] = (rgb & 0x0000ff) / 255f;
    }

    /**
     * Linear blend where a = 0 returns c1 and a = 1 returns c2.
     */
    private void mixColors(float[] dst, float[] c1, float[] c2, float a) {
        double mix = 1.0 - a;
        dst[0] = (float) (c1[0] * mix + c2[0] * a);
        dst[1] = (float) (c1[1] * mix + c2[1] * a);
        dst[2] = (float) (c1[2] * mix + c2[2] * a);
    }

    @Override
    public void setTime(float time) {
        super.setTime(time);

        // Blend between neighbouring palette entries by the fractional part of the time.
        int c1 = ((int) Math.floor(time)) % lightPalette.length;
        int c2 = ((int) Math.ceil(time)) % lightPalette.length;

        c1 = c1 % lightPalette.length;
        c2 = c2 % lightPalette.length;

        float[] l1 = new float[3];
        float[] l2 = new float[3];
        float[] d1 = new float[3];
        float[] d2 = new float[3];
        parseColorInto(l1, lightPalette[c1]);
        parseColorInto(l2, lightPalette[c2]);
        parseColorInto(d1, darkPalette[c1]);
        parseColorInto(d2, darkPalette[c2]);

        // Takes the fractional part at millisecond precision. Time 2.25 gives indices 2 and 3 and
        // a fraction of 0.25, eased to 0.15625. At 4.5 the upper index wraps to 0. A whole-number
        // time makes both indices equal, so no blend happens.
        float timeFract = (long) (time * 1000) % 1000 / 1000f;
        timeFract = smoothStep(0, 1, timeFract);
        mixColors(lightColor, l1, l2, timeFract);
        mixColors(darkColor, d1, d2, timeFract);

        queueUniformVec3("lightColor", lightColor);
        queueUniformVec3("darkColor", darkColor);
    }
}
