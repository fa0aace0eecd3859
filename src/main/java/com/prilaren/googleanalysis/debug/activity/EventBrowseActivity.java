/*
 * Shows the recorded analytics debug events as a vertical list, with all data coming from the
 * DebugManager singleton. onCreate sets up the views, which starts the first load, and then calls
 * flush. Records arrive through an asynchronous ResultCallback and reach the adapter only through
 * runOnUiThread. The clear button empties the stored records and reloads the list. The setting
 * button replaces this screen with EventSelectActivity.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.DebugManager;
import com.prilaren.crash.ResultCallback;
import com.prilaren.googleanalysis.debug.adapter.EventRecordAdapter;
import com.prilaren.googleanalysis.debug.model.EventRecord;
import com.prilaren.res.R;

import java.util.List;

/**
 * 功能：事件浏览页面
 */
public class EventBrowseActivity extends AppCompatActivity {
    private RecyclerView recyclerView; // 事件列表
    private EventRecordAdapter adapter; // 事件适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_browse);

        initViews(); // 初始化视图
        // This runs after initViews, so the first getEventRecords request has already been issued
        // when flush is called.
        DebugManager.getInstance().flush();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        View backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View settingView = findViewById(R.id.tv_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventBrowseActivity.this, EventSelectActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so pressing back on the
                // selection screen does not come back to it.
                finish();
            }
        });

        adapter = new EventRecordAdapter();
        recyclerView = findViewById(R.id.rv_events);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The load starts only after the adapter exists and is attached, so the adapter null check
        // in the callback passes and the rows have somewhere to go.
        loadEvents();

        View clearView = findViewById(R.id.btn_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugManager.getInstance().clearEventRecords();
                // Reloading after the clear makes the list show what the store now holds instead
                // of the stale rows.
                loadEvents();
            }
        });
    }

    /**
     * 加载事件
     */
    private void loadEvents() {
        DebugManager.getInstance().getEventRecords(new ResultCallback<List<EventRecord>>() {
            @Override
            public void onResult(final List<EventRecord> records) {
                // RecyclerView adapters must be changed on the main thread, and nothing here fixes
                // which thread onResult runs on, so the update is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setRecords(records);
                        }
                    }
                });
            }
        });
    }
}
