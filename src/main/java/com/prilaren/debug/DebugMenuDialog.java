package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.common.R;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

public class DebugMenuDialog extends Dialog {
    public DebugMenuDialog(Context context) {
        this(context,0);
    }

    public DebugMenuDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    private void bindClickListeners() {

        findViewById(R.id.tv_event_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContext() == null) {
                    return;
                }

                // Dismissing first means the menu is no longer showing when the user comes back
                // from the started activity.
                dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_crash_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_debug_menu);

        // Binding must follow setContentView, because findViewById finds the views only after the
        // layout is inflated; called earlier, the setOnClickListener calls would fail.
        bindClickListeners();
    }
}
