/*
 * Converts a SerializableAddressData to and from a flat JSON object, using one string key per
 * address field. toJson writes every field under its key, and fillFromJson copies back each key
 * that is present and not null. Both methods read and write the address's package-private fields
 * directly, and both wrap any JSONException in an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the Json parsing of an {@link SerializableAddress} using a {@link
 * SerializableAddressData} delegate.
 */
public final class AddressJson {

    /**
     * The country code is stored under "country", not "country_code"; a reader of the JSON must
     * use this key.
     */
    private static final String COUNTRY_CODE = "country";
    private static final String COUNTRY_NAME = "country_name";
    private static final String ADMIN_AREA = "admin_area";
    private static final String SUB_ADMIN_AREA = "sub_admin_area";
    private static final String LOCALITY = "locality";
    private static final String SUB_LOCALITY = "sub_locality";
    private static final String THOROUGHFARE = "thoroughfare";
    private static final String SUB_THOROUGHFARE = "sub_thoroughfare";
    private static final String POSTAL_CODE = "postal_code";
    private static final String LOCALE = "locale";

    /**
     * Returns a json object representing the Address provided
     *
     * @param address The address used to create the Json
     * @return The json
     * @throws AdException If any unexpected error occurs
     */
    public static JSONObject toJson(SerializableAddressData address)
            throws AdException {
        try {
            // With org.json, putting a null value removes the key, so address fields that are null
            // are left out of the output rather than written as JSON null.
            JSONObject json = new JSONObject();
            json.put(COUNTRY_CODE, address.countryCode);
            json.put(COUNTRY_NAME, address.countryName);
            json.put(ADMIN_AREA, address.adminArea);
            json.put(SUB_ADMIN_AREA, address.subAdminArea);
            json.put(LOCALITY, address.locality);
            json.put(SUB_LOCALITY, address.subLocality);
            json.put(THOROUGHFARE, address.thoroughfare);
            json.put(SUB_THOROUGHFARE, address.subThoroughfare);
            json.put(POSTAL_CODE, address.postalCode);
            json.put(LOCALE, address.locale);
            return json;
        } catch (JSONException e) {
            // Keeps the JSONException as the cause so the original failure stays in the stack
            // trace.
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the given address using json provided
     *
     * @param address The address
     * @param json    The json
     * @throws AdException If any unexpected error occurs
     */
    public static void fillFromJson(SerializableAddressData address, JSONObject json)
            throws AdException {
        try {
            // isNull is true both when the key is missing and when it holds JSON null. In either
            // case the field keeps whatever value it already had, so filling an object that
            // already holds data merges onto it instead of clearing it.
            if (!json.isNull(COUNTRY_CODE)) {
                address.countryCode = json.getString(COUNTRY_CODE);
            }
            if (!json.isNull(COUNTRY_NAME)) {
                address.countryName = json.getString(COUNTRY_NAME);
            }
            if (!json.isNull(ADMIN_AREA)) {
                address.adminArea = json.getString(ADMIN_AREA);
            }
            if (!json.isNull(SUB_ADMIN_AREA)) {
                address.subAdminArea = json.getString(SUB_ADMIN_AREA);
            }
            if (!json.isNull(LOCALITY)) {
                address.locality = json.getString(LOCALITY);
            }
            if (!json.isNull(SUB_LOCALITY)) {
                address.subLocality = json.getString(SUB_LOCALITY);
            }
            if (!json.isNull(THOROUGHFARE)) {
                address.thoroughfare = json.getString(THOROUGHFARE);
            }
            if (!json.isNull(SUB_THOROUGHFARE)) {
                address.subThoroughfare = json.getString(SUB_THOROUGHFARE);
            }
            if (!json.isNull(POSTAL_CODE)) {
                address.postalCode = json.getString(POSTAL_CODE);
            }
            if (!json.isNull(LOCALE)) {
                address.locale = json.getString(LOCALE);
            }
        } catch (JSONException e) {
            // A key holding a value that getString cannot return as a string ends up here as an
            // AdException, and the fields filled before it keep their new values.
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
