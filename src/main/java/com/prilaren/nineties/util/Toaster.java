/*
 * Shows long toasts on the main thread when asked from any thread, but showAsync does nothing
 * while enabled is false, its starting value.
 */
package com.prilaren.nineties.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContextHolder;

import java.util.Stack;

public class Toaster {

    private static boolean enabled = false;

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Gives each thread its own Stack, created on first get through initialValue.
     */
    private static ThreadLocal<Stack<Object>> stacks = new ThreadLocal<Stack<Object>>() {

        protected Stack<Object> createStack() {
            return new Stack<>();
        }

        @Override
        protected Stack<Object> initialValue() {
            return createStack();
        }

    };

    public static void showAsync(final String text) {
        if (!enabled) {
            return;
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The toast is built and shown on the main looper using AppContextHolder.context.
        handler.post(() -> {
            Toast.makeText(AppContextHolder.context,text,Toast.LENGTH_LONG).show();
        });
    }

}
