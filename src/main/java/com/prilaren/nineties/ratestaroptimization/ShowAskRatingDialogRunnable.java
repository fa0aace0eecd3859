package com.prilaren.nineties.ratestaroptimization;

/**
 * Holds the fragment so its showAskRatingDialog can run later, when run() is called.
 */
public final class ShowAskRatingDialogRunnable implements Runnable {
    private final StarDialogFragment fragment;

    public ShowAskRatingDialogRunnable(StarDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showAskRatingDialog();
    }
}
