/*
 * Dialog telling the user a permission is missing, with one button that closes it and reports to
 * the listener and another that only closes it. The view lookups in a() fill the three TextView
 * fields that b() then reads, so b() relies on a() having run first.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

public class NoPermissionDialog extends a_2<NoPermissionDialog> {
    TextView tipText;
    TextView selectSettingButton;
    TextView cancelButton;

    private Context context;
    private ActionListener listener;
    public NoPermissionDialog(Context context, ActionListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(b).inflate(R.layout.dialog_no_permission_tip, h, false);
        tipText = (TextView) view.findViewById(R.id.tip);
        selectSettingButton = (TextView) view.findViewById(R.id.select_setting);
        cancelButton = (TextView) view.findViewById(R.id.select_cancel);
        return view;
    }

    @Override
    public void b() {
        // The text comes from a fixed string resource, not from the caller.
        tipText.setText(context.getResources().getText(R.string.no_permission));

        selectSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, and a null listener makes this button act
                // like cancel.
                dismiss();

                if (listener != null) {
                    listener.onAny();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
