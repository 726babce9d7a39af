/*
 * Subclass of AuthenticationId whose only change is the unique name "LocationAuthenticationId";
 * both constructors pass their arguments straight to the superclass.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.ads.private_.AuthenticationId;

public class LocationAuthId extends AuthenticationId
{

    public LocationAuthId(Context context)
    {
        super(context);
    }

    public LocationAuthId(Context context, String id)
    {
        super(context, id);
    }

    @Override
    public String getUniqueName()
    {
        return "LocationAuthenticationId";
    }

}
