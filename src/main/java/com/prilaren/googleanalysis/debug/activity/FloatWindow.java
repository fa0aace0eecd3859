/*
 * Shows a draggable debug overlay: a vertical panel with a 70dp "Data" bubble above a yellow text
 * strip, drawn in a system overlay window. getInstance hands out one shared instance. attach
 * creates the views and adds them. setInfoText changes the strip by posting to it, and detach
 * removes the panel and drops the instance, so the next getInstance starts fresh. A touch on the
 * panel either drags it, by adding raw-coordinate deltas to the window position, or counts as a
 * tap and opens EventBrowseActivity from the attached service.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.common.R;
import com.prilaren.utils.AppContextHolder;

public class FloatWindow {

    private Service service;
    private WindowManager windowManager;
    private LinearLayout layout;
    private WindowManager.LayoutParams layoutParams;
    private TextView dataView, infoView;
    /**
     * Last raw touch position; moveWindow turns each new position into a delta from it and then
     * stores the new one.
     */
    private int lastRawX, lastRawY;
    /**
     * moved marks the current press as a drag; pressTime is when that press began.
     */
    private boolean moved;
    private long pressTime;

    private static FloatWindow instance;
    private FloatWindow(){}
    public static FloatWindow getInstance(){
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (FloatWindow.class){
            if(instance == null){
                instance = new FloatWindow();
            }
            return instance;
        }
    }

    public void attach(Service service){
        // Without an application context nothing is built and the fields stay null, so setInfoText
        // then does nothing and detach removes no view.
        if(AppContextHolder.context == null){
            return;
        }
        this.service = service;

        windowManager = (WindowManager) AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        layout = new LinearLayout(AppContextHolder.context);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 (O) on; older releases use
        // TYPE_PHONE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input stays with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        // With CENTER gravity, x and y are offsets from the screen center: on a 2000px-tall
        // display y is 800, putting the panel 800px below center.
        layoutParams.y = (int)(point.y * 0.4f);
        layoutParams.gravity = Gravity.CENTER;
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        windowManager.addView(layout, layoutParams);

        dataView = new TextView(AppContextHolder.context);
        dataView.setText("Data");
        dataView.setBackground(AppContextHolder.context.getResources().getDrawable(R.drawable.shape_event_float_bg));
        dataView.setTextColor(Color.BLACK);
        dataView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dpToPx(70f), dpToPx(70f));
        layout.addView(dataView, layoutParams2);

        infoView = new TextView(AppContextHolder.context);
        infoView.setBackgroundColor(Color.parseColor("#FFEB3B"));
        infoView.setTextColor(Color.BLACK);
        infoView.setGravity(Gravity.CENTER);
        // Text wider than 60% of the screen wraps, e.g. at most 648px on a 1080px-wide display.
        infoView.setMaxWidth((int)(point.x * 0.6f));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(infoView, layoutParams3);

        layout.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the MOVE and UP events for this press keep
            // arriving here.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int)event.getRawX();
                    lastRawY = (int)event.getRawY();
                    moved = false;
                    pressTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if(!moved){
                        openEventBrowser();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveWindow(event);
                    // A move counts as a drag only when it comes more than 120 ms after the press:
                    // press at 0 ms, drag until 80 ms and release, and moved is still false, so
                    // the window shifts and the browser also opens.
                    moved = System.currentTimeMillis() - pressTime > 120;
                    break;
            }
            return true;
        }
    };

    public void setInfoText(final String text){
        // Text set before attach has built the views is dropped; post runs the update on the
        // view's UI thread, and null is shown as empty.
        if(infoView == null) return;
        infoView.post(new Runnable() {
            @Override
            public void run() {
                infoView.setText(text == null ? "" : text);
                // Nonempty text gets 2dp padding; empty text gets none.
                applyPadding(TextUtils.isEmpty(text) ? 0 : 2);
            }
        });
    }

    private void applyPadding(float padding){
        // At density 2, dpToPx(2) is 4, giving 8px left and right and 4px top and bottom.
        int p = dpToPx(padding);
        infoView.setPadding(p*2, p, p*2, p);
    }

    private void moveWindow(MotionEvent event){
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        int dx = x - lastRawX;
        int dy = y - lastRawY;
        lastRawX = x;
        lastRawY = y;

        // Deltas accumulate onto the window offset, so the panel follows the finger instead of
        // jumping to the touch point.
        layoutParams.x += dx;
        layoutParams.y += dy;
        windowManager.updateViewLayout(layout, layoutParams);
    }

    public void detach(){
        if(windowManager != null && layout != null) {
            windowManager.removeView(layout);
        }
        // Clearing the singleton makes a later getInstance build a new window object instead of
        // reusing this one.
        instance = null;
        service = null;
    }

    private static int dpToPx(float dpValue) {
        // Without a context the dp value is returned unscaled.
        if(AppContextHolder.context == null) return (int) dpValue;
        final float scale = AppContextHolder.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 70dp at density 2.75 is 192.5, plus 0.5
        // gives 193.
        return (int) (dpValue * scale + 0.5f);
    }

    private void openEventBrowser(){
        // A tap before attach has received a service does nothing.
        if(service == null) return;
        Intent intent = new Intent(service, EventBrowseActivity.class);
        // NEW_TASK is required when an activity is started from a service context instead of from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
