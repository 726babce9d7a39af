/*
 * Reads and writes ViewabilityConfig2 under the keys "ad_view_time", "video_time" and
 * "view_ratio", wrapping JSONException into AdException.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewabilityJson {

    public static JSONObject toJson(ViewabilityConfig2 config) throws AdException {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so unset fields are simply
            // absent from the output.
            jsonObject.put("ad_view_time", config.adViewTime);
            jsonObject.put("video_time", config.videoTime);
            jsonObject.put("view_ratio", config.viewRatio);
            return jsonObject;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(ViewabilityConfig2 config, JSONObject json) throws AdException {
        try {

            // Each field is overwritten only when its key is present and non-null; otherwise the
            // current value stays.
            if (!json.isNull("ad_view_time")) {
                config.adViewTime = json.getInt("ad_view_time");
            }

            if (!json.isNull("video_time")) {
                config.videoTime = json.getInt("video_time");
            }

            if (!json.isNull("view_ratio")) {
                // The ratio is read as a double and narrowed to float to match the field type.
                config.viewRatio = (float) json.getDouble("view_ratio");
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
