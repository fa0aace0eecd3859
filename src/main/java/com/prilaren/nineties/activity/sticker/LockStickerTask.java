package com.prilaren.nineties.activity.sticker;

import android.widget.RelativeLayout;

import com.prilaren.nineties.sticker.FxStickerView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runnable that calls StickerPathView.lockSticker with the arguments captured at construction,
 * so the call can be posted and run later.
 */
public final class LockStickerTask implements Runnable {
    private final StickerPathView pathView;
    private final RelativeLayout layout;
    private final AVLoadingIndicatorView loadingView;
    private final FxStickerView sticker;

    public LockStickerTask(StickerPathView pathView, RelativeLayout layout, AVLoadingIndicatorView loadingView, FxStickerView sticker) {
        this.pathView = pathView;
        this.layout = layout;
        this.loadingView = loadingView;
        this.sticker = sticker;
    }

    @Override
    public final void run() {
        this.pathView.lockSticker(this.layout, this.loadingView, this.sticker);
    }
}
