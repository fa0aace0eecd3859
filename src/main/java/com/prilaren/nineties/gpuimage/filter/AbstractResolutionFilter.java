/*
 * Keeps the shader's iResolution vec2 uniform in step with the filter's size. Each setSize call
 * stores the width and height, then queues them for upload on the next draw.
 */
package com.prilaren.nineties.gpuimage.filter;

public abstract class AbstractResolutionFilter extends SourceShaderFilter implements ReadyCompositeFilter {

    protected final float[] resolution = new float[2];

    public AbstractResolutionFilter(String fragmentShaderCode) {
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
