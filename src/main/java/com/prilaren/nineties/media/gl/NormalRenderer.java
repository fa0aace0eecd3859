/*
 * Draws one external OES texture through a program built from two raw shader resources, after
 * clearing the target to an opaque color. The constructor compiles the program and caches its
 * attribute and uniform locations, so it needs a current GL context, as do draw and release. Each
 * draw binds its state, draws a four-vertex triangle strip, then unbinds the texture, attributes
 * and program.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.mage.R;
import com.prilaren.nineties.gpuimage.GlUtils;

public class NormalRenderer {
    /**
     * -1 means no program; release deletes it and resets to -1, so a second release does nothing.
     */
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int textureLocation;
    private float[] clearColor = new float[3];
    private int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    private boolean blendEnabled;

    public NormalRenderer(boolean blendEnabled) {
        program = GlUtils.createProgram(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.normal_vs),
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.normal_egl_fs));
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        setBlendEnabled(blendEnabled);
    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * Reads 0xRRGGBB and ignores the top byte. Example: 0x336699 gives 0x33/255 = 0.2, 0x66/255 =
     * 0.4 and 0x99/255 = 0.6.
     */
    public void setClearColor(int color) {
        clearColor[0] = ((color & 0xff0000) >> 16) / 255.0f;
        clearColor[1] = ((color & 0x00ff00) >> 8) / 255.0f;
        clearColor[2] = ((color & 0x0000ff)) / 255.0f;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
        if (blendEnabled) {
            // Premultiplied-alpha blending, result = src + dst × (1 − srcAlpha). The function is
            // set only here, while GL_BLEND is switched on just around the draw call.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        }
    }

    public void drawTexture(float[] texMatrix, int texture) {
        draw(texMatrix, GlUtils.IDENTITY_MATRIX, texture);
    }

    public void draw(float[] texMatrix, float[] vertexMatrix, int texture) {
        GLES20.glUseProgram(program);
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0f);

        // Because the clear runs on every draw, the quad blends only over the clear color, not
        // over earlier content.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex, stride 2 × 4 = 8 bytes, read from client-side buffers.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.TEX_COORD_BUFFER);

        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }


}
