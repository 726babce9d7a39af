/*
 * Writes the six cell fields of a CellData to a JSON object under snake_case keys and reads them
 * back into an existing CellData, turning any JSONException into an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json form of {@link CellData}.
 */
public final class CellJson {

    private static final String RADIO_TYPE = "radio_type";
    private static final String MCC = "mcc";
    private static final String MNC = "mnc";
    private static final String LAC = "lac";
    private static final String CID = "cid";
    private static final String SIGNAL_STRENGTH = "signal_strength";

    /**
     * A null value, such as a radioType left unset, removes its key instead of writing JSON null.
     */
    public static JSONObject toJson(CellData data) throws AdException {
        try {
            JSONObject json = new JSONObject();
            json.put(RADIO_TYPE, data.radioType);
            json.put(MCC, data.mcc);
            json.put(MNC, data.mnc);
            json.put(LAC, data.lac);
            json.put(CID, data.cid);
            json.put(SIGNAL_STRENGTH, data.signalStrength);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(CellData data, JSONObject json) throws AdException {
        try {
            // isNull is true both for an absent key and for JSON null, so either case leaves the
            // field with its earlier value.
            if (!json.isNull(RADIO_TYPE)) {
                data.radioType = json.getString(RADIO_TYPE);
            }
            if (!json.isNull(MCC)) {
                // getInt accepts a number or a numeric string, so "262" reads as 262. It throws
                // for other text, which stops the read, and the fields read before it stay set.
                data.mcc = json.getInt(MCC);
            }
            if (!json.isNull(MNC)) {
                data.mnc = json.getInt(MNC);
            }
            if (!json.isNull(LAC)) {
                data.lac = json.getInt(LAC);
            }
            if (!json.isNull(CID)) {
                data.cid = json.getInt(CID);
            }
            if (!json.isNull(SIGNAL_STRENGTH)) {
                data.signalStrength = json.getInt(SIGNAL_STRENGTH);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
