/*
 * Builds the star shader program, caches its attribute and uniform locations, and on construction
 * sets standard alpha blending (source alpha, one minus source alpha, additive) on the current GL
 * context and resets a 4x4 matrix to identity.
 */
package com.prilaren.nineties.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class StarFilter extends ShaderProgram {

    private float[] matrix = new float[16];

    private int counter = 0;

    /**
     * Field initializers run after the ShaderProgram constructor returns, so these lookups see the
     * programId it left.
     */
    private int positionLocation = GLES20.glGetAttribLocation(programId, "position");
    private int texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");

    private int texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
    private int vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
    private int textureOESLocation = GLES20.glGetUniformLocation(programId, "textureOES");
    private int textureLocation = GLES20.glGetUniformLocation(programId, "texture");

    private int useOESLocation = GLES20.glGetUniformLocation(programId, "useOES");
    private int alphaLocation = GLES20.glGetUniformLocation(programId, "iAlpha");

    public StarFilter() {
        super("star_vs.glsl", "star_fs.glsl");
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        Matrix.setIdentityM(matrix, 0);
    }
}
