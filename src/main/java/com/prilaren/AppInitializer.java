/*
 * Wires up the library at app start: it stores the context, sets up shader encryption and the
 * signature check, then configures the CDN, ad and feedback singletons from AppConfig fields.
 */
package com.prilaren;

import android.content.Context;

import com.prilaren.ad.AdManager;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.cdn.CdnLoadCallback;
import com.prilaren.cdn.CdnResultCallback;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.security.SignatureGuard;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

public class AppInitializer {

    public static void init(Context context, AppConfig appConfig, CdnLoadCallback cdnLoadCallback, CdnResultCallback cdnResultCallback){
        // Must run before AdManager.init, which reads its context from this holder rather than
        // taking one as a parameter.
        AppContextHolder.context = context;

        EncryptShaderUtil.instance.init(context);

        // open SignatureGuard
        SignatureGuard.enforce(context, true);

        CdnConfigManager.getInstance().init(appConfig.appName, appConfig.cdnDomain, appConfig.cdnBackupDomain, cdnLoadCallback, cdnResultCallback);

        AdManager.getInstance().init(
                appConfig.bannerId,
                appConfig.interstitialId,
                appConfig.nativeId,
                appConfig.rewardId,
                appConfig.admobAppId,
                appConfig.appName);

        FeedbackManager.getInstance().init(appConfig.appName);
    }

    public static void init(Context context, AppConfig appConfig, CdnResultCallback cdnResultCallback){
        // Overload for callers that need no load callback; it passes null for it.
        init(context, appConfig, null, cdnResultCallback);
    }
}
