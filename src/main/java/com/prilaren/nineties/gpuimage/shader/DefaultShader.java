package com.prilaren.nineties.gpuimage.shader;

import com.prilaren.nineties.gpuimage.filter.ReadyCheckFilter;

/**
 * Recolours the input through a lookup table given as the second input: a 512x512 image of 8x8
 * tiles of 64x64, by blue, red and green. The uniform intensity mixes it with the original.
 */
public class DefaultShader extends ReadyCheckFilter {
    public DefaultShader() {
        super("varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float intensity;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    highp float blue = color.b * 63.0;\n" +
                "    highp vec2 quad1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
                "    highp vec2 quad2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
                "    highp vec2 inner = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;\n" +
                "    lowp vec4 c1 = texture2D(inputImageTexture2, quad1 * 0.125 + inner);\n" +
                "    lowp vec4 c2 = texture2D(inputImageTexture2, quad2 * 0.125 + inner);\n" +
                "    lowp vec4 looked = mix(c1, c2, fract(blue));\n" +
                "    gl_FragColor = mix(color, vec4(looked.rgb, color.a), intensity);\n" +
                "}");
    }
}
