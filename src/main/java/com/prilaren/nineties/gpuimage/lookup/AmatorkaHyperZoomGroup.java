/*
 * Builds a two-filter chain. The first filter applies a colour lookup from the lookup_amatorka.png
 * asset at full intensity, and the second runs a zoom shader whose source is read from an asset
 * path. The lookup filter is linked to the zoom filter with addTarget, and both are registered
 * with the group in that order.
 */
package com.prilaren.nineties.gpuimage.lookup;

import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class AmatorkaHyperZoomGroup extends FilterGroup<GlFilter> {

    public AmatorkaHyperZoomGroup() {

        MoshFilter amatorkaFilter = MoshShaders.createLookupFilter("lookup_amatorka.png");
        amatorkaFilter.queueUniformFloat("intensity", 1.0f);

        HyperZoomFilter hyperZoomFilter = new HyperZoomFilter();

        amatorkaFilter.addTarget(hyperZoomFilter);
        addFilter(amatorkaFilter);
        addFilter(hyperZoomFilter);
    }

    /**
     * This class only supplies the shader source; everything else is inherited from
     * ResolutionFilter.
     */
    private static class HyperZoomFilter extends ResolutionFilter {

        HyperZoomFilter() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/hyperZoom/kGPUImageHyperZoom4FragmentShaderString"));
        }
    }
}
