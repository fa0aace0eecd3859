package com.prilaren.nineties.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.util.FileUtil;

import java.nio.FloatBuffer;

/**
 * A program built from two shader files of the assets' shaders/ folder.
 */
public class ShaderProgram {
    protected int programId;

    public ShaderProgram(String vertexShaderName, String fragmentShaderName) {
        programId = GlUtils.createProgram(FileUtil.loadShader(null, vertexShaderName),
                FileUtil.loadShader(null, fragmentShaderName));
    }

    /** Draws the full-viewport quad with these texture coordinates (null: the whole texture). */
    protected void drawQuad(int positionLocation, int texCoordLocation, FloatBuffer texCoords) {
        FloatBuffer coords = texCoords != null ? texCoords : GlHelper.textureBuffer;
        GlHelper.vertexBuffer.position(0);
        coords.position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlHelper.vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    protected void bindTexture(int unit, int target, int textureId, int location) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniform1i(location, unit);
    }

    public void release() {
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }
}
