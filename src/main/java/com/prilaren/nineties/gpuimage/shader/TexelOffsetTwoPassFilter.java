/*
 * Sets the sampling step for each pass of a two-pass filter. The first pass gets a horizontal step
 * of one scaled texel and the second pass a vertical one. Both steps are recomputed whenever the
 * output size changes and after the uniforms are located. Subclasses change the step by overriding
 * the two scale getters.
 */
package com.prilaren.nineties.gpuimage.shader;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GpuFilter;

/**
 *
 有texelOffset的两个pass过滤器
 */

public class TexelOffsetTwoPassFilter extends TwoPassFilter {


    public TexelOffsetTwoPassFilter(String vs1, String fs1, String vs2, String fs2) {
        super(vs1,fs1,vs2,fs2);
    }


    @Override
    public void setTime(float progress) {
        super.setTime(progress);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        applyTexelOffsets();
    }

    @Override
    public void initLocations() {
        super.initLocations();
        applyTexelOffsets();
    }

    public float getSecondPassScale() {
        return 1.0f;
    }

    public float getFirstPassScale() {
        return 1.0f;
    }

    /**
     * For width 1080 and scale 1, the first pass steps 1/1080, about 0.000926, horizontally; the
     * second pass uses secondScale / height vertically. filters must hold the two passes in order,
     * as TwoPassFilter adds them. The locations are looked up again on every call.
     */
    protected void applyTexelOffsets() {
        float firstScale = getFirstPassScale();
        GpuFilter firstFilter = filters.get(0);

        int xOffLoc = GLES20.glGetUniformLocation(firstFilter.getTextureCount(), "texelWidthOffset");
        int yOffLoc = GLES20.glGetUniformLocation(firstFilter.getTextureCount(), "texelHeightOffset");

        firstFilter.queueUniformFloat(xOffLoc, firstScale / width);
        firstFilter.queueUniformFloat(yOffLoc, 0.0f);

        float secondScale = getSecondPassScale();
        GpuFilter secondFilter = filters.get(1);

        int xOff2Loc = GLES20.glGetUniformLocation(secondFilter.getTextureCount(), "texelWidthOffset");
        int yOff2Loc = GLES20.glGetUniformLocation(secondFilter.getTextureCount(), "texelHeightOffset");
        secondFilter.queueUniformFloat(xOff2Loc, 0.0f);
        secondFilter.queueUniformFloat(yOff2Loc, secondScale / height);
    }
}
