/*
 * Lists version groups for the user to tick, collects the names of the ticked groups and hands
 * them to an OnConfirmListener when OK is pressed. onCreate sets the layout before initViews looks
 * up its views. The group list arrives later through DebugManager.sortGroups and is posted to the
 * RecyclerView before it reaches the adapter.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.DebugManager;
import com.prilaren.crash.ResultCallback;
import com.prilaren.googleanalysis.debug.adapter.VersionFilterAdapter;
import com.prilaren.googleanalysis.debug.model.VersionGroup;

import java.util.LinkedList;
import java.util.List;

public class VersionFilterDialog extends Dialog {

    private RecyclerView recyclerView;
    /**
     * Names of checked groups in check order; stays null until the first check event, so
     * confirming without one passes null.
     */
    private List<String> selectedVersions;
    private VersionFilterAdapter adapter;
    private OnConfirmListener listener;

    public VersionFilterDialog(Context context) {
        this(context, 0);
    }

    public VersionFilterDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    private void initViews(){
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is called.
                dismiss();
                if(listener != null){
                    listener.onConfirm(selectedVersions);
                }
            }
        });

        adapter = new VersionFilterAdapter();
        recyclerView = findViewById(R.id.rv_versions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnVersionCheckListener(new VersionFilterAdapter.OnVersionCheckListener() {
            @Override
            public void onVersionChecked(VersionGroup group, boolean checked) {
                if(selectedVersions == null){
                    selectedVersions = new LinkedList<>();
                }
                // A group already in the list is not added again; unchecking removes its name if
                // present.
                if(checked && !selectedVersions.contains(group.name)){
                    selectedVersions.add(group.name);
                }else if(!checked){
                    selectedVersions.remove(group.name);
                }
            }
        });

        DebugManager.getInstance().sortGroups(new ResultCallback<List<VersionGroup>>() {
            @Override
            public void onResult(final List<VersionGroup> groups) {
                if(recyclerView == null) return;
                // Posting makes setVersions run on the RecyclerView's UI thread, whichever thread
                // delivered the callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter == null) return;
                        adapter.setVersions(groups);
                    }
                });
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener l){
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_filter);
        // initViews must follow setContentView, because findViewById only finds views once the
        // layout is set.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface OnConfirmListener{
        /**
         * Receives the checked group names, or null if no group was ever toggled.
         */
        void onConfirm(List<String> typedVersions);
    }
}
