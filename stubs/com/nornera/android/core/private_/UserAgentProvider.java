// Stand-in for the location/ads SDK core (outside code, served by no registry): the device's web user agent.
package com.nornera.android.core.private_;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgentProvider {
    private UserAgentProvider() {
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
