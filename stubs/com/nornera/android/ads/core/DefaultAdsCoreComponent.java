// Stand-in for the ads SDK (outside code, served by no registry): the ad services are not rebuilt: every ad request is answered
// "no ad" (NO_FILL).
package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.fullscreen.FullscreenAd;

public class DefaultAdsCoreComponent implements AdsCoreComponent {
    private volatile FullscreenAd fullscreenAd;

    @Override
    public FullscreenAd getFullscreenAd() {
        return fullscreenAd;
    }

    @Override
    public void setFullscreenAd(FullscreenAd ad) {
        fullscreenAd = ad;
    }

    @Override
    public void execute(BaseEditorFragment<?> request) {
        request.onRequestError(AdError.NO_FILL);
    }
}
