/*
 * Applies a periodic glitch shake. The fragment shader repeats every 0.7 time units. During the
 * first 0.2 of each period it zooms the frame slightly toward its centre and pulls the red and
 * green channels apart horizontally. For the rest of the period the frame passes through
 * unchanged. setTime only forwards the time to the iTime uniform, and initLocations must have
 * stored that location first.
 */
package com.prilaren.nineties.gpuimage.shader;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GpuFilter;

public class GlitchShakeFilter extends GpuFilter {
    private int timeLocation;


    public GlitchShakeFilter() {
        // Inside the glitch window uv becomes uv * 0.9 + 0.05, so the central 90% of the image
        // fills the frame. Red samples t * 0.15 to the right and green the same amount to the
        // left, growing from 0 to 0.03 across the window, while blue stays put. For example, iTime
        // 1.5 gives t = 0.1 and a 0.015 split, while iTime 1.0 gives t = 0.3 and a plain copy.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define texture(a,b) texture2D(a,fract(b))\n" +
                "#define fragColor gl_FragColor\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " uniform highp float iTime;\n" +
                "\n" +
                " highp float rand(highp vec2 co) {\n" +
                "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                " }\n" +
                "\n" +
                " void main() {\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "     //0.5间隔抖动\n" +
                "     highp float t = mod(iTime,0.7);\n" +
                "     if (t < 0.2) {\n" +
                "         uv.x += (0.5-uv.x)*0.1;\n" +
                "         uv.y += (0.5-uv.y)*0.1;\n" +
                "\n" +
                "         highp vec2 uv_r = uv;\n" +
                "         highp vec2 uv_g = uv;\n" +
                "         highp vec2 uv_b = uv;\n" +
                "\n" +
                "         uv_r.x += t * 5.0 * 0.03;\n" +
                "         uv_g.x -= t * 5.0 * 0.03;\n" +
                "\n" +
                "         fragColor.r = texture2D(iChannel0, uv_r).r;\n" +
                "         fragColor.g = texture2D(iChannel0, uv_g).g;\n" +
                "         fragColor.b = texture2D(iChannel0,uv_b).b;\n" +
                "\n" +
                "         //fragColor = mix(fragColor,texture2D(iChannel0, uv),0.3);\n" +
                "     } else {\n" +
                "         fragColor = texture2D(iChannel0,uv);\n" +
                "     }\n" +
                "\n" +
                " }");
    }

    @Override
    public void setTime(float time) {
        queueUniformFloat(timeLocation, time);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // The location comes from the handle that getTextureCount returns, and it is cached for
        // setTime.
        int program = getTextureCount();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    @Override
    public void reset() {
        super.reset();
        // At time 0, t is 0, so the reset frame is zoomed but shows no channel split.
        setTime(0);
    }
}
