/*
 * Like ApplyBlendImagesTask but with one boolean: run forwards the renderer, the stored image list
 * and the flag to BaseRenderer.lambdaSetBlendImages.
 */
package com.prilaren.nineties.render.callbacks;

import java.util.List;

public final class SetBlendImagesTask implements Runnable {
    private final BaseRenderer renderer;
    private final List images;
    private final boolean flag;

    public SetBlendImagesTask(BaseRenderer renderer, List images, boolean flag) {
        this.renderer = renderer;
        // The list is stored by reference, not copied.
        this.images = images;
        this.flag = flag;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetBlendImages(renderer, images, flag);
    }
}
