/*
 * Forwards screen-on, screen-off and unlock broadcasts to a single listener. The receiver is
 * registered when the first listener is set, and replacing the listener keeps that registration.
 * Passing null, or calling release, unregisters the receiver and clears the listener.
 */
package com.prilaren.nineties.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on, off, or is unlocked, while one is set.
 */
public class ScreenStateObserver {
    private final Context context;
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against broadcasts that arrive after the listener has been cleared.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onScreenUnlock();
            }
        }
    };

    public ScreenStateObserver(Context context) {
        this.context = context;
    }

    public void setListener(ScreenStateListener listener) {
        if (listener == null) {
            release();
            return;
        }
        // Registers only when no listener was set, so swapping listeners never registers the
        // receiver twice.
        if (this.listener == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
        this.listener = listener;
    }

    /**
     * Unregisters only while a listener is set, so repeated calls do nothing.
     */
    public void release() {
        if (listener != null) {
            context.unregisterReceiver(receiver);
            listener = null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onScreenUnlock();
    }
}
