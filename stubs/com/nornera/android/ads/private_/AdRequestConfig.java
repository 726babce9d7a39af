// Stand-in for the ads SDK (outside code, served by no registry): the settings an ad request is made with.
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdsSettings;

public final class AdRequestConfig {
    private final AdsSettings settings;

    public AdRequestConfig(AdsSettings settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return "AdRequestConfig{timeout=" + settings.getRequestTimeout() + '}';
    }
}
