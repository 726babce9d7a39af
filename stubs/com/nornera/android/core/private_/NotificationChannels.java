// Stand-in for the location/ads SDK core (outside code, served by no registry): creates the SDK's notification channels.
package com.nornera.android.core.private_;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public final class NotificationChannels {
    private NotificationChannels() {
    }

    /** Creates (or updates) the channel on Android 8+ and returns its id. */
    public static String createChannel(Context context, NotificationChannelConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id(context, config), name(context, config), config.importance);
            if (config.descriptionResId != 0) {
                channel.setDescription(context.getString(config.descriptionResId));
            }
            if (config.showBadge != null) {
                channel.setShowBadge(config.showBadge);
            }
            if (config.vibrationEnabled != null) {
                channel.enableVibration(config.vibrationEnabled);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return id(context, config);
    }

    /** A channel given no id goes by its name resource's entry name. */
    private static String id(Context context, NotificationChannelConfig config) {
        return config.id != null ? config.id : context.getResources().getResourceEntryName(config.nameResId);
    }

    private static String name(Context context, NotificationChannelConfig config) {
        try {
            return context.getString(config.nameResId);
        } catch (Resources.NotFoundException e) {
            return config.defaultName;
        }
    }
}
