/*
 * Exercises the edit screen that Clips.editScreen opens on a 4 s clip with its player made;
 * closeScreen ends it after each test through Clips.close. Tests tap panel buttons and
 * RecyclerView rows, laid out by Screens.laidOut so that the rows have view holders. They read
 * private state through reflection: the ranges in EffectProgressManager, the player's effect
 * processor, ConfigManager's offered effects and CdnConfigManager's failure listener.
 * paintFirstFilter is shared by the paint test and the PRO-gate test. The CDN test runs a local
 * server from StartBehindGuard and stops it in a finally block.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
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
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.callbacks.QueueRenderer;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.prilaren.nineties.video.player.VideoSurfaceView;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.effect.view.DigitalTextView;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.dialog.VipTipDialog;
import com.prilaren.nineties.model.EffectProgressInfo;
import com.prilaren.nineties.widget.VideoSeekBar;
import com.prilaren.nineties.widget.dialog.ServiceFailDialog;
import com.prilaren.nineties.Screens;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class EditFlowTest {

    @After
    public void closeScreen() throws InterruptedException {
        // When a test has already called Clips.close, the shown field is null, so this returns at
        // once.
        Clips.close();
    }

    /** Holds the first filter of the shown category while the clip plays, then lets go. */
    private static void paintFirstFilter(EditActivity edit) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, hence the
        // layout pass before reading row 0.
        View first = Screens.laidOut(edit.findViewById(R.id.filters_recycler)).findViewHolderForAdapterPosition(0).itemView;
        // The long click starts painting, and the range grows for as long as the row is held.
        first.performLongClick();
        // the held filter plays the clip, and the player's clock moves the seek bar on
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // MotionEvent times are in the uptime base; an ACTION_UP at (5, 5) with no meta state ends
        // the hold.
        long now = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aHeldFilterPaintsItsRangeWhichUndoTakesAwayAndRedoBrings() throws Exception {
        EditActivity edit = Clips.editScreen();
        // at start the export overlay and the tips are hidden, so they take no taps
        for (int overlay : new int[] {R.id.export_view, R.id.tip_view1, R.id.tip_view2}) {
            assertNotEquals(View.VISIBLE, edit.findViewById(overlay).getVisibility());
        }
        // pie_view sits inside export_view, so hiding the overlay hides the progress pie too.
        assertSame(edit.findViewById(R.id.export_view), edit.findViewById(R.id.pie_view).getParent());
        edit.findViewById(R.id.mix_effect_btn).performClick();
        paintFirstFilter(edit);

        // One hold gives exactly one range. It starts at 0 because the clip is cut from 0, and it
        // ends within the 4 000 000 µs clip.
        List<EffectProgressInfo> painted = EffectProgressManager.getInstance().getProgressList();
        assertEquals(1, painted.size());
        // Vcrdistortion is the first row of the category the mix panel shows first.
        assertEquals("Vcrdistortion", painted.get(0).filterName);
        assertEquals(0L, painted.get(0).startTime);
        assertTrue(painted.get(0).endTime > 0 && painted.get(0).endTime <= 4000000L);

        // Undo empties the list and redo restores the single range.
        edit.findViewById(R.id.undo_btn).performClick();
        assertTrue(EffectProgressManager.getInstance().getProgressList().isEmpty());
        edit.findViewById(R.id.redo_btn).performClick();
        assertEquals(1, EffectProgressManager.getInstance().getProgressList().size());
    }

    @Test
    public void aClipCutFromItsFirstSecondOpensTheEffectPanelAtTheCutsStart() throws Exception {
        // The clip is cut at 1 000 000 µs, and a seek bar at 0 means the panel counts time from
        // the cut, not from the file's start.
        EditActivity edit = Clips.editScreen(1000000L);
        edit.findViewById(R.id.mix_effect_btn).performClick();
        // getMixEffectPanel is private, hence callInstanceMethod.
        Object panel = ReflectionHelpers.callInstanceMethod(edit, "getMixEffectPanel");
        assertEquals(0L, ReflectionHelpers.<VideoSeekBar>getField(panel, "seekBar").getCurTime());
    }

    @Test
    public void everyOfferedMixEffectBuildsAFilterOfItsOwn() {
        // No screen is opened here, so the Clips.close in closeScreen returns early.
        Screens.app();
        // The returned list is ignored; the call is made before effectsByCategory is read, and the
        // loop then covers every category, not only VHS.
        ConfigManager.getInstance().getEffects("VHS");
        Map<String, List<EffectInfo>> offered = ReflectionHelpers.getField(ConfigManager.getInstance(), "effectsByCategory");
        for (List<EffectInfo> category : offered.values()) {
            for (EffectInfo effect : category) {
                // Each effect's fn name is built by FilterFactory and its private filters list is
                // read. The check uses getClass(), not instanceof, so subclasses of GpuFilter pass
                // and only a bare GpuFilter step fails.
                List<GpuFilter> steps = ReflectionHelpers.getField(FilterFactory.createFilter(effect.fn), "filters");
                assertTrue(effect.fn + " is more than a plain copy", steps.stream().noneMatch(step -> step.getClass() == GpuFilter.class));
            }
        }
    }

    @Test
    public void aLookIsClearedByNoneAndLeavingTheScreenShowsNoVideoError() throws Exception {
        EditActivity edit = Clips.editScreen();
        edit.findViewById(R.id.indie_effect_btn).performClick();
        RecyclerView effects = edit.findViewById(R.id.filters_recycler2);
        // Row 0 is "none", and the rows of HOT, Tape, VHS, VCR and Lomo follow in that order. For
        // example, with 3, 2, 4, 2 and 3 effects the row is 1 + 14 = 15.
        int filmGrainRow = 1;
        for (String category : new String[] {"HOT", "Tape", "VHS", "VCR", "Lomo"}) {
            filmGrainRow += ConfigManager.getInstance().getStaticEffectsByTag(category).size();
        }
        VideoPlayerController player = ReflectionHelpers.getField(edit, "player");
        QueueRenderer looks = player.getEffectProcessor();
        Screens.laidOut(effects).findViewHolderForAdapterPosition(filmGrainRow).itemView.performClick();
        // The look is set on the player's renderer outside the click, so its lookupFilter field is
        // polled, first until set and then, after "none", until cleared.
        Screens.await(() -> ReflectionHelpers.getField(looks, "lookupFilter") != null);
        Screens.laidOut(effects).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.await(() -> ReflectionHelpers.getField(looks, "lookupFilter") == null);

        // frames the decoder hands on while the render thread is busy are still queued when the screen goes
        VideoSurfaceView playerView = ReflectionHelpers.getField(edit, "playerView");
        // The latch holds the render thread busy until after the screen is closed, so the three
        // frames sent below stay queued.
        CountDownLatch busy = new CountDownLatch(1);
        playerView.runOnRenderThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (int i = 0; i < 3; i++) {
            playerView.sendFrame(player.getDecoder().getSurfaceTexture());
        }
        // The screen is closed while the render thread is still held. countDown then lets the
        // thread reach the queued frames during teardown.
        Clips.close();
        busy.countDown();
        // Once renderHandler is null the render thread is done; idling the main looper then shows
        // any toast it queued.
        Screens.await(() -> ReflectionHelpers.getField(playerView, "renderHandler") == null);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedToast("Video error11111."));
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
        // Screens.app reset VipManager.vip to false, so the gate dialog is shown, and its remove
        // button clears the PRO range.
        assertTrue(gate instanceof VipTipDialog && gate.isShowing());
        gate.findViewById(R.id.remove_vip_btn).performClick();
        assertTrue(EffectProgressManager.getInstance().getProgressList().isEmpty());
    }

    @Test
    public void aCdnFailureShowsTheServiceDialogOnce() throws Exception {
        // The field is static and Screens.app does not reset it, so it stays false for later tests
        // in the same run.
        MyApplication.debugEnabled = false;
        EditActivity edit = Clips.editScreen();
        CdnFailureListener failure = ReflectionHelpers.getField(CdnConfigManager.getInstance(), "failureListener");
        // Two failures are reported in a row, yet exactly one ServiceFailDialog may be among the
        // shown dialogs.
        failure.onPopServiceFailedDialog();
        failure.onPopServiceFailedDialog();
        ShadowLooper.idleMainLooper();
        long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ServiceFailDialog).count();
        assertEquals(1, shown);
    }

    @Test
    public void aLayerEffectIsFetchedFromTheCdnThenAppliedWhileAPaidOneAsksForVip() throws Exception {
        EditActivity edit = Clips.editScreen();
        // The server's URLs are written into the screen's preference files before the CDN manager
        // is initialised again on the next line.
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(edit);
        try {
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            // Fetched blend images are written under the test's files directory.
            EffectResourceManager.imageDir = edit.getFilesDir();
            edit.findViewById(R.id.indie_effect_btn).performClick();
            RecyclerView effects = edit.findViewById(R.id.filters_recycler2);
            // after "none" and the HOT and Tape rows come the VHS ones: grain (free), then gold (PRO)
            int grainRow = 1 + ConfigManager.getInstance().getStaticEffectsByTag("HOT").size()
                    + ConfigManager.getInstance().getStaticEffectsByTag("Tape").size();

            // The first tap only starts the download; the effect layer stays empty until the file
            // exists.
            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow).itemView.performClick();
            File grain = EffectResourceManager.getInstance().getImageFile("vhs_grain.png");
            // Polls for up to 200 × 25 ms = 5 s of real time, idling the main looper each step.
            for (int i = 0; i < 200 && !grain.exists(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertTrue("the blend image is fetched", grain.length() > 0);
            RelativeLayout layer = ReflectionHelpers.getField(edit, "staticEffectLayer");
            assertEquals(0, layer.getChildCount());

            // Runs what the finished download queued on the main thread; the second tap on the
            // same row then adds the DigitalTextView.
            ShadowLooper.idleMainLooper();
            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow).itemView.performClick();
            assertTrue(layer.getChildAt(0) instanceof DigitalTextView);

            // The next row is paid. Tapping it opens Vip2Activity and leaves the applied layer as
            // it was.
            Screens.laidOut(effects).findViewHolderForAdapterPosition(grainRow + 1).itemView.performClick();
            assertEquals(Vip2Activity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
            assertTrue(layer.getChildAt(0) instanceof DigitalTextView);
        } finally {
            // The server is stopped even when an assertion fails.
            cdn.stop();
        }
    }
}
