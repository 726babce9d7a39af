/*
 * Converts an AdTrackingUrls to and from a JSON object with four keys (title, description,
 * icon_url and call_to_action), which map in order onto firstUrl through fourthUrl.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the video banner of a VideoAd: title, description, icon url and call to action.
 */
final class AdTrackingUrlsMapper
{
  private AdTrackingUrlsMapper()
  {
  }

  static void fromJSON(AdTrackingUrls destination, JSONObject source) throws AdException
  {
    // optString with a null fallback means a missing key sets the field to null and replaces any
    // earlier value.
    destination.firstUrl = source.optString("title", null);
    destination.secondUrl = source.optString("description", null);
    destination.thirdUrl = source.optString("icon_url", null);
    destination.fourthUrl = source.optString("call_to_action", null);
  }

  static JSONObject toJSON(AdTrackingUrls urls) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();
      // A null field removes its key instead of writing JSON null, so that key is left out of the
      // output.
      object.put("title", urls.firstUrl);
      object.put("description", urls.secondUrl);
      object.put("icon_url", urls.thirdUrl);
      object.put("call_to_action", urls.fourthUrl);
      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
