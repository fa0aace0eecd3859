/*
 * Defers one StickerPathView.loadSticker call so it can be queued as a Runnable and run later. The
 * other task classes in this package do the same for prepareSticker, lockSticker and
 * showLoadedSticker.
 */
package com.prilaren.nineties.activity.sticker;

import android.widget.RelativeLayout;

import com.prilaren.nineties.sticker.FxStickerView;
import com.prilaren.nineties.sticker.StickerFxInfo;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runnable that calls the path view's loadSticker with the sticker, info, layout and indicator
 * captured when it was created.
 */
public final class LoadStickerTask implements Runnable {
    private final StickerPathView pathView;
    private final FxStickerView sticker;
    private final StickerFxInfo fxInfo;
    private final RelativeLayout layout;
    private final AVLoadingIndicatorView loadingView;

    /**
     * Keeps the references and checks none of them, so a null pathView fails only when run
     * executes.
     */
    public LoadStickerTask(StickerPathView pathView, FxStickerView sticker, StickerFxInfo fxInfo, RelativeLayout layout, AVLoadingIndicatorView loadingView) {
        this.pathView = pathView;
        this.sticker = sticker;
        this.fxInfo = fxInfo;
        this.layout = layout;
        this.loadingView = loadingView;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this Runnable, and nothing here switches threads.
        this.pathView.loadSticker(this.sticker, this.fxInfo, this.layout, this.loadingView);
    }
}
