/*
 * Captures a renderer and a name so that BaseRenderer.lambdaQueueLookupFilter can receive both
 * later, when this Runnable is run.
 */
package com.prilaren.nineties.render.callbacks;

public final class QueueLookupFilterTask implements Runnable {
    private final BaseRenderer renderer;
    private final String name;

    public QueueLookupFilterTask(BaseRenderer renderer, String name) {
        this.renderer = renderer;
        this.name = name;
    }

    @Override public final void run() {
        BaseRenderer.lambdaQueueLookupFilter(renderer, name);
    }
}
