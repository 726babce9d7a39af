// Stand-in for a missing part of the location SDK copy: the location SDK's entry point: init starts its
// modules on the app's context with the options given.
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.location.private_.LocationModules;

public final class InLoco {
    private InLoco() {
    }

    public static void init(Context context, InLocoOptions options) {
        InLocoOptions.setInstance(options);
        LocationModules.sdkModule.initialize(context.getApplicationContext(), options);
    }

    public static boolean hasGivenPrivacyConsent(Context context) {
        return InLocoOptions.getInstance(context).hasGivenPrivacyConsent();
    }
}
