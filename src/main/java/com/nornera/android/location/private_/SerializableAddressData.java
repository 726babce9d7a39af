/*
 * Mutable, JSON-serializable form of a SerializableAddress, holding ten string fields. The locale
 * is kept as a string by way of LocaleUtils. The address constructor and toSerializableAddress
 * convert in both directions, and AddressJson handles JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.location.models.SerializableAddress;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of {@link SerializableAddress}
 *
 * @hide
 */
public class SerializableAddressData implements JsonSerializable {

    String countryCode;
    String countryName;
    String adminArea;
    String subAdminArea;
    String locality;
    String subLocality;
    String thoroughfare;
    String subThoroughfare;
    String postalCode;
    /**
     * Stored as the string produced by LocaleUtils.format, so the locale can be written to JSON as
     * plain text.
     */
    String locale;

    public SerializableAddressData() {
    }

    /**
     * Copies each string field as is and turns only the locale string back into a locale object
     * through LocaleUtils.parse.
     */
    public SerializableAddress toSerializableAddress() {
        SerializableAddress address = new SerializableAddress();
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        address.setAdminArea(adminArea);
        address.setSubAdminArea(subAdminArea);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setPostalCode(postalCode);
        address.setLocale(LocaleUtils.parse(locale));
        return address;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        AddressJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return AddressJson.toJson(this);
    }

    /**
     * The reverse copy: each string field is taken directly, and the address's locale is formatted
     * into a string. A round trip through JSON therefore depends on LocaleUtils.parse accepting
     * what format produces.
     */
    public SerializableAddressData(SerializableAddress address) {
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        adminArea = address.getAdminArea();
        subAdminArea = address.getSubAdminArea();
        locality = address.getLocality();
        subLocality = address.getSubLocality();
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        postalCode = address.getPostalCode();
        locale = LocaleUtils.format(address.getLocale());
    }
}
