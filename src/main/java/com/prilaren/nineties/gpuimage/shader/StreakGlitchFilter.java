/*
 * Draws bright random streaks across the picture. There are 240 rows, and a new random draw is
 * made twelve times a second when iTime is in seconds.
 */
package com.prilaren.nineties.gpuimage.shader;

/**
 * Bright horizontal streaks, as on a worn VHS tape, that move with time.
 */
public class StreakGlitchFilter extends TimeUniformFilter {
    public StreakGlitchFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float iTime;\n" +
                "highp float rand(highp vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec2 uv = textureCoordinate;\n" +
                "    highp float line = floor(uv.y * 240.0);\n" +
                "    highp float streak = step(0.985, rand(vec2(line, floor(iTime * 12.0))));\n" +
                "    highp float fade = smoothstep(0.0, 1.0, fract(uv.x + rand(vec2(line, 1.0))));\n" +
                "    lowp vec4 color = texture2D(inputImageTexture, uv);\n" +
                "    gl_FragColor = vec4(mix(color.rgb, vec3(1.0), streak * fade * 0.8), color.a);\n" +
                "}");
    }
}
