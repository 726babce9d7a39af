// Stand-in for the ads SDK (outside code, served by no registry): the SDK's handler for its own ad URLs (actions
// it performs itself instead of opening an app). Ad services are not rebuilt: it knows no such URL, so clicks open
// whatever app takes the URL.
package com.nornera.android.ads.private_;

import android.content.Context;

public final class UrlHandler {
    private UrlHandler() {
    }

    public static boolean canHandle(Context context, String url) {
        return false;
    }

    public static void handle(Context context, String url) {
        throw new IllegalArgumentException("No SDK action for " + url);
    }
}
