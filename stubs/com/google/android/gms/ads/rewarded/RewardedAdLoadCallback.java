/*
 * Stand-in for the Google Mobile Ads rewarded-ad load callback (play-services-ads is not served).
 * The stand-in RewardedAd only ever calls onRewardedAdFailedToLoad.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
