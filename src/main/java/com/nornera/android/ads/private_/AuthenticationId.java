/*
 * Stored identifier kept under its own unique name; both constructors pass straight to
 * StoredIdentifier, one also passing a session id.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.private_.StoredIdentifier;

public class AuthenticationId extends StoredIdentifier
{


    public AuthenticationId(Context context, String appSessionId)
    {
        super(context, appSessionId);
    }

    public AuthenticationId(Context context)
    {
        super(context);
    }

    @Override
    public String getUniqueName()
    {
        return "AdsAuthenticationId";
    }
}
