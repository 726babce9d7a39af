/*
 * Stand-in for the Google Mobile Ads reward (play-services-ads is not served). The stand-in
 * RewardedAd never shows an ad, so no reward is ever earned; the ad code only passes it on.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
