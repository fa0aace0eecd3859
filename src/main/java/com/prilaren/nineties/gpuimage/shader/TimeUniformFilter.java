/*
 * Wraps a caller-supplied fragment shader with a pass-through vertex shader and feeds it a time
 * value through the iTime uniform. initLocations caches the uniform location, setTime queues the
 * value there, and reset returns the time to 0.
 */
package com.prilaren.nineties.gpuimage.shader;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GpuFilter;

/**
 * iTime
 */

public class TimeUniformFilter extends GpuFilter {
    private int timeLocation;

    public TimeUniformFilter(String fragmentShader) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);
    }

    @Override
    public void setTime(float time) {
        queueUniformFloat(timeLocation, time);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        int program = getTextureCount();
        // If the fragment shader declares no iTime, the location is -1 and GL ignores values set
        // to it.
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    @Override
    public void reset() {
        super.reset();
        setTime(0);
    }
}
