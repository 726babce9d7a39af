package com.nornera.android.location.private_;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.nornera.android.core.private_.NotificationChannelConfig;
import com.nornera.android.core.private_.NotificationChannels;
import com.nornera.android.location.R;

public class ServiceNotifier
{

  /**
   * Starts the service in the foreground, showing the update notification.
   *
   * @param service
   * @param id
   */
  public static void startForeground(Service service, int id)
  {
    Notification notification = buildNotification(service);

    // The notification is built before the call because startForeground requires one.
    service.startForeground(id, notification);
  }

  /**
   * Builds the {@link Notification} that will be shown on the status bar while the service
   * runs in the foreground.
   *
   * @param service
   * @return a notification to be used on the service
   */
  private static Notification buildNotification(Service service)
  {
    Context context = service.getApplicationContext();

    // createChannel returns the channel id that the builder below uses. The channel has vibration
    // off and importance 2 as passed.
    String notificationChannel = NotificationChannels.createChannel(context, new NotificationChannelConfig.Builder()
        .setName(R.string.ilm_notification_channel_name)
        .setId("in_loco")
        .setDescription(R.string.ilm_notification_channel_description)
        .setVibrationEnabled(Boolean.FALSE)
        .setImportance(2)
        .build());

    // An empty Intent, so tapping the notification opens nothing specific.
    PendingIntent noActionIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentText(context.getString(R.string.notification_updating))
        .setContentIntent(noActionIntent)
        .setVibrate(new long[]{0});

    return builder.build();
  }

  /**
   * Takes the service out of the foreground state and removes the notification from the status bar.
   *
   * @param service
   */
  public static void stopForeground(Service service)
  {
    // STOP_FOREGROUND_REMOVE also removes the notification from the status bar.
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
  }
}
