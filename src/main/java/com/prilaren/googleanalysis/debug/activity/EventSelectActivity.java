/*
 * Lets the user turn the analytics debug mode on and off, choose whether the floating display is
 * shown, and pick which versions and events are tracked, all through the DebugManager singleton.
 * onCreate binds the views. setupListeners then seeds both switch views from DebugManager, colours
 * them, builds the version list and prepares the filter dialog. Every DebugManager query answers
 * through a ResultCallback, and its result is posted with runOnUiThread before it touches
 * VersionAdapter. Enabling debug needs overlay permission; a denial ends in the system overlay
 * settings screen.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.googleanalysis.debug.DebugManager;
import com.prilaren.crash.ResultCallback;
import com.prilaren.googleanalysis.debug.adapter.VersionAdapter;
import com.prilaren.googleanalysis.debug.model.VersionGroup;
import com.prilaren.googleanalysis.debug.model.VersionItem;
import com.prilaren.googleanalysis.debug.service.FloatService;
import com.prilaren.res.R;
import com.prilaren.utils.PermissionUtils;

import java.util.List;

/**
 * 功能：事件筛选页面
 */
public class EventSelectActivity extends AppCompatActivity {
    private TextView backButton; // 返回按钮
    /**
     * The view's selected flag is the switch's on/off value; its background colour only mirrors
     * that flag through refreshSwitchColors.
     */
    private View debugSwitch; // 调试开关状态
    private View newestSwitch; // 最新事件开关状态
    private TextView filterButton; // 版本过滤按钮
    private RecyclerView versionList; // 版本列表
    private EditText keywordInput; // 关键字输入
    private Button searchButton; // 搜索按钮

    private VersionAdapter versionAdapter; // 版本列表适配器
    private VersionFilterDialog filterDialog; // 版本过滤对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_filter);

        initViews();
        setupListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = findViewById(R.id.tv_back);
        debugSwitch = findViewById(R.id.view_debug_switch_state);
        newestSwitch = findViewById(R.id.view_newest_event_state);
        filterButton = findViewById(R.id.tv_filter);
        versionList = findViewById(R.id.rv_versions);
        keywordInput = findViewById(R.id.et_keyword);
        searchButton = findViewById(R.id.btn_search);

        keywordInput.clearFocus();
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The stored state is seeded before the listener is attached, so the first click toggles
        // from the saved value and not from the layout default.
        debugSwitch.setSelected(DebugManager.getInstance().isEnabled());
        debugSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission a click only asks for it and changes nothing, so the
                // user must click again after granting.
                if (!PermissionUtils.hasOverlayPermission(EventSelectActivity.this)) {
                    PermissionUtils.requestPermission(EventSelectActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW, 0);
                    return;
                }

                // The current state is read from the view itself, so newState is always the
                // opposite of what is on screen.
                boolean newState = !debugSwitch.isSelected();

                // Enabling loads the previously selected versions and disabling clears the
                // selection. Both paths only redraw the version list when DebugManager reports
                // back.
                if (newState) {
                    DebugManager.getInstance().loadSelectedVersions(new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (versionAdapter != null) {
                                        versionAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    DebugManager.getInstance().clearSelection(new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (versionAdapter != null) {
                                        versionAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }

                DebugManager.getInstance().setEnabled(newState);

                debugSwitch.setSelected(newState);
                refreshSwitchColors();

                // Keeps the float switch equal to the debug switch. callOnClick runs that switch's
                // own listener, so setDisplayFloat and its colour update happen as well. For
                // example, enabling while float is off turns float on, and disabling while float
                // is on turns it off.
                if (newState != newestSwitch.isSelected()) {
                    newestSwitch.callOnClick();
                }
                // A stop is always sent first and the service is started again only when enabling.
                // Re-enabling therefore restarts the float service, and disabling leaves it
                // stopped.
                stopFloatWindow();
                if (newState) {
                    startFloatService();
                }
            }
        });

        newestSwitch.setSelected(DebugManager.getInstance().isDisplayFloat());
        newestSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !newestSwitch.isSelected();
                DebugManager.getInstance().setDisplayFloat(newState);
                newestSwitch.setSelected(newState);
                refreshSwitchColors();
            }
        });

        // Colours are applied once here so they match the seeded states before any click.
        refreshSwitchColors();
        setupVersionList();
        setupFilter();
    }

    /**
     * 刷新开关颜色
     */
    private void refreshSwitchColors() {
        // Both switches use the same two fixed colours for selected and unselected as the
        // adapters' select markers.
        debugSwitch.setBackgroundColor(Color.parseColor(debugSwitch.isSelected() ? "#06B106" : "#838282"));
        newestSwitch.setBackgroundColor(Color.parseColor(newestSwitch.isSelected() ? "#06B106" : "#838282"));
    }

    /**
     * 设置事件版本列表
     */
    private void setupVersionList() {
        versionAdapter = new VersionAdapter();
        versionList.setAdapter(versionAdapter);
        // Change animations are turned off right after this, so notifyItemChanged redraws a row in
        // place without the default cross-fade.
        versionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) versionList.getItemAnimator()).setSupportsChangeAnimations(false);
        versionList.setAdapter(versionAdapter);
        versionAdapter.setOnVersionActionListener(new VersionAdapter.OnVersionActionListener() {
            @Override
            public void onVersionSelected(VersionGroup group) {
                // The adapter has already toggled group.selected before calling back. A checked
                // group adds its selected items, and an unchecked group is removed by name.
                if (group.selected) {
                    DebugManager.getInstance().addVersionItems(group.getSelectedItems());
                } else {
                    DebugManager.getInstance().removeVersionItems(group.name);
                }
            }

            @Override
            public void onEventSelected(VersionGroup group, VersionItem item) {
                // An event is added only when both it and its group are selected; unchecking
                // either one removes the item.
                if (group.selected && item.selected) {
                    DebugManager.getInstance().addVersionItem(item);
                } else {
                    DebugManager.getInstance().removeVersionItem(item);
                }
            }
        });

        // The first list comes from sortGroups. The filter dialog and keyword search later replace
        // it through setVersions.
        DebugManager.getInstance().sortGroups(new ResultCallback<List<VersionGroup>>() {
            @Override
            public void onResult(final List<VersionGroup> versions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (versionAdapter == null) return;
                        versionAdapter.setVersions(versions);
                    }
                });
            }
        });
    }

    /**
     * 设置事件版本筛选
     */
    private void setupFilter() {
        // The dialog is built once per activity and reused for every filter click.
        if (filterDialog == null) {
            filterDialog = new VersionFilterDialog(this);
        }
        filterDialog.setOnConfirmListener(new VersionFilterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(List<String> selectedVersions) {
                // Confirming replaces the shown list with the groups DebugManager returns for the
                // chosen versions.
                DebugManager.getInstance().searchGroups(selectedVersions, new ResultCallback<List<VersionGroup>>() {
                    @Override
                    public void onResult(final List<VersionGroup> versions) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (versionAdapter != null) {
                                    versionAdapter.setVersions(versions);
                                }
                            }
                        });
                    }
                });
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is passed exactly as typed, including an empty string; what it
                // matches is left to searchVersions.
                String keyword = keywordInput.getText().toString();
                DebugManager.getInstance().searchVersions(keyword, new ResultCallback<List<VersionGroup>>() {
                    @Override
                    public void onResult(final List<VersionGroup> versions) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (versionAdapter != null) {
                                    versionAdapter.setVersions(versions);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    // 开启 浮窗服务
    private void startFloatService() {
        startService(new Intent(this, FloatService.class));
    }

    // 关闭 浮窗服务
    private void stopFloatWindow() {
        // Stopping is asked for with a broadcast on this action carrying stop=true, not with
        // stopService. It reaches whatever receiver is registered for that action, and it is
        // harmless when none is.
        Intent intentService = new Intent();
        intentService.setAction("action_float_service_op");
        intentService.putExtra("stop", true);
        sendBroadcast(intentService);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed, so its window is
        // not leaked from a finished activity.
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grantResults are ignored. Only the current grant state of the first
        // listed permission is checked, and a denial shows a long toast and then opens the system
        // overlay permission screen.
        if (permissions != null && permissions.length > 0
            && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "悬浮窗权限申请失败，请手动开启", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(intent);
        }
    }
}
