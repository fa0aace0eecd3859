/*
 * Chains filters so that each one draws the texture the previous one produced. init, size changes,
 * time, intensity, reset and destroy are passed on to every member in list order. onDraw threads
 * the texture id through the list and returns the last output. The group has no shader program of
 * its own.
 */
package com.prilaren.nineties.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters run one after the other, each drawing the output of the one before.
 */
public class GpuFilterGroup extends GpuFilter {
    /**
     * Taken from the caller as given, not copied, so addFilter also grows the caller's list.
     */
    protected final List<GpuFilter> filters;

    public GpuFilterGroup() {
        this(null);
    }

    public GpuFilterGroup(List<GpuFilter> filters) {
        // A null argument gives an empty group; drawing an empty group returns the input texture
        // id unchanged.
        this.filters = filters != null ? filters : new ArrayList<>();
    }

    public void addFilter(GpuFilter filter) {
        filters.add(filter);
    }

    @Override
    public void init() {
        for (GpuFilter filter : filters) {
            filter.init();
        }
        // The group's own initLocations is empty, so this only keeps the base contract.
        initLocations();
    }

    /** The group has no program of its own. */
    @Override
    public void initLocations() {
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        for (GpuFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Runs the group's own size hook after all members have been resized.
        onSizeChanged(width, height);
    }

    @Override
    public void setTime(float time) {
        for (GpuFilter filter : filters) {
            filter.setTime(time);
        }
    }

    @Override
    public void setIntensity(float intensity) {
        for (GpuFilter filter : filters) {
            filter.setIntensity(intensity);
        }
    }

    @Override
    public void reset() {
        for (GpuFilter filter : filters) {
            filter.reset();
        }
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (GpuFilter filter : filters) {
            // Each filter's output texture becomes the next one's input. For example, A then B
            // gives B.draw(A.draw(t)).
            textureId = filter.draw(textureId, cubeBuffer, textureBuffer);
        }
        return textureId;
    }

    @Override
    public void destroy() {
        for (GpuFilter filter : filters) {
            filter.destroy();
        }
    }
}
