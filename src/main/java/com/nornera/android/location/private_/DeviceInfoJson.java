/*
 * Copies a DeviceProfile's values into fields and turns that snapshot into either a JSONObject or
 * a flat map with snake_case keys. The static toJson and toMap helpers each build a fresh snapshot
 * through the private constructor, so the output reflects the profile at the moment of the call.
 * JSON reading and writing are handed to DeviceInfoJsonParser. The public no-argument constructor
 * gives it an empty instance to fill through parseFromJSON. The map's key names, and the rules for
 * leaving keys out, live in buildMap.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DeviceInfoJson implements JsonSerializable
{
    /**
     * Boxed types let a value the profile lacks stay null, and buildMap then stores that null
     * under its key.
     */
    String timeZone;
    Long timestamp;
    Integer hour;
    String appPackageName;
    String sdkVersion;
    Integer sdkCode;
    Integer sdkCodeVersion;
    String os;
    Integer osVersion;
    String model;
    String manufacturer;
    String device;
    Float densityRatio;
    String madId;
    String googleAid;
    Boolean adTrackingEnabled;
    String ilmId;
    String appId;
    List<String> simCountryIsoList;
    List<String> netCountryIsoList;
    List<String> simOperatorList;
    List<String> netOperatorList;
    String connectionType;
    String mobileConnectionType;
    List<String> permissions;
    Set<String> runtimePermissions;
    String privacyConsent;

    public DeviceInfoJson()
    {

    }

    /**
     * Builds a snapshot of the profile and serializes it at once; any AdException from the parser
     * reaches the caller.
     */
    public static JSONObject toJson(DeviceProfile deviceProfile) throws AdException
    {
        return new DeviceInfoJson(deviceProfile).parseToJSON();
    }

    /**
     * Unlike toJson, this path throws no checked exception, because buildMap never touches the
     * parser.
     */
    public static Map<String, Serializable> toMap(DeviceProfile deviceProfile)
    {
        return new DeviceInfoJson(deviceProfile).buildMap();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        DeviceInfoJsonParser.readJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return DeviceInfoJsonParser.writeJson(this);
    }

    /**
     * deviceProfile must not be null. permissions and runtimePermissions are the profile's own
     * collections, since DeviceProfile returns its fields. Changes made to them before buildMap
     * runs therefore appear in the map.
     */
    private DeviceInfoJson(DeviceProfile deviceProfile)
    {

        this.timeZone = deviceProfile.getTimeZone();
        this.timestamp = deviceProfile.getTimestamp();
        this.hour = deviceProfile.getHour();
        this.appPackageName = deviceProfile.getAppPackageName();
        this.sdkVersion = deviceProfile.getSdkVersion();
        this.sdkCode = deviceProfile.getSdkCode();
        this.sdkCodeVersion = deviceProfile.getSdkCode();
        this.os = deviceProfile.getOs();
        this.osVersion = deviceProfile.getOsVersion();
        this.model = deviceProfile.getModel();
        this.manufacturer = deviceProfile.getManufacturer();
        this.device = deviceProfile.getDevice();
        this.densityRatio = deviceProfile.getDensityRatio();
        this.madId = deviceProfile.getMadId();
        this.googleAid = deviceProfile.getGoogleAid();
        this.adTrackingEnabled = deviceProfile.getAdTrackingEnabled();
        this.ilmId = deviceProfile.getIlmId();
        this.appId = deviceProfile.getAppId();
        this.simCountryIsoList = deviceProfile.getSimCountryIsoList();
        this.netCountryIsoList = deviceProfile.getNetCountryIsoList();
        this.simOperatorList = deviceProfile.getSimOperatorList();
        this.netOperatorList = deviceProfile.getNetOperatorList();
        this.connectionType = deviceProfile.getConnectionType();
        this.mobileConnectionType = deviceProfile.getMobileConnectionType();
        this.permissions = deviceProfile.getPermissions();
        this.runtimePermissions = deviceProfile.getRuntimePermissions();
        this.privacyConsent = deviceProfile.getPrivacyConsent();

    }

    /**
     * Most keys are put even when their value is null, which HashMap allows. The exceptions are
     * google_aid, the four country and operator lists, con, mob_con_type, permissions and
     * runtime_permissions. Those are added only when Validator.isNullOrEmpty reports them
     * non-empty.
     */
    private Map<String, Serializable> buildMap()
    {

        Map<String, Serializable> map = new HashMap<>();

        map.put("tz", timeZone);
        map.put("ts", timestamp);
        map.put("hour", hour);
        map.put("app_package_name", appPackageName);
        map.put("sdk_version", sdkVersion);
        map.put("sdk_code", sdkCode);
        map.put("sdk_code_version", sdkCodeVersion);
        map.put("os", os);
        // String.valueOf on the boxed Integer picks the Object overload. So 30 becomes "30", and a
        // null osVersion becomes the text "null" rather than a null value.
        map.put("os_version", String.valueOf(osVersion));
        map.put("model", model);
        map.put("manufacturer", manufacturer);
        map.put("device", device);
        map.put("density_ratio", densityRatio);
        map.put("mad_id", madId);

        if(!Validator.isNullOrEmpty(googleAid)) {
            map.put("google_aid", googleAid);
        }

        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("ilm_id", ilmId);
        map.put("app_id", appId);
        map.put("privacy_consent", privacyConsent);

        // List and Set are not Serializable types, so each collection is copied into an ArrayList
        // or HashSet before going into the Serializable-valued map. The copy also keeps the map
        // from following later changes to the profile's collection.
        if (!Validator.isNullOrEmpty(simCountryIsoList)) {
            map.put("sim_country_iso_list",
                    new ArrayList<Serializable>(simCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(netCountryIsoList)) {
            map.put("net_country_iso_list",
                    new ArrayList<Serializable>(netCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(simOperatorList)) {
            map.put("sim_operator_list",
                    new ArrayList<Serializable>(simOperatorList));
        }

        if (!Validator.isNullOrEmpty(netOperatorList)) {
            map.put("net_operator_list",
                    new ArrayList<Serializable>(netOperatorList));
        }

        if (!Validator.isNullOrEmpty(connectionType)) {
            map.put("con", connectionType);
        }

        if (!Validator.isNullOrEmpty(mobileConnectionType)) {
            map.put("mob_con_type", mobileConnectionType);
        }

        if (!Validator.isNullOrEmpty(permissions)) {
            map.put("permissions",
                    new ArrayList<Serializable>(permissions));
        }

        if (!Validator.isNullOrEmpty(runtimePermissions)) {
            map.put("runtime_permissions",
                    new HashSet<Serializable>(runtimePermissions));
        }

        return map;
    }
}
