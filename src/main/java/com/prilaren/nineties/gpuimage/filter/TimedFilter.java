/*
 * Texture filter with an iTime float uniform; setTime stores the value and queues it for upload on
 * the next draw.
 */
package com.prilaren.nineties.gpuimage.filter;

public class TimedFilter extends TextureFilter implements StatelessFilter {
    protected float time;

    public TimedFilter() {
    }

    public TimedFilter(String fragmentShaderCode) {
        super(fragmentShaderCode);
    }

    public void setTime(float time) {
        this.time = time;
        queueUniformFloat("iTime", time);
    }
}
