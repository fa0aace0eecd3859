/*
 * A shader filter given a fixed nine-value saturations float array: five positive values rising
 * from 0.3 to 1.0, then four negative values from -0.3 to -0.9.
 */
package com.prilaren.nineties.gpuimage.composite;

import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class RgbShift2Filter extends ResolutionFilter {
    public RgbShift2Filter() {
        super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/kGPUImageRGBShift2FragmentShaderString"));
        float[] saturations = {0.3f, 0.5f, 0.7f, 0.9f, 1.0f,
                -0.3f, -0.5f, -0.7f, -0.9f};
        queueUniformFloatArray("saturations", saturations);
    }
}
