package com.google.ads.mediation.admob;

/**
 * Stand-in for the Mobile Ads SDK's AdMob adapter: only the key of its network extras.
 */
public class AdMobAdapter {
}
