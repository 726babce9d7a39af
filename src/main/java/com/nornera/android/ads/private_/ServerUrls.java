/*
 * Holds the fixed endpoints the ads SDK talks to: configuration, analytics, and ad requests. The
 * ad-request endpoint is built by appending its path to the shared API base. All are created once
 * at class load and returned unchanged.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.Endpoint;

public class ServerUrls
{

    private static final String baseUrl = "https://ads-api.example/api/v4";

    private static final Endpoint configUrl = Endpoint.of("https://sdk-config.example/v4/ads_config");
    private static final Endpoint analyticsUrl = Endpoint.of("https://sdk-analytics.example/ads/v2");

    private static final Endpoint adForUrl = Endpoint.of(baseUrl + "/ad_for");

    public static Endpoint getConfigUrl()
    {
        return configUrl;
    }

    public static Endpoint getAnalyticsUrl()
    {
        return analyticsUrl;
    }

    public static Endpoint getAdForUrl()
    {
        return adForUrl;
    }
}
