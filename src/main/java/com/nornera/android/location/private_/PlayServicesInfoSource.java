package com.nornera.android.location.private_;

/**
 * What the device has of Google Play services: the services, their ads and location parts, and
 * the services' version.
 */
public interface PlayServicesInfoSource
{
    boolean hasPlayServices();

    boolean hasPlayAds();

    boolean hasPlayLocation();

    int getVersion();
}
