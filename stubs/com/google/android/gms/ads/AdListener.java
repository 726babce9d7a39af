/*
 * Stand-in for the Google Mobile Ads ad listener (play-services-ads is not served). Every callback
 * does nothing unless overridden; the stand-in loaders only ever call onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
