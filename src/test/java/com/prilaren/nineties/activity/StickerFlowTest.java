/*
 * One long flow test of the edit screen's sticker tool. A paid sticker routes to the VIP screen,
 * and a free one is fetched from a local CdnServer, selected and dragged along a path that is
 * recorded over time. Once ten stickers exist, the add button is refused with a tip.
 * Clips.editScreen opens the screen and StartBehindGuard.pointCdnAtStandIn starts the server for
 * it; the server is stopped in finally, and Clips.close runs after each test. Private fields such
 * as overlayView, currentSticker and editMode are read with ReflectionHelpers.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.activity.sticker.StickerPathView;
import com.prilaren.nineties.activity.sticker.StickerRecord;
import com.prilaren.nineties.cache.ActivityManager;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.dialog.TipDialog;
import com.prilaren.nineties.download.DownloadState;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.widget.StickerView;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class StickerFlowTest {

    @After
    public void closeScreen() throws InterruptedException {
        // Runs after every test, passing or failing, so the edit screen opened by Clips does not
        // outlive it.
        Clips.close();
    }

    /**
     * Down time and event time are both the current uptime, and metaState is 0, so each event
     * stands alone rather than continuing an earlier gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aStickerIsFetchedChosenAndDraggedOverTimeWhileAVipOneAsksForVipAndAnEleventhIsRefused() throws Exception {
        EditActivity edit = Clips.editScreen();
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(edit);
        try {
            // The CDN manager is initialised with these literal arguments before any tap, ahead of
            // the sticker panel opening.
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            // The sticker panel is opened first and then add, which brings up the group list and
            // the detail list used below.
            edit.findViewById(R.id.sticker_effect_btn).performClick();
            edit.findViewById(R.id.add_btn).performClick();
            RecyclerView groups = edit.findViewById(R.id.fx_sticker_deltail_group_list);
            RecyclerView stickers = edit.findViewById(R.id.detail_list);

            // the paid sticker of the first group opens the VIP screen instead of downloading
            Screens.laidOut(stickers).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download_btn).performClick();
            assertEquals(Vip2Activity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

            // the free one of the second group is fetched from the CDN, then chosen
            Screens.laidOut(groups).findViewHolderForAdapterPosition(1).itemView.performClick();
            // bolt is the first item of the second group, the same group tapped just above, so its
            // download state can be watched directly.
            FxConfig bolt = ConfigManager.getInstance().getFxGroups().get(1).items.get(0);
            Screens.laidOut(stickers).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_btn).performClick();
            // The download completes asynchronously, so await polls until bolt reports SUCCESS
            // instead of asserting at once.
            Screens.await(() -> bolt.downloadState == DownloadState.SUCCESS);
            // A non-empty frame file shows that the downloaded bytes reached the effect resource
            // store, not just that the state flag flipped.
            assertTrue(EffectResourceManager.getInstance().getFrameFile("bolt_1.png").length() > 0);
            Screens.laidOut(stickers).findViewHolderForAdapterPosition(0).itemView.performClick();

            StickerPathView path = ReflectionHelpers.getField(edit, "overlayView");
            // the chosen sticker shows its delete and flip icons at its corners
            StickerView sticker = ReflectionHelpers.getField(path, "currentSticker");
            for (String icon : new String[]{"deleteIcon", "flipIcon"}) {
                ImageView view = ReflectionHelpers.getField(sticker, icon);
                assertTrue(icon, view.getParent() == sticker && view.getDrawable() != null);
            }
            // Edit mode is started before the touches, so the gesture below is recorded as a path.
            edit.findViewById(R.id.fx_sticker_edit_start).performClick();
            touch(path, MotionEvent.ACTION_DOWN, 100, 100);
            // Twenty move events step x from 110 to 300 in tens at a fixed y of 100, each preceded
            // by a real 30 ms pause.
            for (int x = 110; x <= 300; x += 10) {
                Thread.sleep(30);
                touch(path, MotionEvent.ACTION_MOVE, x, 100);
            }
            touch(path, MotionEvent.ACTION_UP, 300, 100);

            // Adding to this list below is how the test reaches ten stickers, which relies on it
            // being the list the view itself holds.
            List<StickerRecord> strokes = path.getCurrentPath();
            assertEquals(1, strokes.size());
            StickerRecord stroke = strokes.get(0);
            assertTrue("the path is recorded over time", stroke.points.size() > 1 && stroke.endTime > stroke.startTime);
            assertTrue(stroke.points.get(stroke.points.size() - 1).x > stroke.points.get(0).x);
            // The finished stroke is also registered in ActivityManager's list, not only in the
            // overlay.
            assertTrue(ActivityManager.getInstance().getActivities().contains(stroke));
            edit.findViewById(R.id.done_btn).performClick();

            // nine more stickers make ten, and the add button then shows the tip
            for (int i = 0; i < 9; i++) {
                StickerRecord more = new StickerRecord();
                more.view = new StickerView(edit);
                // 100 + i gives each of the nine filler views a distinct extraFlag, from 100 to
                // 108.
                more.view.extraFlag = 100 + i;
                strokes.add(more);
            }
            // With one real stroke plus nine fillers the count is ten, so this add is refused.
            edit.findViewById(R.id.add_btn).performClick();
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip instanceof TipDialog && tip.isShowing());
            // The mode field still reads 3 after the refusal.
            assertEquals(3, (int) ReflectionHelpers.getField(edit, "editMode"));
        } finally {
            cdn.stop();
        }
    }
}
