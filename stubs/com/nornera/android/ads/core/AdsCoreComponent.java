// Stand-in for the ads SDK (outside code, served by no registry): runs ad requests; holds the fullscreen ad being shown.
package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAd;

public interface AdsCoreComponent {
    void execute(BaseEditorFragment<?> request);

    /** The fullscreen ad an ad activity is about to show (null once it is gone). */
    FullscreenAd getFullscreenAd();

    void setFullscreenAd(FullscreenAd ad);
}
