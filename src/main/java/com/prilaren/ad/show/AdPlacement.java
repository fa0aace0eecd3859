package com.prilaren.ad.show;

/**
 * Where an ad goes; callers pass null for the default interstitial.
 */
public class AdPlacement {
}
