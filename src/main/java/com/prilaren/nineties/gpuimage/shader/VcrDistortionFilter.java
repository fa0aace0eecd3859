/*
 * Bends rows sideways with two sine waves driven by iTime. It also splits red and blue
 * horizontally to fake a VCR wobble.
 */
package com.prilaren.nineties.gpuimage.shader;

/**
 * A VCR's wobble: lines bend sideways in a rolling wave and the colours part a little.
 */
public class VcrDistortionFilter extends TimeUniformFilter {
    public VcrDistortionFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float iTime;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec2 uv = textureCoordinate;\n" +
                "    highp float wave = sin(uv.y * 30.0 + iTime * 6.0) * 0.004 + sin(uv.y * 3.0 - iTime) * 0.006;\n" +
                "    uv.x = fract(uv.x + wave);\n" +
                "    lowp float r = texture2D(inputImageTexture, uv + vec2(0.003, 0.0)).r;\n" +
                "    lowp vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    lowp float b = texture2D(inputImageTexture, uv - vec2(0.003, 0.0)).b;\n" +
                "    gl_FragColor = vec4(r, color.g, b, color.a);\n" +
                "}");
    }
}
