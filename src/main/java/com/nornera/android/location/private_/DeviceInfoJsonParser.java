/*
 * Converts a DeviceInfoJson to and from a flat JSONObject. writeJson puts every scalar field and
 * each list that is non-null. readJson copies back only keys that are present and not json null,
 * leaving the target's other fields as they were, so it can lay stored values over fields already
 * filled in. Both methods wrap any JSONException in AdException and keep it as the cause.
 * readStrings fills a collection the caller picks from a JSON array of strings.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Reads and writes DeviceInfoJson under the same keys its map uses.
 */
final class DeviceInfoJsonParser
{
    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private DeviceInfoJsonParser()
    {
    }

    /**
     * With org.json, putting a null value removes the key instead of writing json null. A null
     * string field therefore leaves no key, and readJson later skips it.
     */
    static JSONObject writeJson(DeviceInfoJson info) throws AdException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("tz", info.timeZone);
            json.put("ts", info.timestamp);
            json.put("hour", info.hour);
            json.put("app_package_name", info.appPackageName);
            json.put("sdk_version", info.sdkVersion);
            json.put("sdk_code", info.sdkCode);
            json.put("sdk_code_version", info.sdkCodeVersion);
            json.put("os", info.os);
            json.put("os_version", info.osVersion);
            json.put("model", info.model);
            json.put("manufacturer", info.manufacturer);
            json.put("device", info.device);
            // The float widens to double for put. A NaN or infinite ratio makes put throw, which
            // surfaces as AdException.
            json.put("density_ratio", info.densityRatio);
            json.put("mad_id", info.madId);
            json.put("google_aid", info.googleAid);
            json.put("ad_tracking_enabled", info.adTrackingEnabled);
            json.put("ilm_id", info.ilmId);
            json.put("app_id", info.appId);
            // A null list is left out rather than written as an empty array, so reading the result
            // back keeps the target's existing list instead of replacing it.
            if (info.simCountryIsoList != null)
            {
                json.put("sim_country_iso_list", new JSONArray(info.simCountryIsoList));
            }
            if (info.netCountryIsoList != null)
            {
                json.put("net_country_iso_list", new JSONArray(info.netCountryIsoList));
            }
            if (info.simOperatorList != null)
            {
                json.put("sim_operator_list", new JSONArray(info.simOperatorList));
            }
            if (info.netOperatorList != null)
            {
                json.put("net_operator_list", new JSONArray(info.netOperatorList));
            }
            json.put("con", info.connectionType);
            json.put("mob_con_type", info.mobileConnectionType);
            if (info.permissions != null)
            {
                json.put("permissions", new JSONArray(info.permissions));
            }
            if (info.runtimePermissions != null)
            {
                json.put("runtime_permissions", new JSONArray(info.runtimePermissions));
            }
            json.put("privacy_consent", info.privacyConsent);
            return json;
        }
        catch (JSONException e)
        {
            // Any failure from put, such as a non-finite number, ends the whole write; no partial
            // object is returned.
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * isNull is true both for a missing key and for json null, so either case keeps the field's
     * prior value. A present key of the wrong type makes the getter throw; for example, "hour":
     * "ten" fails in getInt. The read then stops with the fields before it already assigned.
     */
    static void readJson(DeviceInfoJson info, JSONObject json) throws AdException
    {
        try
        {
            if (!json.isNull("tz"))
            {
                info.timeZone = json.getString("tz");
            }
            if (!json.isNull("ts"))
            {
                info.timestamp = json.getLong("ts");
            }
            if (!json.isNull("hour"))
            {
                info.hour = json.getInt("hour");
            }
            if (!json.isNull("app_package_name"))
            {
                info.appPackageName = json.getString("app_package_name");
            }
            if (!json.isNull("sdk_version"))
            {
                info.sdkVersion = json.getString("sdk_version");
            }
            if (!json.isNull("sdk_code"))
            {
                info.sdkCode = json.getInt("sdk_code");
            }
            if (!json.isNull("sdk_code_version"))
            {
                info.sdkCodeVersion = json.getInt("sdk_code_version");
            }
            if (!json.isNull("os"))
            {
                info.os = json.getString("os");
            }
            if (!json.isNull("os_version"))
            {
                info.osVersion = json.getInt("os_version");
            }
            if (!json.isNull("model"))
            {
                info.model = json.getString("model");
            }
            if (!json.isNull("manufacturer"))
            {
                info.manufacturer = json.getString("manufacturer");
            }
            if (!json.isNull("device"))
            {
                info.device = json.getString("device");
            }
            if (!json.isNull("density_ratio"))
            {
                // Narrowed from double to float, so digits beyond float precision are lost.
                info.densityRatio = (float) json.getDouble("density_ratio");
            }
            if (!json.isNull("mad_id"))
            {
                info.madId = json.getString("mad_id");
            }
            if (!json.isNull("google_aid"))
            {
                info.googleAid = json.getString("google_aid");
            }
            if (!json.isNull("ad_tracking_enabled"))
            {
                info.adTrackingEnabled = json.getBoolean("ad_tracking_enabled");
            }
            if (!json.isNull("ilm_id"))
            {
                info.ilmId = json.getString("ilm_id");
            }
            if (!json.isNull("app_id"))
            {
                info.appId = json.getString("app_id");
            }
            if (!json.isNull("sim_country_iso_list"))
            {
                // Each list is replaced by a fresh collection rather than appended to.
                info.simCountryIsoList = readStrings(json.getJSONArray("sim_country_iso_list"), new ArrayList<String>());
            }
            if (!json.isNull("net_country_iso_list"))
            {
                info.netCountryIsoList = readStrings(json.getJSONArray("net_country_iso_list"), new ArrayList<String>());
            }
            if (!json.isNull("sim_operator_list"))
            {
                info.simOperatorList = readStrings(json.getJSONArray("sim_operator_list"), new ArrayList<String>());
            }
            if (!json.isNull("net_operator_list"))
            {
                info.netOperatorList = readStrings(json.getJSONArray("net_operator_list"), new ArrayList<String>());
            }
            if (!json.isNull("con"))
            {
                info.connectionType = json.getString("con");
            }
            if (!json.isNull("mob_con_type"))
            {
                info.mobileConnectionType = json.getString("mob_con_type");
            }
            if (!json.isNull("permissions"))
            {
                info.permissions = readStrings(json.getJSONArray("permissions"), new ArrayList<String>());
            }
            if (!json.isNull("runtime_permissions"))
            {
                // Runtime permissions go into a HashSet, so duplicates collapse and order is lost;
                // for example, ["a","a","b"] gives a set of two.
                info.runtimePermissions = readStrings(json.getJSONArray("runtime_permissions"), new HashSet<String>());
            }
            if (!json.isNull("privacy_consent"))
            {
                info.privacyConsent = json.getString("privacy_consent");
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Adds every element in array order and returns the same collection it was given, so callers
     * can assign in one expression. getString coerces non-string elements; for example, the number
     * 5 is added as "5".
     */
    private static <C extends Collection<String>> C readStrings(JSONArray array, C destination) throws JSONException
    {
        for (int i = 0; i < array.length(); i++)
        {
            destination.add(array.getString(i));
        }
        return destination;
    }
}
