package com.prilaren.nineties;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prilaren.nineties.activity.EditActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Test helper: a 720x1280 video file as the media shadows describe it. */
public final class Clips {
    public static File video(Context context, String name, long durationUs) throws IOException {
        File video = new File(context.getFilesDir(), name);
        video.createNewFile();
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(source, format, new byte[1024]);
        return video;
    }

    /** The edit screen on a 4 s clip that the media shadows describe, with its player made. */
    public static EditActivity editScreen() throws Exception {
        return editScreen(0L);
    }

    /** The same, with the clip cut to start at startTime. */
    public static EditActivity editScreen(long startTime) throws Exception {
        android.app.Application app = Screens.app();
        File video = Clips.video(app, "clip.mp4", 4000000L);
        Intent intent = new Intent(app, EditActivity.class).putExtra("videoPath", video.getPath())
                .putExtra("startTime", startTime).putExtra("endTime", 4000000L);
        return open(EditActivity.class, intent);
    }

    private static ActivityController<? extends Activity> shown;

    /** Opens a screen that plays a clip and waits for its player; close() ends it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown = controller;
        return awaitPlayer(controller.get());
    }

    /**
     * Destroys the opened screen once its player's loop runs, so the player's threads, which
     * wait in the app's fixed thread pools, end with the test.
     */
    public static void close() throws InterruptedException {
        if (shown == null) {
            return;
        }
        Object player = ReflectionHelpers.getField(shown.get(), "player");
        if (player != null) {
            Screens.await(() -> ReflectionHelpers.<Boolean>getField(player, "running"));
        }
        shown.pause().stop().destroy();
        shown = null;
    }

    /** Waits until the screen has made its player, which it does off the main thread. */
    public static <T> T awaitPlayer(T screen) throws InterruptedException {
        for (int i = 0; i < 40 && ReflectionHelpers.getField(screen, "player") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull("the player is made", ReflectionHelpers.getField(screen, "player"));
        return screen;
    }

    /** The device's AAC encoder, listed and with input buffers as large as the app's encoder asks for. */
    public static void aacEncoder() {
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(102400, 102400,
                (in, out) -> out.put(in)));
    }
}
