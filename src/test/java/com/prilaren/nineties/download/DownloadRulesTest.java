package com.prilaren.nineties.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prilaren.nineties.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void aMissingFileFailsWithNothingLeftThenTheSameUrlIsFetchedWhenItAppears() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        CdnServer cdn = new CdnServer(root, 0);
        try {
            File target = new File(Screens.app().getFilesDir(), "grain.png");
            String url = cdn.url() + "img/grain.png";
            BlockingQueue<long[]> heard = new ArrayBlockingQueue<>(4);
            DownloadHelper.ProgressListener listener = (name, total, progress, state) ->
                    heard.add(new long[]{state.ordinal(), progress});

            DownloadHelper.getInstance().enqueueFile("grain", url, target, listener);
            long[] failed = heard.poll(10, TimeUnit.SECONDS);
            assertEquals(DownloadState.FAIL.ordinal(), failed[0]);
            assertEquals("an HTTP error reports -1", -1, failed[1]);
            assertFalse(target.exists());
            assertFalse(new File(target.getPath() + "temp").exists());
            assertEquals(DownloadState.FAIL, DownloadHelper.getInstance().getFileState(url));

            new File(root, "img").mkdirs();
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
}
