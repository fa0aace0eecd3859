/*
 * Untitled DialogFragment that shows a popup layout at a caller-chosen screen offset without
 * dimming what lies behind. setPosition stores the offset and onCreateView copies it into the
 * window attributes, so setPosition must be called before the view is created.
 */
package com.prilaren.nineties.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ryzenrise.mage.R;

public class PressAndHoldFragment extends DialogFragment {
    private int offsetX;
    private int offsetY;

    /**
     * Pixel offsets from the top-left, given the TOP | LEFT gravity set in onCreateView.
     */
    public void setPosition(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.popup_press_and_hold, container, false);

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = offsetX;
        lp.y = offsetY;
        window.setAttributes(lp);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dim flag is set but with a zero amount, so nothing behind the popup is darkened.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from the framework's show is dropped; the popup is simply not shown and
        // the caller gets no signal.
        try {
            super.show(manager, tag);
        } catch (Exception __) {

        }
    }
}
