/*
 * Stand-in for the Google Mobile Ads SDK entry point (play-services-ads is not served). Setting it
 * up does nothing: there is no SDK to start, and no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
    }
}
