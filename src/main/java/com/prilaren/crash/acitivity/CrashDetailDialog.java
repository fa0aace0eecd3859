/*
 * Shows one record's log text as selectable text inside a dialog styled with R.style.Dialog.
 * setRecord only stores the record, and onStart copies its text into the view, so each show
 * refreshes the content even when the same instance is reused with another record.
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.crash.bean.CrashRecord;
import com.prilaren.crashlog.R;

public class CrashDetailDialog extends Dialog {

    private TextView contentView;
    private CrashRecord record;

    public CrashDetailDialog(Context context) {
        this(context, 0);
    }

    public CrashDetailDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    /**
     * Leaves the previous text when no record is set; contentView exists by now because onCreate
     * runs before the first onStart.
     */
    private void refreshContent() {
        if (record != null) {
            contentView.setText(record.getLogText());
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public CrashDetailDialog setRecord(CrashRecord record) {
        this.record = record;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_crash_log);

        contentView = findViewById(R.id.tv_crash_log);
        contentView.setTextIsSelectable(true);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshContent();
    }
}
