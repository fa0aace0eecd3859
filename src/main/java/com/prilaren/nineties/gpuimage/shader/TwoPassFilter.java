/*
 * Groups two GpuFilter passes built from the given shader pairs, adding the first pass before the
 * second. Code that reads filters 0 and 1 therefore gets the passes in that order.
 */
package com.prilaren.nineties.gpuimage.shader;

import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.gpuimage.GpuFilterGroup;

/**
 *
 两个pass的滤镜组
 */

public class TwoPassFilter extends GpuFilterGroup {


    public TwoPassFilter(String firstVertexShader, String firstFragmentShader,String secondVertexShader, String secondFragmentShader) {
        super(null);
        this.addFilter(new GpuFilter(firstVertexShader, firstFragmentShader));
        this.addFilter(new GpuFilter(secondVertexShader, secondFragmentShader));
    }
}
