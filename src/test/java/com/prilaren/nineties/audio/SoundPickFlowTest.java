package com.prilaren.nineties.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.activity.AudioCropActivity;
import com.prilaren.nineties.activity.SoundGroupActivity;
import com.prilaren.nineties.activity.SoundListActivity;
import com.prilaren.nineties.activity.Vip2Activity;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.ryzenrise.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class SoundPickFlowTest {

    @Test
    public void aMusicIsDownloadedTrimmedAndHandedBackWhileAPaidOneAsksForVip() throws Exception {
        android.app.Application app = Screens.app();
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(app);
        try {
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            ReflectionHelpers.setField(EffectResourceManager.getInstance(), "effectDir", app.getFilesDir());

            SoundGroupActivity group = Robolectric.buildActivity(SoundGroupActivity.class).setup().get();
            RecyclerView music = group.findViewById(R.id.recyclerView1);
            assertEquals(View.VISIBLE, music.getVisibility());
            Screens.laidOut(music).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent toList = shadowOf(group).getNextStartedActivityForResult().intent;
            assertEquals(SoundListActivity.class.getName(), toList.getComponent().getClassName());

            SoundListActivity list = Robolectric.buildActivity(SoundListActivity.class, toList).setup().get();
            RecyclerView rows = Screens.laidOut(list.findViewById(R.id.recycler_view));
            Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
            File tone = EffectResourceManager.getInstance().getAudioFile("retro_beat");
            Screens.await(() -> tone.length() > 0 && Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_btn).isSelected());

            // the paid one is downloaded too, but opens the VIP screen
            Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
            Screens.await(() -> Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_btn).isSelected());
            Screens.laidOut(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(Vip2Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            Screens.laidOut(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent toCrop = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(tone.getPath(), toCrop.getStringExtra("path"));
            assertEquals(1, toCrop.getIntExtra("from", 0));

            AudioCropActivity crop = Robolectric.buildActivity(AudioCropActivity.class, toCrop).setup().get();
            crop.findViewById(R.id.done_btn).performClick();
            Intent trimmed = shadowOf(crop).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            assertEquals(tone.getPath(), trimmed.getStringExtra("path"));
            assertEquals(2.0, trimmed.getLongExtra("duration", 0) / 1e6, 0.1);

            shadowOf(list).receiveResult(toCrop, Activity.RESULT_OK, trimmed);
            assertTrue(list.isFinishing());
            assertEquals(trimmed, shadowOf(list).getResultIntent());
        } finally {
            cdn.stop();
        }
    }
}
