/*
 * Builds the two broadcast PendingIntents handed to Play services for activity recognition. Each
 * has its own action and request code and is limited to receivers in this app's package.
 */
package com.nornera.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The broadcasts Play services sends activity recognition results to, inside this app only.
 */
public final class LocationPendingIntents
{
  public static final String ACTION_ACTIVITY_UPDATES = "com.nornera.android.location.ACTIVITY_UPDATES";
  public static final String ACTION_ACTIVITY_TRANSITIONS = "com.nornera.android.location.ACTIVITY_TRANSITIONS";

  /**
   * Distinct request codes, together with the distinct actions, keep the two PendingIntents
   * separate. Asking for one again returns the existing PendingIntent with its extras refreshed by
   * FLAG_UPDATE_CURRENT.
   */
  private static final int REQUEST_ACTIVITY_UPDATES = 1;
  private static final int REQUEST_ACTIVITY_TRANSITIONS = 2;

  private LocationPendingIntents()
  {
  }

  public static PendingIntent createActivityUpdatesIntent(Context context)
  {
    return createBroadcast(context, ACTION_ACTIVITY_UPDATES, REQUEST_ACTIVITY_UPDATES);
  }

  public static PendingIntent createActivityTransitionsIntent(Context context)
  {
    return createBroadcast(context, ACTION_ACTIVITY_TRANSITIONS, REQUEST_ACTIVITY_TRANSITIONS);
  }

  private static PendingIntent createBroadcast(Context context, String action, int requestCode)
  {
    Intent intent = new Intent(action).setPackage(context.getPackageName());
    // Play services fills the results into the intent, so it must stay mutable.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    // From Android 12 a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE, or its creation
    // throws; older versions are mutable by default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    {
      flags |= PendingIntent.FLAG_MUTABLE;
    }
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }
}
