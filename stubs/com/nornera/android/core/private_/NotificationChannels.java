// Stand-in for the location/ads SDK core (outside code, served by no registry): creates the SDK's notification channels.
package com.nornera.android.core.private_;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationChannels {
    private NotificationChannels() {
    }

    /** Creates (or updates) the channel on Android 8+ and returns its id. */
    public static String createChannel(Context context, NotificationChannelConfig config) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(config.id,
                    context.getString(config.nameResId), config.importance);
            if (config.descriptionResId != 0) {
                channel.setDescription(context.getString(config.descriptionResId));
            }
            if (config.vibrationEnabled != null) {
                channel.enableVibration(config.vibrationEnabled);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return config.id;
    }
}
