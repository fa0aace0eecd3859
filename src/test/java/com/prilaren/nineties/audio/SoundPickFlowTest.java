/*
 * Covers three ways a sound reaches the app: a file from the system picker, a music download from
 * a local CdnServer, and a microphone recording made over the playing clip. The picker and
 * download tests build each activity in turn with Robolectric. They carry the intents between
 * screens by hand and check the extras for path, start and duration. The recording test works on
 * the edit screen from Clips and copies sample files to where the device would have written
 * microphone output. drag simulates a finger pulling a crop cursor sideways.
 */
package com.prilaren.nineties.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.activity.AudioCropActivity;
import com.prilaren.nineties.activity.EditActivity;
import com.prilaren.nineties.activity.SoundGroupActivity;
import com.prilaren.nineties.activity.SoundListActivity;
import com.prilaren.nineties.activity.Vip2Activity;
import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.ryzenrise.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class SoundPickFlowTest {

    /**
     * Sends down, move and up at y 10, starting at x 200 and ending by pixels away; a negative by
     * pulls the cursor left.
     */
    private static void drag(View cursor, float by) {
        cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        cursor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + by, 10, 0));
        cursor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + by, 10, 0));
    }

    @Test
    public void anM4aPickedThroughTheSystemPickerAsAContentUriGoesToTheTrimScreen() throws Exception {
        android.app.Application app = Screens.app();
        // Puts a real m4a under external storage so the provider below has a file to serve.
        File picked = new File(Environment.getExternalStorageDirectory(), "Music/click.m4a");
        picked.getParentFile().mkdirs();
        Files.copy(new File("stubs/cdn/intromaker/purchase/sound_cc/click.m4a").toPath(), picked.toPath());
        // the picker hands on a document Uri that a provider serves, with the file's display name
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.ryzenrise.mage.fileprovider";
        documents.grantUriPermissions = true;
        // Registers a FileProvider under the same authority that getUriForFile is given, so the
        // document Uri maps back to the copied file.
        Robolectric.buildContentProvider(FileProvider.class).create(documents);
        Uri document = FileProvider.getUriForFile(app, "com.ryzenrise.mage.fileprovider", picked);

        SoundGroupActivity group = Robolectric.buildActivity(SoundGroupActivity.class).setup().get();
        group.findViewById(R.id.selectSoundBtn).performClick();
        Intent chooser = shadowOf(group).getNextStartedActivityForResult().intent;
        // Returns the document Uri as the chooser's result, as the system picker would.
        shadowOf(group).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));

        Intent toCrop = shadowOf(group).getNextStartedActivityForResult().intent;
        assertEquals(AudioCropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertTrue(toCrop.getStringExtra("path").endsWith(".m4a"));
        // Only the extension and the byte count are compared, so the crop screen may get any local
        // file as long as it is whole.
        assertEquals(picked.length(), new File(toCrop.getStringExtra("path")).length());
    }

    @Test
    public void aMusicIsDownloadedTrimmedAndHandedBackWhileAPaidOneAsksForVip() throws Exception {
        android.app.Application app = Screens.app();
        // Starts a local CdnServer and points the app at it; the finally block stops it even when
        // an assert fails.
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(app);
        try {
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            // Sets the manager's private effectDir to the test app's files directory by
            // reflection.
            ReflectionHelpers.setField(EffectResourceManager.getInstance(), "effectDir", app.getFilesDir());

            SoundGroupActivity group = Robolectric.buildActivity(SoundGroupActivity.class).setup().get();
            RecyclerView music = group.findViewById(R.id.recyclerView1);
            assertEquals(View.VISIBLE, music.getVisibility());
            // Tapping the first music group must open the sound list screen for a result.
            Screens.laidOut(music).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent toList = shadowOf(group).getNextStartedActivityForResult().intent;
            assertEquals(SoundListActivity.class.getName(), toList.getComponent().getClassName());

            SoundListActivity list = Robolectric.buildActivity(SoundListActivity.class, toList).setup().get();
            RecyclerView rows = Screens.laidOut(list.findViewById(R.id.recycler_view));
            // Tapping a row that is not yet downloaded starts its download; the wait ends once the
            // file has bytes and the row's add button is selected.
            Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
            File tone = EffectResourceManager.getInstance().getAudioFile("retro_beat");
            Screens.await(() -> tone.length() > 0 && Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_btn).isSelected());

            // the paid one is downloaded too, but opens the VIP screen
            Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
            Screens.await(() -> Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_btn).isSelected());
            // A second tap on the downloaded paid row opens the VIP screen rather than the crop
            // screen.
            Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(Vip2Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            // Tapping the downloaded first row now starts the crop screen with the file's path and
            // a from code of 1.
            Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent toCrop = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(tone.getPath(), toCrop.getStringExtra("path"));
            assertEquals(1, toCrop.getIntExtra("from", 0));

            AudioCropActivity crop = Robolectric.buildActivity(AudioCropActivity.class, toCrop).setup().get();
            // the cursors are dragged in by a third and a sixth of the 2 s wave
            float wave = crop.findViewById(R.id.surfaceView).getWidth();
            drag(crop.findViewById(R.id.left_cursor), wave / 3);
            drag(crop.findViewById(R.id.right_cursor), -wave / 6);
            crop.findViewById(R.id.done_btn).performClick();
            Intent trimmed = shadowOf(crop).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            assertEquals(tone.getPath(), trimmed.getStringExtra("path"));
            // Worked numbers: the left cursor moves in by a third of 2 s, giving a start near
            // 0.667 s; the right moves in by a sixth, ending near 2 - 0.333 = 1.667 s, so the
            // duration is about 1.0 s, with 0.02 s tolerance.
            assertEquals(0.667, trimmed.getLongExtra("srcBeginTime", 0) / 1e6, 0.02);
            assertEquals(1.0, trimmed.getLongExtra("duration", 0) / 1e6, 0.02);

            // Passing the crop result back must make the list finish and return the same intent to
            // its own caller.
            shadowOf(list).receiveResult(toCrop, Activity.RESULT_OK, trimmed);
            assertTrue(list.isFinishing());
            assertEquals(trimmed, shadowOf(list).getResultIntent());
        } finally {
            cdn.stop();
        }
    }

    @Test
    public void aSoundRecordedOverThePlayingClipBecomesATrackWhenPlaybackPauses() throws Exception {
        EditActivity edit = Clips.editScreen();
        try {
            VideoPlayerController player = ReflectionHelpers.getField(edit, "player");
            edit.findViewById(R.id.audio_effect_btn).performClick();
            // Lets 700 ms of queued main-looper work run before the sound screen's intent is read.
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            SoundGroupActivity group =
                    Robolectric.buildActivity(SoundGroupActivity.class, pick).setup().get();
            // The record button leaves a result code and intent on the sound screen; these are
            // forwarded to the edit screen only after the clock has ended.
            group.findViewById(R.id.recordBtn).performClick();
            // as on a device, the paused player's clock has ended by the time the user comes back
            BooleanSupplier clockEnded =
                    () -> ReflectionHelpers.<Boolean>getField(player, "canStart");
            // Waits until the player's private canStart field reads true.
            Screens.await(clockEnded);
            shadowOf(edit).receiveResult(pick, shadowOf(group).getResultCode(),
                    shadowOf(group).getResultIntent());

            MediaRecorder recorder = ReflectionHelpers.getField(edit, "recorder");
            // Handing back the result must start a recorder on the microphone while the clip plays
            // under it.
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
            assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
            assertTrue(player.isPlaying());
            // the device's part: the microphone's 2 s of sound in the recorder's file
            String recorded = shadowOf(recorder).getOutputPath();
            Files.copy(new File("stubs/cdn/intromaker/purchase/sound_cc/retro_beat.m4a").toPath(),
                    new File(recorded).toPath());
            // Tapping the player pauses playback, which must release the recorder and add its file
            // as a track.
            edit.findViewById(R.id.player_container).performClick();

            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertEquals(1, player.getAudioMixer().getAudioCount());
            RecyclerView tracks = Screens.laidOut(edit.findViewById(R.id.attachRecyclerView));
            SoundAttachment sound = (SoundAttachment) tracks.findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.attach_layout).getTag();
            assertEquals(recorded, sound.path);
            // The copied sample lasts 2 s, so the track's duration must be near 2,000,000 µs,
            // within 0.05 s.
            assertEquals(2.0, sound.getDuration() / 1e6, 0.05);

            // a second recording ends when the clip does
            Screens.await(clockEnded);
            // This result is built by hand with only record_sound set, which starts a second
            // recorder.
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra("record_sound", true));
            MediaRecorder second = ReflectionHelpers.getField(edit, "recorder");
            Files.copy(new File("stubs/cdn/intromaker/purchase/sound_cc/beep.m4a").toPath(),
                    new File(shadowOf(second).getOutputPath()).toPath());
            // There is no tap this time; the test waits for the second recorder to reach the
            // released state without one, then expects a second track.
            Screens.awaitTimed(
                    () -> shadowOf(second).getState() == ShadowMediaRecorder.STATE_RELEASED);
            assertEquals(2, player.getAudioMixer().getAudioCount());
        } finally {
            // Clips.close runs in finally, even when an assert fails.
            Clips.close();
        }
    }
}
