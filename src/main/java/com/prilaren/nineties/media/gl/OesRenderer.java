/*
 * Draws an external OES texture, as used with SurfaceTexture frames, onto the bound target as a
 * four-vertex triangle strip. The constructor builds the program from raw-resource shaders and
 * caches its attribute and uniform locations, so it and draw need the same current GL context.
 * Each draw first clears to clearColor, all zeros here, with alpha 1.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.mage.R;

import java.nio.FloatBuffer;

public class OesRenderer {
    private int program = -1;
    private int positionLoc;
    private int texCoordLoc;
    private int texMatrixLoc;
    private int vertexMatrixLoc;
    private int textureLoc;
    private float[] clearColor = new float[3];

    public OesRenderer() {
        program = GlUtils.createProgram(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_vs),
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_fs));
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "texture");
    }

    public void release() {
        if (program == -1) {
            // -1 marks the program as deleted, so repeat calls skip it.
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void draw(float[] texMatrix, FloatBuffer texCoord, int texName) {
        GLES20.glUseProgram(program);
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texName);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(textureLoc, 0);


        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);

        // The caller supplies texMatrix and the texture coordinates; the vertex matrix and
        // positions are the shared GlUtils defaults.
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtils.defaultMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        // Two floats per vertex, 8 bytes apart.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoord);

        int shiftedValue = 6 << 5;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Unbinds the texture and program so later GL code starts without them.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
