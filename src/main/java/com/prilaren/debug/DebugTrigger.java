package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.lang.ref.WeakReference;

public class DebugTrigger {

    private static WeakReference<Dialog> debugDialog;

    private static long lastTapTime;

    private static WeakReference<View> trackedView;

    private static int tapCount;

    private static boolean enabled;

    public static void reset() {
        if (!enabled) {
            return;
        }

        dismissDialog();

        if (trackedView != null) {
            trackedView.clear();
            trackedView=null;
        }
    }

    public static void attach(View view) {
        if (!enabled) {
            return;
        }

        if (view == null) {
            return;
        }

        // Only the latest attached view is tracked, so a listener still set on an earlier view
        // reports taps using the newer view's context.
        trackedView = new WeakReference<>(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (trackedView != null && trackedView.get() != null) {
                    registerTap(trackedView.get().getContext());
                }
            }
        });
    }

    // Five taps, each within 500 ms of the previous one, open the debug menu
    private static void registerTap(Context context) {
        if (!enabled) {
            return;
        }

        long now = System.currentTimeMillis();

        // Example: taps at 0, 300, 700, 1100 and 1400 ms are each within 500 ms of the one before,
        // so the fifth opens the menu. A 600 ms gap restarts the count at 1.
        if (now - lastTapTime > 500L) {
            tapCount = 0;
        }

        lastTapTime = now;

        tapCount++;

        if (tapCount >= 5) {
            tapCount = 0;

            showDebugMenu(context);
        }
    }

    private static void dismissDialog() {

        if (debugDialog != null && (debugDialog.get() != null) && debugDialog.get().isShowing()) {
            debugDialog.get().dismiss();
            debugDialog.clear();
        }

        // The reference is dropped even when the dialog was already gone or hidden.
        debugDialog = null;
    }

    private static void showDebugMenu(Context context) {

        if (context != null) {

            // An Activity is a ContextThemeWrapper, whereas an application context is not and gets
            // no dialog.
            if (context instanceof ContextThemeWrapper) {

                dismissDialog();

                debugDialog = new WeakReference<Dialog>(new DebugMenuDialog(context));

                try {
                    debugDialog.get().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
