/*
 * Click listener holding a fragment and a star number fixed at construction; each click calls the
 * fragment's onStarClicked with that star and the view.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;

public final class StarClickListener implements View.OnClickListener {
    private final StarDialogFragment fragment;
    private final int star;

    public StarClickListener(StarDialogFragment fragment, int star) {
        this.fragment = fragment;
        this.star = star;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onStarClicked(this.star, v);
    }
}
