/*
 * Exports the edited clip. The local editScreen opens the edit screen, mounts storage, waits until
 * the player runs and lets the 600 ms loader delay pass. export taps Done and moves the looper
 * clock past the screen's 2.5 s wait. The first test adds a sound from the picker's result and
 * follows the export to the result screen, checking the file, the media-scanner broadcast and the
 * watermark. The second test points the DCIM path at a place that cannot be written and expects
 * the error toast. closeScreen ends the screen after each test through Clips.close.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExportFlowTest {

    @After
    public void closeScreen() throws InterruptedException {
        Clips.close();
    }

    /** The edit screen once its player shows the first frame, as a user sees it. */
    private static EditActivity editScreen() throws Exception {
        EditActivity edit = Clips.editScreen();
        // The mount state is set before StorageDirs is initialised against the screen's
        // application.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageDirs.getInstance().init(edit.getApplication());
        VideoPlayerController player = ReflectionHelpers.getField(edit, "player");
        // running turns true once the player's loop has started.
        Screens.await(() -> ReflectionHelpers.<Boolean>getField(player, "running"));
        // the loader goes and Done is enabled 600 ms after the player is made
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return edit;
    }

    /** Done, then the 2.5 s the screen waits before the export starts. */
    private static void export(EditActivity edit) {
        edit.findViewById(R.id.done_btn).performClick();
        // 2600 ms covers the 2.5 s wait with 100 ms to spare.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aClipWithASoundTrackIsExportedToDcimAndTheResultScreenOpensWithIt() throws Exception {
        // The encoder is registered before the screen opens.
        Clips.aacEncoder();
        EditActivity edit = editScreen();
        edit.findViewById(R.id.audio_effect_btn).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Taking the pending request lets receiveResult answer it with the same request code.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The path is resolved against the working directory. The result asks for 1 000 000 µs (1
        // s) of the sound, starting at 0.
        String tone = new File("stubs/cdn/intromaker/purchase/sound_cc/click.m4a").getAbsolutePath();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", tone)
                .putExtra("from", 2).putExtra("srcBeginTime", 0L).putExtra("duration", 1000000L));
        // This Done follows the sound pick; export taps Done again before the export starts.
        edit.findViewById(R.id.done_btn).performClick();

        export(edit);
        // Checked right after the export starts: Screens.app left vip false, so the watermark
        // shows.
        assertEquals("the watermark goes into a non-VIP export", View.VISIBLE, edit.findViewById(R.id.warter_mark_image).getVisibility());
        Intent[] result = new Intent[1];
        // Each call takes one started activity off the queue, so the non-result intents are passed
        // over until ResultActivity appears.
        Screens.awaitTimed(() -> {
            Intent next = shadowOf(edit).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ResultActivity.class.getName())) {
                result[0] = next;
            }
            return result[0] != null;
        });
        File video = new File(result[0].getStringExtra("videoPath"));
        // getDcimDir ends in "/", hence the slash added to the parent.
        assertEquals(StorageDirs.getInstance().getDcimDir(), video.getParent() + "/");
        assertTrue(video.getName().matches("effect_\\d+\\.mp4"));
        assertTrue("the mixed sound is encoded into the file", video.length() > 0);
        List<Uri> scanned = shadowOf(edit.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .map(Intent::getData).collect(Collectors.toList());
        // Exactly one scan broadcast is expected, carrying the file's URI.
        assertEquals(List.of(Uri.fromFile(video)), scanned);
        // The watermark is hidden again once the export is done.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.warter_mark_image).getVisibility());
    }

    @Test
    public void anExportThatCannotWriteItsFileEndsInTheErrorToastWithoutAWatermarkForVip() throws Exception {
        EditActivity edit = editScreen();
        // Set after the screen opens, but before export, where the watermark check happens.
        VipManager.vip = true;
        // /dev/null is a device file, so no directory can exist under it and the file cannot be
        // written.
        ReflectionHelpers.setField(StorageDirs.getInstance(), "dcimDir", "/dev/null/DCIM/");

        export(edit);
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.warter_mark_image).getVisibility());
        Screens.awaitTimed(() -> "Export Error.".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the Done button is enabled again and no other screen has been started.
        assertTrue(edit.findViewById(R.id.done_btn).isEnabled());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
    }
}
