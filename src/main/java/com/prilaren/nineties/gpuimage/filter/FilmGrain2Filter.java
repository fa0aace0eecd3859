package com.prilaren.nineties.gpuimage.filter;

/**
 * Lays a film picture with dust and scratches (the second input) over the input by screen
 * blending, so its light marks show.
 */
public class FilmGrain2Filter extends ReadyCheckFilter {
    public FilmGrain2Filter() {
        super("varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec3 film = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
                "    gl_FragColor = vec4(1.0 - (1.0 - base.rgb) * (1.0 - film), base.a);\n" +
                "}");
    }
}
