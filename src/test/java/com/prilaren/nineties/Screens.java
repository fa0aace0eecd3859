package com.prilaren.nineties;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.<List<?>>getField(MessageManager.getInstance(), "messages").clear();
        // a main-thread event still queued when the last test ended would hold the old bus's
        // poster busy, so each test gets a new bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        VipManager.vip = false;
        BillingClient.setPaidForTest(false);
        return app;
    }

    /** Runs the main looper until the condition holds, for up to 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Like await, but the main looper's clock moves 100 ms a step, so the delays that screens post
     * run too; for up to 15 s.
     */
    public static void awaitTimed(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the list out at 3000 x 3000 px, so its first rows have view holders. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 3000);
        return list;
    }
}
