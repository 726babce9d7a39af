/*
 * Decides the current data collection status and keeps the last one as JSON under
 * "last_collection_event" in a private preferences file. It notifies the LocationEventListener2
 * only when the status differs from the stored one, or when the stored record is missing,
 * unreadable or stale. updateStatus picks the status, and persistIfChanged compares it with
 * loadLastEvent and writes it through saveEvent. The listener fires only after that write was
 * attempted.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.PreferencesManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.InLocoOptions;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCollectionStatusManager
{

    private static final String logTag = LogTag.of(DataCollectionStatusManager.class);

    /**
     * Seven days; an unchanged status is saved and reported again once the stored event is older
     * than this.
     */
    static final long EVENT_RETENTION_MILLIS = TimeUnit.DAYS.toMillis(7);

    private ConfigHandler configStore;
    private LocationEventListener2 statusListener;
    private LocationSettingsChecker locationSettings;

    public DataCollectionStatusManager(Context context, LocationEventListener2 statusListener, ConfigHandler configStore, LocationSettingsChecker locationSettings)
    {
        AppContext.set(context);
        this.statusListener = statusListener;
        this.configStore = configStore;
        this.locationSettings = locationSettings;
    }

    /**
     * A missing event counts as stale. Because elapsed realtime restarts at boot, a stored time
     * later than now, as after a reboot, is also stale, as is one older than
     * EVENT_RETENTION_MILLIS as judged by TimeUtils.
     */
    private boolean isStale(DataCollectionDisabledEvent lastEvent)
    {
        boolean stale = true;
        if(lastEvent != null)
        {
            long eventTime = lastEvent.getElapsedTimestamp();
            long now = SystemClock.elapsedRealtime();
            stale = TimeUtils.isAfter(eventTime, now)
                    || TimeUtils.hasElapsed(eventTime, now, EVENT_RETENTION_MILLIS);
        }

        return stale;
    }

    public void updateStatus(InLocoOptions options)
    {
        DataCollectionDisabledEvent event = null;

        // Checked in priority order: a remote opt-out wins over missing consent, which wins over
        // disabled location settings; only when none applies is the status opt_in.
        if(configStore.isRemoteOptOut())
        {
            event = new DataCollectionDisabledEvent("remote_opt_out");
        }
        else if(!options.hasGivenPrivacyConsent())
        {
            event = new DataCollectionDisabledEvent("local_opt_out");
        }
        else if(!locationSettings.isLocationEnabled())
        {
            event = new DataCollectionDisabledEvent("location_disabled");
        }
        else
        {
            event = new DataCollectionDisabledEvent("opt_in");
        }

        if(persistIfChanged(event))
        {
            statusListener.onDataCollectionEvent(event);
        }
    }

    void saveEvent(DataCollectionDisabledEvent event)
    {
        StoredDataCollectionEvent storedEvent = new StoredDataCollectionEvent(event);
        try
        {
            getStatusStorage().putString("last_collection_event", storedEvent.parseToJSON().toString()).apply();
        }
        catch(AdException e)
        {
            // If serializing fails the whole preferences file is cleared, so the next
            // loadLastEvent returns null and the next call saves again.
            getStatusStorage().clear();
        }
    }

    private PreferencesManager.Preferences getStatusStorage()
    {
        // An IllegalArgumentException from the first open is swallowed and the same open is tried
        // once more; an exception from the second attempt propagates.
        try
        {
            return PreferencesManager.getInstance(AppContext.get())
                    .open("DataCollectionStatusManager");
        }
        catch(IllegalArgumentException ignore)
        {
        }

        return PreferencesManager.getInstance(AppContext.get())
                .open("DataCollectionStatusManager");
    }

    boolean persistIfChanged(DataCollectionDisabledEvent event)
    {
        DataCollectionDisabledEvent lastEvent = loadLastEvent();
        // && binds tighter than ||, so this saves when the status changed from a stored one or
        // when isStale holds. Example: a stored opt_in from two days ago and a new opt_in give
        // false; the same after eight days, or with nothing stored, give true.
        if(event != null && (lastEvent != null && !lastEvent.getDataCollectionStatus().equals(event.getDataCollectionStatus()) || isStale(lastEvent)))
        {
            saveEvent(event);
            return true;
        }

        return false;
    }

    private DataCollectionDisabledEvent loadLastEvent()
    {
        String eventJson = getStatusStorage().getString("last_collection_event", null);
        if(eventJson != null)
        {
            try
            {
                StoredDataCollectionEvent storedEvent = new StoredDataCollectionEvent(new JSONObject(eventJson));
                return storedEvent.toDisabledEvent();
            }
            catch(AdException | JSONException e)
            {
                // Unparsable stored data is cleared so it is not parsed again on every call.
                getStatusStorage().clear();
            }
        }

        return null;
    }

}
