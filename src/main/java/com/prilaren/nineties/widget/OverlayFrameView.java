/*
 * Dims the whole view except a rectangular frame, outlines that frame, and lets the user drag it
 * within a bounding rectangle. setFrame stores the frame and derives the inset pixel rectangle
 * used for drawing; onTouch moves that same frame object in place and calls setFrame again, so the
 * caller's FloatRect changes too. setMoveFrame must be called before a drag, since moves read
 * moveBounds without a null check.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.ScreenUtil;

public class OverlayFrameView extends View implements View.OnTouchListener {
    private Rect innerRect = new Rect();
    private Path clipPath;
    private Paint fillPaint;
    private LayoutUtil.FloatRect frame;
    private float lastTouchX;
    private float lastTouchY;
    private LayoutUtil.FloatRect moveBounds;
    /**
     * Half the 1dp stroke width in whole pixels, e.g. 3 px gives 1; insetting by it keeps the
     * centered stroke inside the frame.
     */
    private int strokeInset = (ScreenUtil.dpToPx(1.0f) / 2);
    private Paint strokePaint;

    public OverlayFrameView(Context context) {
        super(context);
        initPaints();
    }

    public OverlayFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1711276033);
        this.clipPath = new Path();
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float) ScreenUtil.dpToPx(1.0f));
        this.strokePaint.setColor(-16777216);
        setOnTouchListener(this);
    }

    public LayoutUtil.FloatRect getFrame() {
        return this.frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.frame != null) {
            this.clipPath.reset();
            this.clipPath.addRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), Path.Direction.CW);
            // The outer rectangle runs clockwise and the inner one counter-clockwise, so under the
            // default winding fill the inner rectangle is a hole and only the area outside the
            // frame is filled.
            this.clipPath.addRect((float) this.innerRect.left, (float) this.innerRect.top, (float) this.innerRect.right, (float) this.innerRect.bottom, Path.Direction.CCW);
            canvas.drawPath(this.clipPath, this.fillPaint);
            canvas.drawRect(this.innerRect, this.strokePaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A down outside the frame returns false, so the rest of that gesture is not delivered
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastTouchX = x;
            this.lastTouchY = y;
            if (this.frame == null || x < this.frame.x || x > this.frame.x + this.frame.width || y < this.frame.y || y > this.frame.y + this.frame.height) {
                return false;
            }
        } else {
            // Every non-down event, up included, applies only the movement since the previous
            // event, so the same delta is never added twice.
            float dx = x - this.lastTouchX;
            float dy = y - this.lastTouchY;
            this.lastTouchX = x;
            this.lastTouchY = y;
            // The new position is clamped so the frame stays inside moveBounds, then truncated to
            // an int, e.g. bounds x 0 width 1000, frame width 300 at x 650, dx 100: min(700, 750)
            // = 700, then max(0, 700) = 700.
            this.frame.x = (int) Math.max(this.moveBounds.x, Math.min((this.moveBounds.x + this.moveBounds.width) - this.frame.width, this.frame.x + dx));
            this.frame.y = (int) Math.max(this.moveBounds.y, Math.min((this.moveBounds.y + this.moveBounds.height) - this.frame.height, this.frame.y + dy));
            setFrame(this.frame);
        }
        return true;
    }

    public void setFrame(LayoutUtil.FloatRect frame) {
        this.frame = frame;
        this.innerRect.set(((int) frame.x) + this.strokeInset, ((int) frame.y) + this.strokeInset, (((int) (frame.x + frame.width)) - this.strokeInset) + 0, (((int) (frame.y + frame.height)) - this.strokeInset) + 0);
        postInvalidate();
    }

    public void setMoveFrame(LayoutUtil.FloatRect frame) {
        this.moveBounds = frame;
    }
}
