/*
 * Stand-in for the AATKit ad SDK: the star rating of a native ad.
 */
package com.intentsoftware.addapptr.ad;

public class NativeAd {
    public static class NativeAdRating {
        private final double value;

        public NativeAdRating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
