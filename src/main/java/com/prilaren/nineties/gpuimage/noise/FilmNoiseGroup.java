/*
 * Wraps a single asset-loaded shader in an AssetSourceFilter that supplies an RGBA noise texture.
 * That one filter is both the start and the end of its chain, so the same object is passed to
 * addFilter, addFilters and removeFilter.
 */
package com.prilaren.nineties.gpuimage.noise;

import com.prilaren.nineties.gpuimage.filter.AbstractResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.AssetSourceFilter;
import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class FilmNoiseGroup extends FilterGroup<GlFilter> {
    public FilmNoiseGroup() {
        AssetSourceFilter psychedelicLondon = new AssetSourceFilter(
                new PsychedelicLondonShader(),
                "effects/HGYShaderToy/seventh/rgba_noise_small.png"
        );

        addFilter(psychedelicLondon);

        addFilters(psychedelicLondon);

        removeFilter(psychedelicLondon);
    }

    /**
     * Extends AbstractResolutionFilter and only supplies the PsychedelicLondon2 shader source
     * loaded from an asset.
     */
    private static class PsychedelicLondonShader extends AbstractResolutionFilter {
        PsychedelicLondonShader() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/seventh/kGPUImagePsychedelicLondon2FragmentShaderString"));
        }
    }
}
