/*
 * Holds a data collection status label together with the SystemClock.elapsedRealtime() millisecond
 * it belongs to. DataCollectionStatusManager creates these, persists them through
 * StoredDataCollectionEvent and passes changed ones to its listener.
 */
package com.nornera.android.location.private_;

import android.os.SystemClock;

public class DataCollectionDisabledEvent
{
    private String dataCollectionStatus;
    private long elapsedTimestamp;

    public DataCollectionDisabledEvent(String dataCollectionStatus)
    {
        this.dataCollectionStatus = dataCollectionStatus;
        // Elapsed realtime counts from device boot, so this stamp can only be compared with
        // readings taken since the same boot.
        this.elapsedTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Used when rebuilding a stored event, so the saved timestamp is kept instead of taking a new
     * reading.
     */
    public DataCollectionDisabledEvent(String dataCollectionStatus, long elapsedTimestamp)
    {
        this.dataCollectionStatus = dataCollectionStatus;
        this.elapsedTimestamp = elapsedTimestamp;
    }

    public String getDataCollectionStatus()
    {
        return dataCollectionStatus;
    }

    public long getElapsedTimestamp()
    {
        return elapsedTimestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DataCollectionDisabledEvent that = (DataCollectionDisabledEvent) o;

        // Equality includes the timestamp, so two events with the same status taken at different
        // times are unequal; status changes are detected by comparing getDataCollectionStatus()
        // directly.
        if(elapsedTimestamp != that.elapsedTimestamp) return false;
        return dataCollectionStatus != null ?
                dataCollectionStatus.equals(that.dataCollectionStatus) :
                that.dataCollectionStatus == null;
    }

    @Override
    public int hashCode()
    {
        int result = dataCollectionStatus != null ? dataCollectionStatus.hashCode() : 0;
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "DataCollectionDisabledEvent{" +
                "dataCollectionStatus='" + dataCollectionStatus + '\'' +
                ", elapsedTimestamp=" + elapsedTimestamp +
                '}';
    }
}
