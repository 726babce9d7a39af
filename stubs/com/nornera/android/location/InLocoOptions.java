// Stand-in for a missing part of the location SDK copy: the options an app starts the location SDK with.
package com.nornera.android.location;

import android.content.Context;

public class InLocoOptions {
    private static InLocoOptions current;
    private final String locationKey;
    private boolean locationTrackingEnabled = true;
    private boolean privacyConsentGiven;
    private boolean privacyConsentRequired;

    public InLocoOptions(String locationKey) {
        this.locationKey = locationKey;
    }

    /** The options the SDK was last started with (none: an empty key). */
    public static synchronized InLocoOptions getInstance(Context context) {
        return current != null ? current : new InLocoOptions(null);
    }

    static synchronized void setInstance(InLocoOptions options) {
        current = options;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public boolean isLocationTrackingEnabled() {
        return locationTrackingEnabled;
    }

    public InLocoOptions setLocationTrackingEnabled(boolean enabled) {
        locationTrackingEnabled = enabled;
        return this;
    }

    public boolean hasGivenPrivacyConsent() {
        return privacyConsentGiven;
    }

    public InLocoOptions setPrivacyConsentGiven(boolean given) {
        privacyConsentGiven = given;
        return this;
    }

    public boolean isUserPrivacyConsentRequired() {
        return privacyConsentRequired;
    }

    public InLocoOptions setUserPrivacyConsentRequired(boolean required) {
        privacyConsentRequired = required;
        return this;
    }

    public boolean isScreenTrackingEnabled() {
        return false;
    }

    public boolean isLogEnabled() {
        return true;
    }

    public boolean isBackgroundWakeupEnabled() {
        return true;
    }

    public boolean isDevelopmentEnvironment() {
        return false;
    }
}
