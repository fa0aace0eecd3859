/*
 * Blends a film-grain texture, the second input, over the picture with overlay blending at half
 * strength.
 */
package com.prilaren.nineties.gpuimage.filter;

/**
 * Lays a film-grain picture (the second input) over the input by overlay blending.
 */
public class FilmGrainFilter extends ReadyCheckFilter {
    public FilmGrainFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec3 grain = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
                "    lowp vec3 overlay = mix(2.0 * base.rgb * grain, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - grain), step(0.5, base.rgb));\n" +
                "    gl_FragColor = vec4(mix(base.rgb, overlay, 0.5), base.a);\n" +
                "}");
    }
}
