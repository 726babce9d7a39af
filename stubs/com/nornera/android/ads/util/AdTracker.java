// Stand-in for the ads SDK (outside code, served by no registry): times an ad's load and logs how it ended.
package com.nornera.android.ads.util;

import android.os.SystemClock;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.DevLogger;

public class AdTracker {
    private long startedAt;

    public void onLoadStarted() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void onLoadFinished(BaseAdvertisement ad, boolean success) {
        DevLogger.i((success ? "Ad loaded" : "Ad load failed") + " after " + (SystemClock.elapsedRealtime() - startedAt)
                + " ms" + (ad != null ? ": " + ad : ""));
    }
}
