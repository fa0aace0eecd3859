/*
 * Holds a renderer and an int size until run, which forwards both to
 * BaseRenderer.lambdaSetMeshSize.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetMeshSizeTask implements Runnable {
    private final BaseRenderer renderer;
    private final int size;

    public SetMeshSizeTask(BaseRenderer renderer, int size) {
        this.renderer = renderer;
        this.size = size;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetMeshSize(renderer, size);
    }
}
