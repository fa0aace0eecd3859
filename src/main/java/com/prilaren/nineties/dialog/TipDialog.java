/*
 * Single-button message dialog whose listener fires on dismissal rather than on the button itself,
 * and which ignores touches outside. b() shows the message and relies on the views that a() found.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

public class TipDialog extends a_2<TipDialog> {
    private TextView tipText;
    private TextView okButton;

    private Context context;
    private ActionListener listener;
    private String message;
    public TipDialog(Context context, String message, ActionListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.message = message;
        // The anonymous class captures the constructor parameter, which holds the same value as
        // the field; any dismissal, including the OK press, runs it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onAny();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, h, false);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        return view;
    }

    @Override
    public void b() {
        tipText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is reached only through the dismiss listener set in the
                // constructor.
                dismiss();
            }
        });
    }
}
