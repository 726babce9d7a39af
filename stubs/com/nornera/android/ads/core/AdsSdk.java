// Stand-in for the ads SDK (outside code, served by no registry): the ads SDK's state: it is initialized once its
// components are registered with AdsServiceLocator (the embedding app does that with its options).
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdsServiceLocator;

public final class AdsSdk {
    public static final AdsSdk INSTANCE = new AdsSdk();

    private AdsSdk() {
    }

    public boolean isInitialized() {
        // Before registration the locator hands out its fallback, which has no transformer.
        return AdsServiceLocator.getTransformer() != null;
    }

    public void init(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("The ads SDK is not started: register its components with AdsServiceLocator");
        }
    }
}
