package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.cdn.CdnFailureListener;
import com.prilaren.nineties.Clips;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.effect.view.DigitalTextView;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.dialog.VipTipDialog;
import com.prilaren.nineties.model.EffectProgressInfo;
import com.prilaren.nineties.widget.dialog.ServiceFailDialog;
import com.prilaren.nineties.Screens;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class EditFlowTest {

    @After
    public void closeScreen() throws InterruptedException {
        Clips.close();
    }

    /** Holds the first filter of the shown category while the clip plays, then lets go. */
    private static void paintFirstFilter(EditActivity edit) throws InterruptedException {
        View first = Screens.laidOut(edit.findViewById(R.id.filters_recycler)).findViewHolderForAdapterPosition(0).itemView;
        first.performLongClick();
        // the held filter plays the clip, and the player's clock moves the seek bar on
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aHeldFilterPaintsItsRangeWhichUndoTakesAwayAndRedoBrings() throws Exception {
        EditActivity edit = Clips.editScreen();
        edit.findViewById(R.id.mix_effect_btn).performClick();
        paintFirstFilter(edit);

        List<EffectProgressInfo> painted = EffectProgressManager.getInstance().getProgressList();
        assertEquals(1, painted.size());
        assertEquals("Vcrdistortion", painted.get(0).filterName);
        assertEquals(0L, painted.get(0).startTime);
        assertTrue(painted.get(0).endTime > 0 && painted.get(0).endTime <= 4000000L);

        edit.findViewById(R.id.undo_btn).performClick();
        assertTrue(EffectProgressManager.getInstance().getProgressList().isEmpty());
        edit.findViewById(R.id.redo_btn).performClick();
        assertEquals(1, EffectProgressManager.getInstance().getProgressList().size());
    }

    @Test
    public void aProEffectStopsTheExportOfANonVipUserUntilItIsRemoved() throws Exception {
        EditActivity edit = Clips.editScreen();
        edit.findViewById(R.id.mix_effect_btn).performClick();
        edit.findViewById(R.id.cotegoryBeat).performClick();
        paintFirstFilter(edit);
        edit.findViewById(R.id.done_btn).performClick();

        edit.findViewById(R.id.done_btn).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof VipTipDialog && gate.isShowing());
        gate.findViewById(R.id.remove_vip_btn).performClick();
        assertTrue(EffectProgressManager.getInstance().getProgressList().isEmpty());
    }

    @Test
    public void aCdnFailureShowsTheServiceDialogOnce() throws Exception {
        MyApplication.debugEnabled = false;
        EditActivity edit = Clips.editScreen();
        CdnFailureListener failure = ReflectionHelpers.getField(CdnConfigManager.getInstance(), "failureListener");
        failure.onPopServiceFailedDialog();
        failure.onPopServiceFailedDialog();
        ShadowLooper.idleMainLooper();
        long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ServiceFailDialog).count();
        assertEquals(1, shown);
    }

    @Test
    public void aLayerEffectIsFetchedFromTheCdnThenAppliedWhileAPaidOneAsksForVip() throws Exception {
        EditActivity edit = Clips.editScreen();
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(edit);
        try {
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            EffectResourceManager.imageDir = edit.getFilesDir();
            edit.findViewById(R.id.indie_effect_btn).performClick();
            RecyclerView effects = edit.findViewById(R.id.filters_recycler2);
            // after "none" and the HOT and Tape rows come the VHS ones: grain (free), then gold (PRO)
            int grainRow = 1 + ConfigManager.getInstance().getStaticEffectsByTag("HOT").size()
                    + ConfigManager.getInstance().getStaticEffectsByTag("Tape").size();

            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow).itemView.performClick();
            File grain = EffectResourceManager.getInstance().getImageFile("vhs_grain.png");
            for (int i = 0; i < 200 && !grain.exists(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertTrue("the blend image is fetched", grain.length() > 0);
            RelativeLayout layer = ReflectionHelpers.getField(edit, "staticEffectLayer");
            assertEquals(0, layer.getChildCount());

            ShadowLooper.idleMainLooper();
            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow).itemView.performClick();
            assertTrue(layer.getChildAt(0) instanceof DigitalTextView);

            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow + 1).itemView.performClick();
            assertEquals(Vip2Activity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
            assertTrue(layer.getChildAt(0) instanceof DigitalTextView);
        } finally {
            cdn.stop();
        }
    }
}
