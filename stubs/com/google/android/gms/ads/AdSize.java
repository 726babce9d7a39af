/*
 * Stand-in for the Google Mobile Ads banner size (play-services-ads is not served). The stand-in
 * AdView shows no banner, so the width asked for is not kept.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
