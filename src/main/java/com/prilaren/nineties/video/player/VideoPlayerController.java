/*
 * Plays a video on a VideoSurfaceView: frames are decoded into an OES texture, and the decoder is
 * driven toward a target timestamp. The constructor reads rotation, size, frame rate and duration,
 * sets up an AudioMixer and AudioTrack, and registers this object as the view's renderer.
 * onGlReady then builds the GL objects, prepares the decoder and starts the sync thread. seekTo
 * and the play thread write a target under lock and notify; the sync thread wakes and seeks or
 * decodes until the decoder is within one frame interval of it. Each decoded frame reaches
 * onDrawFrame through onFrameAvailable and sendFrame, and release stops the sync thread before
 * freeing GL objects on the render thread and audio objects on the caller's.
 */
package com.prilaren.nineties.video.player;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.gpuimage.Rotation;
import com.prilaren.nineties.gpuimage.ShaderFilter;
import com.prilaren.nineties.jni.AudioMixer;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.export.MediaKind;
import com.prilaren.nineties.callbacks.QueueRenderer;
import com.prilaren.nineties.decoder.VideoDecoder;
import com.prilaren.nineties.media.gl.EglCore;
import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.media.gl.OesRenderer;
import com.prilaren.nineties.media.gl.VideoPlayerRenderer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * 基于SurfaceTexture的视频播放控制器
 */
public class VideoPlayerController implements SurfaceTexture.OnFrameAvailableListener, VideoDecoder.FrameFilter, VideoSurfaceView.Renderer {
    /**
     * Guards seekMode, targetPositionUs, seekDeltaUs and lastFrameTimeUs as one set, and is the
     * monitor the sync thread waits on; seekTo, the play thread and stopLoop notify it.
     */
    private final Object lock = new Object();

    private VideoSurfaceView surfaceView;
    private VideoDecoder decoder;
    private AudioMixer audioMixer;
    private PlaybackListener listener;
    /**
     * Set from the format in the constructor, polled by onGlReady until nonzero, and used by the
     * sync thread as the upper clamp for its target.
     */
    private long durationUs = 0;

    //渲染fb
    private VideoPlayerRenderer glRenderer;
    /**
     * fboInput holds the frame at video size and fboOutput at view size; fboExtra is only created
     * and released here.
     */
    private FrameBuffer fboInput;
    private FrameBuffer fboOutput;
    private FrameBuffer fboExtra;

    //渲染纹理 id
    private int textureId = -1;

    //ui线程上的数据
    private int videoWidth;
    private int videoHeight;
    /**
     * Filled by updateTexture from SurfaceTexture.getTransformMatrix and handed to oesFilter when
     * sampling the external texture.
     */
    private float[] texMatrix = new float[16];
    private float[] projMatrix = new float[16];//绘制给ui控件的投影矩阵
    private FloatBuffer texCoordBuffer;
    private OesRenderer oesFilter;

    //同步线程上的数据
    //目标帧时间与上一次绘制的时间 用于判断增减帧数
    private volatile int seekMode = 0;//告诉decoder当前帧的逻辑
    /**
     * Starts at -1, which seekTo's one-interval check treats as a real previous target.
     */
    private volatile long targetPositionUs = -1;
    /**
     * Signed distance of the last seekTo from the one before; when negative, the sync thread will
     * not decode forward toward the target.
     */
    private volatile long seekDeltaUs = 0;
    /**
     * Read and written only by the sync thread, always inside lock.
     */
    private int lastSeekMode = 0;
    //目标间隔时间
    private long frameIntervalUs;
    //帧更新线程状态
    private volatile boolean playing = false;
    /**
     * False while a play thread runs; it is restored only when that thread leaves its loop, so
     * play cannot start a second one.
     */
    private volatile boolean canStart = true;
    /**
     * Keeps the sync thread looping; only stopLoop clears it.
     */
    private volatile boolean running;
    private volatile String outputFileName = "original.png";

    //同步线程
    private CountDownLatch stopLatch;

    private QueueRenderer effectProcessor;
    /**
     * Used instead of fxFilter when effects are on and no fxFilter is set; renderFrame initialises
     * it lazily on the render thread.
     */
    private GpuFilter defaultFilter = FilterFactory.createFilter("");
    private GpuFilter fxFilter;
    private boolean applyEffects;
    /**
     * Tells whether defaultFilter has been initialised; onSizeChanged resizes it only after that.
     */
    private boolean fxInitialized = false;


    //音频
    private AudioTrack audioTrack;
    /**
     * Created for each audio thread and counted down when that thread exits; play and release wait
     * on it, so only one thread writes audioTrack.
     */
    private CountDownLatch audioDoneLatch;
    private SoundAttachment audioClip;

    //seek记录
    private long lastFrameTimeUs = 0;

    //默认顶点
    private float[] quadVertices = new float[]{
            0.0f, -1.0f, 0.0f, 0.0f,
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };


    /**
     * Trim start, subtracted from the play start so the mixer is positioned in clip time.
     */
    private long startOffsetUs;

    /**
     * @param videoPath     视频路径
     * @param videoSurface  外部的surfaceview
     * @param hwDecode      是否硬解
     * @param rotation      视频纹理的旋转  暂时没用
     * @param editTrimStart 裁剪起始时间 用于截取音频
     * @param editTrimEnd   裁剪结束时间 用于截取音频
     * @param applyEffects  是否应用特效
     * @throws Exception
     */
    public VideoPlayerController(String videoPath, VideoSurfaceView videoSurface, boolean hwDecode, int rotation, long editTrimStart, long editTrimEnd, boolean applyEffects) throws Exception {
        surfaceView = videoSurface;
        this.applyEffects = applyEffects;
        startOffsetUs = editTrimStart;

        // The retriever is only needed for metadata, and the finally block releases it even if
        // creating the decoder throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation1;
        try {
            retriever.setDataSource(videoPath);

            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation1 = Integer.parseInt(rotationString);

            decoder = new VideoDecoder(MediaKind.VIDEO, videoPath, hwDecode);
            //在surface的帧改变监听中回调
            decoder.setFrameFilter(this);


            //音轨
            audioMixer = new AudioMixer();

            // Output is fixed at 44100 Hz, stereo, 16-bit, which the audio thread's timestamp
            // arithmetic in play also assumes.
            int bufferSize = AudioTrack.getMinBufferSize(
                    44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
            audioTrack.setStereoVolume(1f,1f);


            //视频有音轨 则添加到audiomixer
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
                audioClip = new SoundAttachment();
                audioClip.path = videoPath;
                audioClip.sourceLength = editTrimStart;
                audioClip.volume = 2f;

                // The clip starts at 0 in mixer time and lasts the trimmed length; play subtracts
                // startOffsetUs so playback time maps onto it.
                audioClip.setStart(0);
                audioClip.setDuration(editTrimEnd - editTrimStart);
                audioMixer.addSound(audioClip);
            }
        } finally {
            retriever.release();
        }

        MediaFormat format = decoder.getFormat();
        //获取渲染窗口的长宽
        int width = format.getInteger("width");
        int height = format.getInteger("height");
        // For 90 or 270 degree rotation the shown width is the coded height; for example,
        // 1920x1080 at 90 becomes 1080x1920.
        videoWidth = rotation1 % 180 == 0 ? width : height;
        videoHeight = rotation1 % 180 == 0 ? height : width;
        //获取大概的帧时长
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // Integer division, so 30 fps gives 33333 us; without a frame-rate key, 24 fps gives
            // 41666 us.
            frameIntervalUs = 1000000L / format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } else {
            frameIntervalUs = 1000000L / 24;
        }

        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        //手动设置渲染矩阵
        Matrix.setIdentityM(projMatrix, 0);
        //初始化垂直镜像纹理 因为android默认的纹理坐标系在左下角 贴图到opengl会上下颠倒
        initTexCoords(rotation);

        // The effect queue exists only when effects were requested; renderFrame and
        // releaseRendering check it for null.
        if (applyEffects) {
            effectProcessor = new QueueRenderer();
        }
        //全局设置renderer
        surfaceView.setRenderer(this);
    }

    /**
     * Only clears the flag; the play and audio threads see it at their next loop check and exit.
     */
    public void pause() {
        playing = false;
    }


    /**
     * The rotation argument is not used, so the same buffer is built whatever is passed; fxFilter
     * and defaultFilter draw with it.
     */
    public void initTexCoords(int rotation) {
        texCoordBuffer = GlUtils.createFloatBuffer(ShaderFilter.getRotation(Rotation.NORMAL, false, true));
    }

    /**
     * Resizing is posted to the render thread because the filters hold GL state; before its first
     * use defaultFilter is skipped, since renderFrame sizes it when initialising.
     */
    public void onSizeChanged(final int width, final int height) {

        if (defaultFilter != null) {

            surfaceView.runOnRenderThread(new Runnable() {
                @Override
                public void run() {

                    if (fxFilter != null) {
                        fxFilter.onOutputSizeChanged(width, height);
                    }
                    if (fxInitialized) {
                        defaultFilter.onOutputSizeChanged(width, height);
                    }
                }
            });
        }
    }

    /**
     * Runs on the render thread with the EGL surface current, once per frame message.
     */
    public void renderFrame(int cameraTextureId, int outputWidth, int outputHeight) {
        try {

            //1.输入到fb1
            fboInput.bind(videoWidth, videoHeight);
            Log.d("VideoPlayerController", "draw: " + videoWidth + "  " + videoHeight);
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            oesFilter.draw(texMatrix, GlUtils.TEXTURE_BUFFER, cameraTextureId);
            fboInput.unbind();


            int finalTextureId = fboInput.getTextureId();

            //特效处理
            if (effectProcessor != null && applyEffects) {
                //使用输入纹理 输出尺寸为ui视口大小
                finalTextureId = effectProcessor.renderFrame(finalTextureId, 0, 0, outputWidth, outputHeight);
            }

            //2.输入到fb2  fb1->fb2
            fboOutput.bind(outputWidth, outputHeight);
            //视口还原到ui视口
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            glRenderer.draw(null, null, projMatrix, finalTextureId, -1, true);
            fboOutput.unbind();
            //2.1 迭代FBO2纹理
            finalTextureId = fboOutput.getTextureId();


            // fxFilter takes priority over defaultFilter; its time is the decoder position in
            // seconds, so 2500000 us gives 2.5.
            if (applyEffects) {
                if (fxFilter != null) {
                    fxFilter.setTime(getDecoder().getPresentationTimeUs() / 1000f / 1000f);
                    finalTextureId = fxFilter.draw(finalTextureId, GlUtils.CUBE_BUFFER, texCoordBuffer);
                } else {
                    if (!fxInitialized) {
                        defaultFilter.init();
                        defaultFilter.onOutputSizeChanged(outputWidth, outputHeight);
                        fxInitialized = true;
                    }
                    finalTextureId = defaultFilter.draw(finalTextureId, GlUtils.CUBE_BUFFER, texCoordBuffer);
                }
            }

            //最后输入到默认fb屏幕输出
            glRenderer.draw(null, null, null, finalTextureId, -1, true);
        } catch (Exception e) {
            ToastUtil.showShortToast("Video error11111.");
            e.printStackTrace();
        }
    }


    //seek到各个时间点
    public void seekTo(long timeUs,int modeToSeek) {
        //目标时间和上一个时间间隔小于一帧 就不用刷新了
        if (Math.abs(timeUs - targetPositionUs) < frameIntervalUs) {
            // For example, with a 41666 us interval and a previous target of 1000000, a request
            // for 1030000 returns here without notifying; from the initial target of -1, a request
            // for 0 also returns here.
            return;
        }
        //假如在播放中seek，先停止
        playing = false;

        // All four values are written under one lock, so the sync thread reads a matching target,
        // mode and delta.
        synchronized (lock) {
            seekMode = modeToSeek;
            targetPositionUs = timeUs;
            // A negative delta marks a backward scrub, which stops the sync loop from decoding
            // forward.
            seekDeltaUs = timeUs - lastFrameTimeUs;
            //记录视频播放的进度时间
            lastFrameTimeUs = timeUs;
            lock.notifyAll();
        }
    }

    /**
     * Starts real-time playback from startTimeUs to endTimeUs by moving the target once per frame
     * interval; it is ignored while playing or while an earlier play thread is still running.
     */
    public void play(long startTimeUs, long endTimeUs) {
        if (!canStart || playing) {
            return;
        }
        // Waits for the previous audio thread to finish, so two threads never write audioTrack at
        // once.
        if (audioDoneLatch!=null){
            try {
                audioDoneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        canStart = false;
        playing = true;

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Wall-clock origin in microseconds; elapsed wall time, not decoded frames, drives
                // the target, so slow decoding skips frames instead of slowing playback.
                long startTime = System.currentTimeMillis() * 1000;
                long playTimeUs = 0;
                while (playing) {

                    synchronized (lock) {
                        // Writing mode 2 after a seekTo that used another mode counts as a mode
                        // change, so the sync thread seeks once before stepping.
                        seekMode = 2;
                        targetPositionUs = startTimeUs + playTimeUs;
                        seekDeltaUs = 0;
                        lock.notifyAll();
                    }

                    if (listener != null) {
                        listener.onProgress(targetPositionUs);
                    }

                    if (listener != null) {
                        if (targetPositionUs >= endTimeUs) {
                            playing = false;
                            listener.onPlaybackEnd();
                            break;
                        }
                    }

                    //下一帧的绝对时间
                    long nextFrameTime = playTimeUs + startTime + frameIntervalUs;
                    //等待真实时间追赶上来
                    long sleepTime = (nextFrameTime) / 1000 - System.currentTimeMillis();
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //下一次传给解码器的播放时间戳
                    playTimeUs = System.currentTimeMillis() * 1000 - startTime;

                }
                // Set only after the loop ends, which lets play start again.
                canStart = true;

            }
        });

        // Audio starts only if the video thread is still playing, the mixer holds a clip and the
        // track initialised.
        if (playing && audioMixer.getAudioCount() > 0 && audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
            // Mixer time is relative to the trim start: a start of 3000000 with an offset of
            // 1000000 reads from 2000000, and starts before the offset clamp to 0.
            long realAudioStartTimeUs = startTimeUs - startOffsetUs; // 需减去offset
            if (realAudioStartTimeUs<0){realAudioStartTimeUs = 0; }
            audioMixer.seekTo(realAudioStartTimeUs);
            long finalRealAudioStartTimeUs = realAudioStartTimeUs;
            audioDoneLatch = new CountDownLatch(1);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Counts stereo sample frames written; the read time is start plus
                        // frames*1000000/44100, so 4096 bytes (1024 frames) advance it by 23219
                        // us.
                        int currentSampleTime = 0;
                        while (playing) {
                            byte[] audioData = audioMixer.readFrame(finalRealAudioStartTimeUs + currentSampleTime * 1000000L / 44100L);
                            if (audioData != null && audioData.length != 0) {
                                currentSampleTime += audioData.length / 4; // 2 bytes*2 channels
                                if (audioTrack != null) {
                                    // In stream mode write blocks until the data is queued, which
                                    // paces this loop to the playback rate.
                                    audioTrack.write(audioData, 0, audioData.length);
                                }
                            }
                        }

                        // The latch is counted down on normal exit and on exception alike, so
                        // waiters in play and release are released.
                        if (audioTrack != null) {
                            try {
                                audioTrack.stop();
                            } catch (Exception ignore) {
                            }
                        }
                        if (audioDoneLatch != null) {
                            audioDoneLatch.countDown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (audioDoneLatch != null) {
                            audioDoneLatch.countDown();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        updateTexture(surfaceTexture);
        //绘制视频纹理
        Log.d("VideoPlayerController", "onDrawFrame: " + surfaceView.getWidth() + "  " + surfaceView.getHeight());
        renderFrame(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }

    /**
     * The identity check runs on the caller's thread; the swap is posted so the old filter is
     * destroyed and the new one initialised with the GL context current, and null falls back to
     * defaultFilter.
     */
    public void setFxFilter(final GpuFilter filter) {

        if (fxFilter == filter) {
            return;
        }

        Log.e("change", "setFxFilter: change");

        surfaceView.runOnRenderThread(new Runnable() {
            @Override
            public void run() {

                GpuFilter prev = fxFilter;
                fxFilter = filter;
                if (prev != null) {
                    //destroy prev
                    prev.destroy();
                }
                if (filter != null) {
                    //init with sizes
                    fxFilter.init();
                    fxFilter.onOutputSizeChanged(surfaceView.getWidth(), surfaceView.getHeight());
                }
            }
        });

    }

    //GL线程回调
    @Override
    public void onGlReady(EglCore eglCore) {
        // Returns at once if GL objects already exist, so a repeated ready notice does not
        // recreate them.
        if (glRenderer != null) return;
        glRenderer = new VideoPlayerRenderer();
        glRenderer.setClearColor(Color.BLACK);
        oesFilter = new OesRenderer();
        fboInput = new FrameBuffer();
        fboOutput = new FrameBuffer();
        fboExtra = new FrameBuffer();
        textureId = GlUtils.createOesTexture();
        if (effectProcessor != null) {
            effectProcessor.setGlThread(surfaceView);
            effectProcessor.init();
        }
        // The decoder is prepared here because it outputs into the OES texture created above, with
        // this object as its frame-available listener.
        try {
            while (durationUs == 0) {
                Thread.sleep(10);
            }
            //创建surfaceTexture并绑定
            decoder.prepare(textureId, this);


            // Queues a draw of the current texture so the view shows a frame before any new decode
            // arrives.
            surfaceView.sendFrame(decoder.getSurfaceTexture());
            //启动 同步线程
            startSync();
        } catch (Exception e) {
            ToastUtil.showShortToast("Can't find a decoder for this video");
        }
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    //解码线程回调
    @Override
    public boolean onFrame(VideoDecoder decoder1, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

        long presentationTimeUs = decoder1.getPresentationTimeUs();
        return !playing || Math.abs(targetPositionUs - presentationTimeUs) < frameIntervalUs * 2L;
    }

    /**
     * Must run on the render thread, since updateTexImage latches the latest image into textureId;
     * the timestamp is returned even if updating failed.
     */
    public long updateTexture(SurfaceTexture surfaceTexture) {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        } catch (Exception e) {
            ToastUtil.showShortToast("Video error.22222");
            Log.e("VideoPlayerController", "uploadTexture: ", e);
        }
        return surfaceTexture.getTimestamp();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceView.sendFrame(surfaceTexture);
    }


    /**
     * onProgress receives each play tick's target, onPlaybackEnd fires when the target reaches the
     * end, and onLoopTick comes from the sync thread after it settles while not playing.
     */
    public interface PlaybackListener {
        void onProgress(long timeUs);
        void onPlaybackEnd();
        void onLoopTick();
    }


    /**
     * Calls decodeFrame until it returns true; an IllegalStateException ends the loop early with a
     * toast.
     */
    public void drainDecoder() {
        try {
            boolean endOfStream = false;
            while (!endOfStream) {  //解码直到解码器返回true
                endOfStream = decoder.decodeFrame();
            }
        } catch (IllegalStateException e) {
            ToastUtil.showShortToast("Video error.333333");
        }
    }

    /**
     * 关于媒体播放总的多线程/线程阻塞
     *
     * 1.假如在播放中seek，先停止
     * 2.假如停止中，run方法里阻塞解码器同步到target时间
     */
    public void startSync() {
        //开启线程，通过解码器同步到指定的时间戳
        stopLatch = new CountDownLatch(1);
        running = true;
        ThreadUtil.runInBackground(syncRunnable);
    }

    /**
     * notifyAll wakes the sync thread from lock.wait so it sees running false, and the caller then
     * blocks until that thread's finally block runs; if startSync never ran, it returns at once.
     */
    public void stopLoop() {
        playing = false;
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (stopLatch != null) {
            try {
                stopLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        //优先停止解码器同步更新
        stopLoop();
        // What the frames use is released on the render thread, after the frames already queued
        // there.
        surfaceView.runOnRenderThread(this::releaseRendering);

        // Waits for the audio thread, which exits because stopLoop cleared playing, before
        // releasing the mixer and track it uses.
        if (audioDoneLatch != null) {
            try {
                audioDoneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(audioMixer!=null){
            audioMixer.release();
            audioMixer=null;
        }

        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Runs on the render thread so GL objects are deleted with their context current; each field
     * is nulled after release.
     */
    private void releaseRendering() {
        if (decoder != null) {
            try {
                decoder.release();
                decoder = null;
            } catch (Exception ignored) {
            }
        }

        if (effectProcessor != null) {
            effectProcessor.destroy();
            effectProcessor = null;
        }

        if (fboInput != null) {
            fboInput.release();
            fboInput = null;
        }
        if (fboOutput != null) {
            fboOutput.release();
            fboOutput = null;
        }
        if (fboExtra != null) {
            fboExtra.release();
            fboExtra = null;
        }
        if (oesFilter != null) {
            oesFilter.release();
            oesFilter = null;
        }

        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }


    public VideoDecoder getDecoder() {
        return decoder;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public float[] getProjMatrix() {
        return projMatrix;
    }

    public VideoSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public QueueRenderer getEffectProcessor() {
        return effectProcessor;
    }

    public int getTextureId() {
        return textureId;
    }

    public long getFrameIntervalUs() {
        return frameIntervalUs;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public SoundAttachment getAudioClip() {
        return audioClip;
    }

    //按surfaceView当前尺寸更新特效处理器
    public void updateEffectSize() {
        if (effectProcessor != null) {
            effectProcessor.setSurfaceSize(surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    /**
     * Sync thread body: it shows the first frame, then sleeps on lock until notified, and steps or
     * seeks the decoder until its position is within one frame interval of the target.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                decoder.seekTo(0);
                //同步解码起始帧到surfaceTexture上
                drainDecoder();

                while (running) {
                    //等待seek或播放线程的通知
                    synchronized (lock) {
                        try {
                            if (running) {
                                // running is checked inside the lock, so the thread never starts
                                // waiting after stopLoop has already notified.
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The range bounds come from the decoder and are read again after every step;
                    // they decide between stepping and seeking.
                    long pts = decoder.getPresentationTimeUs();
                    long rangeStart = decoder.getRangeStartUs();
                    long rangeEnd = decoder.getRangeEndUs();
                    long targetPts;
                    long targetSeekDeltaUs;
                    boolean canChangeMode;
                    synchronized (lock) {
                        //防止头部丢帧
                        targetPts = Math.min(durationUs, Math.max(decoder.getFirstSampleTimeUs(), targetPositionUs));
                        targetSeekDeltaUs = seekDeltaUs;
                        //seek模式是否改变
                        canChangeMode = seekMode != lastSeekMode;
                        lastSeekMode = seekMode;
                    }

                    //这里是条件判断 没有阻塞当前线程
                    while (running && Math.abs(targetPts - pts) >= frameIntervalUs && decoder != null) {

                        //如果目标时间小于rangeStart或无效区域才进行seekTo和摘要帧
                        if (targetPts < rangeStart || canChangeMode || (targetPts > rangeEnd && rangeEnd - pts > 160000)) {
                            decoder.seekTo(targetPts);

                            drainDecoder();

                            pts = decoder.getPresentationTimeUs();
                            rangeStart = decoder.getRangeStartUs();
                            rangeEnd = decoder.getRangeEndUs();
                        } else if (targetPts > pts) {
                            //快进
                            if (targetSeekDeltaUs < 0) break;
                            try {
                                decoder.decodeFrame();
                            } catch (IllegalStateException ignored) {
                            }
                            pts = decoder.getPresentationTimeUs();
                            rangeStart = decoder.getRangeStartUs();
                            rangeEnd = decoder.getRangeEndUs();
                        } else {
                            //回退
                            if (pts != rangeStart) {
                                decoder.seekTo(targetPts);
                                drainDecoder();
                            }
                            pts = decoder.getPresentationTimeUs();
                            rangeStart = decoder.getRangeStartUs();
                            rangeEnd = decoder.getRangeEndUs();
                        }
                        // The target is read again after each step, so a newer seek or play tick
                        // redirects the loop without waiting for another notify.
                        synchronized (lock) {
                            targetPts = Math.min(durationUs, Math.max(decoder.getFirstSampleTimeUs(), targetPositionUs));
                            targetSeekDeltaUs = seekDeltaUs;
                            canChangeMode = seekMode != lastSeekMode;
                            lastSeekMode = seekMode;
                        }
                    }

                    // Fires each time the thread settles while playback is stopped.
                    if (!playing && listener != null) {
                        //播放结束
                        listener.onLoopTick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stopLatch.countDown();
            }
        }
    };


}
