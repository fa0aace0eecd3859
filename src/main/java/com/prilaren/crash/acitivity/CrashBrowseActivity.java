/*
 * Shows the stored crash records in one list that switches between four tabs: unresolved and
 * resolved Java crashes, and unresolved and resolved ANR records. Only one tab is selected at a
 * time, and each tab click clears the others, recolours them and starts a query through the
 * manager. The query result comes back on the manager's thread, is posted to the UI thread, and is
 * shown only if its tab is still selected. Ticking a row's checkbox reloads the current tab and
 * queues a save. Clicking a row opens a detail dialog that is reused.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.CrashRecordManager;
import com.prilaren.crash.ResultCallback;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashRecord;
import com.prilaren.crashlog.R;

import java.util.List;

public class CrashBrowseActivity extends AppCompatActivity {

    // for java crash
    private TextView resolvedTab, unresolvedTab;

    private RecyclerView logList;
    /**
     * Both adapters are shared between tab kinds: the unresolved one serves both unresolved tabs
     * and the resolved one serves both resolved tabs.
     */
    private CrashLogAdapter resolvedAdapter, unresolvedAdapter;

    // for ANR
    private TextView anrResolvedTab, anrUnresolvedTab;

    /**
     * Created on the first detail request and then reused, with setRecord replacing the shown
     * record each time.
     */
    protected CrashDetailDialog detailDialog;

    private void showDetail(CrashRecord record) {
        if (detailDialog == null) {
            detailDialog = new CrashDetailDialog(this);
        }
        detailDialog.setRecord(record).show();
    }

    private void bindViews() {
        logList = findViewById(R.id.rv_list);
        logList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((androidx.recyclerview.widget.SimpleItemAnimator) logList.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        unresolvedTab = findViewById(R.id.tv_unresolved);
        // Starts selected because setupAdapters loads the unresolved Java list first.
        unresolvedTab.setSelected(true);
        unresolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, so no repeated query is
                // started.
                if (view.isSelected()) {
                    return;
                }
                // Clearing every tab before selecting this one keeps exactly one tab selected,
                // which the result callbacks and toggle listeners rely on.
                clearTabSelection();
                view.setSelected(true);
                updateTabColors();
                loadUnresolved();
            }
        });

        resolvedTab = findViewById(R.id.tv_resolved);
        resolvedTab.setSelected(false);
        resolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    return;
                }
                clearTabSelection();
                view.setSelected(true);
                updateTabColors();
                loadResolved();
            }
        });

        anrUnresolvedTab = findViewById(R.id.tv_anr_unresolved);
        anrUnresolvedTab.setSelected(false);
        anrUnresolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    return;
                }
                clearTabSelection();
                view.setSelected(true);
                updateTabColors();
                loadAnrUnresolved();
            }
        });

        anrResolvedTab = findViewById(R.id.tv_anr_resolved);
        anrResolvedTab.setSelected(false);
        anrResolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    return;
                }
                clearTabSelection();
                view.setSelected(true);
                updateTabColors();
                loadAnrResolved();
            }
        });

        // Gives the initial selection its colours before any tab is clicked.
        updateTabColors();
    }

    /**
     * The selected tab is drawn orange and every other tab black.
     */
    private void updateTabColors() {
        resolvedTab.setTextColor(Color.parseColor(resolvedTab.isSelected() ? "#FF5722" : "#000000"));
        unresolvedTab.setTextColor(Color.parseColor(unresolvedTab.isSelected() ? "#FF5722" : "#000000"));
        anrResolvedTab.setTextColor(Color.parseColor(anrResolvedTab.isSelected() ? "#FF5722" : "#000000"));
        anrUnresolvedTab.setTextColor(Color.parseColor(anrUnresolvedTab.isSelected() ? "#FF5722" : "#000000"));
    }

    private void clearTabSelection() {
        unresolvedTab.setSelected(false);
        resolvedTab.setSelected(false);
        anrUnresolvedTab.setSelected(false);
        anrResolvedTab.setSelected(false);
    }

    /**
     * Only the unresolved Java list is loaded at start; the other lists are queried when their tab
     * is chosen.
     */
    private void setupAdapters() {
        unresolvedAdapter = new CrashLogAdapter();
        loadUnresolved();
        unresolvedAdapter.setListener(new CrashLogAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, CrashRecord record) {
                showDetail(record);
            }

            @Override
            public void onResolveToggled(int position, CrashRecord record) {
                if (unresolvedTab.isSelected()) {
                    loadUnresolved();
                } else if (anrUnresolvedTab.isSelected()) {
                    loadAnrUnresolved();
                }
                // The save is queued behind the reload on the manager's single thread, and it
                // writes the flipped resolved flag that the adapter set on the shared record.
                CrashRecordManager.getInstance().flush();
            }
        });

        resolvedAdapter = new CrashLogAdapter();
        resolvedAdapter.setListener(new CrashLogAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, CrashRecord record) {
                showDetail(record);
            }

            @Override
            public void onResolveToggled(int position, CrashRecord record) {
                if (resolvedTab.isSelected()) {
                    loadResolved();
                } else if (anrResolvedTab.isSelected()) {
                    loadAnrResolved();
                }
                CrashRecordManager.getInstance().flush();
            }
        });
    }

    /**
     * Queries unresolved Java records (resolved false, isJava true) and posts the result to the UI
     * thread.
     */
    private void loadUnresolved() {
        CrashRecordManager.getInstance()
                .queryRecords(new ResultCallback<List<CrashRecord>>() {
                    @Override
                    public void onResult(final List<CrashRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result can arrive after the user has switched tabs, so it is
                                // dropped unless this tab is still selected.
                                if (unresolvedTab.isSelected() && records != null) {
                                    unresolvedAdapter.setRecords(records);
                                    // Setting the adapter every time lets the list switch between
                                    // the two shared adapters.
                                    logList.setAdapter(unresolvedAdapter);
                                }
                            }
                        });
                    }
                }, false, true);
    }

    private void loadResolved() {
        CrashRecordManager.getInstance()
                .queryRecords(new ResultCallback<List<CrashRecord>>() {
                    @Override
                    public void onResult(final List<CrashRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resolvedTab.isSelected() && records != null) {
                                    resolvedAdapter.setRecords(records);
                                    logList.setAdapter(resolvedAdapter);
                                }
                            }
                        });
                    }
                }, true, true);
    }

    /**
     * Uses the unresolved adapter too, filled with non-Java records (isJava false).
     */
    private void loadAnrUnresolved() {
        CrashRecordManager.getInstance()
                .queryRecords(new ResultCallback<List<CrashRecord>>() {
                    @Override
                    public void onResult(final List<CrashRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (anrUnresolvedTab.isSelected() && records != null) {
                                    unresolvedAdapter.setRecords(records);
                                    logList.setAdapter(unresolvedAdapter);
                                }
                            }
                        });
                    }
                }, false, false);
    }

    /**
     * Fills the shared resolved adapter with resolved non-Java records.
     */
    private void loadAnrResolved() {
        CrashRecordManager.getInstance()
                .queryRecords(new ResultCallback<List<CrashRecord>>() {
                    @Override
                    public void onResult(final List<CrashRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (anrResolvedTab.isSelected() && records != null) {
                                    resolvedAdapter.setRecords(records);
                                    logList.setAdapter(resolvedAdapter);
                                }
                            }
                        });
                    }
                }, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash_browse);
        // Views must be bound before setupAdapters, because its listeners and result callbacks
        // read the tab fields and the list.
        bindViews();
        setupAdapters();
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed before the activity is torn down; a dialog
        // that is hidden is kept as it is.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        super.onDestroy();
    }
}
