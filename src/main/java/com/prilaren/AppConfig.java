package com.prilaren;

import com.prilaren.feedback.VersionType;

/**
 * The ids and names AppInitializer hands to the CDN, ad and feedback managers; AdConfig builds it.
 */
public class AppConfig {
    public final String bannerId;
    public final String interstitialId;
    public final String nativeId;
    public final String rewardId;
    public final String admobAppId;
    /** Also the gzyName of the app's own CDN resources. */
    public final String appName;
    /** gzyName of the other resource server. */
    public final String cdnDomain;
    /** Name of the CDN source to start from. */
    public final String cdnBackupDomain;

    public AppConfig(String bannerId, String interstitialId, String nativeId, String rewardId,
                     boolean bannerEnabled, boolean interstitialEnabled, boolean nativeEnabled,
                     String admobAppId, String appName, String cdnDomain, String cdnBackupDomain,
                     VersionType feedbackSource) {
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
        this.rewardId = rewardId;
        this.admobAppId = admobAppId;
        this.appName = appName;
        this.cdnDomain = cdnDomain;
        this.cdnBackupDomain = cdnBackupDomain;
    }
}
