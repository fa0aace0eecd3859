/*
 * Click listener bound to one adapter position at construction; each click calls the adapter's
 * onTextClicked with that fixed position and the clicked view.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;

public final class TextClickListener implements View.OnClickListener {
    private final QuestionnaireItemRvAdapter adapter;
    private final int position;

    public TextClickListener(QuestionnaireItemRvAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.onTextClicked(this.position, v);
    }
}
