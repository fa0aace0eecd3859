/*
 * Runs camera preview and recording on the looper of the thread that created it, driven by message
 * codes. Code 0 sets up EGL, the window surface, the OES texture and its SurfaceTexture, then
 * hands that texture to the activity's preview. Code 1 frees the window resources, code 2 re-sends
 * the SurfaceTexture, codes 3 and 4 start and stop a recording, and code 5 tears everything down
 * and quits the looper. Each camera frame runs drawFrame, which draws the cropped preview to the
 * screen and, while recording, into the encoder surface that feeds the Mp4Muxer.
 */
package com.prilaren.nineties.recording;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.prilaren.nineties.activity.VideoCaptureActivity;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.media.encoder.FrameSource;
import com.prilaren.nineties.media.gl.EglCore;
import com.prilaren.nineties.media.gl.GlSurface;
import com.prilaren.nineties.media.gl.OesRenderer;
import com.prilaren.nineties.media.muxer.Mp4Muxer;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.ScreenUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

public class CaptureGLHandler extends Handler implements SurfaceTexture.OnFrameAvailableListener {

    private EglCore eglCore;
    /**
     * Held weakly so this handler does not keep a finished activity alive; every use checks it for
     * null.
     */
    private WeakReference<VideoCaptureActivity> activityRef;
    private GlSurface windowSurface;
    private GlSurface encoderSurface;
    private SurfaceTexture surfaceTexture;
    private OesRenderer screenDrawer;
    private float[] textureMatrix = new float[16];
    public boolean recording;
    /**
     * Built on the first drawn frame and reused afterwards, so later view size changes keep the
     * first crop.
     */
    private FloatBuffer transformBuffer;
    private int oesTextureId;
    private int bitRate;
    private File outputFile;
    private Mp4Muxer mediaMuxer;

    public CaptureGLHandler(VideoCaptureActivity activity){
        activityRef = new WeakReference<>(activity);
        bitRate = activity.frameRate;
    }

    private void sendSurfaceTexture() {
        VideoCaptureActivity activity = activityRef.get();
        if (eglCore != null && activity != null) {
            activity.startPreview(surfaceTexture);
        }
    }

    private void sendTimestamp(long timestamp) {
        VideoCaptureActivity activity = activityRef.get();
        if (activity != null) {
            activity.onRecordTime(timestamp);
        }
    }

    private void initGl() {
        VideoCaptureActivity activity = activityRef.get();
        if(activity == null){
            return;
        }
        // Reused if it already exists, so releaseGl (message 1) followed by message 0 keeps the
        // same EglCore.
        if (eglCore == null) {
            eglCore = new EglCore(null, 1);
        }
        try {
            windowSurface = new GlSurface(eglCore, activity.getSurfaceView().getHolder().getSurface(), false);
        } catch (Exception e) {
            return;
        }
        windowSurface.makeCurrent();
        screenDrawer = new OesRenderer();
        oesTextureId = GlUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTextureId);
        // Frame callbacks come back to this handler, which redraws through drawFrame.
        surfaceTexture.setOnFrameAvailableListener(this);
        activity.startPreview(surfaceTexture);
    }

    /**
     * Leaves the EGL core and any recording alone; only shutdown releases those.
     */
    private void releaseGl(){
        if (surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (windowSurface != null){
            windowSurface.release();
            windowSurface = null;
        }
        if (screenDrawer != null){
            screenDrawer.release();
            screenDrawer = null;
        }
    }

    private void drawFrame(){
        // Latches the newest camera image into the OES texture and reads its transform, which both
        // draws reuse.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        if (eglCore == null){
            return;
        }
        VideoCaptureActivity activity = activityRef.get();
        if (activity == null){
            return;
        }
        windowSurface.makeCurrent();
        int w = activity.getSurfaceView().getWidth();
        int h = activity.getSurfaceView().getHeight();
        GLES20.glViewport(0, 0, w, h);
        // Falls back to the screen size when the camera gives no preview size. The crop rect comes
        // from the view size and the frame's aspect ratio, and dx and dy are the fractions of its
        // width and height outside the view. For example, a 1200-wide rect over a 1080-wide view
        // gives dx = 120 / 1200 = 0.1.
        if (transformBuffer == null){
            Camera.Size size = activity.getPreviewSize();
            int frameWidth = ScreenUtil.getScreenWidth();
            int frameHeight = ScreenUtil.getScreenHeight();
            if (size != null){
                frameWidth = size.width;
                frameHeight = size.height;
            }
            Rect cropRect = LayoutUtil.getCropRect(w, h, frameWidth * 1.0f / frameHeight);
            float dx = (cropRect.width() - w) * 1.0f / cropRect.width();
            float dy = (cropRect.height() - h) * 1.0f / cropRect.height();
            transformBuffer = GlUtils.createCropTextureBuffer(dx, dy);
        }
        screenDrawer.draw(textureMatrix, transformBuffer, oesTextureId);
        windowSurface.swapBuffers2();
        // The same texture and transform are drawn a second time into the encoder's surface at the
        // same viewport, so the recording matches the preview.
        if (recording){
            encoderSurface.makeCurrent();
            GLES20.glViewport(0, 0, w, h);
            screenDrawer.draw(textureMatrix, transformBuffer, oesTextureId);
            // The video track is told a frame is coming, and the frame is stamped with
            // System.nanoTime before the swap hands it to the encoder.
            mediaMuxer.getVideoTrack().notifyFrameAvailable();
            encoderSurface.setPresentationTime(System.nanoTime());
            encoderSurface.swapBuffers2();
            sendTimestamp(mediaMuxer.getDurationUs());
        }
    }

    private void shutdown(){
        // Teardown runs in order: recording flag off, encoder surface, muxer stop(true), window
        // resources, then the EGL core. Quitting this thread's looper last means no later message
        // is handled.
        recording = false;
        if (encoderSurface != null){
            encoderSurface.release();
            encoderSurface = null;
        }
        if (mediaMuxer != null){
            mediaMuxer.stop(true);
            mediaMuxer = null;
        }
        releaseGl();
        if (eglCore != null){
            eglCore.release();
            eglCore = null;
        }
        Looper.myLooper().quit();
    }

    private void startRecord(){
        // The output is named by the current time in milliseconds plus .mp4, and any file with the
        // same name is deleted first.
        String path = StorageDirs.getInstance().getTempDir() + System.currentTimeMillis() + ".mp4";
        outputFile = new File(path);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        VideoCaptureActivity activity = activityRef.get();
        if (activity == null){
            return;
        }
        int w = activity.getSurfaceView().getWidth();
        int h = activity.getSurfaceView().getHeight();
        try {
            mediaMuxer = new Mp4Muxer(outputFile.getPath());
            mediaMuxer.setVideoTrack(new FrameSource(w, h, bitRate, mediaMuxer));
            mediaMuxer.setAudioTrack(new AudioRecordEncoder(mediaMuxer));
            // Shares the existing EGL core, so message 0 must have run first. It wraps the video
            // track's input surface so that drawFrame renders straight into the encoder.
            encoderSurface = new GlSurface(eglCore, mediaMuxer.getVideoTrack().getInputSurface(), false);
            mediaMuxer.start();
            recording = true;
        } catch (Exception e) {
            Log.e("CaptureGLHandler", "startRecord: ", e);
            recording = false;
            if (encoderSurface != null){
                encoderSurface.release();
                encoderSurface = null;
            }
            if (mediaMuxer != null){
                // The tracks never started, so no stop would wake a waiting caller.
                mediaMuxer.stop(false);
                mediaMuxer = null;
            }
        }
    }

    private void stopRecord(){
        recording = false;
        if (encoderSurface != null){
            encoderSurface.release();
            encoderSurface = null;
        }
        if (mediaMuxer != null){
            mediaMuxer.stop(true);
            mediaMuxer = null;
        }
        // Hands the finished file to the activity's crop page; outputFile comes from the last
        // message 3, so message 4 expects one to have run.
        VideoCaptureActivity activity = activityRef.get();
        if (activity != null){
            activity.openCropPage(outputFile.getPath());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){

            case 0:
                initGl();
                break;

            case 1:
                releaseGl();
                break;

            case 2:
                sendSurfaceTexture();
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

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        drawFrame();
    }
}
