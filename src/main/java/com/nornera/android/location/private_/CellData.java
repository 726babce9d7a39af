/*
 * Mutable, JSON-serializable copy of a CellTowerInfo. The radio type is kept as a string code
 * ("gsm", "lte" or "wcdma") and mapped to and from CellTowerInfo's numeric type. The other fields
 * copy across unchanged, and CellJson handles JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link CellTowerInfo}.
 *
 * @hide
 */
public class CellData implements JsonSerializable {

    String radioType;
    int mcc;
    int mnc;
    int lac;
    int cid;
    int signalStrength;

    public CellData() {
    }

    public CellTowerInfo toCellInfo() {
        CellTowerInfo cellInfo = new CellTowerInfo();
        if (radioType != null) {
            // Maps the string to CellTowerInfo's number, so "lte" becomes 2. A null or
            // unrecognized string makes no setRadioType call, and the new CellTowerInfo keeps its
            // own default.
            switch (radioType) {
                case "gsm":
                    cellInfo.setRadioType(1);
                    break;
                case "lte":
                    cellInfo.setRadioType(2);
                    break;
                case "wcdma":
                    cellInfo.setRadioType(3);
                    break;
            }
        }
        cellInfo.setMcc(mcc);
        cellInfo.setMnc(mnc);
        cellInfo.setLac(lac);
        cellInfo.setCid(cid);
        cellInfo.setSignalStrength(signalStrength);

        return cellInfo;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        CellJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return CellJson.toJson(this);
    }

    public CellData(CellTowerInfo cellInfo) {
        // The reverse mapping, so 3 becomes "wcdma". Any type other than 1, 2 or 3 leaves
        // radioType null, and toCellInfo will then not set a radio type.
        switch (cellInfo.getRadioType()) {
            case 1:
                radioType = "gsm";
                break;
            case 2:
                radioType = "lte";
                break;
            case 3:
                radioType = "wcdma";
                break;
        }
        mcc = cellInfo.getMcc();
        mnc = cellInfo.getMnc();
        lac = cellInfo.getLac();
        cid = cellInfo.getCid();
        signalStrength = cellInfo.getSignalStrength();
    }
}
