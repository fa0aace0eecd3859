/*
 * Base for OpenGL ES 2.0 filters that draw one quad. It holds the shader program, a four-corner
 * vertex buffer, the input texture slots and a list of downstream targets. Uniform changes are
 * queued as Runnables and run only inside beginDraw after glUseProgram, so they can be set before
 * the program exists. onInit draws the filter into its own FrameBuffer, then setIndex gives that
 * texture to each target slot and triggers targets whose inputs are ready. initialize compiles the
 * program lazily, and release undoes it, dropping the targets and calling onDestroy2 for subclass
 * cleanup.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.opengl.GLES20;

import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.util.VertexUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseGLFilter implements GlFilter {
    protected final String tag = getClass().getSimpleName();
    /**
     * 0 means not compiled; initialize compiles when it sees 0, and release sets it back to 0.
     */
    protected int program;
    protected int positionHandle;
    protected int matrixHandle;
    protected String vertexShader;
    protected String fragmentShader;
    protected FloatBuffer vertexBuffer;
    protected int width;
    protected int height;
    /**
     * Pending uniform uploads, run first-in first-out at the next beginDraw.
     */
    protected final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final int textureCount;
    /**
     * One texture id per input slot, -1 until updateTexture supplies one.
     */
    private final int[] textureIds;
    private final float[] vertexMatrix = new float[16];
    /**
     * Parallel to targetIndexes: targets.get(i) receives this filter's output in input slot
     * targetIndexes.get(i).
     */
    private final List<GlFilter> targets = new ArrayList<>();
    private final List<Integer> targetIndexes = new ArrayList<>();
    private final float[] identityCoords = VertexUtil.getVertexCoords();
    /**
     * Caches uniform locations per name for the current program and is cleared on release.
     */
    private final HashMap<String, Integer> uniformLocations = new HashMap<>();
    private boolean clearEnabled = true;
    /**
     * Created on the first onInit and released with the filter.
     */
    private FrameBuffer framebuffer;

    public BaseGLFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // initBuffers runs before subclass field initializers, so an override must not rely on
        // subclass fields; identityCoords is already set because this class's initializers have
        // run.
        initBuffers();
        // Called from the constructor, so an override must return a fixed count instead of reading
        // subclass state.
        textureCount = getTextureCount();
        textureIds = new int[textureCount];
        Arrays.fill(textureIds, -1);
        // Queues the identity matrix, which reaches the shader on the first beginDraw.
        setVertexMatrix(GlUtil.IDENTITY_MATRIX);
    }

    private void setUniformFloat(String name, float f) {
        int location = getUniformLocation(name);
        GLES20.glUniform1f(location, f);
    }

    private void setUniformVec3Array(String name, int count, float[] values) {
        int location = getUniformLocation(name);
        GLES20.glUniform3fv(location, count, FloatBuffer.wrap(values));
    }

    private void setUniformVec2(String name, float[] value) {
        int location = getUniformLocation(name);
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
    }

    protected abstract int getTextureCount();

    /**
     * Each name is queried once per program; a -1 location for an absent uniform is cached too,
     * and GL ignores uniform calls at location -1.
     */
    protected int getUniformLocation(String name) {
        if (!uniformLocations.containsKey(name)) {
            uniformLocations.put(name, GLES20.glGetUniformLocation(program, name));
        }
        return uniformLocations.get(name);
    }

    protected void initBuffers() {
        // 32 bytes hold 8 floats: four 2D corners, drawn as a triangle-strip quad.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(identityCoords);
        vertexBuffer.position(0);
    }

    // Hands the output texture to every attached target and draws the targets whose inputs are ready.
    @Override
    public void setIndex(int index) {
        // index is this filter's output texture id; a triggered target may draw and call its own
        // setIndex here, so a chain is drawn depth-first inside this loop.
        for (int i = 0; i < targets.size(); ++i) {
            GlFilter f = targets.get(i);
            int targetIndex = targetIndexes.get(i);
            f.updateTexture(targetIndex, index);
            f.markInputReady(targetIndex);
            if (f.isReady()) {
                f.onInit();
            }
        }
    }

    protected void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void attachTarget(GlFilter filter, int index) {
        // Duplicates are kept, so a filter attached twice receives the texture twice.
        targets.add(filter);
        targetIndexes.add(index);
    }

    @Override
    public void runOnDraw(Runnable runnable) {
        runOnDraw.addLast(runnable);
    }

    public void queueUniformFloat(String name, float f) {
        runOnDraw(() -> setUniformFloat(name, f));
    }

    public void queueUniformVec3Array(String name, int count, float[] value) {
        runOnDraw(() -> setUniformVec3Array(name, count, value));
    }

    /**
     * The lambda captures the array itself, so its contents at draw time are what gets uploaded.
     */
    public void queueUniformVec2(String name, float[] value) {
        runOnDraw(() -> setUniformVec2(name, value));
    }

    public void setVertexMatrix(float[] m) {
        // null or any length other than 16 is ignored. Later calls overwrite vertexMatrix, so
        // every queued upload sends the latest values.
        if (null != m && m.length == 16) {
            System.arraycopy(m, 0, vertexMatrix, 0, vertexMatrix.length);
            queueUniformMatrix4("uVertexMatrix", vertexMatrix);
        }
    }

    protected int getOutputTexture(int index) {
        // An out-of-range slot gives -1, the same as an empty slot.
        if (index >= 0 && index < textureIds.length) {
            return textureIds[index];
        }
        return -1;
    }

    protected void loadProgram() {
        // Needs a current GL context; drawFrame reaches this through initialize.
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        matrixHandle = getUniformLocation("uVertexMatrix");
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setViewport(width, height);
    }

    public void queueUniformVec3(String name, float[] value) {
        runOnDraw(() -> setUniformVec3(name, value));
    }

    @Override
    public void initialize() {
        if (program == 0) {
            loadProgram();
        }
    }

    @Override
    public void updateTexture(int index, int texId) {
        // Indexes outside 0..textureCount-1 are ignored.
        if (index >= 0 && index < textureCount) {
            textureIds[index] = texId;
        }
    }

    public void queueUniformFloatArray(String name, float[] value) {
        runOnDraw(() -> setUniformFloatArray(name, value));
    }

    private void setUniformFloatArray(String name, float[] floatArray) {
        int location = getUniformLocation(name);
        GLES20.glUniform1fv(location, floatArray.length, FloatBuffer.wrap(floatArray));
    }

    public void queueUniformMatrix4(String name, float[] value) {
        runOnDraw(() -> setUniformMatrix4(name, value));
    }

    private void setUniformVec3(String name, float[] value) {
        int location = getUniformLocation(name);
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(value));
    }

    private void setUniformMatrix4(String name, float[] value) {
        int location = getUniformLocation(name);
        // transpose must be false in GLES 2.0, so the matrix is read column-major.
        GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
        // These locations belonged to the deleted program, so the cache must be emptied before the
        // program is recompiled.
        uniformLocations.clear();
        if (null != framebuffer) {
            framebuffer.release();
            framebuffer = null;
        }
        // onDestroy removes the target links first, then onDestroy2 lets subclasses free their own
        // resources.
        onDestroy();
        onDestroy2();
    }


    @Override
    public void onInit() {
        if (null == framebuffer) {
            framebuffer = new FrameBuffer();
        }
        // The filter renders into its own framebuffer, whose texture then becomes this filter's
        // output.
        draw(framebuffer);
        // Clears the ready flag, so this filter runs again only after its inputs are marked ready
        // anew.
        reset();

        if (null == framebuffer) {
            framebuffer = new FrameBuffer();
        }
        setIndex(framebuffer.getTextureId());
    }

    @Override
    public void onDestroy() {
        targets.clear();
        targetIndexes.clear();
    }

    protected void onDestroy2() {

    }

    protected void runPendingTasks() {
        // Tasks queued by a running task are also run before this loop exits.
        while (!runOnDraw.isEmpty()) {
            runOnDraw.removeFirst().run();
        }
    }

    protected void beginDraw() {
        // The program must be in use first, because the queued glUniform calls apply to the
        // current program.
        GLES20.glUseProgram(program);
        runPendingTasks();
    }

    protected void drawQuad() {
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex, tightly packed with stride 0, read from the client-side buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        // Four vertices as a triangle strip form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    protected final void clearFrame() {
        if (clearEnabled) {
            // Clears to opaque black.
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
