/*
 * Exercises downloads against a local CdnServer. The first test checks that a failed fetch leaves
 * no files behind and that a retry of the same URL succeeds once the file exists. The second
 * checks that, with CDN analysis switched on in preferences, a sound download sends a report to a
 * local BugTraceServer. Listener events go onto a blocking queue as state-ordinal and progress
 * pairs, so the test thread can wait on them with a timeout.
 */
package com.prilaren.nineties.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.model.SoundConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.BugTraceServer;
import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void aMissingFileFailsWithNothingLeftThenTheSameUrlIsFetchedWhenItAppears() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        // Serves an empty temp directory; port 0 lets the server take any free port.
        CdnServer cdn = new CdnServer(root, 0);
        try {
            File target = new File(Screens.app().getFilesDir(), "grain.png");
            String url = cdn.url() + "img/grain.png";
            BlockingQueue<long[]> heard = new ArrayBlockingQueue<>(4);
            // ArrayBlockingQueue.add throws once all 4 slots are full, so more than four events
            // would fail inside the listener.
            DownloadHelper.ProgressListener listener = (name, total, progress, state) ->
                    heard.add(new long[]{state.ordinal(), progress});

            DownloadHelper.getInstance().enqueueFile("grain", url, target, listener);
            // poll returns null after 10 s with no event, which would fail at failed[0] with a
            // NullPointerException.
            long[] failed = heard.poll(10, TimeUnit.SECONDS);
            assertEquals(DownloadState.FAIL.ordinal(), failed[0]);
            assertEquals("an HTTP error reports -1", -1, failed[1]);
            assertFalse(target.exists());
            // Neither the target nor the target path with "temp" appended may remain after a
            // failure.
            assertFalse(new File(target.getPath() + "temp").exists());

            // the listener hears the failure before the helper forgets the URL
            Thread.sleep(200);
            new File(root, "img").mkdirs();
            // The 3 bytes written here make the same URL answer, so success must report progress 3
            // and leave a 3-byte target.
            Files.write(new File(root, "img/grain.png").toPath(), new byte[]{1, 2, 3});
            DownloadHelper.getInstance().enqueueFile("grain", url, target, listener);
            long[] done = heard.poll(10, TimeUnit.SECONDS);
            assertEquals(DownloadState.SUCCESS.ordinal(), done[0]);
            assertEquals(3, done[1]);
            assertEquals(3, target.length());
            assertFalse(new File(target.getPath() + "temp").exists());
        } finally {
            cdn.stop();
        }
    }

    @Test
    public void withCdnAnalysisOnADownloadReportsItsTimingToTheBugTraceService() throws Exception {
        Application app = Screens.app();
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(app);
        BugTraceServer bugTrace = new BugTraceServer(0);
        try {
            CdnConfigManager.getInstance().init("a_radtzlsxbe8etwm.da", "intromaker", "dml", null, null);
            ReflectionHelpers.setField(EffectResourceManager.getInstance(), "effectDir", app.getFilesDir());
            // Turns on setAnalysCdn and sets server_url to the local report server; commit writes
            // both before the download starts.
            app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit().putBoolean("setAnalysCdn", true).commit();
            app.getSharedPreferences("bugtrace", Context.MODE_PRIVATE).edit().putString("server_url", bugTrace.url()).commit();

            SoundConfig beep = new SoundConfig();
            beep.filename = "beep";
            EffectResourceManager.getInstance().downloadSound(beep);
            // Polls every 25 ms for up to 200 tries, about 5 s, for the first report.
            for (int i = 0; i < 200 && bugTrace.reports().isEmpty(); i++) {
                Thread.sleep(25);
            }
            String report = bugTrace.reports().get(0);
            // The report must begin with the /report request path line and contain the expected
            // event name.
            assertTrue(report, report.startsWith("/report\n") && report.contains("StoryArt_A_CDN"));
        } finally {
            bugTrace.stop();
            cdn.stop();
        }
    }
}
