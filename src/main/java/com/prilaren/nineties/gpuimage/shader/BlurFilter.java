package com.prilaren.nineties.gpuimage.shader;

/**
 * A light blur: neighbouring pixels averaged.
 */
public class BlurFilter extends BlurSizeFilter {
    public BlurFilter() {
        super(1f);
    }
}
