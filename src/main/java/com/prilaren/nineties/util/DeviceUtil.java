/*
 * Returns the device manufacturer string from the platform Build constants.
 */
package com.prilaren.nineties.util;

import android.os.Build;

public class DeviceUtil {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
