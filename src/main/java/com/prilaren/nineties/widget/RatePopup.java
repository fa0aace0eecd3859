package com.prilaren.nineties.widget;

import android.app.Activity;
import android.view.View;

import com.prilaren.nineties.ratestaroptimization.StarDialogFragment;

/**
 * The rating prompt: the star rating dialog over an activity. Few stars lead to the
 * questionnaire, more to the request to rate in the store.
 */
public class RatePopup {
    private final Activity activity;
    private final boolean cancelable;

    /** cancelable: whether back and outside taps close the prompt. */
    public RatePopup(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    /** anchor: the view the prompt shows over; the dialog centres in its window. */
    public void showAt(View anchor) {
        StarDialogFragment dialog = new StarDialogFragment();
        dialog.setCancelable(cancelable);
        dialog.show(activity.getFragmentManager(), "StarDialogFragment");
    }

    public void show(View anchor) {
        showAt(anchor);
    }
}
