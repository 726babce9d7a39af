// Stand-in for the location/ads SDK core (outside code, served by no registry): fills the macros of a tracking
// URL: each "[KEY]" whose key is given becomes its value, URL-encoded; other macros stay as they are.
package com.nornera.android.core.util;

import android.net.Uri;

import java.util.Map;

public final class UrlMacros {
    public static String replace(String url, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            url = url.replace("[" + param.getKey() + "]", Uri.encode(String.valueOf(param.getValue())));
        }
        return url;
    }
}
