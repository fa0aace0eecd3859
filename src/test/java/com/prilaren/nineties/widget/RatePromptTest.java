package com.prilaren.nineties.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.ratestaroptimization.AskRatingDialogFragment;
import com.prilaren.nineties.ratestaroptimization.QuestionnaireDialogFragment;
import com.ryzenrise.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.app();
    }

    private Activity showPromptAndTapStar(int star) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        new RatePopup(activity, false).showAt(activity.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment stars = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("StarDialogFragment");
        ViewGroup row = stars.getView().findViewById(R.id.ll_star_container);
        row.getChildAt(star - 1).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void fewStarsLeadToTheQuestionnaireAndManyToTheStore() {
        Activity low = showPromptAndTapStar(2);
        assertTrue(low.getFragmentManager().findFragmentByTag("QuestionnaireDialogFragment") instanceof QuestionnaireDialogFragment);

        Activity high = showPromptAndTapStar(4);
        assertTrue(high.getFragmentManager().findFragmentByTag("AskRatingDialogFragment") instanceof AskRatingDialogFragment);
        assertEquals(null, high.getFragmentManager().findFragmentByTag("StarDialogFragment"));
    }

    @Test
    public void thePromptShowsOnTheThirdSixthAndTenthResultOrAfterTheLikeWindow() {
        SharedPreferences prefs = app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        prefs.edit().putInt("NormalRateUsRate", 50).putInt("luckyNum", 60).putInt("EnterResultACCount", 3).commit();
        PrefsManager rules = PrefsManager.getInstance();
        assertFalse("the lucky number is past the rate", rules.shouldShowRateDialog(false));

        prefs.edit().putInt("luckyNum", 20).commit();
        assertTrue(rules.shouldShowRateDialog(false));
        assertFalse("not for a picture from the album", rules.shouldShowRateDialog(true));
        prefs.edit().putInt("EnterResultACCount", 4).commit();
        assertFalse(rules.shouldShowRateDialog(false));

        prefs.edit().putInt("EnterResultACCount", 6).commit();
        rules.setSettingGotoRate();
        assertFalse("not after rating from the settings", rules.shouldShowRateDialog(false));

        rules.savePopLikeWindowCount(1);
        assertTrue("once the like window popped, always", rules.shouldShowRateDialog(true));
    }

    @Test
    public void aFreeTrialUserIsNotAskedOnTheResultCount() {
        app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit()
                .putInt("NormalRateUsRate", 50).putInt("luckyNum", 20).putInt("EnterResultACCount", 10).commit();
        assertTrue(PrefsManager.getInstance().shouldShowRateDialog(false));
        VipManager.startFreeTrial(app);
        assertFalse(PrefsManager.getInstance().shouldShowRateDialog(false));
        VipManager.vip = false;
    }
}
