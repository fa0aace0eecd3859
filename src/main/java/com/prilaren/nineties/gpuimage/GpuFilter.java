package com.prilaren.nineties.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One shader pass. It draws its input texture into a texture of its own, sized by
 * onOutputSizeChanged, and returns that texture, so passes chain. Uniform values queue until the
 * next draw, which runs on the GL thread. The plain filter passes its input through.
 */
public class GpuFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> pendingDraw = new LinkedList<>();
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int inputTextureLocation;
    private final int[] frameBuffer = new int[1];
    private final int[] outputTexture = new int[1];
    private boolean initialized;
    protected int width;
    protected int height;

    public GpuFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GpuFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program on the GL thread; a second call does nothing. */
    public void init() {
        if (initialized) {
            return;
        }
        program = GlUtils.createProgram(vertexShader, fragmentShader);
        initLocations();
        initialized = true;
        reset();
    }

    /** Same as init: the name the renderer uses. */
    public void initialize() {
        init();
    }

    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /** The shader program's id. */
    public int getTextureCount() {
        return program;
    }

    /** Back to the first frame's state. */
    public void reset() {
    }

    /** The time in seconds of the frame about to be drawn. */
    public void setTime(float time) {
    }

    /** Same as onOutputSizeChanged: the name the renderer uses. */
    public void setSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    /** How strong the effect is, 0 to 1, for shaders that declare a uniform float iIntensity. */
    public void setIntensity(float intensity) {
        runOnDraw(() -> GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iIntensity"), intensity));
    }

    /** (Re)makes the output texture at this size. */
    public void onOutputSizeChanged(int width, int height) {
        if (width == this.width && height == this.height && frameBuffer[0] != 0) {
            return;
        }
        deleteFrameBuffer();
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, outputTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        onSizeChanged(width, height);
    }

    protected void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws textureId into this filter's texture and returns it. */
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture[0];
    }

    public void queueUniformFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingDraw) {
            pendingDraw.addLast(runnable);
        }
    }

    private void runPendingOnDraw() {
        synchronized (pendingDraw) {
            while (!pendingDraw.isEmpty()) {
                pendingDraw.removeFirst().run();
            }
        }
    }

    /** Same as destroy: the name the renderer uses. */
    public void release() {
        destroy();
    }

    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        deleteFrameBuffer();
    }

    private void deleteFrameBuffer() {
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, outputTexture, 0);
            frameBuffer[0] = 0;
            outputTexture[0] = 0;
        }
    }
}
