package com.prilaren.nineties.activity.sticker;

import android.widget.RelativeLayout;

import com.prilaren.nineties.sticker.FxStickerView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runnable that calls StickerPathView.showLoadedStickerTask with the captured path view, layout,
 * loading indicator and sticker.
 */
public final class ShowLoadedStickerTask implements Runnable {
    private final StickerPathView pathView;
    private final RelativeLayout layout;
    private final AVLoadingIndicatorView loadingView;
    private final FxStickerView sticker;

    public ShowLoadedStickerTask(StickerPathView pathView, RelativeLayout layout, AVLoadingIndicatorView loadingView, FxStickerView sticker) {
        this.pathView = pathView;
        this.layout = layout;
        this.loadingView = loadingView;
        this.sticker = sticker;
    }

    @Override
    public final void run() {
        StickerPathView.showLoadedStickerTask(this.pathView, this.layout, this.loadingView, this.sticker);
    }
}
