package com.prilaren.nineties.gpuimage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES helpers of the render code.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /** A quad over the whole viewport, as a triangle strip. */
    public static final FloatBuffer CUBE_BUFFER = createFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /** The whole texture, in the order of CUBE_BUFFER. */
    public static final FloatBuffer TEXTURE_BUFFER = createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    public static final FloatBuffer VERTEX_BUFFER = CUBE_BUFFER;
    public static final FloatBuffer vertexBuffer = CUBE_BUFFER;
    public static final FloatBuffer TEX_COORD_BUFFER = TEXTURE_BUFFER;
    public static final float[] IDENTITY_MATRIX = new float[16];
    public static final float[] defaultMatrix = IDENTITY_MATRIX;

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Texture coordinates that leave out dx of the width and dy of the height, half on each side,
     * so a larger frame fills the view without stretching.
     */
    public static FloatBuffer createCropTextureBuffer(float dx, float dy) {
        float x = dx / 2f;
        float y = dy / 2f;
        return createFloatBuffer(new float[]{x, y, 1f - x, y, x, 1f - y, 1f - x, 1f - y});
    }

    /** A texture for a SurfaceTexture (camera, decoder or canvas frames). */
    public static int createOesTexture() {
        int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(target, id[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return id[0];
    }

    public static int createTexture() {
        return createOesTexture();
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Compiles and links the two shaders; returns 0 when either fails. */
    public static int createProgram(String vertexShader, String fragmentShader) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
