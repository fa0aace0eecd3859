/*
 * A horizontal slider built in code: a fixed track image, a progress image whose width follows the
 * thumb, a draggable thumb, and an optional text hint above the thumb. Dragging maps the thumb's x
 * to a fraction of the track, then to a value between minValue and maxValue, then through an
 * optional ValueConverter to a display value. Listeners get that display value only when the
 * fraction has moved far enough. setShownValue runs the same mapping backwards and notifies no
 * one. Positions use getWidth(), so they only mean something after layout.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.nineties.util.DensityUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.ryzenrise.mage.R;

public class SeekBar extends FrameLayout implements View.OnTouchListener {

    /**
     * toDisplay maps the stored value to what listeners and the hint see. fromDisplay must be its
     * inverse, or setShownValue places the thumb somewhere other than where a drag to that display
     * value would.
     */
    public interface ValueConverter {
        float toDisplay(float value);
        float fromDisplay(float displayValue);
    }

    public interface SeekValueListener {
        void onSeekValueChanged(SeekBar seekBar, float displayValue);
    }

    /**
     * onTouchDown fires on every ACTION_DOWN on the thumb. onSeekProgress fires right after
     * SeekValueListener, with the same display value.
     */
    public interface TouchSeekListener {
        void onTouchDown();
        void onSeekProgress(SeekBar seekBar, float displayValue);
    }

    private float minValue = 0f;
    private float maxValue = 1f;

    private SeekValueListener seekListener;
    private TouchSeekListener touchListener;

    private ValueConverter valueConverter;
    private TextView hintView;

    private ImageView progressView;
    private ImageView thumbView;
    private float thumbWidth;
    /**
     * Raw screen x of the previous event, kept so each move applies only the delta.
     */
    private float lastTouchX;
    /**
     * Held in converter-input units, not display units.
     */
    private float value;

    private boolean showPercent = false;

    public SeekBar(Context context) {
        super(context);
        initViews();
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // 28 dp in pixels, for example 84 at density 3.
        thumbWidth = getResources().getDisplayMetrics().density * 28;

        RelativeLayout pro = new RelativeLayout(getContext());
        pro.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.edit_progres_bar_bg);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageView ppp = iv;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.instance.dpToPx(6));
        // Half-thumb margins make the track run from the thumb's centre at the left end to its
        // centre at the right end.
        lp.leftMargin = lp.rightMargin = (int) (thumbWidth / 2);

        ppp.setLayoutParams(lp);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        pro.addView(ppp);

        progressView = new ImageView(getContext());
        progressView.setBackgroundResource(R.drawable.custom_seekbar_progress_bg);
        // Width 0 shows no progress until the first update. Sharing the track's left margin makes
        // it grow from the track's left end.
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(0, DensityUtil.instance.dpToPx(6));
        lpp.leftMargin = lp.leftMargin;
        lpp.addRule(RelativeLayout.CENTER_VERTICAL);
        progressView.setLayoutParams(lpp);
        pro.addView(progressView);
        addView(pro);

        thumbView = new ImageView(getContext());
        thumbView.setImageResource(R.drawable.progres_bar_btn);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Added after the track so it draws on top. It starts at x 0, and onTouch moves it with
        // setX.
        addView(thumbView, new FrameLayout.LayoutParams((int) thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the thumb listens, so touching the track away from the thumb does nothing.
        thumbView.setOnTouchListener(this);
    }

    /**
     * -1 lies outside 0..1, so the first drag always passes the threshold check.
     */
    private float lastFraction = -1f;
    /**
     * A fraction change below this, 3% of the track, still moves the thumb and hint but skips the
     * progress width and listeners.
     */
    private float threshold = 0.03f;

    private void updateProgressWidth(float fraction) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        // The base is the track length, width minus one thumb, e.g. width 300, thumb 84 and
        // fraction 0.5 give 108 px.
        params.width = (int) ((getWidth() - thumbWidth) * fraction);
        progressView.setLayoutParams(params);
    }

    public void setRange(float start, float end) {
        // Reversed bounds are swapped, so setRange(10, 0) stores 0..10. The thumb does not move.
        if (start > end) {
            minValue = end;
            maxValue = start;
        } else {
            minValue = start;
            maxValue = end;
        }
    }

    public float getShownValue() {
        return valueConverter == null ? value : valueConverter.toDisplay(value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
            // Raw coordinates are used because the thumb itself moves; x relative to the thumb
            // would shift under the finger.
            lastTouchX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX() - lastTouchX;
            lastTouchX = event.getRawX();

            float newX = v.getX() + x;
            newX = Math.max(0, newX);
            float maxX = getWidth() - thumbWidth;
            // Clamps to 0..(width - thumbWidth). For width 300 and thumb 84 the limit is 216, so a
            // thumb at 200 dragged +30 stops at 216, fraction 1.
            newX = Math.min(maxX, newX);
            v.setX(newX);

            float fraction = newX / maxX;
            // For range 0..10, fraction 0.25 gives 2.5.
            value = minValue + (maxValue - minValue) * fraction;

            float displayValue = valueConverter == null ? value : valueConverter.toDisplay(value);
            if (hintView != null) {
                // The hint is two thumbs wide with leftMargin -thumbWidth/2, so this x centres it
                // over the thumb.
                hintView.setX(newX - (int)thumbWidth / 2);
                // In percent mode, fraction 0.456 shows "46%"; otherwise the display value shows
                // with one decimal, such as "2.5".
                hintView.setText(showPercent ? (Math.round(fraction * 100) + "%") : String.format("%.1f", displayValue));
            }

            // The comparison is with the last reported fraction, not the previous event, so a slow
            // drag still reports once its total passes 3%.
            if (Math.abs(fraction - lastFraction) < threshold) {
                return true;
            }

            updateProgressWidth(fraction);
            lastFraction = fraction;

            if (seekListener != null) {
                seekListener.onSeekValueChanged(this, displayValue);
            }

            if (touchListener != null) {
                touchListener.onSeekProgress(this, displayValue);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getRawX() - lastTouchX;
            lastTouchX = event.getRawX();

            float newX = v.getX() + x;
            newX = Math.max(0, newX);
            float maxX = getWidth() - thumbWidth;
            newX = Math.min(maxX, newX);
            v.setX(newX);

            float fraction = newX / maxX;
            value = minValue + (maxValue - minValue) * fraction;

            float displayValue = valueConverter == null ? value : valueConverter.toDisplay(value);
            if (hintView != null) {
                hintView.setX(newX - (int)thumbWidth / 2);
                hintView.setText(showPercent ? (Math.round(fraction * 100) + "%") : String.format("%.1f", displayValue));
            }

            // On release any change at all is reported, so the final position is not lost to the
            // threshold.
            if (fraction == lastFraction) {
                return true;
            }

            updateProgressWidth(fraction);
            lastFraction = fraction;

            if (seekListener != null) {
                seekListener.onSeekValueChanged(this, displayValue);
            }

            if (touchListener != null) {
                touchListener.onSeekProgress(this, displayValue);
            }
        } else {
            // Other actions, such as cancel, are not consumed.
            return false;
        }
        return true;
    }

    public void setEnableHint(boolean enable) {
        if (enable) {
            // Enabling again keeps the existing hint.
            if (hintView == null) {
                hintView = new TextView(getContext());
                hintView.setTextColor(0xFFFFFFFF);
                hintView.setTextSize(14);
                hintView.setGravity(Gravity.CENTER);
                // Two thumbs wide and 20 dp tall. The negative top margin puts it just above the
                // bar's top edge.
                LayoutParams lp = new LayoutParams((int) thumbWidth * 2, ScreenUtil.dpToPx(20));
                lp.topMargin = -lp.height;
                lp.leftMargin = -(int)thumbWidth / 2;
                addView(hintView, lp);
            }
        } else {
            if (hintView != null) {
                removeView(hintView);
                hintView = null;
            }
        }
    }

    public void setFunc(ValueConverter valueConverter) {
        this.valueConverter = valueConverter;
    }

    public void setListener(SeekValueListener listener) {
        this.seekListener = listener;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    /**
     * This is the inverse of dragging. It uses the current width, which is 0 before the first
     * layout, and it updates lastFraction but calls no listeners.
     */
    public void setShownValue(float displayValue) {
        value = valueConverter == null ? displayValue : valueConverter.fromDisplay(displayValue);
        float maxX = getWidth() - thumbWidth;

        // For range 0..10 and value 2.5 the fraction is 0.25; with width 300 and thumb 84 the
        // thumb goes to x 54.
        float fraction = (value - minValue) / (maxValue - minValue);
        updateProgressWidth(fraction);
        lastFraction = fraction;

        float newX = fraction * maxX;
        thumbView.setX(newX);
        if (hintView != null) {
            hintView.setX(newX - (int)thumbWidth / 2);
            // The text uses the displayValue passed in, not one computed again from value.
            hintView.setText(showPercent ? Math.round(fraction * 100) + "%" : String.format("%.1f", displayValue));
        }
    }

    public void setTouchSeekValueChangeListener(TouchSeekListener listener) {
        touchListener = listener;
    }
}
