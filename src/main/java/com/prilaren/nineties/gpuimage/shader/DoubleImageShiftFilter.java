/*
 * Draws each frame blended with a horizontally shifted copy of itself. The shift and the blend
 * amount step through three fixed 25-entry tables as time advances. setTime picks one table row
 * from the progress value and queues it into the iDist, iSet and iAlpha uniforms. The shader moves
 * the sample point by iSet, samples, moves it again by iDist, samples again and mixes the two by
 * iAlpha. initLocations must run before setTime, because setTime queues values at the stored
 * locations, which are 0 until then.
 */
package com.prilaren.nineties.gpuimage.shader;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GpuFilter;

/**
 * 双幅图像往复移动
 */

public class DoubleImageShiftFilter extends GpuFilter {
    private int timeLocation;
    private int distLocation;
    private int shiftLocation;
    private int alphaLocation;

    /**
     * Entry i of xOffsets, yOffsets and alphas forms one row. setTime indexes 0 to 24, so each
     * table must hold at least 25 entries.
     */
    static float xOffsets[] = {0.2f, 0.14f, 0.05f, 0.f, 0.03f, 0.08f, 0.18f, 0.20f
            , 0.18f, 0.08f, -0.05f, -0.18f, -0.20f, -0.18f, -0.08f, -0.03f
            , 0.0f, -0.04f, -0.1f, -0.19f, -0.20f, -0.10f, -0.02f, 0.10f, 0.18f};

    static float[] yOffsets = {0.015f, 0.01f, 0.005f, 0.f, 0.005f, 0.08f, 0.012f, 0.012f
            , 0.012f, 0.08f, 0.f, -0.08f, -0.08f, -0.08f, -0.05f, -0.05f
            , 0.0f, 0.0f, -0.05f, -0.1f, -0.1f, -0.05f, 0.f, 0.05f, 0.12f};

    static float[] alphas = {0.1f, 0.35f, 0.6f, 0.f, 0.8f, 0.5f, 0.1f, 0.05f
            , 0.1f, 0.5f, 0.5f, 0.2f, 0.1f, 0.2f, 0.5f, 0.8f
            , 0.0f, 0.7f, 0.5f, 0.15f, 0.05f, 0.3f, 0.9f, 0.4f, 0.1f};


    public DoubleImageShiftFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "#define iChannel0 inputImageTexture\n" +
                "#define texture(a,b) texture2D(a,fract(b))\n" +
                "#define fragColor gl_FragColor\n" +
                " varying highp vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " uniform highp float iTime;\n" +
                " uniform highp float iDist;\n" +
                " uniform highp float iSet;\n" +
                " uniform highp float iAlpha;\n" +
                "\n" +
                " void main() {\n" +
                "\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "     uv.x += iSet;\n" +
                "     gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                "     uv.x += iDist;\n" +
                "     gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,uv),iAlpha);\n" +
                " }\n");
    }

    @Override
    public void setTime(float progress) {
        queueUniformFloat(timeLocation, progress);
        // 25组偏移参数，每单位时间循环两遍
        int index = (int) ((progress * 25 * 2) % 25);
        queueUniformFloat(distLocation, xOffsets[index]);
        // The iSet value moves both samples horizontally, while iDist moves only the second sample
        // further.
        queueUniformFloat(shiftLocation, yOffsets[index]);
        queueUniformFloat(alphaLocation, alphas[index]);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Uniform locations are looked up with the handle that getTextureCount returns. A name the
        // shader lacks gives -1, which GL ignores when a value is set.
        int program = getTextureCount();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        distLocation = GLES20.glGetUniformLocation(program, "iDist");
        shiftLocation = GLES20.glGetUniformLocation(program, "iSet");
        alphaLocation = GLES20.glGetUniformLocation(program, "iAlpha");
    }

    @Override
    public void reset() {
        super.reset();
        // Time 0 selects row 0: iDist 0.2, iSet 0.015 and iAlpha 0.1.
        setTime(0);
    }
}
