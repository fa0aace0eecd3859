package com.prilaren.nineties.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GlUtils;

import java.nio.FloatBuffer;

/**
 * Draws an image over a base texture at an opacity, into the bound frame buffer.
 */
public class NormalFilter extends ShaderProgram {
    private final int positionLocation = GLES20.glGetAttribLocation(programId, "position");
    private final int texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
    private final int vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
    private final int texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
    private final int baseLocation = GLES20.glGetUniformLocation(programId, "baseTexture");
    private final int imageLocation = GLES20.glGetUniformLocation(programId, "imageTexture");
    private final int opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
    private final int flipLocation = GLES20.glGetUniformLocation(programId, "flipImage");

    public NormalFilter() {
        super("quad_vs.glsl", "normal_fs.glsl");
    }

    /**
     * Null matrices and coordinates mean none. flipImage turns the image upside down, as a
     * bitmap texture needs.
     */
    public void draw(float[] vertexMatrix, float[] texMatrix, FloatBuffer texCoords, int baseTexture,
                     int imageTexture, float opacity, boolean flipImage) {
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix != null ? vertexMatrix : GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix != null ? texMatrix : GlUtils.IDENTITY_MATRIX, 0);
        bindTexture(0, GLES20.GL_TEXTURE_2D, baseTexture, baseLocation);
        bindTexture(1, GLES20.GL_TEXTURE_2D, imageTexture, imageLocation);
        GLES20.glUniform1f(opacityLocation, opacity);
        GLES20.glUniform1f(flipLocation, flipImage ? 1f : 0f);
        drawQuad(positionLocation, texCoordLocation, texCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
