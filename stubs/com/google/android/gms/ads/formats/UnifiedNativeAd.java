/*
 * Stand-in for the Google Mobile Ads native ad (play-services-ads is not served). The stand-in
 * AdLoader never produces one; only the members the ad code calls are here.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract void destroy();
}
