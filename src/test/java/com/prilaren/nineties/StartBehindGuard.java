/*
 * Rebuilds the application's start for tests in two parts. pointCdnAtStandIn runs a local CDN
 * server over the stubs/cdn folder and writes its URL into the preference files that the CDN and
 * switch code read. start resets the shared singletons through Screens.app, then initialises the
 * CDN, ad and feedback managers from AdConfig's values, and after them the app-level storage,
 * preferences, billing and FFmpeg set-up. Neither method keeps state of its own; both act on the
 * app's singletons and preference files.
 */
package com.prilaren.nineties;

import android.app.Application;
import android.content.Context;

import com.prilaren.AppConfig;
import com.prilaren.ad.AdManager;
import com.prilaren.cdn.CdnConfig;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.cache.StorageDirs;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.CdnServer;

import java.io.File;
import java.io.IOException;

/**
 * Test helper: the start that MyApplication.onCreate makes, from the calls that follow
 * AppInitializer's signature guard on, on a plain Application (the guard refuses this host).
 */
public final class StartBehindGuard {
    /** Starts the CDN stand-in on this machine and points the CDN code and the switch config at it. */
    public static CdnServer pointCdnAtStandIn(Context context) throws IOException {
        CdnServer server = new CdnServer(new File("stubs/cdn"), 0);
        // commit() rather than apply() writes synchronously, so both URLs are stored before the
        // method returns and code that reads the file next sees them.
        context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE).edit()
                .putString("online_dispatch_url", server.url())
                .putString("online_src_url", server.url()).commit();
        // Config requests go to the same server under its config/ path.
        context.getSharedPreferences("switchs", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.url() + "config/").commit();
        // The caller owns the server and stops it, as EditFlowTest does in a finally block.
        return server;
    }

    public static void start(Application app) {
        // Runs first, so the managers below are initialised against this run's application with
        // nothing cached from an earlier test.
        Screens.app();
        AppConfig config = AdConfig.buildConfig();
        // The completion lambda hands success and the config to MyApplication's private static
        // onCdnComplete by reflection.
        CdnConfigManager.getInstance().init(config.appName, config.cdnDomain, config.cdnBackupDomain, null,
                (success, cdnConfig) -> ReflectionHelpers.callStaticMethod(MyApplication.class, "onCdnComplete",
                        ClassParameter.from(boolean.class, success), ClassParameter.from(CdnConfig.class, cdnConfig)));
        AdManager.getInstance().init(config.bannerId, config.interstitialId, config.nativeId,
                config.rewardId, config.admobAppId, config.appName);
        FeedbackManager.getInstance().init(config.appName);

        MyApplication.appContext = app;
        MyApplication.ready = true;
        StorageDirs.getInstance().init(app);
        PrefsManager.getInstance().init(app);
        VipManager.initBillingInBackground(app);
        // initFFMPEG is an instance method, so a fresh MyApplication object is made only to call
        // it; that object is not the running application.
        ReflectionHelpers.callInstanceMethod(new MyApplication(), "initFFMPEG");
        // markFirstLaunch is private and static, hence the reflective call.
        ReflectionHelpers.callStaticMethod(MyApplication.class, "markFirstLaunch");
    }
}
