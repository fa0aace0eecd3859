package com.prilaren.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Whether the user is in mainland China, which the CDN code serves from its domestic source.
 */
public class RegionUtils {
    private static final String DOMESTIC = "CN";

    /** From the SIM's country; false without a SIM. */
    public static boolean isDomesticRegion() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && DOMESTIC.equalsIgnoreCase(tm.getSimCountryIso());
    }

    public static boolean isDomesticLocale() {
        return DOMESTIC.equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
