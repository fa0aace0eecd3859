/*
 * Supplies the app's fixed ad unit ids, flags and feedback source, packed into an AppConfig.
 */
package com.prilaren.nineties;

import com.prilaren.AppConfig;
import com.prilaren.feedback.VersionType;

public final class AdConfig {

    private static String admobBannerId = "YOUR_ADMOB_AD_UNIT_ID_1";
    private static String admobInterstitialId = "YOUR_ADMOB_AD_UNIT_ID_2";
    private static String facebookBannerId = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    private static String facebookInterstitialId = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    
    private static final VersionType feedbackSource = VersionType.VERSION_GP;

    /**
     * Each call builds a new AppConfig from these static values; MyApplication hands it to
     * AppInitializer at startup.
     */
    public static AppConfig buildConfig() {
        return new AppConfig(admobBannerId, admobInterstitialId, facebookBannerId, facebookInterstitialId, true, true, true, "YOUR_ADMOB_APP_ID",
                "a_radtzlsxbe8etwm.da", "intromaker", "dml", feedbackSource);
    }
}
