// Stand-in for the ads SDK (outside code, served by no registry): the request profile's JSON: the given parameters and
// the embedding app's package.
package com.nornera.android.ads.profile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class RequestProfileBuilder {
    private RequestProfileBuilder() {
    }

    public static JSONObject build(Context context, Map<String, Object> params) throws JSONException {
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        json.put("app_package", context.getPackageName());
        return json;
    }
}
