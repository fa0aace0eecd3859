/*
 * Single-input filter that samples one texture onto a quad covering the viewport. The default
 * vertex shader multiplies positions by uVertexMatrix and texture coordinates by uTextureMatrix,
 * and the default fragment shader copies the sampled color. drawFrame compiles the program on
 * first use, applies queued uniforms, binds slot 0 to texture unit 0 and draws; draw wraps that
 * call in a FrameBuffer bind. A ready flag is set by markInputReady(0) and cleared by reset, and
 * it tells the graph when this filter can run.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.util.VertexUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureFilter extends BaseGLFilter
        implements TextureOutputFilter {
    protected int textureCoordHandle;
    protected int textureMatrixHandle;
    /**
     * This field must have no initializer: initBuffers sets it during the superclass constructor,
     * and a field initializer here would run afterwards and overwrite it.
     */
    protected FloatBuffer textureBuffer;
    protected int inputTextureHandle;
    private final float[] textureMatrix = new float[16];
    /**
     * Set only by input slot 0 and cleared by reset.
     */
    private boolean ready;

    /**
     * Pass-through shaders: the output is the input as placed by the two matrices.
     */
    public TextureFilter() {
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "     gl_FragColor = texture2D( inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    /**
     * A custom fragment shader used with this vertex shader can read the varying textureCoordinate
     * and the sampler inputImageTexture.
     */
    public TextureFilter(String fragmentSource) {
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", fragmentSource);
    }

    public TextureFilter(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
        // The identity texture matrix is queued and uploaded on the first beginDraw.
        setTextureMatrix(GlUtil.IDENTITY_MATRIX);
    }

    @Override
    protected int getTextureCount() {
        return 1;
    }

    @Override
    protected void initBuffers() {
        super.initBuffers();
        // Same 8-float layout as the vertex buffer: one 2D texture coordinate for each corner of
        // the quad.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();
        textureBuffer.put(VertexUtil.getTextureCoords());
        textureBuffer.position(0);
    }

    @Override
    public void draw(FrameBuffer fb) {
        // Binds at this filter's own size, so the result goes to fb's texture and not the current
        // target.
        fb.bind(width, height);
        drawFrame();
        fb.unbind();
    }

    @Override
    protected void loadProgram() {
        super.loadProgram();
        // Read after linking, so they refer to the current program.
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureMatrixHandle = getUniformLocation("uTextureMatrix");
        inputTextureHandle = getUniformLocation("inputImageTexture");
    }

    public void setTextureMatrix(float[] m) {
        // Same rules as setVertexMatrix: null or wrong lengths are ignored, and queued uploads
        // send the latest values.
        if (null != m && m.length == 16) {
            System.arraycopy(m, 0, textureMatrix, 0, textureMatrix.length);
            queueUniformMatrix4("uTextureMatrix", textureMatrix);
        }
    }

    protected void bindInputTexture(int id) {
        // The input always uses unit 0, and the sampler uniform is pointed at unit 0 on every
        // draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glUniform1i(inputTextureHandle, 0);
    }

    @Override
    public void markInputReady(int index) {
        // Other indexes leave the flag unchanged, since this filter has one input.
        if (index == 0) {
            ready = true;
        }
    }

    @Override
    protected void drawQuad() {
        // Enabled around the base quad draw so both attributes feed the same four vertices.
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        super.drawQuad();
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    protected void unbindTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void drawFrame() {
        // Set on every frame because each filter in a chain sets the viewport to its own size.
        GLES20.glViewport(0, 0, width, height);

        clearFrame();
        // Must come before beginDraw: glUseProgram and the queued uniform calls need a compiled
        // program.
        initialize();
        beginDraw();

        // Slot 0 is -1 until updateTexture supplies an id.
        bindInputTexture(getOutputTexture(0));

        // Draw
        drawQuad();

        // Leaves unit 0 unbound after the draw.
        unbindTexture();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void reset() {
        ready = false;
    }
}
