/*
 * Stand-in for the Google Mobile Ads request (play-services-ads is not served). It carries
 * nothing; every stand-in load that takes it answers ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
