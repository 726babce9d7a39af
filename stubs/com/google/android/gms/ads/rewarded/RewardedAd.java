/*
 * Stand-in for the Google Mobile Ads rewarded ad (play-services-ads is not served). Every load
 * answers "no ad": the load callback gets onRewardedAdFailedToLoad with ERROR_CODE_NO_FILL on the
 * main thread, so it is never loaded and show() has nothing to show. It opens no connection.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL)));
    }

    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
