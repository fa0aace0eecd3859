/*
 * Holds a public, mutable array with one default key string.
 */
package com.prilaren.ad.keys;

public class DefaultKeys {
    public static String[] keys = {
            "e93cc82f22408b6e44bee5f7b007ad25",
    };
}
