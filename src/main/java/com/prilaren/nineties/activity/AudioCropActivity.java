/*
 * Lets the user choose a sub-range of an audio source, preview it, and return that range as the
 * activity result. onCreate reads the path, start offset and duration (microseconds) from the
 * intent. It opens an AudioCropper and a 44.1 kHz stereo 16-bit streaming AudioTrack, and
 * surfaceCreated then draws the waveform of the whole source range on a background thread.
 * Dragging the two cursor views maps their widths to beginTime and endTime. Play streams decoded
 * frames from beginTime on a worker thread while moving the playhead, and playGeneration plus
 * playbackLock stop an older loop from reading or writing after a newer start or after onDestroy
 * releases the cropper and track.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.jni.AudioCropper;
import com.prilaren.nineties.widget.dialog.LoadingDialog;
import com.ryzenrise.mage.R;

public class AudioCropActivity extends ScreenStateAppCompatActivity
        implements SurfaceHolder.Callback
        , View.OnClickListener
        , View.OnTouchListener {

    /**
     * Its width is the pixel span onto which both cursors and the playhead map
     * srcBeginTime..srcEndTime.
     */
    private SurfaceView surfaceView;
    /**
     * Playhead view, positioned by setting its leftMargin during playback.
     */
    private View curCursor;
    /**
     * The dragged views whose widths encode the selected range; see onTouch.
     */
    private ImageView leftCursor;
    private ImageView rightCursor;

    private Button playBtn;
    private TextView leftLabel;
    private TextView rightLabel;

    /**
     * Full source range in microseconds, set once in onCreate.
     */
    private long srcBeginTime;
    private long srcEndTime;
    /**
     * Selected range in microseconds, moved by cursor drags and read by playback and confirmCrop.
     */
    private long beginTime;
    private long endTime;

    private String path;
    private AudioCropper cropper;
    private AudioTrack audioTrack;

    private LoadingDialog loadingDialog;

    /**
     * Keeps the playback loop running; cleared by stopPlayback and onDestroy and checked once per
     * written frame.
     */
    private boolean playing;
    /**
     * Incremented on every play start and in onDestroy; a loop remembers its own value and stops
     * once the field has moved on.
     */
    private volatile int playGeneration;
    /**
     * Serializes cropper seeks and reads, AudioTrack writes and the final release so that none of
     * them overlap.
     */
    private final Object playbackLock = new Object();

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        drawWaveform(holder);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onClick(View v) {
        // The play button toggles; any other click stops playback first, so leaving via back or
        // done never leaves audio running.
        if (v.getId() == R.id.play_btn) {
            togglePlayback();
            return;
        }

        stopPlayback();

        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.done_btn) {
            confirmCrop();
        }
    }

    /**
     * Converts microseconds to seconds with two decimals, e.g. 1500000 becomes "1.50"; the decimal
     * separator follows the default locale.
     */
    private String formatTime(long time) {
        return String.format("%.2f", time / 1000000.0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_cut);

        bindViews();

        path = getIntent().getStringExtra("path");
        // The begin offset defaults to 0 when the intent omits it.
        beginTime = srcBeginTime = getIntent().getLongExtra("srcBeginTime", 0);
        cropper = new AudioCropper(path);
        // Without a duration extra, cropper.getDuration() is taken as seconds and scaled to
        // microseconds, e.g. 3.5 gives 3500000, so endTime = srcBeginTime + 3500000.
        endTime = srcEndTime = beginTime + getIntent().getLongExtra("duration", (long) (cropper.getDuration() * 1000000.0));
        leftLabel.setText(formatTime(beginTime));
        rightLabel.setText(formatTime(endTime));


        // Minimum buffer for the same format the playback loop assumes: 44100 frames per second, 4
        // bytes per stereo 16-bit frame.
        int minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);

        // Waveform drawing starts from surfaceCreated, once there is a surface to lock.
        surfaceView.getHolder().addCallback(this);

        loadingDialog = new LoadingDialog(this);

        AnalyticsTracker.logEvent("Enter_audio_clip");

    }

    /**
     * Draws one vertical line per 1dp column on a background thread. The loading dialog is
     * dismissed when drawing finishes or cannot be done.
     */
    private void drawWaveform(final SurfaceHolder holder) {
        loadingDialog.show();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // One column per dp, e.g. a 1080 px wide surface at 3 px per dp asks for 360
                // sample pairs over the whole source range.
                int c = ScreenUtil.dpToPx(1);
                int count = surfaceView.getWidth() / c;
                short[] pcmData = cropper.getPcmSamples(srcBeginTime, srcEndTime, count);

                // Nothing decoded: only the dialog is dismissed, and the surface stays undrawn.
                if (pcmData == null || pcmData.length == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    return;
                }

                // Samples are read as interleaved left/right pairs; integer division ignores an
                // odd trailing sample.
                int channelCount = 2;
                int frameCount = pcmData.length / channelCount;
                float max = 32767;
                // k maps a full-scale sample of 32767 to 100 dp before the later rescale.
                float k = ScreenUtil.dpToPx(100) / max;

                // Each vertical line takes four floats (x0, y0, x1, y1), running from the centre
                // axis to k times the sample value.
                float[] pointsL = new float[frameCount * 4];
                float[] pointsR = new float[frameCount * 4];
                int maxY = 0;

                for (int i = 0; i < frameCount; i++) {
                    int s = i * channelCount;
                    short l = pcmData[s];
                    short r = pcmData[s + 1];

                    int j = i * 4;
                    pointsL[j] = c * i;
                    pointsL[j + 1] = 0;
                    pointsL[j + 2] = c * i;
                    pointsL[j + 3] = k * l;

                    pointsR[j] = c * i;
                    pointsR[j + 1] = 0;
                    pointsR[j + 2] = c * i;
                    pointsR[j + 3] = k * r;


                    // Only the left channel sets maxY, so the scale makes the loudest left sample
                    // 100 dp tall, e.g. maxY 16384 gives scale 2; a silent left channel keeps
                    // scale 1.
                    if (Math.abs(l) > maxY) {
                        maxY = Math.abs(l);
                    }
                }

                // Vertical scale so the loudest left-channel sample reaches 100dp
                float scale = maxY == 0 ? 1f : ScreenUtil.dpToPx(100) / (maxY * k);

                Paint paint = new Paint();
                paint.setColor(0xffffdf07);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c * 1.5f);

                // lockCanvas returns null when the surface cannot be drawn; the user then sees a
                // toast and the dialog closes.
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast("Locking canvas failed");
                            loadingDialog.dismiss();
                        }
                    });
                    return;
                }
                canvas.drawColor(0xffffffff);

                // The origin moves to the vertical middle; positive samples extend downward
                // because canvas y grows down.
                canvas.translate(0, surfaceView.getHeight() / 2);
                // The vertical scale applies only to the two channel line sets; restore removes
                // it, so the centre line below is drawn unscaled.
                canvas.save();
                canvas.scale(1f, scale);
                canvas.drawLines(pointsL, paint);
                canvas.drawLines(pointsR, paint);
                canvas.restore();

                canvas.drawLine(0, 0, surfaceView.getWidth(), 0, paint);

                // Posts the finished frame; the dialog is dismissed afterwards on the UI thread.
                holder.unlockCanvasAndPost(canvas);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Looks up the views and routes clicks and cursor touches to this activity's onClick and
     * onTouch.
     */
    private void bindViews() {

        surfaceView = findViewById(R.id.surfaceView);
        leftCursor = findViewById(R.id.left_cursor);
        rightCursor = findViewById(R.id.right_cursor);
        leftLabel = findViewById(R.id.left_label);
        rightLabel = findViewById(R.id.right_label);
        curCursor = findViewById(R.id.curCursor);

        playBtn = findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.done_btn).setOnClickListener(this);

        leftCursor.setOnTouchListener(this);
        rightCursor.setOnTouchListener(this);

    }

    /**
     * Called from both the UI thread and the playback worker. Clearing playing ends the loop at
     * its next check, stop and flush discard queued audio only when the track is not already
     * stopped, and the button state is reset through the main thread.
     */
    private void stopPlayback() {
        playing = false;
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.stop();
            audioTrack.flush();
        }
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                playBtn.setSelected(false);
            }
        });
    }

    private void togglePlayback() {
        // audioTrack is null after onDestroy, so late clicks do nothing.
        if (audioTrack == null) return;
        if (playing) {
            stopPlayback();
        } else {
            try {
                // A new generation makes any earlier loop still running break at its next locked
                // check instead of writing into this playback.
                final int generation = ++playGeneration;
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
                synchronized (playbackLock) {
                    // Seeking under the lock keeps it from interleaving with a readFrame from a
                    // loop that has not yet exited.
                    cropper.seekTo(beginTime);
                }
                playBtn.setSelected(true);
                playing = true;
                // Playhead x is the begin offset's share of the full range times the width, e.g.
                // beginTime 2 s into a 10 s range on a 1000 px surface gives 200.
                long x = (beginTime - srcBeginTime) * surfaceView.getWidth() / (srcEndTime - srcBeginTime);
                ((RelativeLayout.LayoutParams) curCursor.getLayoutParams()).leftMargin = (int) x;
                final long startTime = (long) (beginTime);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Counts stereo frames written; data.length / 4 because each frame holds
                        // two 16-bit samples.
                        int sampleCount = 0;
                        while (playing) {
                            // Taken before this iteration's write, so it marks where the frame
                            // starts, e.g. 44100 frames already written gives 1000000 µs.
                            long timeOffset = sampleCount * 1000000L / 44100;
                            synchronized (playbackLock) {
                                if (generation != playGeneration) {
                                    break;
                                }
                                byte[] data = cropper.readFrame();
                                // A null or empty frame ends the loop as end of data.
                                if (data == null) {
                                    break;
                                }
                                if (data.length == 0) {
                                    break;
                                }
                                sampleCount += data.length / 4;
                                audioTrack.write(data, 0, data.length);
                            }
                            long x = (startTime + timeOffset - srcBeginTime) * surfaceView.getWidth() / (srcEndTime - srcBeginTime);
                            ((RelativeLayout.LayoutParams) curCursor.getLayoutParams()).leftMargin = (int) x;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    curCursor.requestLayout();
                                }
                            });
                            // The check uses the start time of the frame just written, so playback
                            // stops after the first frame that starts at or past endTime.
                            if (startTime + timeOffset >= endTime) {
                                break;
                            }
                        }
                        // Runs for every exit reason: end of data, reaching endTime, or playing
                        // cleared, unless a newer playback has started or the screen is gone.
                        if (generation == playGeneration) {
                            stopPlayback();
                        }
                    }
                });

            } catch (Exception e) {
                // A failure while starting playback is only logged.
                Log.e("AudioCropActivity", "onPlayBtnClick: ", e);
            }

        }
    }

    /**
     * Rejects selections shorter than MIN_DURATION_US. Otherwise it returns the path, the new
     * start and the duration in microseconds, and passes through "from" (default 3) and "oldId"
     * (default -1) from the launching intent.
     */
    private void confirmCrop() {
        if (endTime - beginTime < MIN_DURATION_US) {
            ToastUtil.showShortToast("sound can't be less than 1 second");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("srcBeginTime", beginTime);
        intent.putExtra("duration", endTime - beginTime);
        intent.putExtra("from", getIntent().getIntExtra("from", 3));
        intent.putExtra("oldId", getIntent().getIntExtra("oldId", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing playing and bumping the generation before taking the lock makes any loop that
        // acquires it later break before touching the cropper or track, while a loop already
        // mid-write finishes first.
        playing = false;
        playGeneration++;

        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.stop();
        }
        synchronized (playbackLock) {
            cropper.release();
            audioTrack.release();
            // Nulling audioTrack turns later togglePlayback calls into no-ops.
            audioTrack = null;
        }
    }

    /**
     * Raw x of the previous touch event on either cursor; each event measures its movement from
     * it, including the down event that starts a drag.
     */
    private float lastRawX;

    /**
     * Shortest selection confirmCrop accepts: 1 s in microseconds.
     */
    private static long MIN_DURATION_US = 1000000L;

    /**
     * Each cursor's width encodes its time: (width - minWidth) / surface width is the fraction
     * trimmed from its side. E.g. w 1000 px, minWidth 150 px and left width 350 give 0.2, so
     * beginTime = srcBeginTime + 0.2 × total; the right cursor counts the same fraction back from
     * srcEndTime. Widths are clamped between minWidth and a bound derived from the other cursor's
     * width.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Draws the touched cursor above the other one.
        v.bringToFront();
        float minWidth = ScreenUtil.dpToPx(50);
        final float w = surfaceView.getWidth();
        float diff = event.getRawX() - lastRawX;
        lastRawX = event.getRawX();
        long totalTime = srcEndTime - srcBeginTime;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v == leftCursor) {
                final ViewGroup.LayoutParams leftLP = leftCursor.getLayoutParams();
                final ViewGroup.LayoutParams rightLP = rightCursor.getLayoutParams();
                float width = leftLP.width;
                width += diff;
                float maxWidth = w - rightLP.width + minWidth * 2;
                float r = Math.min(maxWidth, Math.max(minWidth, width));
                float factor = (r - minWidth) / w;
                beginTime = (long) (srcBeginTime + totalTime * (factor));
                leftLP.width = (int) r;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftCursor.setLayoutParams(leftLP);
                        leftLabel.setText(formatTime(beginTime));
                    }
                });
            } else if (v == rightCursor) {
                final ViewGroup.LayoutParams leftLP = leftCursor.getLayoutParams();
                final ViewGroup.LayoutParams rightLP = rightCursor.getLayoutParams();
                float width = rightLP.width;
                width -= diff;

                float maxWidth = w - leftLP.width + minWidth * 2;

                float r = Math.min(maxWidth, Math.max(minWidth, width));
                float factor = (r - minWidth) / w;
                endTime = (long) (srcEndTime - totalTime * (factor));
                rightLP.width = (int) r;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rightCursor.setLayoutParams(rightLP);
                        rightLabel.setText(formatTime(endTime));
                    }
                });
            }
        }
        // Consuming every event keeps the following MOVE events coming to this listener.
        return true;
    }

}
