/*
 * Click listener bound to one adapter position at construction; each click calls the adapter's
 * onCheckClicked with that fixed position and the clicked view.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;

public final class CheckClickListener implements View.OnClickListener {
    private final QuestionnaireItemRvAdapter adapter;
    private final int position;

    public CheckClickListener(QuestionnaireItemRvAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.onCheckClicked(this.position, v);
    }
}
