package com.prilaren.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of an image message: it sizes the image to fit a square of 200dp at the image's
 * width-to-height ratio.
 */
public class BubbleMaskFrame extends FrameLayout {
    public int maskWidth;
    public int maskHeight;

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRatio(1);
    }

    public void setRatio(double ratio) {
        int side = (int) (200 * getResources().getDisplayMetrics().density);
        if (ratio >= 1) {
            maskWidth = side;
            maskHeight = (int) (side / ratio);
        } else {
            maskHeight = side;
            maskWidth = (int) (side * ratio);
        }
    }
}
