/*
 * Defers a single StickerPathView.showLoadedSticker call as a Runnable, holding the path view,
 * layout, indicator and sticker until run.
 */
package com.prilaren.nineties.activity.sticker;

import android.widget.RelativeLayout;

import com.prilaren.nineties.sticker.FxStickerView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runnable that calls the captured path view's showLoadedSticker with the captured layout,
 * loading indicator and sticker.
 */
public final class ShowLoadedStickerTask implements Runnable {
    private final StickerPathView pathView;
    private final RelativeLayout layout;
    private final AVLoadingIndicatorView loadingView;
    private final FxStickerView sticker;

    /**
     * Takes the layout and indicator before the sticker, which is the reverse of LoadStickerTask
     * and PrepareStickerTask and matches showLoadedSticker's parameter order.
     */
    public ShowLoadedStickerTask(StickerPathView pathView, RelativeLayout layout, AVLoadingIndicatorView loadingView, FxStickerView sticker) {
        this.pathView = pathView;
        this.layout = layout;
        this.loadingView = loadingView;
        this.sticker = sticker;
    }

    @Override
    public final void run() {
        this.pathView.showLoadedSticker(this.layout, this.loadingView, this.sticker);
    }
}
