package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json form of a cell scan, using {@link CellData} for each cell.
 */
public final class CellScanJson {

    private static final String CELLS = "cells";
    private static final String TIMESTAMP = "cell_ts";

    /**
     * Returns a json object representing the cell scan provided
     *
     * @param batch The cell scan used to create the Json
     * @return The json
     * @throws AdException If any unexpected error occurs
     */
    public static JSONObject toJson(CellScanData batch)
            throws AdException {
        try {
            JSONObject json = new JSONObject();
            if (batch.cells != null) {
                JSONArray array = new JSONArray();
                for (CellData r : batch.cells) {
                    if (r != null) {
                        array.put(r.parseToJSON());
                    }
                }
                json.put(CELLS, array);
            }
            json.put(TIMESTAMP, batch.timestamp);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the given cell scan using json provided
     *
     * @param batch The cell scan
     * @param json  The json
     * @throws AdException If any unexpected error occurs
     */
    public static void fillFromJson(CellScanData batch, JSONObject json)
            throws AdException {
        try {
            if (!json.isNull(CELLS)) {
                batch.cells = new Vector<>();
                JSONArray array = json.optJSONArray(CELLS);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        CellData result = new CellData();
                        result.parseFromJSON(array.getJSONObject(i));
                        batch.cells.add(result);
                    }
                }
            }
            if (!json.isNull(TIMESTAMP)) {
                batch.timestamp = json.getLong(TIMESTAMP);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
