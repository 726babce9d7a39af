// Stand-in for the location/ads SDK core (outside code, served by no registry): an object read from and written to JSON.
package com.nornera.android.core.private_;

import org.json.JSONObject;

public interface JsonSerializable {
    void parseFromJSON(JSONObject json) throws AdException;

    JSONObject parseToJSON() throws AdException;
}
