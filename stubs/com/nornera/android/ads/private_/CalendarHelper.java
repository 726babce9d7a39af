// Stand-in for the ads SDK (outside code, served by no registry): whether an app on the device takes new
// calendar events (the intent CalendarEventIntent makes).
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.nornera.android.core.profile.Device;

public final class CalendarHelper {
    private CalendarHelper() {
    }

    public static boolean isAvailable(Context context) {
        return Device.canHandleIntent(context, new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
    }
}
