/*
 * Circular percentage indicator: a filled disc, a ring around it, a progress arc over the ring
 * running clockwise from the top, and the percent as centered text. Sizes and colors are read once
 * from the TasksCompletedView styled attributes and the paints are built from them; onDraw
 * recomputes the center from the current size on each draw.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private Paint fillPaint;
    private int fillColor;
    private int centerX;
    private int centerY;
    private float radius;
    private float strokeWidth;
    private Paint progressPaint;
    private int progressColor;
    private Paint ringPaint;
    private int ringColor;
    private float arcRadius;
    private int progress;
    private int max = 100;
    private Paint textPaint;
    private float textWidth;
    private float textBaseline;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.ringPaint = new Paint();
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setColor(this.ringColor);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.progressColor);
        this.textPaint.setTextSize(this.radius / 2.0f);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Stores the full text height, ceil(descent - ascent); onDraw puts the baseline a quarter
        // of it below center to roughly center the digits vertically.
        this.textBaseline = (float) ((int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent)));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, com.prilaren.nineties.R.styleable.TasksCompletedView, 0, 0);
        // Attributes are read by position in the styleable; when absent the radius is 80 and the
        // stroke width 10.
        this.radius = array.getDimension(1, 80.0f);
        this.strokeWidth = array.getDimension(4, 10.0f);
        this.fillColor = array.getColor(0, -1);
        this.progressColor = array.getColor(3, -1);
        this.ringColor = array.getColor(2, -1);
        // The ring is stroked on a circle half a stroke outside the disc so its inner edge meets
        // the disc: radius 80, stroke 10 gives arcRadius 85 and a band from 80 to 90.
        this.arcRadius = this.radius + (this.strokeWidth / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;
        canvas.drawCircle((float) this.centerX, (float) this.centerY, this.radius, this.fillPaint);
        RectF oval = new RectF();
        oval.left = ((float) this.centerX) - this.arcRadius;
        oval.top = ((float) this.centerY) - this.arcRadius;
        oval.right = (this.arcRadius * 2.0f) + (((float) this.centerX) - this.arcRadius);
        oval.bottom = (this.arcRadius * 2.0f) + (((float) this.centerY) - this.arcRadius);
        canvas.drawArc(oval, 0.0f, 360.0f, false, this.ringPaint);
        // The field starts at 0, so before any setProgress the view already draws 0% with an empty
        // arc; after a call it holds 1 to 99.
        if (this.progress >= 0) {
            RectF rectF = new RectF();
            rectF.left = ((float) this.centerX) - this.arcRadius;
            rectF.top = ((float) this.centerY) - this.arcRadius;
            rectF.right = (this.arcRadius * 2.0f) + (((float) this.centerX) - this.arcRadius);
            rectF.bottom = (this.arcRadius * 2.0f) + (((float) this.centerY) - this.arcRadius);
            // Sweep is progress/max*360 with max fixed at 100, e.g. 25 sweeps 90 degrees clockwise
            // from the top (-90).
            canvas.drawArc(rectF, -90.0f, (((float) this.progress) / ((float) this.max)) * 360.0f, false, this.progressPaint);
            String text = this.progress + "%";
            this.textWidth = this.textPaint.measureText(text, 0, text.length());
            canvas.drawText(text, ((float) this.centerX) - (this.textWidth / 2.0f), ((float) this.centerY) + (this.textBaseline / 4.0f), this.textPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Both checks test the argument, clamping into 1..99: 0 or -5 become 1, 100 or 150 become
        // 99, 42 stays 42; postInvalidate lets this run off the UI thread.
        if (progress <= 0) {
            this.progress = 1;
        }
        if (progress >= 100) {
            this.progress = 99;
        }
        postInvalidate();
    }
}
