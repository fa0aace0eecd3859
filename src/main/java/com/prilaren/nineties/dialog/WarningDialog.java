/*
 * Message dialog with one OK button; which constructor the caller uses decides whether OK also
 * triggers a callback.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

public class WarningDialog extends a_2<WarningDialog> {
    private TextView tipText;
    private TextView okButton;

    private ActionListener listener = null;
    private Context context;
    private String message;

    /**
     * Without a listener argument the field stays null, so OK only dismisses.
     */
    public WarningDialog(Context context, String message) {
        super(context);

        this.context = context;
        this.message = message;
    }

    public WarningDialog(Context context, String message, ActionListener listener) {
        super(context);

        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_warning, h, false);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        return view;
    }

    @Override
    public void b() {
        // The message is shown as passed; a() must have run so that tipText is set.
        tipText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss(), while the dialog is still on screen.
                if (listener != null) {
                    listener.onAny();
                }
                dismiss();
            }
        });
    }
}
