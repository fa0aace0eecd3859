/*
 * Single-button dialog that calls the listener when OK is pressed and then closes.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

public class VipUnlockDialog extends a_2<VipUnlockDialog> {

    private TextView okButton;

    private ActionListener listener = null;
    private Context context;

    public VipUnlockDialog(Context context, ActionListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public View a() {
        // b() depends on the okButton found here.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_unlock, h, false);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        return view;
    }

    @Override
    public void b() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs while the dialog is still showing; a null listener makes OK
                // only dismiss.
                if (listener != null) {
                    listener.onAny();
                }
                dismiss();
            }
        });
    }
}
