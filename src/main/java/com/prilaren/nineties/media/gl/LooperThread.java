/*
 * Starts a thread that runs its own Looper until quit() sends message 2, which quits that looper.
 * handler is set only once the thread reaches run, so a quit before then does nothing, and it goes
 * back to null after the loop ends.
 */
package com.prilaren.nineties.media.gl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperThread implements Runnable {

    private LooperHandler handler;

    public LooperThread() {
        startThread();
    }

    private void startThread() {
        Thread t = new Thread(this);
        t.start();
    }

    public void quit() {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(2));
    }

    @Override
    public void run() {
        Looper.prepare();
        // A Handler built without a looper binds to the one just prepared on this thread.
        handler = new LooperHandler();

        Looper.loop();
        handler = null;
    }

    private static class LooperHandler extends Handler {

        private void quitLooper() {
            Looper looper = Looper.myLooper();
            looper.quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    quitLooper();
                    break;
                default:
                    break;
            }
        }
    }
}
