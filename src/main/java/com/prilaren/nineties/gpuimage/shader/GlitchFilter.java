/*
 * Shifts horizontal bands sideways at random, picking new shifts eight times a second when iTime
 * is in seconds. The picture is cut into 16 bands, and each band and tick pair gets its own random
 * shift.
 */
package com.prilaren.nineties.gpuimage.shader;

/**
 * Bands of the picture jump sideways now and then, changing eight times a second.
 */
public class GlitchFilter extends TimeUniformFilter {
    public GlitchFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float iTime;\n" +
                "highp float rand(highp vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec2 uv = textureCoordinate;\n" +
                "    highp float band = floor(uv.y * 16.0);\n" +
                "    highp float tick = floor(iTime * 8.0);\n" +
                "    highp float shift = (rand(vec2(band, tick)) - 0.5) * 0.1 * step(0.7, rand(vec2(tick, band)));\n" +
                "    gl_FragColor = texture2D(inputImageTexture, vec2(fract(uv.x + shift), uv.y));\n" +
                "}");
    }
}
