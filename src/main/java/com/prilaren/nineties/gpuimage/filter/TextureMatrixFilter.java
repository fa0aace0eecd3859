/*
 * Base for two-input fragment effects: it keeps ready flags for slots 0 and 1, binds the two
 * inputs to texture units 0 and 1 as inputImageTexture and inputImageTexture2, and draws a quad
 * whose texture coordinates pass through a 4x4 texture matrix. draw binds a FrameBuffer around
 * drawFrame, which sets the viewport, clears, runs initialize and beginDraw, then binds textures,
 * draws and unbinds. Fragment shaders must use those sampler names and the textureCoordinate
 * varying.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.util.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureMatrixFilter extends BaseGLFilter implements TwoStateFilter {

	/**
	 * Private copy of the last matrix accepted by setTextureMatrix.
	 */
	private final float[] textureMatrix = new float[16];

	protected FloatBuffer vertexCoords;
	protected int textureCoordLocation;
	protected int textureMatrixLocation;

	protected int inputTextureLocation;
	protected int inputTexture2Location;

	public TextureMatrixFilter(String fragmentShader) {
		// Default vertex stage: position is multiplied by uVertexMatrix and each texture
		// coordinate by uTextureMatrix, with textureCoordinate2 a plain copy for shaders that read
		// a second coordinate.
		this("attribute vec4 position;\n" +
						"attribute vec2 inputTextureCoordinate;\n" +
						"uniform mat4 uVertexMatrix;\n" +
						"uniform mat4 uTextureMatrix;\n" +
						"varying vec2 textureCoordinate;\n" +
						"varying vec2 textureCoordinate2;\n" +
						"void main(){\n" +
						"    gl_Position = uVertexMatrix*position;\n" +
						"    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
						"    textureCoordinate2 = textureCoordinate;\n" +
						"}"
				, fragmentShader);
	}

	public TextureMatrixFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
		// Every instance starts with the default matrix queued, so uTextureMatrix has a value even
		// if no caller sets one.
		setTextureMatrix(Matrices.DEFAULT_TEXTURE_MATRIX);
	}

	@Override protected void initBuffers() {
		super.initBuffers();
		ByteBuffer bb;

		// 8 floats of 4 bytes, two coordinates for each of four vertices; put throws
		// BufferOverflowException if getTextureCoords returns more than 8.
		bb = ByteBuffer.allocateDirect(8 * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexCoords = bb.asFloatBuffer();
		vertexCoords.put(GlUtil.getTextureCoords());
		// put leaves the position at the end, and rewinding lets GL read from the first
		// coordinate.
		vertexCoords.position(0);
	}

	@Override
	public void draw(FrameBuffer frameBuffer) {
		frameBuffer.bind(width, height);
		drawFrame();
		frameBuffer.unbind();
	}

	@Override
	protected void loadProgram() {
		super.loadProgram();

		// GL returns -1 when the vertex shader declares no such attribute.
		textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
		textureMatrixLocation = getUniformLocation("uTextureMatrix");

		inputTextureLocation = getUniformLocation("inputImageTexture");
		inputTexture2Location = getUniformLocation("inputImageTexture2");
	}

	public void setTextureMatrix(float[] mat) {
		// A null or wrongly sized array is ignored, and the previous matrix stays.
		if (mat == null || mat.length != 16) {
			return;
		}
		// Because it is copied, later edits to the caller's array change nothing until
		// setTextureMatrix is called again.
		System.arraycopy(mat, 0, textureMatrix, 0, 16);
		queueUniformMatrix4("uTextureMatrix",textureMatrix);
	}

	@Override public void addTarget(GlFilter filter) {
		attachTarget(filter, 0);
	}

	private boolean input0Ready;
	private boolean input1Ready;

	/**
	 * Indexes other than 0 and 1 are ignored.
	 */
	@Override public void markInputReady(int index) {
		if (index == 0) {
			input0Ready = true;
		} else if (index == 1){
			input1Ready = true;
		}
	}

	protected void bindTextures(int textureId, int textureId2) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// The sampler uniform takes the texture unit number, 0 here, not the texture id.
		GLES20.glUniform1i(inputTextureLocation, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
		GLES20.glUniform1i(inputTexture2Location, 1);
	}

	@Override
	protected void drawQuad() {
		GLES20.glEnableVertexAttribArray(textureCoordLocation);
		// Two floats per vertex, tightly packed with stride 0, read from vertexCoords.
		GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, vertexCoords);

		super.drawQuad();

		// Disabling after the draw keeps the attribute from staying enabled for the next program
		// using that location.
		GLES20.glDisableVertexAttribArray(textureCoordLocation);
	}

	@Override protected int getTextureCount() {
		return 2;
	}

	protected void unbindTextures() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// Leaves GL_TEXTURE1 as the active unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public void drawFrame() {
		// width and height come from setSize and should match the bound target's texture size.
		GLES20.glViewport(0, 0, width, height);
		clearFrame();
		// initialize runs on every frame, before beginDraw.
		initialize();

		beginDraw();

		bindTextures(getOutputTexture(0), getOutputTexture(1));

		drawQuad();

		unbindTextures();
	}

	@Override public boolean isReady() {
		// Both flags must be set, and reset clears them.
		return TwoStateFilter.super.isReady();
	}

	@Override public void reset() {
		input0Ready = input1Ready = false;
	}

	@Override public boolean isInput0Ready() {
		return input0Ready;
	}

	@Override public boolean isInput1Ready() {
		return input1Ready;
	}
}
