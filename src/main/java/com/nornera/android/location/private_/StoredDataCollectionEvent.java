/*
 * JSON-storable copy of a DataCollectionDisabledEvent. DataCollectionStatusManager builds one from
 * an event to save it and rebuilds the event with toDisabledEvent after loading, while
 * StoredDataCollectionEventParser does the JSON reading and writing.
 */
package com.nornera.android.location.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

public class StoredDataCollectionEvent implements JsonSerializable
{

    String dataCollectionStatus;
    long elapsedTimestamp;

    public StoredDataCollectionEvent()
    {
    }

    public StoredDataCollectionEvent(JSONObject object) throws AdException
    {
        // Parse errors surface as AdException from this constructor, and
        // DataCollectionStatusManager clears its stored data when that happens.
        this();
        parseFromJSON(object);
    }

    public StoredDataCollectionEvent(DataCollectionDisabledEvent event)
    {
        this.dataCollectionStatus = event.getDataCollectionStatus();
        this.elapsedTimestamp = event.getElapsedTimestamp();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException
    {
        StoredDataCollectionEventParser.parse(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return StoredDataCollectionEventParser.toJSON(this);
    }

    public DataCollectionDisabledEvent toDisabledEvent()
    {
        return new DataCollectionDisabledEvent(dataCollectionStatus, elapsedTimestamp);
    }

    public Map<String,Serializable> toMap()
    {
        Map<String,Serializable> map = new HashMap<>();
        // Only the status goes into the map; the timestamp is left out.
        MapUtils.put(map, "data_collection_status", dataCollectionStatus);
        return map;
    }

}
