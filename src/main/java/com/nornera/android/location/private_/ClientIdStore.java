package com.nornera.android.location.private_;

import android.content.Context;

/**
 * The location key (client id) the app started the SDK with, kept as the location SDK's stored authentication id
 * ({@link LocationAuthId}) so that the registration and geofencing checks find it.
 */
public final class ClientIdStore
{
  private ClientIdStore()
  {
  }

  public static String get(Context context)
  {
    return new LocationAuthId(context).get();
  }

  public static void save(Context context, String clientId)
  {
    new LocationAuthId(context, clientId);
  }
}
