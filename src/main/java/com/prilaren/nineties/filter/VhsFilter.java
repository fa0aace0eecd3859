/*
 * Applies a multi-pass VHS-style effect to a 2D texture. The constructor builds five pass programs
 * that share one vertex shader, plus a final program and two frame buffers. process draws each
 * pass as a full-screen quad into one of the two buffers in turn, feeding every pass the original
 * texture and the previous pass's output, then draws the final program with the original and the
 * last output. All calls need a current GL context, and process must not follow release, which
 * nulls the passes and buffers.
 */
package com.prilaren.nineties.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.nineties.media.gl.FrameBuffer;

public class VhsFilter extends ShaderProgram {

    private int positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
    private int texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoord");

    private int resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
    private int paramsLocation = GLES20.glGetUniformLocation(programId, "uParams");
    /**
     * Sampler locations by texture unit: index 0 is the original input, index 1 the previous
     * result.
     */
    private int textureLocations[] = new int[2];

    private FrameBuffer buffers[];

    private ShaderPass passes[];

    public VhsFilter() {
        super("hazy_vs", "vhs_fs");
        for (int i = 0; i < textureLocations.length; i++) {
            // Builds the uniform names: i = 0 gives inputImageTexture, i = 1 gives
            // inputImageTexture2.
            textureLocations[i] = GLES20.glGetUniformLocation(programId, (i == 0 ? "inputImageTexture" : "inputImageTexture" + (i + 1)));
        }

        buffers = new FrameBuffer[2];
        buffers[0] = new FrameBuffer();
        buffers[1] = new FrameBuffer();

        String names[] = new String[]{
                "vhs_fs_0",
                "vhs_fs_1",
                "vhs_fs_2",
                "vhs_fs_3",
                "vhs_fs_4"
        };

        passes = new ShaderPass[names.length];
        for (int i = 0; i < names.length; i++) {
            // Every pass uses the hazy_vs vertex shader with its own fragment shader and gets the
            // same location lookups as the final program.
            ShaderPass pass = new ShaderPass("hazy_vs", names[i]);
            pass.positionLocation = GLES20.glGetAttribLocation(pass.programId, "aPosition");
            pass.texCoordLocation = GLES20.glGetAttribLocation(pass.programId, "aTexCoord");

            pass.resolutionLocation = GLES20.glGetUniformLocation(pass.programId, "iResolution");
            pass.paramsLocation = GLES20.glGetUniformLocation(pass.programId, "uParams");
            pass.textureLocations = new int[2];
            for (int j = 0; j < pass.textureLocations.length; j++) {
                pass.textureLocations[j] = GLES20.glGetUniformLocation(pass.programId, (j == 0 ? "inputImageTexture" : "inputImageTexture" + (j + 1)));
            }
            passes[i] = pass;
        }
    }

    /**
     * Draws one full-screen quad with the pass program into whatever framebuffer is currently
     * bound, sampling textureId on unit 0 and prevTexId on unit 1.
     */
    private void drawPass(
            int textureId, int prevTexId, int width, int height, float[] params, ShaderPass pass) {

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(pass.programId);

        GLES20.glUniform2f(pass.resolutionLocation, width, height);
        // Uploads params as a float array uniform sized by params.length, so params must be
        // non-null.
        GLES20.glUniform1fv(pass.paramsLocation, params.length, params, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        // With GL_ONE and GL_ZERO the drawn colour replaces the target outright, so blending is on
        // but mixes nothing.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(pass.textureLocations[0], 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, prevTexId);
        GLES20.glUniform1i(pass.textureLocations[1], 1);

        GLES20.glEnableVertexAttribArray(pass.positionLocation);
        // Two floats per vertex with an 8-byte stride; the four vertices are drawn as a triangle
        // strip covering the quad.
        GLES20.glVertexAttribPointer(pass.positionLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, GlHelper.vertexBuffer);
        GLES20.glEnableVertexAttribArray(pass.texCoordLocation);
        GLES20.glVertexAttribPointer(pass.texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, GlHelper.textureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(pass.positionLocation);
        GLES20.glDisableVertexAttribArray(pass.texCoordLocation);

        // GL_TEXTURE1 is still the active unit here, so this unbinds only unit 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        // Releases the final program first, then each pass and both buffers; nulling the arrays
        // makes a repeated call skip them.
        super.release();
        if (passes != null) {
            for (ShaderPass pass : passes) {
                pass.release();
            }
            passes = null;
        }

        if (buffers != null) {
            for (FrameBuffer buffer : buffers) {
                buffer.destroy();
            }
            buffers = null;
        }
    }

    public void process(int textureId, int width, int height, float[] params) {
        int prevTexId = textureId;
        // each pass reads the input and the previous pass's output, alternating between two frame buffers
        for (int i = 0; i < passes.length; i++) {
            ShaderPass pass = passes[i];
            // i % 2 alternates the target: passes 0 to 4 write buffers 0, 1, 0, 1, 0, so each pass
            // reads the buffer written just before while drawing into the other, and the last
            // output ends in buffers[0].
            FrameBuffer buffer = buffers[i % buffers.length];
            buffer.prepare(width, height);
            drawPass(textureId, prevTexId, width, height, params, pass);
            buffer.unbind();
            // The texture just rendered becomes the second input of the next pass and, after the
            // loop, of the final draw.
            prevTexId = buffer.getTextureId();
        }

        // blend with the input
        GLES20.glUseProgram(programId);

        // Repeats drawPass's uniform, texture-unit and quad setup with the main program, but
        // without clearing first.
        GLES20.glUniform2f(resolutionLocation, width, height);
        GLES20.glUniform1fv(paramsLocation, params.length, params, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocations[0], 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, prevTexId);
        GLES20.glUniform1i(textureLocations[1], 1);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, GlHelper.vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, GlHelper.textureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);

        // Only reports the GL error flag in the log; nothing is thrown.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("VHSFilter", "error code=" + error);
        }
    }

    /**
     * Holds one pass program and the locations the VhsFilter constructor looks up for it.
     */
    class ShaderPass extends ShaderProgram {
        int[] textureLocations;
        int positionLocation;
        int texCoordLocation;
        int resolutionLocation;
        int paramsLocation;

        public ShaderPass(String vSource, String fSource) {
            super(vSource, fSource);
        }
    }
}
