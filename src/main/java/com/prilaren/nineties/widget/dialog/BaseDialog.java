/*
 * Base dialog that inflates the given layout in onCreate, sizes its window to the given width and
 * height, and sets whether an outside touch cancels it. When cancelOnBack is true, its key
 * listener consumes the back key release. Subclasses pass their layout and flags to the
 * constructor and can use contentView after super.onCreate has run.
 */
package com.prilaren.nineties.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ryzenrise.mage.R;

public class BaseDialog extends Dialog {

    protected View contentView;
    private int layoutId;
    private int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private boolean cancelOnTouchOutside;
    private boolean cancelOnBack;

    public BaseDialog(Context context,
                      int layoutId,
                      int dialogWidth,
                      int dialogHeight,
                      boolean cancelOnTouchOutside,
                      boolean cancelOnBack) {

        // The six-argument form uses R.style.CommonDialog as the theme.
        this(context, layoutId, dialogWidth, dialogHeight,
                cancelOnTouchOutside, cancelOnBack, R.style.CommonDialog);
    }

    public BaseDialog(Context context,
                      int layoutId,
                      int dialogWidth,
                      int dialogHeight,
                      boolean cancelOnTouchOutside,
                      boolean cancelOnBack,
                      int styleId) {
        super(context, styleId);
        this.layoutId = layoutId;

        this.dialogWidth = dialogWidth;
        this.dialogHeight = dialogHeight;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.cancelOnBack = cancelOnBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in contentView, so subclasses can look up their views
        // after calling super.onCreate.
        contentView = View.inflate(getContext(), layoutId, null);
        setContentView(contentView);

        setCanceledOnTouchOutside(cancelOnTouchOutside);

        Window dialogWindow = getWindow();
        // The window size is applied in onCreate after setContentView, so the constructor's width
        // and height win over the layout's own size.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = dialogHeight;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);

        // consumes the back key release when set, so the dialog is not cancelled by it
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (cancelOnBack && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
    }
}
