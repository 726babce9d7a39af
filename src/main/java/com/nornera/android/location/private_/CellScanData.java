/*
 * Serializable form of a CellData2 scan: a collection of CellData plus a timestamp. The
 * constructor wraps each CellTowerInfo, toCellScan unwraps them again, and CellScanJson handles
 * JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link CellData2}.
 *
 * @hide
 */
public class CellScanData implements JsonSerializable {

    Collection<CellData> cells;
    long timestamp;

    public CellScanData() {
    }

    public CellData2 toCellScan() {
        // A missing cells list, as after the no-arg constructor, becomes an empty list instead of
        // causing a NullPointerException in the loop.
        if (cells == null) {
            cells = new ArrayList<>();
        }
        Collection<CellTowerInfo> cellInfoList = new ArrayList<>();
        // Elements are assumed non-null; only the constructor below filters nulls.
        for (CellData cd : cells) {
            cellInfoList.add(cd.toCellInfo());
        }

        return new CellData2(cellInfoList, timestamp);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        CellScanJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return CellScanJson.toJson(this);
    }

    public CellScanData(CellData2 cellScan) {
        cells = new ArrayList<>();
        for (CellTowerInfo c : cellScan.getCells()) {
            // Null towers in the source scan are dropped, so the stored count can be smaller than
            // the source's.
            if (c != null) {
                cells.add(new CellData(c));
            }
        }
        timestamp = cellScan.getTimestamp();
    }

}
