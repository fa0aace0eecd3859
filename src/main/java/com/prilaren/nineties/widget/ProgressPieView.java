/*
 * Draws a thick ring segment whose length follows a progress fraction. init builds a fixed circle,
 * centered in a 200dp square with a 75dp radius regardless of the view's size, and measures its
 * length once; setProgress copies the first part of that length into segmentPath, and onDraw
 * strokes it 40dp wide.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.nineties.util.ScreenUtil;

public class ProgressPieView extends View {
    private Paint arcPaint;
    private Path segmentPath;
    private PathMeasure pathMeasure;
    private float totalLength;

    public ProgressPieView(Context context) {
        super(context);
        init();
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.arcPaint = new Paint();
        this.arcPaint.setColor(-47733);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth((float) ScreenUtil.dpToPx(40.0f));
        int circleViewLength = ScreenUtil.dpToPx(200.0f);
        int radius = ScreenUtil.dpToPx(150.0f) / 2;
        Path tempPath = new Path();
        tempPath.addCircle((float) (circleViewLength / 2), (float) (circleViewLength / 2), (float) radius, Path.Direction.CW);
        this.pathMeasure = new PathMeasure(tempPath, false);
        this.totalLength = this.pathMeasure.getLength();
        this.segmentPath = new Path();
    }

    public void resetPath() {
        this.segmentPath = new Path();
    }

    public void setProgress(float progress) {
        // getSegment appends to segmentPath rather than replacing it, so call resetPath before
        // showing a smaller value; progress is a 0..1 fraction, e.g. 0.25 draws a quarter of the
        // circle.
        this.pathMeasure.getSegment(0.0f, this.totalLength * progress, this.segmentPath, true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        canvas.drawPath(this.segmentPath, this.arcPaint);
    }
}
