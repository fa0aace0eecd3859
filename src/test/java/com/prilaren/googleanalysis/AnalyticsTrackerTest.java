/*
 * Checks that AnalyticsTracker events reach the FirebaseAnalytics class, which writes each event
 * to the log under its tag; ShadowLog reads that log back. The two-part event must log the action
 * as item_id and action plus "_" plus label, here "Layer_press_VHS1", as content_type.
 */
package com.prilaren.googleanalysis;

import static org.junit.Assert.assertTrue;

import com.prilaren.utils.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eventsReachTheAnalyticsServiceWithTheKeyAndTheCombinedValue() {
        // The tracker needs an application context to obtain FirebaseAnalytics.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AnalyticsTracker.logEvent("home_take_video");
        AnalyticsTracker.logEvent("Mage资源", "Layer_press", "VHS1");

        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(logged, logged.contains("home_take_video"));
        assertTrue(logged, logged.contains("item_id=Layer_press"));
        assertTrue(logged, logged.contains("content_type=Layer_press_VHS1"));
    }
}
