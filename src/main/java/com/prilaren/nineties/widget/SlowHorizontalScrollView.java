/*
 * A HorizontalScrollView that tells a listener, after each scroll change, whether a finger was
 * down when it happened. dispatchTouchEvent sets the flag, and the callback posted from
 * onScrollChanged reads it and then clears it.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SlowHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onTouchingChanged(boolean touching);
    }

    private ScrollListener listener;

    private boolean scrolling = false;

    public SlowHorizontalScrollView(Context context) {
        super(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any action other than UP counts as touching, including DOWN, MOVE and CANCEL.
        scrolling = ev.getAction() != MotionEvent.ACTION_UP;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
        } catch (IndexOutOfBoundsException ex) {
            // ignore exception
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onTouchingChanged(scrolling);
                    // Clearing after each report means scroll changes that go on after release,
                    // such as a fling, report false.
                    scrolling = false;
                }
            });
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }
}
