/*
 * Builds a two-stage film look. A shader loaded from an asset feeds an AssetSourceFilter, which
 * pairs a FilmGrain2Filter with a film texture image. Both stages are registered; the shader goes
 * to addFilters as the chain entry and the texture stage goes to removeFilter as its exit.
 */
package com.prilaren.nineties.gpuimage.composite.film;

import com.prilaren.nineties.gpuimage.filter.AssetSourceFilter;
import com.prilaren.nineties.gpuimage.filter.FilmGrain2Filter;
import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class Film3Group extends FilterGroup<GlFilter> {
    public Film3Group() {
        AssetSourceFilter filmTexture = new AssetSourceFilter(new FilmGrain2Filter(),
                "effects/HGYShaderToy/sixth/film3Filter/film00104.jpg");
        Film3Shader film3 = new Film3Shader();
        film3.addTarget(filmTexture);

        addFilter(film3);
        addFilter(filmTexture);

        addFilters(film3);

        removeFilter(filmTexture);
    }

    /**
     * Adds nothing to ResolutionFilter except its asset shader source.
     */
    private static class Film3Shader extends ResolutionFilter {
        Film3Shader() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/film3Filter/kGPUImageFilm3FragmentShaderString"));
        }
    }
}
