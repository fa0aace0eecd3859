/*
 * Shows short or long toasts with the context from AppContextHolder, posting through ThreadUtil
 * when the calling thread has no Looper.
 */
package com.prilaren.nineties.util;

import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContextHolder;

public class ToastUtil {
    public static void showShortToast(final String text) {
        // myLooper is null only on threads that never prepared a Looper. Such calls are posted to
        // the main thread, while any thread with a Looper, not only the main one, shows the toast
        // directly.
        if (Looper.myLooper() == null) {
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.context,text,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(AppContextHolder.context,text,Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(final String text) {
        if (Looper.myLooper() == null) {
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_LONG).show();
                }
            });
        }else {
            Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_LONG).show();
        }
    }
}
