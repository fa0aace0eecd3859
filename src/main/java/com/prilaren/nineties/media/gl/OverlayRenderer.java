/*
 * Draws two textures in one pass, a 2D texture on unit 0 and an external OES overlay on unit 1,
 * with the fragment shader from the raw resources deciding how they combine. Each draw clears to
 * opaque black and uses the GlUtils vertex and texture-coordinate buffers without any matrix. A GL
 * context must be current for construction, draw and release.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.mage.R;
import com.prilaren.nineties.gpuimage.GlUtils;

public class OverlayRenderer {
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int overlayTextureLocation;

    public OverlayRenderer() {
        program = GlUtils.createProgram(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.overlay_vs),
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.overlay_fs));
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        overlayTextureLocation = GLES20.glGetUniformLocation(program, "overlayTexture");
    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * texture must be a GL_TEXTURE_2D id and overlayTexture a GL_TEXTURE_EXTERNAL_OES id, because
     * each is bound to that target.
     */
    public void draw(int texture, int overlayTexture) {
        GLES20.glUseProgram(program);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, overlayTexture);
        // Each sampler uniform names a texture unit index, not a texture id.
        GLES20.glUniform1i(overlayTextureLocation, 1);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtils.TEX_COORD_BUFFER);

        // Four vertices as a triangle strip make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Leaves blending off for whatever draws next, whatever its state was before.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

}
