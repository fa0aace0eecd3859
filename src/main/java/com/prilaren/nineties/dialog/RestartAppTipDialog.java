/*
 * Single-button notice that marks the app as past its first launch and reports the OK press to the
 * listener before closing. Touches outside the dialog do not close it.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.prilaren.nineties.cache.PrefsManager;
import com.ryzenrise.mage.R;

public class RestartAppTipDialog extends a_2<RestartAppTipDialog> {
    private TextView okButton;
    private ActionListener listener = null;
    private Context context;
    public RestartAppTipDialog(Context context, ActionListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_restart_app_tip, h, false);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        return view;
    }

    @Override
    public void b() {
        // The preference is written when b() sets up the view, not when OK is pressed, so it is
        // recorded even if the user never taps the button.
        PrefsManager.getInstance().setNotFirstLaunchApp();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAny();
                }
                dismiss();
            }
        });
    }
}
