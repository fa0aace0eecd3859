/*
 * Blurs with a 3x3 box whose sample spacing, in pixels, is fixed when the filter is built. Each
 * output size change turns that spacing into a texture-coordinate step. The step is uploaded as
 * the texelStep uniform when the next draw runs.
 */
package com.prilaren.nineties.gpuimage.shader;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GpuFilter;

/**
 * A 3x3 box blur whose samples lie blurSize pixels apart.
 */
public class BlurSizeFilter extends GpuFilter {
    /**
     * The distance in pixels between neighbouring samples. A value of 1 reads adjacent pixels.
     */
    private final float blurSize;
    private int texelLocation;

    public BlurSizeFilter(float blurSize) {
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp vec2 texelStep;\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 sum = vec4(0.0);\n" +
                "    for (int x = -1; x <= 1; x++) {\n" +
                "        for (int y = -1; y <= 1; y++) {\n" +
                "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelStep);\n" +
                "        }\n" +
                "    }\n" +
                "    gl_FragColor = sum / 9.0;\n" +
                "}");
        this.blurSize = blurSize;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        texelLocation = GLES20.glGetUniformLocation(getTextureCount(), "texelStep");
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Converts pixels into texture coordinates. For example, blurSize 1 at a width of 720
        // gives 1/720. A width or height of 0 gives an infinite step.
        final float[] step = {blurSize / width, blurSize / height};
        // Queued through runOnDraw instead of being set here, so the upload runs at draw time with
        // the captured step.
        runOnDraw(() -> GLES20.glUniform2fv(texelLocation, 1, step, 0));
    }
}
