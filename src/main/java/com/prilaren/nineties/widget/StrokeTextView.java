/*
 * Draws outlined text by pairing this view with a second TextView that is never attached to a
 * window. The inner view gets a black stroked paint and is measured, laid out and drawn by hand at
 * this view's size. Then the normal filled text is drawn over it, leaving the black stroke showing
 * as an edge. onMeasure copies the current text across whenever it differs.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {

    private TextView textView = null;

    public StrokeTextView(Context context) {
        super(context);

        textView = new TextView(context);
        updateStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textView = new TextView(context, attrs);
        updateStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textView = new TextView(context, attrs, defStyle);
        updateStyle();
    }

    /**
     * Gravity is copied only here. Later gravity changes on this view reach the outline only if
     * updateStyle is called again.
     */
    public void updateStyle() {
        TextPaint tp = textView.getPaint();
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(this.getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画文字镶边
        textView.draw(canvas);
        // The fill is drawn after the outline so it covers the stroke's inner half.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is kept in step before measuring, so the outline measures and draws the same
        // string.
        if (textView.getText() == null || !textView.getText().equals(this.getText())) {
            textView.setText(this.getText());
            this.postInvalidate();
        }

        Log.d("StrokeTextView", "onMeasure: " + widthMeasureSpec + "  " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }
}
