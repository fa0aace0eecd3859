/*
 * Robolectric tests of the app's start. The first test runs MyApplication.onCreate on the host's
 * base context and expects it to throw from SignatureGuard before the first-launch flag is stored.
 * The second runs the start through StartBehindGuard against a local CdnServer, then checks the
 * storage folders, the first-launch flag, ads, billing, the CDN URLs and the configs fetched in
 * the background. The third shows that unmounted storage leaves the DCIM folder null.
 */
package com.prilaren.nineties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.prilaren.ad.AdManager;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.CdnServer;

import java.io.File;

/**
 * The program's start. Also the README's start command: it runs MyApplication as the host does and
 * prints where the start ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void myApplicationStopsAtTheSignatureGuard() {
        Application host = RuntimeEnvironment.getApplication();
        MyApplication app = new MyApplication();
        // A MyApplication made with new has no base context, so attachBaseContext is called by
        // reflection on ContextWrapper; without it, onCreate's prefs and file calls would have no
        // context to use.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        Throwable end = null;
        try {
            app.onCreate();
        } catch (Throwable t) {
            end = t;
        }
        assertNotNull("the guard let an unsigned start through", end);
        // Falls back to the top frame, then takes the first frame inside SignatureGuard, so the
        // printed place points at the guard even when the throw happens deeper in the call stack.
        StackTraceElement where = end.getStackTrace()[0];
        for (StackTraceElement e : end.getStackTrace()) {
            if (e.getClassName().startsWith("com.prilaren.security.SignatureGuard")) {
                where = e;
                break;
            }
        }
        System.out.println("Start ended at " + where + ": " + end);
        assertTrue(where.getClassName().startsWith("com.prilaren.security.SignatureGuard"));
        // SP_KEY_IS_FIRST_LAUNCH50 is still absent, so the first-launch marking that follows the
        // guard never ran.
        assertFalse("nothing behind the guard ran",
                host.getSharedPreferences("SP_FIRST_LAUNCH", Context.MODE_PRIVATE).contains("SP_KEY_IS_FIRST_LAUNCH50"));
    }

    @Test
    public void behindTheGuardTheStartSetsUpStorageConfigCdnAdsAndBilling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted so that the DCIM folder can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The local CDN server is stopped in the finally block, even when an assertion fails.
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(app);
        try {
            StartBehindGuard.start(app);

            assertTrue(new File(StorageDirs.getInstance().getTempDir()).isDirectory());
            assertTrue(new File(StorageDirs.getInstance().getDcimDir()).isDirectory());
            assertTrue(MyApplication.isFirstLaunch());
            assertTrue(AdManager.getInstance().isInitialized());
            assertFalse("the store answers unpaid", VipManager.vip);
            assertEquals(cdn.url() + "a_radtzlsxbe8etwm/", CdnConfigManager.getInstance().getSelfSrcUrl());

            // v.json from the stand-in gives the CDN result, which loads the configs: the bundled
            // ones are copied, and the remote version.json asks for SoundList.json and the fx
            // sticker config, both version 2.
            File version = new File(app.getFilesDir(), "config/version.json");
            // (?s) lets . match across newlines; both keys must have version 2, and
            // SoundListVersion must come before FxStickersVersion in the text.
            String both = "(?s).*\"SoundListVersion\":2.*\"FxStickersVersion\":2.*";
            long deadline = System.currentTimeMillis() + 10000;
            // Before the file exists, readText may give null, and String.valueOf turns that into
            // "null", which does not match, so the loop goes on instead of throwing; results
            // posted to the main thread run through idleMainLooper.
            while (!String.valueOf(FileUtils.readText(version.getPath())).matches(both)
                    && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(String.valueOf(FileUtils.readText(version.getPath())).matches(both));
            assertTrue(new File(app.getFilesDir(), "config/language_config.json").exists());
            // version.json gets a "?v=2" query, while other.json gets none.
            assertEquals(cdn.url() + "a_radtzlsxbe8etwm/config/version.json?v=2",
                    CdnConfigManager.getInstance().getVersionedUrl(true, "config/version.json"));
            assertEquals(cdn.url() + "a_radtzlsxbe8etwm/config/other.json",
                    CdnConfigManager.getInstance().getVersionedUrl(true, "config/other.json"));

            // markFirstLaunch is invoked by reflection to stand for a finished first start.
            ReflectionHelpers.callStaticMethod(MyApplication.class, "markFirstLaunch");
            assertFalse("the second start is not the first", MyApplication.isFirstLaunch());
        } finally {
            cdn.stop();
        }
    }

    @Test
    public void withoutMountedStorageTheDcimFolderIsNullInsteadOfACrash() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // A new StorageDirs is made instead of the shared one, so init runs against the unmounted
        // state set above.
        StorageDirs dirs = ReflectionHelpers.callConstructor(StorageDirs.class);
        dirs.init(RuntimeEnvironment.getApplication());
        assertNull(dirs.getDcimDir());
    }
}
