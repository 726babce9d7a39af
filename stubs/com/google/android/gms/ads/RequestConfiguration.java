/*
 * Stand-in for the Google Mobile Ads request settings (play-services-ads is not served). The
 * stand-in SDK serves no ad, so the test devices and content rating it is built with are not kept.
 */
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private RequestConfiguration() {
    }

    public static final class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
