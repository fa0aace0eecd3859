/*
 * Holds a renderer and a path string until run, which passes both, in that order, to
 * BaseRenderer.lambdaLoadVideo.
 */
package com.prilaren.nineties.render.callbacks;

public final class LoadVideoTask implements Runnable {
    private final BaseRenderer renderer;
    private final String path;

    public LoadVideoTask(BaseRenderer renderer, String path) {
        this.renderer = renderer;
        this.path = path;
    }

    @Override public final void run() {
        BaseRenderer.lambdaLoadVideo(renderer, path);
    }
}
