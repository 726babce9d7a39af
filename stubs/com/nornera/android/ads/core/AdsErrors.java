// Stand-in for the ads SDK (outside code, served by no registry): the categories the ads SDK files its errors under.
package com.nornera.android.ads.core;

public final class AdsErrors {
    public static final Category CONFIG = Category.CONFIG;

    private AdsErrors() {
    }

    public enum Category {
        CONFIG
    }
}
