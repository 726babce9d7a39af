// Stand-in for the ads SDK (outside code, served by no registry): an ad's type, its unit type and its size in dp
// (a smart banner spans the screen's width).
package com.nornera.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornera.android.core.private_.AdDimensions;

public enum AdType {
    SMART_BANNER("banner", 50);

    private final String adUnitType;
    private final int height;

    AdType(String adUnitType, int height) {
        this.adUnitType = adUnitType;
        this.height = height;
    }

    public String getAdUnitType() {
        return adUnitType;
    }

    public AdDimensions getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new AdDimensions(Math.round(metrics.widthPixels / metrics.density), height);
    }
}
