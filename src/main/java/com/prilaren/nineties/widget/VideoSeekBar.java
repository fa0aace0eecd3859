/*
 * A timeline strip for a video clip. It draws a row of frame thumbnails, coloured range bars for
 * effects or stickers, and a vertical progress line, and it turns touches into times in
 * milliseconds. Each position is a time divided by msPerPixel, which is worked out once from
 * duration and viewWidth; until both are non-zero it stays -1, and bars, line and touch handling
 * are skipped. viewWidth and viewHeight come only from setSize, not from layout. A touch notifies
 * the SeekListener with the touched time, then moves the progress line there.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.nineties.attachment.EffectKind;
import com.prilaren.nineties.activity.sticker.StickerRecord;
import com.prilaren.nineties.cache.ActivityManager;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.model.EffectProgressInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSeekBar extends View {

    public interface SeekListener {
        void onSeekStart(long time);
        void onSeekMove(long time);
        void onSeekEnd(long time);
    }

    /**
     * Tiles are drawn left to right, each assumed to be the same size as the first.
     */
    private List<Bitmap> thumbnails;
    private Rect srcRect;
    private Rect dstRect;
    private int viewHeight;
    private int viewWidth;
    private int lineWidth = 0;
    /**
     * -1 as an ARGB int is opaque white.
     */
    private int progressColor = -1;


    /**
     * Clip bounds in milliseconds, used by loadThumbnails to pick frame times.
     */
    private long startTime;
    private long endTime;

    private float pixelOffset = 0;
    private long duration = 0;//视频的时长
    private long curTime = 0;//当前进度
    /**
     * Subtracted from sticker times so they are measured from the clip's start.
     */
    private long videoStartTime;

    private Paint progressPaint;
    private Paint bgPaint;
    private Paint thumbPaint;
    private boolean canTouch = true;
    /**
     * Milliseconds per pixel, or -1 while not yet computed.
     */
    private float msPerPixel = -1;
    private String videoPath = null;
    private Runnable thumbnailLoader;
    /**
     * While true, thumbnails are not drawn. loadThumbnails and addThumbnail clear it;
     * setThumbnails does not.
     */
    private boolean clearMemory = true;
    private boolean showProgressLine = false;
    private boolean showProgressBG = false;
    private boolean touchDownDrawBG = false;
    private int thumbCount = 10;
    /**
     * Start time of the bar drawn while touchDownDrawBG is on; the bar ends at curTime.
     */
    private long lineTime = 0;
    private int lineColor = 0;
    private float lineStartX = 0; // in pixel

    private EffectKind seekBarType;
    private SeekListener oprationListener;

    public VideoSeekBar(Context context) {
        super(context);
        initState();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    private boolean laidOut = false;

    private void initState() {
        //初始化
        this.setWillNotDraw(false);
        // Must be set before initPaints, since the progress stroke width comes from it.
        lineWidth = ScreenUtil.dpToPx(1);
        initPaints();
        thumbnailLoader = new Runnable() {
            @Override
            public void run() {
                // Frames load only when videoPath names an existing file.
                File thumbnailFile = new File(videoPath);
                if (thumbnailFile.exists()) {
                    loadThumbnails();
                }
            }
        };
    }

    private void initPaints() {
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setAlpha(255);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.rgb(255, 255, 255));
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(190);
        // With stroke style, a width of twice lineWidth outlines the one-lineWidth rectangle drawn
        // in onDraw, so the visible line is wider than lineWidth.
        progressPaint.setStrokeWidth(lineWidth * 2);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    private void loadThumbnails() {
        clearMemory = false;
        int count = thumbCount;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // Each frame gets an equal share of the width. The height leaves 5 dp above and below,
            // matching dstRect.
            int thWidth = viewWidth / count;
            int thHeight = viewHeight - ScreenUtil.dpToPx(10);
            media.setDataSource(videoPath);
            long duration = endTime - startTime;
            setVideoDuration(duration);
            getViewWidthConvertTime();
            // With startTime 2000 and endTime 12000 the span is 10000 ms and the spacing 1000, so
            // frame 3 is taken at 5000 ms, or 5,000,000 µs.
            long deta = (long) ((float) duration / count);
            thumbnails = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                Bitmap bitmap = media.getFrameAtTime(i * deta * 1000 + startTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST); //毫秒转成微妙
                thumbnails.add(ThumbnailUtils.extractThumbnail(bitmap, thWidth, thHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                // Invalidating after each frame fills the strip in step by step; postInvalidate
                // also works from a non-UI thread.
                postInvalidate();
            }
        } catch (Exception e) {
            // An exception ends the loop but keeps the frames already added.
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    private float getViewWidthConvertTime() {
        // Computed only once, so later changes to duration or size leave it as it is. For example,
        // 10000 ms over 500 px gives 20.
        if (msPerPixel <= 0 && viewWidth != 0 && duration != 0) {
            msPerPixel = (duration * 1.0f) / viewWidth;
        }
        return msPerPixel;
    }

    /**
     * Must be called before loading or drawing, since layout does not set these.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setLine(int color, long time) {
        lineTime = time;
        lineColor = color;
        invalidate();
    }

    public void addThumbnail(Bitmap bitmap) {
        if (thumbnails == null) {
            clearMemory = false;
            thumbnails = new ArrayList<>();
        }
        thumbnails.add(bitmap);
        this.postInvalidate();
    }


    public long getCurTime() {
        return curTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!clearMemory && thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    try {
                        // Both rects are built from the first bitmap and reused. For bitmap height
                        // 120, viewHeight 100 and 10 dp = 30 px, the source keeps rows 25 to 95, a
                        // 70 px band from the middle.
                        if (srcRect == null) {
                            int top = (bitmap.getHeight() - viewHeight + ScreenUtil.dpToPx(10)) / 2;
                            int bottom = top + viewHeight - ScreenUtil.dpToPx(10);
                            srcRect = new Rect(0, top, bitmap.getWidth(), bottom);
                        }
                        if (dstRect == null) {
                            dstRect = new Rect(0, ScreenUtil.dpToPx(5), bitmap.getWidth(), viewHeight - ScreenUtil.dpToPx(5));
                        }
                        // Tile i starts at i times the bitmap width.
                        dstRect.left = bitmap.getWidth() * i;
                        dstRect.right = dstRect.left + bitmap.getWidth();
                        canvas.drawBitmap(bitmap, srcRect, dstRect, thumbPaint);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The call also retries computing msPerPixel if it is still unset.
        if (showProgressBG && getViewWidthConvertTime() != -1 && viewHeight != 0) {
            if (seekBarType == EffectKind.EFFECT) {
                // 效果
                List<EffectProgressInfo> allProg = EffectProgressManager.getInstance().getProgressList();
                for (EffectProgressInfo p : allProg) {
                    // Effect times are used as they are; sticker times below are offset by
                    // videoStartTime.
                    float endX = p.endTime / msPerPixel;
                    // Clamping keeps the bar's right end inside the view.
                    if (endX + lineWidth >= viewWidth) {
                        endX = viewWidth - (int) (lineWidth * 1.5);
                    }
                    lineStartX = p.startTime / msPerPixel;
                    // Subtracting 0x88000000 lowers the alpha byte, so 0xFFFF0000 becomes
                    // 0x77FF0000, a half-transparent red.
                    bgPaint.setColor(p.barColor - 0x88000000);
                    canvas.drawRect(lineStartX,
                            ScreenUtil.dpToPx(5),
                            endX + lineWidth,
                            viewHeight - ScreenUtil.dpToPx(5),
                            bgPaint);
                }
            } else if (seekBarType == EffectKind.FX_STICKER) {
                // 贴纸
                List<StickerRecord> all = ActivityManager.getInstance().getActivities();
                for (StickerRecord r : all) {
                    float endX = ((float) r.endTime - videoStartTime) / msPerPixel;
                    if (endX + lineWidth >= viewWidth) {
                        endX = viewWidth - (int) (lineWidth * 1.5);
                    }
                    lineStartX = ((float) r.startTime - videoStartTime) / msPerPixel;
                    bgPaint.setColor(r.barColor - 0x88000000);
                    canvas.drawRect(lineStartX,
                            ScreenUtil.dpToPx(5),
                            endX + lineWidth,
                            viewHeight - ScreenUtil.dpToPx(5),
                            bgPaint);
                }
            }
            // Draws the range being recorded, from lineTime to the current progress, in lineColor.
            if (touchDownDrawBG) {
                float endX = (curTime) / msPerPixel;
                if (endX + lineWidth >= viewWidth) {
                    endX = viewWidth - (int) (lineWidth * 1.5);
                }
                lineStartX = lineTime / msPerPixel;
                bgPaint.setColor(lineColor - 0x88000000);
                canvas.drawRect(lineStartX, ScreenUtil.dpToPx(5), endX + lineWidth, viewHeight - ScreenUtil.dpToPx(5), bgPaint);
            }
        }
        if (showProgressLine && getViewWidthConvertTime() != -1 && viewHeight != 0) {
            //画滑块
            float x = curTime / msPerPixel;
            // Clamps the right edge. For viewWidth 500 and lineWidth 3, x 499 becomes 500 - 4 =
            // 496, since 4.5 truncates to 4.
            if (x + lineWidth >= viewWidth) {
                x = viewWidth - (int) (lineWidth * 1.5);
            }
            if (x < 0) x = 0; // 万一走到负数上去
            progressPaint.setColor(progressColor);
            canvas.drawRect(x, 0, x + lineWidth, viewHeight, progressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        laidOut = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returns true even when touch is ignored, so the gesture stays with this view.
        if (!canTouch || getViewWidthConvertTime() <= 0) {
            return true;
        }

        float x = event.getX();
        x = x >= 0 ? x : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (oprationListener != null) {
                    // With msPerPixel 20, x 125 gives 2500 ms. The listener runs before
                    // setProgress, so getCurTime still returns the previous time.
                    oprationListener.onSeekStart((long) (msPerPixel * x));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oprationListener != null) {
                    oprationListener.onSeekMove((long) (msPerPixel * x));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (oprationListener != null) {
                    oprationListener.onSeekEnd((long) (msPerPixel * x));
                }
                break;
            default:
                break;
        }
        // Every action, including ones not handled above such as cancel, moves the line.
        setProgress((long) (x * msPerPixel));

        return true;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * True hides the thumbnails; the list itself is kept.
     */
    public void setClearMemory(boolean clearMemory) {
        this.clearMemory = clearMemory;
    }

    public void setOprationListener(SeekListener oprationListener) {
        this.oprationListener = oprationListener;
    }

    //设置滚动条的位置，传入参数是毫秒
    public void setProgress(long time) {
        curTime = time;
        this.invalidate();
    }

    public void setProgressBG(boolean progressBG) {
        this.showProgressBG = progressBG;
    }

    public void setProgressBarColor(int color) {
        this.progressColor = color;
    }

    public void setProgressLine(boolean progressLine) {
        this.showProgressLine = progressLine;
    }

    public void setSeekBarType(EffectKind seekBarType) {
        this.seekBarType = seekBarType;
    }

    public void setThumbnails(List<Bitmap> thumbnails) {
        this.thumbnails = thumbnails;
        postInvalidate();
    }

    /**
     * Draws the lineTime-to-curTime bar, but only while showProgressBG is also on.
     */
    public void setTouchDownDrawProgressBG(boolean touchDownDrawBG) {
        this.touchDownDrawBG = touchDownDrawBG;
    }

    //传入毫秒
    public void setVideoDuration(long duration) {
        this.duration = duration;
        // msPerPixel is computed again only if it is still unset.
        getViewWidthConvertTime();
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }
}
