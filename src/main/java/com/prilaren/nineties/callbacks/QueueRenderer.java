/*
 * Supplies BaseRenderer's post by running tasks on a VideoSurfaceView's render thread, leaves the
 * frame hooks empty, and records the target size, resizing the active filters on that thread.
 */
package com.prilaren.nineties.callbacks;

import com.prilaren.nineties.video.player.VideoSurfaceView;

public class QueueRenderer extends BaseRenderer {

    private VideoSurfaceView glThread;

    public void setGlThread(VideoSurfaceView glThread) {
        this.glThread = glThread;
    }

    @Override
    public void post(Runnable runnable) {
        // Before setGlThread is called, posted tasks are dropped, so earlier queue calls have no
        // effect.
        if (glThread == null) {
            return;
        }
        glThread.runOnRenderThread(runnable);
    }

    @Override
    protected void processFrame() throws Exception {
    }

    @Override
    protected void drawFrame() {

    }


    private void resizeFilters() {
        if (filter != null) {
            filter.setSize(width, height);
        }
        if (lookupFilter != null) {
            lookupFilter.setSize(width, height);
        }
    }

    /**
     * The size changes at once on the calling thread, while filter resizing waits for the render
     * thread.
     */
    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        post(this::resizeFilters);
    }
}
