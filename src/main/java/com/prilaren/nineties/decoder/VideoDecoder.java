/*
 * Reads one track from a media file with MediaExtractor and, for video, decodes it with MediaCodec
 * onto a Surface built over a GL texture. The constructor picks the track and, for video, builds
 * an ascending list of sync-sample times. prepare must then run, since decoding and seeking return
 * early while codec is null. Each decode call feeds at most one sample and drains one output
 * buffer. It then updates currentTimeUs and the enclosing key-frame span and asks the FrameFilter
 * whether to render. prepare, seekTo, both decode methods, reset and release all lock the
 * instance.
 */
package com.prilaren.nineties.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.prilaren.nineties.event.RestartAppEvent;
import com.prilaren.nineties.export.MediaKind;
import com.prilaren.nineties.media.gl.GlSurfaceTexture;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoDecoder {

    protected int trackIndex;
    protected MediaExtractor extractor;
    private MediaFormat format;
    protected MediaCodec codec;
    private MediaKind trackType;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    protected MediaCodec.BufferInfo bufferInfo;
    private long firstSampleTimeUs;
    private long durationUs;
    /**
     * Span of sampleTimes that holds currentTimeUs, with an exclusive end except for the last
     * span, which ends at durationUs.
     */
    private long rangeStartUs;
    private long rangeEndUs;
    /**
     * Ascending sync-sample times ending with durationUs; stays empty for audio tracks, which
     * turns range tracking off.
     */
    private List<Long> sampleTimes = new ArrayList<>();
    private FrameFilter frameFilter;

    private long currentTimeUs;
    private boolean endOfStream;

    /**
     * Throws when the file has no track of the requested kind. Only video tracks read a duration
     * and build the sample index, so audio decoders keep durationUs at zero.
     */
    public VideoDecoder(MediaKind trackType, String mediaPath, boolean fastSeek) throws Exception {
        this.trackType = trackType;
        extractor = new MediaExtractor();
        extractor.setDataSource(mediaPath);
        trackIndex = findTrack(trackType, extractor);
        if (trackIndex < 0) {
            String trackName = trackType == MediaKind.VIDEO ? "video" : "audio";
            throw new Exception("No track found for " + trackName);
        }
        extractor.selectTrack(trackIndex);
        format = extractor.getTrackFormat(trackIndex);

        if (trackType == MediaKind.VIDEO) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            buildSampleIndex(fastSeek);
        }

        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns the first track whose MIME type starts with "video", or "audio" for any other kind,
     * and -1 when none does.
     */
    private int findTrack(MediaKind trackType, MediaExtractor extractor) {
        String trackName = trackType == MediaKind.VIDEO ? "video" : "audio";
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(trackName)) {
                return i;
            }
        }
        return -1;
    }

    // Collects the sample times reached by seeking at fixed steps, ending with the duration.
    private void buildSampleIndex(boolean fastSeek) {
        // Mode 0 is MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so each step lands on the sync sample at
        // or before i. Steps are 1 s with fastSeek and 100 s otherwise. For a 3.5 s clip with key
        // frames at 0 and 2 s, fast steps at 0, 1, 2 and 3 s give 0, 0, 2 s and 2 s, which are
        // kept once each as [0, 2 s].
        long step = fastSeek ? 1000000L : 100000000L;
        for (long i = 0; i < durationUs; i += step) {
            extractor.seekTo(i, 0);
            long t = extractor.getSampleTime();
            if (!sampleTimes.contains(t)) {
                sampleTimes.add(t);
            }
        }

        if (!sampleTimes.isEmpty()) {
            // getSampleTime gives -1 when a seek finds no sample, so a trailing -1 is replaced by
            // the duration instead of being kept. The example list becomes [0, 2 s, 3.5 s].
            if (sampleTimes.get(sampleTimes.size() - 1) < 0) {
                sampleTimes.set(sampleTimes.size() - 1, durationUs);
            } else {
                sampleTimes.add(durationUs);
            }

            // The first span, [0, 2 s) in the example, becomes the current range.
            rangeStartUs = firstSampleTimeUs = sampleTimes.get(0);
            rangeEndUs = sampleTimes.get(1);
        }
    }

    // Binary-searches the sample index for the range that contains currentTimeUs.
    private void locateSampleRange() {
        // Fast path: there is no index, or the frame is still inside the current range.
        if (sampleTimes.isEmpty() || (currentTimeUs >= rangeStartUs && currentTimeUs < rangeEndUs)) {
            return;
        }

        int start = 0;
        int end = sampleTimes.size();
        int mid;

        // Times at or past the end fall into the last span, from the second-to-last entry up to
        // durationUs; with [0, 2 s, 3.5 s] that is [2 s, 3.5 s].
        if (currentTimeUs >= durationUs) {
            rangeStartUs = sampleTimes.get(end - 2);
            rangeEndUs = durationUs;
            return;
        }

        // Narrows [start, end) until one span remains. This relies on the list being ascending and
        // ending with durationUs, so mid + 1 is only read when currentTimeUs lies above a
        // non-final entry. For 2.5 s in [0, 2 s, 3.5 s]: mid = 1 holds 2 s, and the next entry,
        // 3.5 s, lies above 2.5 s, so start = 1 and end = 2.
        while (end - start > 1) {
            mid = (start + end) / 2;
            Long t = sampleTimes.get(mid);
            if (currentTimeUs == t) {
                start = mid;
                end = mid + 1;
                break;
            } else if (currentTimeUs < t) {
                if (sampleTimes.get(mid - 1) > currentTimeUs) {
                    end = mid;
                } else {
                    end = mid;
                    start = mid - 1;
                    break;
                }
            } else {
                if (currentTimeUs >= sampleTimes.get(mid + 1)) {
                    start = mid;
                } else {
                    start = mid;
                    end = mid + 1;
                    break;
                }
            }
        }

        // A time below the first entry ends with start = 0 and end = 1, so the first span is used.
        rangeStartUs = sampleTimes.get(start);
        rangeEndUs = sampleTimes.get(end);
    }


    /**
     * Called for each decoded frame; true renders that buffer to the decoder's Surface, false
     * drops it.
     */
    public interface FrameFilter {
        boolean onFrame(VideoDecoder decoder, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo);
    }

    /**
     * Must run before decoding. Builds a GlSurfaceTexture on textureId that calls listener as
     * frames arrive, wraps it in a Surface, and starts a decoder for the track's MIME type that
     * outputs there. A failure to create or start the codec is not thrown; it posts
     * RestartAppEvent on the default EventBus instead. The 200 ms sleep holds the instance lock,
     * so decode and seek calls wait behind it.
     */
    public void prepare(int textureId, SurfaceTexture.OnFrameAvailableListener listener) throws IOException {
        synchronized (this) {
            surfaceTexture = new GlSurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(listener);
            surface = new Surface(surfaceTexture);

            try{
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception e) {
                EventBus.getDefault().post(new RestartAppEvent());
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the extractor to the sync sample at or before timeUs and flushes the codec, dropping
     * samples already queued. currentTimeUs becomes the requested time, not the sync time found,
     * and the span is only refreshed when the next frame decodes. Clearing endOfStream lets a
     * looping caller restart after the end. Does nothing until a codec exists.
     */
    public void seekTo(long timeUs) {
        synchronized (this) {
            if (codec == null) {
                return;
            }
            if (extractor != null) {
                extractor.seekTo(timeUs, 0);
            }
            if (codec != null) {
                try {
                    codec.flush();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            this.currentTimeUs = timeUs;
            this.endOfStream = false;
        }
    }

    public void setFrameFilter(FrameFilter frameFilter) {
        this.frameFilter = frameFilter;
    }

    /**
     * Feeds at most one sample and drains one output buffer. Returns false when no output is ready
     * within 1 ms, and true once a buffer was handled or when there is no codec. At end of input,
     * an empty buffer flagged END_OF_STREAM is queued so the codec can flush its last frames.
     */
    public boolean decodeFrame() {
        synchronized (this) {
            if (codec == null) {
                return true;
            }
            int index;
            // Timeout is in microseconds; a negative index means no input buffer was free, and
            // this call only drains output.
            index = codec.dequeueInputBuffer(1000);
            if (index >= 0) {
                ByteBuffer buffer = codec.getInputBuffers()[index];
                buffer.clear();
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            }

            // -3 and -2 are INFO_OUTPUT_BUFFERS_CHANGED and INFO_OUTPUT_FORMAT_CHANGED. These and
            // any other negative index except TRY_AGAIN_LATER are skipped, and dequeuing is
            // retried.
            do {
                index = codec.dequeueOutputBuffer(bufferInfo, 1000);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                }
            } while (index == -3 || index == -2 || index < 0);

            // The end-of-stream buffer pins currentTimeUs to durationUs. In this method it still
            // goes through the filter and may be rendered.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
                currentTimeUs = durationUs;
            } else {
                currentTimeUs = bufferInfo.presentationTimeUs;
            }
            locateSampleRange();

            boolean useThisFrame = false;
            if (frameFilter != null) {
                ByteBuffer frame = codec.getOutputBuffers()[index];
                useThisFrame = frameFilter.onFrame(this, frame, bufferInfo);
            }

            // Passing true sends the frame to the Surface, which then triggers the SurfaceTexture
            // listener; either way the buffer returns to the codec.
            codec.releaseOutputBuffer(index, useThisFrame);
            return true;
        }
    }

    /**
     * Same one-in, one-out step as decodeFrame, with three differences. It waits up to 3 ms for
     * output, and it throws on an unexpected negative index. It also releases the end-of-stream
     * buffer without rendering it or consulting the filter.
     */
    public boolean decodeFrameStrict() throws IllegalStateException {
        synchronized (this) {
            if (codec == null) {
                return true;
            }
            int index;
            index = codec.dequeueInputBuffer(1000);
            if (index > -1) {
                ByteBuffer buffer = codec.getInputBuffers()[index];
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    extractor.getSampleTrackIndex();
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            }

            while (true) {
                index = codec.dequeueOutputBuffer(bufferInfo, 3000);

                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                }

                if (index == -3 || index == -2) {
                    continue;
                }
                break;
            }

            // Only -2 and -3 are retried above, so any other negative code reaches here and
            // becomes a RuntimeException.
            if (index < 0) {
                throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + index);
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
                currentTimeUs = durationUs;
                codec.releaseOutputBuffer(index, false);
            } else {
                currentTimeUs = bufferInfo.presentationTimeUs;
                locateSampleRange();

                boolean useThisFrame = false;
                if (frameFilter != null) {
                    ByteBuffer frame = codec.getOutputBuffers()[index];
                    useThisFrame = frameFilter.onFrame(this, frame, bufferInfo);
                }
                codec.releaseOutputBuffer(index, useThisFrame);
            }
            return true;
        }
    }

    /**
     * Replaces the codec, Surface and SurfaceTexture with fresh ones bound to textureId and
     * listener. The extractor and its read position are kept.
     */
    public void reset(int textureId, SurfaceTexture.OnFrameAvailableListener listener) {
        synchronized (this) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
                codec = null;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (surface != null) {
                surface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            surfaceTexture = new GlSurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(listener);
            surface = new Surface(surfaceTexture);

            // Any failure in creating, configuring or starting leaves codec null, after which
            // decode and seek calls return without doing work.
            try {
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception ignored) {
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the SurfaceTexture, Surface, codec and extractor and nulls each, so a second call
     * skips them. An exception from codec.stop is logged, and the codec is still released.
     * Afterwards decode and seek return early because codec is null.
     */
    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            }catch (Exception e){
                Log.e("Decoder", "release: ", e);
            }
            codec.release();
            codec = null;

        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        System.gc();
    }

    /**
     * Width, height and duration are read from the track's MediaFormat, not from decoded output.
     */
    public int getWidth() {
        return format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public int getHeight() {
        return format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    public long getDurationUs() {
        return format.getLong(MediaFormat.KEY_DURATION);
    }

    public MediaFormat getFormat() {
        return format;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * Time of the last decoded frame, the target of the last seek, or durationUs after end of
     * stream.
     */
    public long getPresentationTimeUs() {
        return currentTimeUs;
    }

    public long getRangeStartUs() {
        return rangeStartUs;
    }

    /**
     * Earliest sync-sample time found while indexing; zero for audio or when indexing found
     * nothing.
     */
    public long getFirstSampleTimeUs() {
        return firstSampleTimeUs;
    }

    public long getRangeEndUs() {
        return rangeEndUs;
    }
}
