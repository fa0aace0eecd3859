/*
 * Timed filter that keeps an iResolution vec2 uniform matching its size, queuing width and height
 * on every setSize.
 */
package com.prilaren.nineties.gpuimage.filter;

public class ResolutionFilter extends TimedFilter
        implements RenderableCompositeFilter {
    protected final float[] resolution = new float[2];

    /**
     * Relies on TimedFilter's no-argument constructor, which uses TextureFilter's pass-through
     * shaders.
     */
    public ResolutionFilter() {
    }

    public ResolutionFilter(String fragmentShaderCode) {
        super(fragmentShaderCode);
    }

    public void setResolution(float width, float height) {
        resolution[0] = width;
        resolution[1] = height;
        queueUniformVec2("iResolution", resolution);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setResolution(width, height);
    }
}
