/*
 * Shows a titleless dialog with a transparent window. The store button opens the app's store
 * listing, and any click handled here closes the dialog. The view bindings are released when the
 * view is destroyed.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ryzenrise.mage.R;

/**
 * Thanks the user once the questionnaire is sent, and offers the store listing.
 */
public class ThanksFeedbackDialogFragment extends DialogFragment {
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Leaves the window behind the layout transparent, so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        View view = inflater.inflate(R.layout.dialog_frag_thanks_feedback, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Clicks other than the store button only dismiss the dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.tv_goto_google_play) {
            AskRatingDialogFragment.openStoreListing(getActivity());
        }
        // Allows dismissal even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Drops the view references that ButterKnife bound in onCreateView.
            unbinder.unbind();
        }
    }
}
