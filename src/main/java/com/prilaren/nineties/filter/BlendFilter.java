package com.prilaren.nineties.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GlUtils;

/**
 * Blends an image over a base texture in one of 19 modes, mixed in by an opacity, drawing into
 * whatever frame buffer is bound. Modes: 0 normal, 1 multiply, 2 screen, 3 overlay, 4 darken,
 * 5 lighten, 6 color dodge, 7 color burn, 8 hard light, 9 soft light, 10 difference,
 * 11 exclusion, 12 add, 13 subtract, 14 divide, 15 linear burn, 16 linear light, 17 vivid light,
 * 18 pin light. Other values draw as normal.
 */
public class BlendFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /** The blend of base a and image b, per mode. */
    private static final String[] MODES = {
            "b",
            "a * b",
            "1.0 - (1.0 - a) * (1.0 - b)",
            "mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, a))",
            "min(a, b)",
            "max(a, b)",
            "min(a / max(1.0 - b, 0.001), 1.0)",
            "1.0 - min((1.0 - a) / max(b, 0.001), 1.0)",
            "mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, b))",
            "(1.0 - 2.0 * b) * a * a + 2.0 * b * a",
            "abs(a - b)",
            "a + b - 2.0 * a * b",
            "min(a + b, 1.0)",
            "max(a - b, 0.0)",
            "min(a / max(b, 0.001), 1.0)",
            "max(a + b - 1.0, 0.0)",
            "clamp(a + 2.0 * b - 1.0, 0.0, 1.0)",
            "mix(1.0 - min((1.0 - a) / max(2.0 * b, 0.001), 1.0), min(a / max(2.0 * (1.0 - b), 0.001), 1.0), step(0.5, b))",
            "mix(min(a, 2.0 * b), max(a, 2.0 * b - 1.0), step(0.5, b))",
    };

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int baseLocation;
    private final int imageLocation;
    private final int opacityLocation;

    public BlendFilter(int blendMode) {
        String mode = blendMode >= 0 && blendMode < MODES.length ? MODES[blendMode] : MODES[0];
        program = GlUtils.createProgram(VERTEX_SHADER, "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D baseTexture;\n" +
                "uniform sampler2D imageTexture;\n" +
                "uniform float opacity;\n" +
                "void main() {\n" +
                "    vec4 base = texture2D(baseTexture, textureCoordinate);\n" +
                "    vec4 image = texture2D(imageTexture, textureCoordinate);\n" +
                "    vec3 a = base.rgb;\n" +
                "    vec3 b = image.rgb;\n" +
                "    vec3 blended = " + mode + ";\n" +
                "    gl_FragColor = vec4(mix(a, blended, opacity * image.a), base.a);\n" +
                "}");
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        baseLocation = GLES20.glGetUniformLocation(program, "baseTexture");
        imageLocation = GLES20.glGetUniformLocation(program, "imageTexture");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
    }

    public void draw(int baseTexture, int imageTexture, float opacity) {
        GLES20.glUseProgram(program);
        GlUtils.CUBE_BUFFER.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtils.CUBE_BUFFER);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GlUtils.TEXTURE_BUFFER.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtils.TEXTURE_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture);
        GLES20.glUniform1i(baseLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(imageLocation, 1);
        GLES20.glUniform1f(opacityLocation, opacity);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }
}
