/*
 * Draws a 2D video frame texture through a program with two texture matrices and a vertex matrix,
 * optionally with a second lut texture on unit 1 that is switched through the enableLut uniform.
 * Callers may pass null for any matrix to get the identity, and may skip the clear so several
 * draws can stack on one target. The constructor builds the program and caches locations, so it
 * and every later call need a current GL context.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.mage.R;
import com.prilaren.nineties.gpuimage.GlUtils;

public class VideoPlayerRenderer {
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int vertexMatrixLocation;
    private int texMatrixLocation;
    private int texMatrix2Location;
    private int textureLocation;
    /**
     * Opaque black until setClearColor runs; alpha is always 1.0 at clear time.
     */
    private float[] clearColor = new float[3];
    private int lutTextureLocation;
    private int enableLutLocation;

    public VideoPlayerRenderer() {
        program = GlUtils.createProgram(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.videoplayer_vs), EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.videoplayer_fs));

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        texMatrix2Location = GLES20.glGetUniformLocation(program, "texMatrix2");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        lutTextureLocation = GLES20.glGetUniformLocation(program, "lutTexture");
        enableLutLocation = GLES20.glGetUniformLocation(program, "enableLut");

    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * Reads 0xRRGGBB and ignores the top byte. Example: 0xFF8000 gives 1.0, 128/255 ≈ 0.502 and
     * 0.0.
     */
    public void setClearColor(int color) {
        clearColor[0] = ((color & 0xff0000) >> 16) / 255.0f;
        clearColor[1] = ((color & 0x00ff00) >> 8) / 255.0f;
        clearColor[2] = ((color & 0x0000ff)) / 255.0f;
    }


    public void draw(float[] texMatrix, float[] texMatrix2, float[] vertexMatrix, int texture, int lutTexture, boolean clear) {
        if (texMatrix == null) {
            texMatrix = GlUtils.IDENTITY_MATRIX;
        }
        if (texMatrix2 == null) {
            texMatrix2 = GlUtils.IDENTITY_MATRIX;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtils.IDENTITY_MATRIX;
        }

        GLES20.glUseProgram(program);

        // With clear false, earlier content stays and this quad is drawn over it.
        if (clear) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);

        // Any id above 0 counts as a lut texture; 0 or a negative id sets enableLut to 0 and
        // leaves unit 1 as it was.
        if (lutTexture > 0){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glUniform1i(enableLutLocation, 1);
        } else {
            GLES20.glUniform1i(enableLutLocation, 0);
        }
        // The sampler is set to unit 1 in both branches, so only enableLut differs between the two
        // cases.
        GLES20.glUniform1i(lutTextureLocation, 1);

        // Matrices are uploaded with transpose false, as GLES 2.0 requires, in column-major order.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrix2Location, 1, false, texMatrix2, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex, stride 8 bytes.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.TEX_COORD_BUFFER);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

}
