/*
 * Static holder of the remote endpoints the location code talks to: configuration, geofences,
 * visit notification (single and bulk) and analytics. Each is built once with Endpoint.of when the
 * class loads.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.Endpoint;

public class LocationEndpoints
{

    private static final String baseUrl = "https://ads.adplatform.example/api/v3";

    private static final Endpoint locationConfigEndpoint = Endpoint.of("https://sdk.locationplatform.example/v4/location_config");

    private static final Endpoint geofencesEndpoint = Endpoint.of(baseUrl + "/geofences");

    private static final Endpoint notifyEndpoint = Endpoint.of("https://visits.locationplatform.example/v2/notify");

    private static final Endpoint notifyBulkEndpoint = Endpoint.of("https://visits.locationplatform.example/v2/notify/bulk");

    private final static Endpoint analyticsEndpoint = Endpoint.of("https://sdk-analytics.locationplatform.example/location/v2");

    public static Endpoint getLocationConfigEndpoint()
    {
        return locationConfigEndpoint;
    }

    public static Endpoint getGeofencesEndpoint()
    {
        return geofencesEndpoint;
    }

    /**
     * The two notify getters return notifyEndpoint.copy() and notifyBulkEndpoint.copy() on each
     * call, while the other getters return the same static instance every time.
     */
    public static Endpoint getNotifyEndpoint()
    {
        return notifyEndpoint.copy();
    }

    public static Endpoint getNotifyBulkEndpoint()
    {
        return notifyBulkEndpoint.copy();
    }

    public static Endpoint getAnalyticsEndpoint()
    {
        return analyticsEndpoint;
    }

}
