package com.prilaren.nineties.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.util.VertexUtil;

import java.nio.FloatBuffer;

/**
 * Textures and quad buffers of the renderer's filters.
 */
public class GlHelper {
    /** A full-viewport quad, as a triangle strip. */
    public static final FloatBuffer vertexBuffer = toFloatBuffer(VertexUtil.getVertexCoords());
    /** The whole texture, in the order of vertexBuffer. */
    public static final FloatBuffer textureBuffer = toFloatBuffer(VertexUtil.getTextureCoords());
    /** Turns an image upside down: decoded video frames arrive with y pointing down. */
    public static final float[] flipYMatrix = new float[16];

    static {
        Matrix.setIdentityM(flipYMatrix, 0);
        Matrix.translateM(flipYMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(flipYMatrix, 0, 1f, -1f, 1f);
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        return GlUtils.createFloatBuffer(values);
    }

    /** See GlUtils.createCropTextureBuffer. */
    public static FloatBuffer createQuadBuffer(float cropX, float cropY) {
        return GlUtils.createCropTextureBuffer(cropX, cropY);
    }

    /** A texture for a SurfaceTexture (decoder or view frames). */
    public static int genTexture() {
        return GlUtils.createOesTexture();
    }

    public static int loadTexture(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
