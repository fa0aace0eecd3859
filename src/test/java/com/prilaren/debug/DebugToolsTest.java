package com.prilaren.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.ad.AdActivity;
import com.prilaren.crash.CrashRecordManager;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.googleanalysis.debug.DebugLogger;
import com.prilaren.googleanalysis.debug.DebugManager;
import com.prilaren.googleanalysis.debug.activity.EventBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.FloatWindow;
import com.prilaren.googleanalysis.debug.adapter.VersionFilterAdapter;
import com.prilaren.googleanalysis.debug.model.VersionGroup;
import com.prilaren.googleanalysis.debug.service.FloatService;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.activity.SettingActivity;
import com.prilaren.res.R;
import com.prilaren.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.app();
    }

    @Test
    public void fiveQuickTapsOnTheSettingsTitleOpenTheDebugMenu() {
        // a developer build turns the trigger on
        ReflectionHelpers.setStaticField(DebugTrigger.class, "enabled", true);
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            for (int i = 0; i < 4; i++) {
                settings.findViewById(com.ryzenrise.mage.R.id.text_title).performClick();
            }
            assertEquals(null, ShadowDialog.getLatestDialog());
            settings.findViewById(com.ryzenrise.mage.R.id.text_title).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu instanceof DebugMenuDialog && menu.isShowing());

            menu.findViewById(R.id.tv_crash_debug).performClick();
            assertEquals(CrashBrowseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(DebugTrigger.class, "enabled", false);
        }
    }

    @Test
    public void aLoggedEventShowsInTheFloatWindowAndTheBrowser() throws Exception {
        ReflectionHelpers.setStaticField(DebugLogger.class, "enabled", true);
        try {
            DebugManager manager = DebugManager.getInstance();
            Screens.await(() -> ReflectionHelpers.<Boolean>getField(manager, "initialized"));
            manager.setEnabled(true);
            manager.setDisplayFloat(true);
            Robolectric.buildService(FloatService.class).create();

            AnalyticsTracker.logEvent("home_take_video");
            TextView info = ReflectionHelpers.getField(FloatWindow.getInstance(), "infoView");
            Screens.await(() -> "home_take_video".equals(info.getText().toString()));

            EventBrowseActivity browse = Robolectric.buildActivity(EventBrowseActivity.class).setup().get();
            RecyclerView events = browse.findViewById(R.id.rv_events);
            Screens.await(() -> events.getAdapter().getItemCount() > 0);
            TextView first = Screens.laidOut(events).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_event);
            assertTrue(first.getText().toString().contains("home_take_video"));
        } finally {
            ReflectionHelpers.setStaticField(DebugLogger.class, "enabled", false);
            DebugManager.getInstance().setEnabled(false);
        }
    }

    @Test
    public void recordedEventsAreSavedAndReadBackByTheNextRun() throws Exception {
        ReflectionHelpers.setStaticField(DebugLogger.class, "enabled", true);
        DebugManager first = ReflectionHelpers.callConstructor(DebugManager.class);
        try {
            Screens.await(() -> ReflectionHelpers.<Boolean>getField(first, "initialized"));
            first.setEnabled(true);
            first.recordVersion("open", "home");
            first.flush();
            File saved = new File(app.getFilesDir(), "debug_event_record.json");
            Screens.await(() -> String.valueOf(FileUtils.readText(saved.getPath())).contains("open_home"));

            DebugManager next = ReflectionHelpers.callConstructor(DebugManager.class);
            java.util.List<?>[] read = {null};
            next.getEventRecords(records -> read[0] = records);
            Screens.await(() -> read[0] != null && read[0].size() == 1);
        } finally {
            ReflectionHelpers.setStaticField(DebugLogger.class, "enabled", false);
        }
    }

    @Test
    public void crashesAreListedByTabAndMoveWhenResolved() throws Exception {
        File file = new File(app.getFilesDir(), "debug_crash_record.json");
        FileUtils.writeText("[{\"type\":0,\"time\":2,\"count\":3,\"resolved\":false,\"crash\":{\"name\":\"NullPointerException\",\"trace\":\"at A\"}},"
                + "{\"type\":0,\"time\":1,\"count\":1,\"resolved\":true,\"crash\":{\"name\":\"IOException\",\"trace\":\"at B\"}},"
                + "{\"type\":1,\"time\":3,\"count\":1,\"resolved\":false,\"anr\":{\"name\":\"ANR\",\"trace\":\"at C\"}}]", file.getPath());
        ReflectionHelpers.setStaticField(CrashRecordManager.class, "instance", null);

        CrashBrowseActivity crashes = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        RecyclerView list = crashes.findViewById(R.id.rv_list);
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        View row = Screens.laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("NullPointerException", ((TextView) row.findViewById(R.id.tv_exception_name)).getText().toString());

        row.findViewById(R.id.cb_resolve).performClick();
        Screens.await(() -> list.getAdapter().getItemCount() == 0);
        crashes.findViewById(R.id.tv_resolved).performClick();
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        crashes.findViewById(R.id.tv_anr_unresolved).performClick();
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        // the resolved state is written back for the next visit
        Screens.await(() -> String.valueOf(FileUtils.readText(file.getPath())).indexOf("\"resolved\":false") == String.valueOf(FileUtils.readText(file.getPath())).lastIndexOf("\"resolved\":false"));
    }

    @Test
    public void theHouseAdScreenOpensWithNoAdsAndCloses() {
        AdActivity ads = Robolectric.buildActivity(AdActivity.class).setup().get();
        ads.findViewById(R.id.close_btn).performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void aRecycledVersionFilterRowShowsItsOwnGroupsTick() {
        VersionGroup one = new VersionGroup();
        one.name = "1.0";
        VersionGroup two = new VersionGroup();
        two.name = "2.0";
        VersionFilterAdapter filter = new VersionFilterAdapter();
        filter.setVersions(Arrays.asList(one, two));
        RecyclerView.Adapter rows = filter;
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new FrameLayout(app), 0);
        CheckBox box = row.itemView.findViewById(R.id.cb_select);
        rows.onBindViewHolder(row, 0);
        box.performClick();

        rows.onBindViewHolder(row, 1);
        assertFalse(box.isChecked());
        rows.onBindViewHolder(row, 0);
        assertTrue(box.isChecked());
    }
}
