/*
 * Tests the settings screen: each row's destination, how the subscribe row is routed by two stored
 * numbers, and how choosing a language reaches screens that are already open. tap clicks a view
 * and pops the next started intent, so each call checks exactly one navigation. Stored values are
 * written either straight into the prilaren_MAGE shared preferences or through PrefsManager,
 * always before the tap that reads them.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.event.ChangeLanguageEvent;
import com.prilaren.nineties.util.LocaleUtil;
import com.ryzenrise.mage.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.app();
    }

    /**
     * Returns null when the click started no activity; callers dereference the result at once, so
     * a row that stops navigating fails with an exception.
     */
    private Intent tap(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsPlace() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(SubscribeInfoActivity.class.getName(), tap(settings, R.id.setting_info).getComponent().getClassName());
        assertEquals(ChangeLanguageActivity.class.getName(), tap(settings, R.id.setting_changelanguage).getComponent().getClassName());
        // Share builds a chooser rather than naming a target screen, so its action is checked
        // instead of a component.
        assertEquals(Intent.ACTION_CHOOSER, tap(settings, R.id.setting_share).getAction());

        // An unread feedback count of 3 is seeded so that opening feedback can be seen to reset it
        // to 0.
        PrefsManager.getInstance().saveNewFeedbackMessageCount(3);
        assertEquals(FeedbackActivity.class.getName(), tap(settings, R.id.setting_feedback).getComponent().getClassName());
        assertEquals(0, PrefsManager.getInstance().getNewFeedbackMessageCount());

        // Rate us opens the store details link for the app's own package and also sets the flag
        // read back below.
        Intent store = tap(settings, R.id.setting_rate_us);
        assertEquals("market://details?id=com.ryzenrise.mage", store.getDataString());
        assertTrue(PrefsManager.getInstance().isSettingGotoRate());
    }

    @Test
    public void subscribeLeadsToTheRateGuideOnlyForLuckyNumbersWithinTheRate() {
        // With luckyNum 10 and rateUsRate 50 the number falls within the rate, so the rate guide
        // opens; commit() writes synchronously, so the activity built next sees the values.
        app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit()
                .putInt("luckyNum", 10).putInt("rateUsRate", 50).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(RateStarGuide.class.getName(), tap(settings, R.id.llSubscribe).getComponent().getClassName());

        // luckyNum 60 is above the rate of 50, so the VIP screen opens; the same settings instance
        // is tapped again, so the test relies on the value being read at tap time.
        app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit().putInt("luckyNum", 60).commit();
        assertEquals(Vip2Activity.class.getName(), tap(settings, R.id.llSubscribe).getComponent().getClassName());
    }

    @Test
    public void choosingALanguageStoresAppliesAndAnnouncesIt() {
        // The listener is registered on the shared default bus and removed in finally, so it
        // cannot leak into other tests even if an assertion fails.
        LanguageListener subscriber = new LanguageListener();
        EventBus.getDefault().register(subscriber);
        try {
            // Home and settings are built before the language is chosen, so they are alive to be
            // updated by the change.
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
            androidx.recyclerview.widget.RecyclerView list = languages.findViewById(R.id.languages_list);
            // A hand-run measure and layout gives the list a size so its rows are bound; without
            // it findViewHolderForAdapterPosition returns null.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // the third entry of language_config.json: Russian
            list.findViewHolderForAdapterPosition(2).itemView.performClick();

            assertEquals(new Locale("ru"), LocaleUtil.getSavedLocale(app));
            assertEquals("ru", LocaleUtil.getCurrentLocale(languages).getLanguage());
            assertTrue(subscriber.heard);
            // The refresh of the other open screens is only checked after the main looper is
            // idled, so the texts are read after any posted updates have run.
            ShadowLooper.idleMainLooper();
            assertEquals("Снять видео", ((TextView) home.findViewById(R.id.text_takevideo)).getText().toString());
            assertEquals("Настройки", ((TextView) settings.findViewById(R.id.text_title)).getText().toString());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class LanguageListener {
        boolean heard;

        @Subscribe
        public void on(ChangeLanguageEvent event) {
            heard = true;
        }
    }
}
