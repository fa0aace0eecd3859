/*
 * Formats a count of seconds as mm:ss below one hour and as hh:mm:ss from one hour on, padding
 * each field to at least two digits.
 */
package com.prilaren.nineties.util;

public class TimeFormatUtil {

    public static String formatDuration(long s) {
        // Values below 10 get the prefix "00:0", so 7 gives 00:07.
        if (s < 10) {
            return "00:0" + s;
        } else if (s < 60) {
            return "00:" + s;
        } else if (s < 60 * 60) {
            // 754 splits into 12 minutes and 34 seconds, giving 12:34; 65 gives 01:05.
            long minutes = s / 60;
            long seconds = s - minutes * 60;
            if (minutes < 10) {
                if (seconds < 10) {
                    return "0" + minutes + ":" + "0" + seconds;
                } else {
                    return "0" + minutes + ":" + seconds;
                }
            } else {
                if (seconds < 10) {
                    return "" + minutes + ":" + "0" + seconds;
                } else {
                    return "" + minutes + ":" + seconds;
                }
            }
        } else {
            // Hours are split out first. 3725 gives 1 hour with 125 left, which is 2 minutes and 5
            // seconds, so 01:02:05.
            long hours = s / 3600;
            long left = s - hours * 3600;
            long minutes = left / 60;
            long seconds = left - minutes * 60;
            if (hours < 10) {
                if (minutes < 10) {
                    if (seconds < 10) {
                        return "0" + hours + ":" + "0" + minutes + ":" + "0" + seconds;
                    } else {
                        return "0" + hours + ":" + "0" + minutes + ":" + seconds;
                    }
                } else {
                    if (seconds < 10) {
                        return "0" + hours + ":" + minutes + ":" + "0" + seconds;
                    } else {
                        return "0" + hours + ":" + minutes + ":" + seconds;
                    }
                }
            } else {
                // Ten or more hours print without padding and have no cap, so 36000 gives 10:00:00
                // and 360000 gives 100:00:00.
                if (minutes < 10) {
                    if (seconds < 10) {
                        return "" + hours + ":" + "0" + minutes + ":" + "0" + seconds;
                    } else {
                        return "" + hours + ":" + "0" + minutes + ":" + seconds;
                    }
                } else {
                    if (seconds < 10) {
                        return "" + hours + ":" + minutes + ":" + "0" + seconds;
                    } else {
                        return "" + hours + ":" + minutes + ":" + seconds;
                    }
                }
            }
        }
    }
}
