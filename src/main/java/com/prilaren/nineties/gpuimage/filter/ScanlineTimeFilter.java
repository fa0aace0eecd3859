package com.prilaren.nineties.gpuimage.filter;

/**
 * A darker bar that rolls down the picture over time, as on an old TV.
 */
public class ScanlineTimeFilter extends ResolutionFilter {
    public ScanlineTimeFilter() {
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float iTime;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float bar = smoothstep(0.0, 0.1, abs(fract(textureCoordinate.y - iTime * 0.2) - 0.5));\n" +
                "    gl_FragColor = vec4(color.rgb * (0.85 + 0.15 * bar), color.a);\n" +
                "}");
    }
}
