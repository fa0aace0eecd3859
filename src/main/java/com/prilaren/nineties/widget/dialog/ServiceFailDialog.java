/*
 * Service-failure dialog, 320 dp wide; both of its buttons dismiss it, and the feedback button
 * first runs the optional callback. The listeners are bound in onCreate after BaseDialog has
 * inflated the layout, so findViewById can find the buttons.
 */
package com.prilaren.nineties.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.nineties.util.DensityUtil;
import com.ryzenrise.mage.R;

public class ServiceFailDialog extends BaseDialog {

    private Runnable feedbackCallback;

    public ServiceFailDialog(Context context) {
        super(context, R.layout.dialog_service_fail, DensityUtil.instance.dpToPx(320.0F), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    private void onFeedbackClick(View view) {
        if (feedbackCallback != null) {
            feedbackCallback.run();
        }
        dismiss();
    }

    private void onOkClick(View view) {
        dismiss();
    }

    /**
     * Returns this so it can be chained, and can be called before the dialog is shown; a null
     * callback just skips the run.
     */
    public ServiceFailDialog setFeedbackCallback(Runnable feedbackCallback) {
        this.feedbackCallback = feedbackCallback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(this::onOkClick);
        ((TextView) findViewById(R.id.tv_feedback)).setOnClickListener(this::onFeedbackClick);
    }
}
