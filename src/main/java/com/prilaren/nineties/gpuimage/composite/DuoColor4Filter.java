/*
 * A fragment shader loaded from an asset, given four fixed light/dark colour pairs as two vec3
 * array uniforms.
 */
package com.prilaren.nineties.gpuimage.composite;

import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;
import com.prilaren.nineties.util.ColorPalette;

public class DuoColor4Filter extends ResolutionFilter {
    public DuoColor4Filter() {
        super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/kGPUImageDuoColor4FragmentShaderString"));
        // Each colour takes three floats, so pair i is written at offset 3 * i (0, 3, 6, 9) in
        // both arrays. The array size and the count of 4 passed to queueUniformVec3Array must
        // change together if colours are added.
        float[] lightColors = new float[4*3];
        float[] darkColors = new float[4*3];
        ColorPalette.writeColor(lightColors, 0, "#f20d28");
        ColorPalette.writeColor(darkColors, 0, "#1b1b26");
        ColorPalette.writeColor(lightColors, 3, "#dff20d");
        ColorPalette.writeColor(darkColors, 3, "#0b0b47");
        ColorPalette.writeColor(lightColors, 6, "#30dfea");
        ColorPalette.writeColor(darkColors, 6, "#151522");
        ColorPalette.writeColor(lightColors, 9, "#ea43d9");
        ColorPalette.writeColor(darkColors, 9, "#291f2b");
        queueUniformVec3Array("lightColors", 4, lightColors);
        queueUniformVec3Array("darkColors", 4, darkColors);
    }
}
