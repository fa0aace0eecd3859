/*
 * Holds a renderer and an Android View until run, which hands both to BaseRenderer.lambdaBindView
 * so the binding can be scheduled.
 */
package com.prilaren.nineties.render.callbacks;

import android.view.View;

public final class BindViewTask implements Runnable {
    private final BaseRenderer renderer;
    private final View view;

    public BindViewTask(BaseRenderer renderer, View view) {
        this.renderer = renderer;
        this.view = view;
    }

    @Override public final void run() {
        BaseRenderer.lambdaBindView(renderer, view);
    }
}
