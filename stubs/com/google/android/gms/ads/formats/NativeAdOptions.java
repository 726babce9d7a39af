/*
 * Stand-in for the Google Mobile Ads native ad options (play-services-ads is not served). The
 * stand-in AdLoader serves no ad, so the AdChoices corner it is built with is not kept.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
