/*
 * Encodes frames drawn onto an input Surface into H.264 (video/avc). The constructor creates the
 * codec and configures it, shrinking the frame size after each failed attempt, then creates the
 * input surface and starts the codec; width and height end up holding the size that was accepted.
 * Callers draw into getInputSurface() and call notifyFrameAvailable so MediaTrack's thread drains
 * the encoded output.
 */
package com.prilaren.nineties.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.export.MediaKind;

public class FrameSource extends MediaTrack {

    private static float bitrateFactor = 0.5f;
    private Surface inputSurface;
    private int width;
    private int height;
    private int frameRate;

    public FrameSource(int width, int height, int frameRate, TrackListener listener)
            throws Exception {
        super(listener, MediaKind.VIDEO);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        try {
            codec = MediaCodec.createEncoderByType("video/avc");
        } catch (Exception e) {
            AnalyticsTracker.logEvent("exception_encoder_create_exception");
            throw new Exception("");
        }
        // Up to 50 configure attempts, each shrinking both sides to nine tenths with integer
        // division: 1920x1080 becomes 1728x972, then 1555x874.
        int retryCount = 50;
        boolean configureOk = false;
        // 配置失败时按 9/10 缩小尺寸重试
        while (retryCount > 0 && !configureOk) {
            try {
                configureFormat();
                configureOk = true;
            } catch (Exception e) {
                this.width = this.width * 9 / 10;
                this.height = this.height * 9 / 10;
                retryCount--;
            }
        }

        // retryCount only reaches 0 when all 50 attempts failed; success on the last attempt
        // leaves it at 1.
        if (retryCount <= 0) {
            AnalyticsTracker.logEvent("exception_encoder_configure_no_suitable_export_size");
            release();
            throw new Exception("");
        }
        if (this.width != width) {
            String.format("原尺寸：%dx%d 可用尺寸：%dx%d", width, height, this.width,
                    this.height);
        }

        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        try {
            codec.start();
        } catch (Exception e) {
            AnalyticsTracker.logEvent("exception_encoder_start_exception");
            release();
            throw new Exception("");
        }
    }

    private void configureFormat() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, computeBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    private int computeBitrate() {
        // Half a bit per pixel per frame, recomputed on each retry for the smaller size: 30 fps at
        // 1280x720 gives 0.5 * 30 * 921,600 = 13,824,000 bps.
        return (int) (bitrateFactor * frameRate * width * height);
    }

    @Override
    public void release() {
        super.release();
        // Frees the input surface after the codec; it is nulled so a second release skips it.
        if (null != inputSurface) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /** A frame is on the input surface: the encoder drains what it made of it. */
    public void notifyFrameAvailable() {
        // requestDrain wakes the drain thread out of its start wait and signalInput wakes its
        // per-frame wait; the first frame needs both.
        requestDrain();
        signalInput();
    }

    public void writeFrame() {
        notifyFrameAvailable();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
