/*
 * Wraps a single StickerPathView.prepareSticker call as a Runnable, following the same pattern as
 * LoadStickerTask but for the preparation step.
 */
package com.prilaren.nineties.activity.sticker;

import android.widget.RelativeLayout;

import com.prilaren.nineties.sticker.FxStickerView;
import com.prilaren.nineties.sticker.StickerFxInfo;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runnable that calls StickerPathView.prepareSticker with arguments fixed at construction. The
 * fields are final, so each run uses the same objects.
 */
public final class PrepareStickerTask implements Runnable {
    private final StickerPathView pathView;
    private final FxStickerView sticker;
    private final StickerFxInfo fxInfo;
    private final RelativeLayout layout;
    private final AVLoadingIndicatorView loadingView;

    /**
     * Parameter order matches prepareSticker: sticker, fxInfo, layout, loadingView. Nothing is
     * checked here, so a null pathView throws only when run executes.
     */
    public PrepareStickerTask(StickerPathView pathView, FxStickerView sticker, StickerFxInfo fxInfo, RelativeLayout layout, AVLoadingIndicatorView loadingView) {
        this.pathView = pathView;
        this.sticker = sticker;
        this.fxInfo = fxInfo;
        this.layout = layout;
        this.loadingView = loadingView;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this Runnable, and nothing here switches threads.
        this.pathView.prepareSticker(this.sticker, this.fxInfo, this.layout, this.loadingView);
    }
}
