/*
 * Forwards event keys to the DebugManager singleton, but only while enabled is true; otherwise
 * both log methods return at once.
 */
package com.prilaren.googleanalysis.debug;

public class DebugLogger {

    private static boolean enabled;

    public static void log(String key) {
        if (!enabled) {
            return;
        }
        DebugManager manager = DebugManager.getInstance();
        manager.recordOldVersion(key);
    }

    public static void log(String key, String value) {
        if (!enabled) {
            return;
        }
        DebugManager manager = DebugManager.getInstance();
        manager.recordVersion(key, value);
    }

}
