/*
 * Stand-in for the Google Mobile Ads load error (play-services-ads is not served): the error code
 * a failed stand-in load reports.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
