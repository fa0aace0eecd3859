/*
 * Drives the rating prompt: where a drag across the star dialog leads, the PrefsManager rules
 * deciding whether a result screen asks, a run where the rate comes from a CdnServer, and the
 * effect of a free trial. The rules read the preferences file prilaren_MAGE, which the tests write
 * directly before each check.
 */
package com.prilaren.nineties.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.StartBehindGuard;
import com.prilaren.nineties.activity.ResultActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.app();
    }

    /** Shows the prompt and drags a finger along the stars from the first to the given one. */
    private Activity showPromptAndDragTo(int star) {
        // Each call builds its own activity, so two drags in one test never see each other's
        // dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        new RatePopup(activity, false).showAt(activity.getWindow().getDecorView());
        // Idling the main looper lets the dialog fragment commit; before that findFragmentByTag
        // returns null.
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment stars = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("StarDialogFragment");
        ViewGroup row = stars.getView().findViewById(R.id.ll_star_container);
        // Measured and laid out by hand at 1000 x 200 so the stars get real left edges; unlaid
        // views all sit at 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 200);
        // Each touch lands one pixel inside a star's left edge, at y 5, within the row.
        float first = row.getChildAt(0).getLeft() + 1, reached = row.getChildAt(star - 1).getLeft() + 1;
        // the row's own drag handling, which the stars' clicks go through on release
        View.OnTouchListener drag = shadowOf(row).getOnTouchListener();
        drag.onTouch(row, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first, 5, 0));
        drag.onTouch(row, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, reached, 5, 0));
        drag.onTouch(row, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, reached, 5, 0));
        // Idling again so any dialog shown on release is in place before the caller looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aDragToTwoStarsLeadsToTheQuestionnaireAndToFiveToTheStore() {
        Activity low = showPromptAndDragTo(2);
        assertTrue(low.getFragmentManager().findFragmentByTag("QuestionnaireDialogFragment") instanceof QuestionnaireDialogFragment);

        Activity high = showPromptAndDragTo(5);
        assertTrue(high.getFragmentManager().findFragmentByTag("AskRatingDialogFragment") instanceof AskRatingDialogFragment);
        assertEquals(null, high.getFragmentManager().findFragmentByTag("StarDialogFragment"));
    }

    @Test
    public void thePromptShowsOnTheThirdSixthAndTenthResultOrAfterTheLikeWindow() {
        SharedPreferences prefs = app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE);
        // With a rate of 50, a lucky number of 60 refuses the prompt even at count 3; 20 passes at
        // the same count.
        prefs.edit().putInt("NormalRateUsRate", 50).putInt("luckyNum", 60).putInt("EnterResultACCount", 3).commit();
        PrefsManager rules = PrefsManager.getInstance();
        assertFalse("the lucky number is past the rate", rules.shouldShowRateDialog(false));

        prefs.edit().putInt("luckyNum", 20).commit();
        assertTrue(rules.shouldShowRateDialog(false));
        // true marks a picture from the album, refused on its own; count 4 is not one of 3, 6 and
        // 10.
        assertFalse("not for a picture from the album", rules.shouldShowRateDialog(true));
        prefs.edit().putInt("EnterResultACCount", 4).commit();
        assertFalse(rules.shouldShowRateDialog(false));

        prefs.edit().putInt("EnterResultACCount", 6).commit();
        rules.setSettingGotoRate();
        assertFalse("not after rating from the settings", rules.shouldShowRateDialog(false));

        // A popped like window overrides the earlier refusals, the album one and the one after
        // rating from settings included.
        rules.savePopLikeWindowCount(1);
        assertTrue("once the like window popped, always", rules.shouldShowRateDialog(true));
    }

    @Test
    public void withTheStandInsSwitchConfigTheThirdResultShowsThePrompt() throws Exception {
        CdnServer cdn = StartBehindGuard.pointCdnAtStandIn(app);
        try {
            PrefsManager.getInstance().init(app);
            // The test waits until init's fetched rate of 50 is in before stopping the server.
            Screens.await(() -> PrefsManager.getInstance().getNormalRateUsRate() == 50);
        } finally {
            cdn.stop();
        }
        app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit()
                .putInt("luckyNum", 20).putInt("EnterResultACCount", 2).commit();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/mage/effect_1.mp4");
        saved.getParentFile().mkdirs();
        // An existing empty file gives ResultActivity a path to open.
        saved.createNewFile();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("videoPath", saved.getPath())).setup().windowFocusChanged(true).get();
        // The latest dialog is closed through its ok_btn before the star dialog is looked for.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(result.getFragmentManager().findFragmentByTag("StarDialogFragment"));
    }

    @Test
    public void aFreeTrialUserIsNotAskedOnTheResultCount() {
        app.getSharedPreferences("prilaren_MAGE", Context.MODE_PRIVATE).edit()
                .putInt("NormalRateUsRate", 50).putInt("luckyNum", 20).putInt("EnterResultACCount", 10).commit();
        assertTrue(PrefsManager.getInstance().shouldShowRateDialog(false));
        VipManager.startFreeTrial(app);
        assertFalse(PrefsManager.getInstance().shouldShowRateDialog(false));
        // vip is static, so it is reset; otherwise later tests in the same process would see a VIP
        // user.
        VipManager.vip = false;
    }
}
