/*
 * Stand-in for the Google Mobile Ads rewarded-ad show callback (play-services-ads is not served).
 * The stand-in RewardedAd is never loaded, so it never calls it.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
