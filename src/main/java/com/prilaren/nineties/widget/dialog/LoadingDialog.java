/*
 * Shows the loading layout at wrap-content size; outside touches don't cancel it, and back key
 * releases are consumed.
 */
package com.prilaren.nineties.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.ryzenrise.mage.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false, true);
    }
}
