// Stand-in for the ads SDK (outside code, served by no registry): what a fullscreen ad view reports (each does nothing
// unless overridden).
package com.nornera.android.ads.fullscreen;

import com.nornera.android.ads.AdError;

public abstract class FullscreenAdListener {
    public void onAdLoaded(FullscreenAdView view) {
    }

    public void onAdError(FullscreenAdView view, AdError error) {
    }

    public void onAdClosed(FullscreenAdView view) {
    }

    public void onAdClicked(FullscreenAdView view) {
    }

    public void onAdDismissed() {
    }
}
