// Stand-in for the location SDK's broadcast receiver (outside code, served by no registry): receives the
// scheduled wake-ups and does nothing with them.
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
