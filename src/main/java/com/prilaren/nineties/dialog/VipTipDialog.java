/*
 * Three-choice dialog that routes a VIP button, a remove-VIP button and a cancel button to a
 * VipTipListener. Every dismissal also calls onCancel through the dismiss listener set in the
 * constructor, so each of the two action buttons leads to its own callback plus onCancel.
 */
package com.prilaren.nineties.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.b.a.a_2;
import com.ryzenrise.mage.R;

/**
 * VIP内容提示
 */

public class VipTipDialog extends a_2<VipTipDialog> {

    private TextView vipButton;
    private TextView removeVipButton;
    private TextView cancelButton;

    private Context context;
    private VipTipListener listener;

    public VipTipDialog(Context context, VipTipListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public View a() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_tip, h, false);
        vipButton = (TextView) view.findViewById(R.id.vip_btn);
        removeVipButton = (TextView) view.findViewById(R.id.remove_vip_btn);
        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        return view;
    }

    @Override
    public void b() {
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener this button neither dismisses nor calls anything, so the
                // dialog stays open.
                if (listener != null) {
                    // Dismissing here also produces an onCancel call through the dismiss listener.
                    dismiss();
                    listener.onVipClick();
                }
            }
        });

        removeVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same null rule as the VIP button.
                if (listener != null) {
                    dismiss();
                    listener.onRemoveVipClick();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // onCancel runs here directly and again through the dismiss listener once
                    // dismiss() closes the dialog, so a cancel press reaches it twice.
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }
}
