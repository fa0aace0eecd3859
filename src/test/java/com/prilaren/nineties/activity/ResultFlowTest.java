/*
 * Tests the result screen's share and home buttons. resultScreen creates an empty file at
 * DCIM/mage/effect_1.mp4 under external storage and opens ResultActivity with that path as the
 * videoPath extra. Each test then taps one button and inspects the intent it started.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.prilaren.nineties.Screens;
import com.ryzenrise.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultFlowTest {

    /**
     * mkdirs and createNewFile make the path exist on disk, but the file is empty; only its
     * location matters to these tests.
     */
    private static ResultActivity resultScreen() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/mage/effect_1.mp4");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        Intent intent = new Intent(Screens.app(), ResultActivity.class).putExtra("videoPath", saved.getPath());
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void instagramGetsTheSavedFileThroughTheFileProvider() throws Exception {
        ResultActivity result = resultScreen();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package with the shadow package manager is what makes the share target
        // look installed to the screen.
        shadowOf(result.getPackageManager()).installPackage(instagram);
        result.findViewById(R.id.result_ins).performClick();
        // The started intent is a chooser; the actual send intent rides inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's file provider authority rather than a raw
        // file path, yet its path still ends with the saved file's relative location.
        assertEquals("com.ryzenrise.mage.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("DCIM/mage/effect_1.mp4"));
    }

    @Test
    public void homeGoesBackToTheMainScreenWhenNoAdIsShown() throws Exception {
        ResultActivity result = resultScreen();
        // In this test no ad is shown, so the home tap should start the main screen and finish
        // this one.
        result.findViewById(R.id.home_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}
