/*
 * Static helpers that write a StoredDataCollectionEvent's status and elapsed timestamp to JSON and
 * read them back into an existing event, rethrowing JSON errors as AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes StoredDataCollectionEvent as JSON.
 */
final public class StoredDataCollectionEventParser
{
    public static JSONObject toJSON(final StoredDataCollectionEvent event) throws AdException
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("data_collection_status", event.dataCollectionStatus);
            object.put("elapsed_timestamp", event.elapsedTimestamp);
            return object;
        } catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Merges into destination: a key that is missing or JSON null leaves its field unchanged.
     * Because org.json's put with a null value drops the key, a null status written by toJSON
     * keeps the destination's prior status when parsed back.
     */
    public static void parse(final StoredDataCollectionEvent destination, final JSONObject json) throws AdException
    {
        try
        {
            if (!json.isNull("data_collection_status"))
            {
                destination.dataCollectionStatus = json.getString("data_collection_status");
            }
            if (!json.isNull("elapsed_timestamp"))
            {
                destination.elapsedTimestamp = json.getLong("elapsed_timestamp");
            }
        } catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
