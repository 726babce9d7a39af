// Stand-in for the location SDK's service (outside code, served by no registry): the optional service an app may
// declare; it does nothing when started.
package com.nornera.android.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
