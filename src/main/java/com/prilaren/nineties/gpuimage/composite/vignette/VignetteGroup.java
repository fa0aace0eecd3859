/*
 * A vignette chain. An asset-loaded vignette3 shader feeds an AssetSourceFilter that combines a
 * FilmGrainFilter with a film texture image. Its output goes into a vignette shader with darkness
 * set to 1. vignette3 is the entry passed to addFilters, and vignetteFilter is the exit passed to
 * removeFilter.
 */
package com.prilaren.nineties.gpuimage.composite.vignette;

import com.prilaren.nineties.gpuimage.filter.AssetSourceFilter;
import com.prilaren.nineties.gpuimage.filter.AssetTextureFilter;
import com.prilaren.nineties.gpuimage.filter.FilmGrainFilter;
import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class VignetteGroup extends FilterGroup<GlFilter> {
    private ResolutionFilter vignetteFilter;

    public VignetteGroup() {
        AssetTextureFilter texture = new AssetSourceFilter(new FilmGrainFilter(),
                "effects/HGYShaderToy/sixth/film3Filter/film33.jpg");
        addFilter(texture);

        Vignette3Shader vignette3 = new Vignette3Shader();
        addFilter(vignette3);

        vignetteFilter = new ResolutionFilter(MoshShaders.getShaderSource("vignette"));
        vignetteFilter.queueUniformFloat("darkness", 1f);
        addFilter(vignetteFilter);

        // The addTarget calls set the chain order to vignette3, then texture, then vignetteFilter,
        // which differs from the order of the addFilter calls above.
        vignette3.addTarget(texture);

        texture.addTarget(vignetteFilter);

        addFilters(vignette3);
        removeFilter(vignetteFilter);
    }

    private static class Vignette3Shader extends ResolutionFilter {
        public Vignette3Shader() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/vignette3Filter/kGPUImageVignette3FragmentShaderString"));
        }
    }
}
