/*
 * Chains an RGB shader (amount 0.051) into a hue/saturation shader (saturation 0.7), and both are
 * registered with addFilter. The chain head is passed to addFilters and the tail to removeFilter,
 * the same pattern the other groups here follow.
 */
package com.prilaren.nineties.gpuimage.color;

import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class RgbHueSatGroup extends FilterGroup<ResolutionFilter> {
    public RgbHueSatGroup() {
        ResolutionFilter rgb = new ResolutionFilter(MoshShaders.getShaderSource("rgb"));
        rgb.queueUniformFloat("amount", 0.051F);

        ResolutionFilter huesat = new ResolutionFilter(MoshShaders.getShaderSource("huesat"));
        huesat.queueUniformFloat("saturation", 0.7F);

        rgb.addTarget(huesat);

        addFilter(rgb);
        addFilter(huesat);

        addFilters(rgb);

        removeFilter(huesat);
    }
}
