/*
 * Uses the same setup as the four-colour variant, but with nine light/dark pairs uploaded as two
 * nine-element vec3 array uniforms.
 */
package com.prilaren.nineties.gpuimage.composite;

import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;
import com.prilaren.nineties.util.ColorPalette;

public class DuoColor9Filter extends ResolutionFilter {
    public DuoColor9Filter() {
        super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/kGPUImageDuoColor9FragmentShaderString"));
        // Nine colours of three floats each make 27 floats per array; pair i sits at offset 3 * i,
        // so the last pair is at 24. The count of 9 passed to queueUniformVec3Array must match.
        float[] lightColors = new float[3*9];
        float[] darkColors = new float[3*9];
        ColorPalette.writeColor(lightColors, 0, "#ea4141");
        // Every dark entry uses the same colour, so only the light colours vary across the nine
        // pairs. The light colours at offsets 3 and 15 are also identical.
        ColorPalette.writeColor(darkColors, 0, "#181419");
        ColorPalette.writeColor(lightColors, 3, "#ea41b0");
        ColorPalette.writeColor(darkColors, 3, "#181419");
        ColorPalette.writeColor(lightColors, 6, "#41cbea");
        ColorPalette.writeColor(darkColors, 6, "#181419");
        ColorPalette.writeColor(lightColors, 9, "#41eaad");
        ColorPalette.writeColor(darkColors, 9, "#181419");
        ColorPalette.writeColor(lightColors, 12, "#e6ea41");
        ColorPalette.writeColor(darkColors, 12, "#181419");
        ColorPalette.writeColor(lightColors, 15, "#ea41b0");
        ColorPalette.writeColor(darkColors, 15, "#181419");
        ColorPalette.writeColor(lightColors, 18, "#c841ea");
        ColorPalette.writeColor(darkColors, 18, "#181419");
        ColorPalette.writeColor(lightColors, 21, "#41ea70");
        ColorPalette.writeColor(darkColors, 21, "#181419");
        ColorPalette.writeColor(lightColors, 24, "#eaa641");
        ColorPalette.writeColor(darkColors, 24, "#181419");
        queueUniformVec3Array("lightColors", 9, lightColors);
        queueUniformVec3Array("darkColors", 9, darkColors);
    }
}
