/*
 * A three-stage scanline effect. A scanline shader (count 0.21, lines amount 0, noise 0.38) feeds
 * a ScanlineTimeFilter, which feeds a final black3 shader loaded from an asset. The first stage is
 * passed to addFilters and the last to removeFilter.
 */
package com.prilaren.nineties.gpuimage.composite.scanline;

import com.prilaren.nineties.gpuimage.filter.FilterGroup;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.filter.ResolutionFilter;
import com.prilaren.nineties.gpuimage.filter.ScanlineTimeFilter;
import com.prilaren.nineties.gpuimage.filter.mosh.MoshShaders;

public class ScanlinesGroup extends FilterGroup<GlFilter> {
    public ScanlinesGroup() {
        ResolutionFilter scanlines = new ResolutionFilter(MoshShaders.getShaderSource("scanlines"));
        scanlines.queueUniformFloat("count", 0.21f);
        scanlines.queueUniformFloat("linesAmount", 0f);
        scanlines.queueUniformFloat("noiseAmount", 0.38f);
        addFilter(scanlines);

        ScanlineTimeFilter time = new ScanlineTimeFilter();
        // Starts the time filter at 0, so its time input has a defined value from construction
        // onwards.
        time.setTime(0f);
        addFilter(time);

        Black3Shader black3 = new Black3Shader();
        addFilter(black3);

        scanlines.addTarget(time);
        time.addTarget(black3);

        addFilters(scanlines);
        removeFilter(black3);
    }

    /**
     * Adds nothing to ResolutionFilter except its asset shader source.
     */
    private static class Black3Shader extends ResolutionFilter {
        Black3Shader() {
            super(MoshShaders.getAssetShaderSource("HGYShaderToy/sixth/black3Filter/kGPUImageBlack3FragmentShaderString"));
        }
    }
}
