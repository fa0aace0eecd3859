/*
 * Shows a star-rating dialog whose stars are the children of one LinearLayout. Each star gets a
 * click listener carrying its 1-based number, and a touch listener on the container highlights
 * stars as the finger moves and, on release, clicks the last star reached. Star one or two opens
 * the questionnaire dialog, any higher star opens the ask-rating dialog, and either way this
 * dialog then dismisses itself.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.ryzenrise.mage.R;

public class StarDialogFragment extends DialogFragment {

    @BindView(R.id.ll_star_container) LinearLayout llStarContainer;
    private Unbinder unbinder;

    private void setupStars() {
        llStarContainer.post(() -> setupTouchListener());

        int children = llStarContainer.getChildCount();
        for (int i = 0; i < children; i++) {
            View star = llStarContainer.getChildAt(i);
            // Star numbers are 1-based: the first child is star 1.
            final int starNum = i + 1;
            star.setOnClickListener(view -> {
                onStarClicked(starNum, view);
            });
        }
    }

    void onStarClicked(int starNum, View view) {
        // With five stars, starNum 1 or 2 opens the questionnaire and starNum 3, 4 or 5 opens the
        // ask-rating dialog.
        if (starNum <= 2) {
            // show questionnaire
            new QuestionnaireDialogFragment().show(getFragmentManager(), "QuestionnaireDialogFragment");
        } else {
            // show ask rating
            showAskRatingDialog();
        }
        dismissAllowingStateLoss();
    }

    void showAskRatingDialog() {
        new AskRatingDialogFragment().show(getFragmentManager(), "AskRatingDialogFragment");
    }

    private void setupTouchListener() {
        llStarContainer.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            long downTime;

            private int noSelection() {
                return -1;
            }

            // Returns the highest child index whose left edge is at or left of x, or -1 when x
            // lies before the first star; with lefts 0, 100 and 200, x = 150 gives index 1.
            private int starIndexAt(float x) {
                return com.annimon.stream.IntStream.range(0, llStarContainer.getChildCount())
                        .filter(starNum -> reachedStar(x, starNum))
                        .findLast()
                        .orElseGet(this::noSelection);
            }

            private boolean reachedStar(float x, int starNum) {
                View starView = llStarContainer.getChildAt(starNum);
                int left = starView.getLeft();

                return x >= left;
            }

            // Selects every star whose left edge is at or before x and clears the rest, so
            // dragging right fills stars in order and dragging left empties them.
            private void updateSelection(float x) {
                int childCount = llStarContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = llStarContainer.getChildAt(i);
                    int left = child.getLeft();
                    boolean selected = x >= left;
                    child.setSelected(selected);
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downTime = System.currentTimeMillis();
                        updateSelection(downX);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateSelection(event.getX());
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        // Release uses the same left-edge test as updateSelection, so it picks the
                        // last lit star; the event name is index plus one, so a release before the
                        // first star logs rate_0 and clicks nothing.
                        int index = starIndexAt(upX);
                        AnalyticsTracker.logEvent("rate_" + (index + 1));
                        if (index != -1) {
                            View child = llStarContainer.getChildAt(index);
                            if (child != null) {
                                // performClick runs the star's click listener, so a drag and a tap
                                // both reach onStarClicked by the same path.
                                child.performClick();
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what lets this listener receive the following
                // move and up events.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        View view = inflater.inflate(R.layout.dialog_frag_star, container, false);
        unbinder = ButterKnife.bind(this, view);

        setupStars();
        AnalyticsTracker.logEvent("rate_popup");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
