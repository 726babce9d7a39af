// Stand-in for the location/ads SDK core (outside code, served by no registry): asks Google Play services whether it is usable.
package com.nornera.android.core.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesManifestException;

public final class PlayServicesUtils {
    private PlayServicesUtils() {
    }

    /** False too when the app's manifest does not name the Play services version it was built with. */
    public static boolean isAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (GooglePlayServicesManifestException e) {
            return false;
        }
    }
}
