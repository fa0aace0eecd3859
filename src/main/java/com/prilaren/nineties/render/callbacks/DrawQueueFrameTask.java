/*
 * Same deferral as the other tasks but typed for QueueRenderer: run passes the stored renderer to
 * the static QueueRenderer.lambdaDrawFrame.
 */
package com.prilaren.nineties.render.callbacks;

public final class DrawQueueFrameTask implements Runnable {
    private final QueueRenderer renderer;

    public DrawQueueFrameTask(QueueRenderer renderer) {
        this.renderer = renderer;
    }

    @Override public final void run() {
        QueueRenderer.lambdaDrawFrame(renderer);
    }
}
