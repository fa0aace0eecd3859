/*
 * Confirmation dialog showing a caller-supplied message with OK and cancel buttons. OK dismisses
 * and then calls okListener, and every dismissal, whichever way it happens, reaches
 * dismissListener through the listener registered in the constructor. b() uses the views found in
 * a(), so a() has to run before it.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

public class QuitTipDialog extends a_2<QuitTipDialog> {
    private TextView tipText;
    private TextView okButton;
    private TextView cancelButton;

    private Context context;
    private ActionListener okListener;
    private ActionListener dismissListener;
    private String message;
    public QuitTipDialog(Context context, String message, ActionListener okListener, final ActionListener dismissListener) {
        super(context);

        this.context = context;
        this.message = message;
        this.okListener = okListener;
        this.dismissListener = dismissListener;
        // Registered here so the callback covers every dismissal, which means both buttons reach
        // dismissListener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onAny();
                }
            }
        });
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quit_tip, h, false);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        return view;
    }

    @Override
    public void b() {
        tipText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because dismissing also triggers dismissListener, an OK press reaches both
                // listeners.
                dismiss();
                if (okListener != null) {
                    okListener.onAny();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has no callback of its own; callers learn of it only through
                // dismissListener.
                dismiss();
            }
        });
    }
}
