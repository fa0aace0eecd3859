package com.prilaren.nineties;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: what the screens read from the start, set up behind the signature guard without
 * the network parts (see StartBehindGuard for the whole start).
 */
public final class Screens {
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        MyApplication.appContext = app;
        EncryptShaderUtil.instance.init(app);
        // singletons outlive a test: drop what they cached of the last test's application
        ReflectionHelpers.setField(PrefsManager.getInstance(), "prefs", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        // a main-thread event still queued when the last test ended would hold the old bus's
        // poster busy, so each test gets a new bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        VipManager.vip = false;
        BillingClient.setPaidForTest(false);
        return app;
    }
}
