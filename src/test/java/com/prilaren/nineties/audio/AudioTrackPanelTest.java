/*
 * Takes one sound track through its life on the edit screen: picking a sound, dragging its block,
 * setting its volume, trimming it and deleting it. Private fields such as player and fxPanel are
 * reached by reflection. The picker and crop results are fed back through Robolectric's activity
 * shadow, so those screens are never built. Clips.close runs after each test, whether it passed or
 * failed.
 */
package com.prilaren.nineties.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.activity.EditActivity;
import com.prilaren.nineties.activity.SoundGroupActivity;
import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.prilaren.nineties.widget.SeekBar;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackPanelTest {

    @After
    public void closeScreen() throws InterruptedException {
        Clips.close();
    }

    @Test
    public void aChosenSoundBecomesATrackThatMovesTakesItsVolumeAndIsDeleted() throws Exception {
        EditActivity edit = Clips.editScreen();
        VideoPlayerController player = ReflectionHelpers.getField(edit, "player");
        edit.findViewById(R.id.audio_effect_btn).performClick();
        // Lets 700 ms of queued main-looper work run before the started activity is read.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SoundGroupActivity.class.getName(), pick.getComponent().getClassName());

        String tone = new File("stubs/cdn/intromaker/purchase/sound_cc/click.m4a").getAbsolutePath();
        // Hands back the pick as the sound screen would: a file path, a from code of 2, a source
        // start of 0 and a length of 1,000,000 µs, which is 1 s.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", tone)
                .putExtra("from", 2).putExtra("srcBeginTime", 0L).putExtra("duration", 1000000L));
        assertEquals(1, player.getAudioMixer().getAudioCount());
        RecyclerView tracks = edit.findViewById(R.id.attachRecyclerView);
        // The block's tag is the SoundAttachment that the rest of the test checks and changes.
        View block = Screens.laidOut(tracks).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attach_layout);
        SoundAttachment sound = (SoundAttachment) block.getTag();
        assertEquals("click.m4a", sound.title);

        // dragged to the right, the track starts later
        long downAt = SystemClock.uptimeMillis();
        // Moves 100 px, from x 10 to x 110, with the up 900 ms after the down; only the sign of
        // the new start is checked, not its exact value.
        block.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt, MotionEvent.ACTION_DOWN, 10, 10, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt + 50, MotionEvent.ACTION_MOVE, 110, 10, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(downAt, downAt + 900, MotionEvent.ACTION_UP, 110, 10, 0));
        assertTrue(sound.getStart() > 0);

        // a tap opens the track's panel, where Done applies the volume
        block.performClick();
        // The panel view is two reflective steps away: the screen's fxPanel field, then that
        // object's panel field.
        View trackPanel = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "fxPanel"), "panel");
        assertEquals(View.VISIBLE, trackPanel.getVisibility());
        ((SeekBar) trackPanel.findViewById(R.id.seek_bar)).setShownValue(0.5f);
        trackPanel.findViewById(R.id.done_btn).performClick();
        assertEquals(0.5f, sound.volume, 0.01f);

        // trimmed on the crop screen, the track takes the new range
        block.performClick();
        trackPanel.findViewById(R.id.crop_btn).performClick();
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(sound.attachId.intValue(), crop.getIntExtra("oldId", -1));
        // The crop result names the track by oldId and gives a source start of 200,000 µs and a
        // length of 500,000 µs; the asserts then read 500,000 from getDuration and 200,000 from
        // sourceLength.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("oldId", sound.attachId.intValue())
                .putExtra("srcBeginTime", 200000L).putExtra("duration", 500000L));
        assertEquals(500000L, sound.getDuration());
        assertEquals(200000L, sound.sourceLength);

        // The row's func_button raises a confirm dialog; OK must empty both the player's audio
        // mixer and the track list.
        Screens.laidOut(tracks).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.func_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        assertEquals(0, player.getAudioMixer().getAudioCount());
        assertEquals(0, tracks.getAdapter().getItemCount());
    }
}
