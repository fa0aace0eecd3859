/*
 * Chronometer reused as a seconds countdown: countDownFrom sets the start value and shows it,
 * startCountDown starts the chronometer, and each tick decrements the count and redraws it as
 * minutes and seconds. When a tick finds the count at zero it stops the chronometer and fires the
 * completion listener.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CountDownView extends Chronometer {
    private OnTimeCompleteListener completeListener;
    private long remainingSeconds;
    private long totalSeconds;
    OnChronometerTickListener tickListener = new OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Completion comes one tick after the display reaches 00:00: starting from 3 the ticks
            // show 00:02, 00:01, 00:00, then the fourth stops and notifies. A negative count is
            // set to zero without notifying.
            if (CountDownView.this.remainingSeconds <= 0) {
                if (CountDownView.this.remainingSeconds == 0) {
                    CountDownView.this.stop();
                    if (CountDownView.this.completeListener != null) {
                        CountDownView.this.completeListener.onTimeComplete();
                    }
                }
                CountDownView.this.remainingSeconds = 0;
                CountDownView.this.updateDisplay();
                return;
            }
            CountDownView.this.remainingSeconds = CountDownView.this.remainingSeconds - 1;
            CountDownView.this.updateDisplay();
        }
    };
    private SimpleDateFormat timeFormat;

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    public CountDownView(Context context) {
        super(context);
        this.timeFormat = new SimpleDateFormat("mm:ss");
        setOnChronometerTickListener(this.tickListener);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.timeFormat = new SimpleDateFormat("mm:ss");
        setOnChronometerTickListener(this.tickListener);
    }

    private void updateDisplay() {
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The count is formatted as a UTC instant that many seconds after the epoch, e.g. 75 shows
        // 01:15; with mm:ss an hour or more shows only the minutes within the hour, 3725 giving
        // 02:05.
        setText(this.timeFormat.format(new Date(this.remainingSeconds * 1000)));
    }

    public void startCountDown() {
        start();
    }

    public void countDownFrom(long seconds) {
        this.remainingSeconds = seconds;
        this.totalSeconds = seconds;
        updateDisplay();
    }

    public long getmNextTime() {
        return this.remainingSeconds;
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setTimeFormat(String format) {
        this.timeFormat = new SimpleDateFormat(format);
    }
}
