/*
 * Drives camera preview and recording through OpenGL: the handler owns an EGL core, an OES texture
 * wrapped in a SurfaceTexture that the activity's camera preview writes into, and window surfaces
 * for the preview view and the encoder. Each frame callback runs drawFrame, which draws the
 * texture to the preview and, while recording is true, draws it again into the video encoder's
 * input surface. Messages control the lifecycle: init must come before frames arrive, start and
 * stop recording build and tear down the muxer, and shutdown releases everything and quits the
 * looper.
 */
package com.prilaren.nineties.media.capture;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.prilaren.nineties.activity.VideoCaptureActivity;
import com.prilaren.nineties.gpuimage.GlUtil;
import com.prilaren.nineties.media.encoder.FrameFeeder;
import com.prilaren.nineties.render2.EglCore;
import com.prilaren.nineties.render2.EglWindowSurface;
import com.prilaren.nineties.render2.OesFilter;
import com.prilaren.nineties.muxer.MuxerWrapper;
import com.prilaren.nineties.resource.MageDirectories;
import com.prilaren.nineties.util.AspectCalculator;
import com.prilaren.nineties.util.ScreenUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

public class CaptureGLHandler extends Handler implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Read in drawFrame to decide whether the frame also goes to encoderSurface; set true only
     * after startRecord has built the encoder and its surface.
     */
    public boolean recording;
    private float[] texMatrix = new float[16];
    private EglCore eglCore;
    private MuxerWrapper movieEncoder;
    private EglWindowSurface encoderSurface;
    private EglWindowSurface windowSurface;
    private FloatBuffer vertexBuffer;

    /**
     * Passed unchanged to FrameFeeder in startRecord; taken from activity.fps.
     */
    private int bitRate;

    private OesFilter frameDrawer;

    private int oesTexture;
    private SurfaceTexture surfaceTexture;
    private WeakReference<VideoCaptureActivity> activityRef;
    private File outputFile;

    /**
     * The activity is held weakly, and methods that need it fetch it again and return if it is
     * gone.
     */
    public CaptureGLHandler(VideoCaptureActivity activity) {
        super();
        this.activityRef = new WeakReference<>(activity);
        this.bitRate = activity.fps;
    }

    // Message codes: 0 init GL, 1 release GL, 2 hand out the surface texture,
    // 3 start recording, 4 stop recording, 5 shut down
    @Override
    public void handleMessage(Message msg) {
        // Codes outside 0–5 are ignored.
        switch (msg.what) {
            case 0:
                initGl();
                break;
            case 1:
                releaseGl();
                break;
            case 2:
                dispatchSurfaceTexture();
                break;
            case 3:
                startRecord();
                break;
            case 4:
                stopRecord();
                break;
            case 5:
                shutdown();
                break;
        }
    }

    private void dispatchSurfaceTexture() {
        VideoCaptureActivity activity = activityRef.get();
        // Requires the EGL core that initGl creates.
        if (eglCore != null && activity != null) {
            activity.startPreview(surfaceTexture);
        }
    }

    private void dispatchTimestamp(final long timeUs) {
        VideoCaptureActivity activity = activityRef.get();
        if (activity == null) return;
        activity.updateElapsed(timeUs);
    }

    private void initGl() {
        VideoCaptureActivity activity = activityRef.get();
        if (activity == null) return;
        // The EGL core is created once and kept across releaseGl, so a later init reuses it; only
        // shutdown releases it.
        if (eglCore == null) eglCore = new EglCore(null, 1);
        try {
            // If the preview view's surface cannot be wrapped, initialization stops here and no
            // texture or SurfaceTexture is created.
            windowSurface = new EglWindowSurface(eglCore, activity.getPreviewView().getHolder().getSurface(), false);
        } catch (Exception e) {
            return;
        }
        // The context must be current on this thread before the filter and texture are created.
        windowSurface.makeCurrent();
        frameDrawer = new OesFilter();
        oesTexture = GlUtil.createTexture();
        // The camera writes into this SurfaceTexture, which feeds the OES texture; each new frame
        // calls back into onFrameAvailable.
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);

        activity.startPreview(surfaceTexture);
    }

    private void releaseGl() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if (frameDrawer != null) {
            frameDrawer.release();
            frameDrawer = null;
        }
    }

    /**
     * Latches the newest camera frame and its transform and draws it to the preview. While
     * recording, it draws the same frame into the encoder surface with the same viewport and quad.
     */
    private void drawFrame() {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);

        if (eglCore == null) {
            return;
        }

        VideoCaptureActivity activity = activityRef.get();
        if (activity == null) return;
        windowSurface.makeCurrent();
        int width = activity.getPreviewView().getWidth();
        int height = activity.getPreviewView().getHeight();
        GLES20.glViewport(0, 0, width, height);
        // The quad is computed once, from the view size and preview aspect at the first drawn
        // frame; the screen dimensions are used when no preview size is available.
        if (vertexBuffer == null) {
            Camera.Size size = activity.getPreviewSize();
            int pw = ScreenUtils.getScreenWidth(), ph = ScreenUtils.getScreenHeight();
            if (size != null) {
                pw = size.width;
                ph = size.height;
            }
            Rect drawRect = AspectCalculator.getFillRect(width, height, pw * 1f / ph);
            // Each argument is the fraction of the fill rectangle that lies outside the view on
            // that axis, e.g. a 1200-wide rectangle over a 1080-wide view gives 120 / 1200 = 0.1.
            vertexBuffer = GlUtil.createCenteredQuadBuffer((drawRect.width() - width) * 1f / drawRect.width(), (drawRect.height() - height) * 1f / drawRect.height());
        }

        frameDrawer.draw(texMatrix, vertexBuffer, oesTexture);
        windowSurface.swapBuffers2();

        if (recording) {
            encoderSurface.makeCurrent();
            GLES20.glViewport(0, 0, width, height);
            frameDrawer.draw(texMatrix, vertexBuffer, oesTexture);
            // The video encoder is signalled before swapBuffers2 submits the frame, which is
            // stamped with the current monotonic time in nanoseconds.
            movieEncoder.getVideoEncoder().frameAvailableSoon();
            encoderSurface.setPresentationTime(System.nanoTime());
            encoderSurface.swapBuffers2();
            // After each recorded frame, the muxer's running duration is reported to the activity.
            dispatchTimestamp(movieEncoder.getDurationUs());
        }
    }

    /**
     * Tears down in dependency order: the encoder surface and muxer first, then the GL objects,
     * then the EGL core they belong to. Last, it quits the looper of the thread running this
     * message, so no further messages are handled.
     */
    private void shutdown() {
        recording = false;
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }

        if (movieEncoder != null) {
            movieEncoder.resumeEncoders(true);
            movieEncoder = null;
        }

        releaseGl();

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        Looper.myLooper().quit();
    }

    private void startRecord() {
        // The file name is the current time in milliseconds plus .mp4 in the temp directory; an
        // existing file with that name is deleted first.
        String outputPath = MageDirectories.getInstance().getTempDir() + System.currentTimeMillis() + ".mp4";
        outputFile = new File(outputPath);
        if (outputFile.exists()) outputFile.delete();
        VideoCaptureActivity activity = activityRef.get();
        if (activity == null) return;
        int width = activity.getPreviewView().getWidth();
        int height = activity.getPreviewView().getHeight();
        
        try {
            // The video encoder must be set before its input surface is wrapped as an EGL surface;
            // recording is set last, so drawFrame never uses a half-built encoder.
            movieEncoder = new MuxerWrapper(outputFile.getPath());
            movieEncoder.setVideoEncoder(new FrameFeeder(width, height, bitRate, movieEncoder));
            movieEncoder.markTrackStarted(new AudioEncoder(movieEncoder));
            encoderSurface = new EglWindowSurface(eglCore, movieEncoder.getVideoEncoder().getInputSurface(), false);
            movieEncoder.pauseEncoders(false);
            recording = true;
        } catch (Exception e) {
            Log.e("CaptureGLHandler", "startRecord: ", e);
            // On any failure recording stays false, so drawFrame keeps drawing only to the
            // preview.
            recording = false;
        }
    }

    /**
     * Repeats the encoder teardown from shutdown but keeps GL alive for the preview, then reports
     * the output path to the activity.
     */
    private void stopRecord() {
        recording = false;
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }

        if (movieEncoder != null) {
            movieEncoder.resumeEncoders(true);
            movieEncoder = null;
        }
        VideoCaptureActivity activity = activityRef.get();
        if (activity != null) activity.onRecordingFinished(outputFile.getPath());
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs the full draw for every frame the camera delivers, including the encoder pass while
        // recording.
        drawFrame();
    }

}
