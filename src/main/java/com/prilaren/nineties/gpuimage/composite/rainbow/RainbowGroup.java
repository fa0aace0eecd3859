/*
 * Runs a rainbow shader (amount 0.3, offset 0) through a brightness shader (brightness 0.1,
 * contrast 0) into a final Rainbow4 shader. A lookup-table filter built from a PNG is also wired
 * into that final shader. The two chain heads, rainbow and lookup, go to addFilters, and the
 * shared tail, rainbow4, goes to removeFilter.
 */
package com.prilaren.nineties.gpuimage.composite.rainbow;

import com.prilaren.nineties.gpuimage.filter.AbstractResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class RainbowGroup extends FilterGroup<GlFilter> {
    public RainbowGroup() {
        ResolutionFilter rainbow = new ResolutionFilter(MoshShaders.getShaderSource("rainbow"));
        rainbow.queueUniformFloat("amount", 0.3f);
        rainbow.queueUniformFloat("offset", 0f);
        addFilter(rainbow);

        ResolutionFilter brightness = new ResolutionFilter(MoshShaders.getShaderSource("brightness"));
        brightness.queueUniformFloat("contrast", 0f);
        brightness.queueUniformFloat("brightness", 0.1f);

        addFilter(brightness);

        MoshFilter lookup = MoshShaders.createLookupFilter("lookup_miss_etikate.png");
        addFilter(lookup);

        Rainbow4Shader rainbow4 = new Rainbow4Shader();
        addFilter(rainbow4);

        rainbow.addTarget(brightness);
        brightness.addTarget(rainbow4);

        // Binds the lookup output to input slot 1 of rainbow4, which also receives the brightness
        // output through addTarget above.
        lookup.attachTarget(rainbow4, 1);

        addFilters(rainbow, lookup);

        removeFilter(rainbow4);
    }

    /**
     * Extends AbstractResolutionFilter, as PsychedelicLondonShader does, instead of
     * ResolutionFilter like the other inner shaders.
     */
    private static class Rainbow4Shader extends AbstractResolutionFilter {
        public Rainbow4Shader() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/rainbow4Filter/kGPUImageRainbow4FragmentShaderString"));
        }
    }
}
