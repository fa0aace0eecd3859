package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which starts crash-reporting kits (a service, not rebuilt here): it logs
 * which kits it was given; crashes are not sent anywhere.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
