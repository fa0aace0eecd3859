package com.prilaren.nineties.ratestaroptimization;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.cache.PrefsManager;
import com.ryzenrise.mage.R;

/**
 * Asks a user who gave three or more stars to rate the app in the store.
 */
public class AskRatingDialogFragment extends DialogFragment {
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        View view = inflater.inflate(R.layout.dialog_frag_ask_rating, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_rate) {
            AnalyticsTracker.logEvent("rate_go_rate");
            // The same flag rating from the settings sets, so the prompt is not offered again.
            PrefsManager.getInstance().setSettingGotoRate();
            openStoreListing(getActivity());
        }
        dismissAllowingStateLoss();
    }

    /** The app's store listing: the store app, or the web page without one. */
    static void openStoreListing(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
