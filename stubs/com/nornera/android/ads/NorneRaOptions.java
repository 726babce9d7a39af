// Stand-in for the ads SDK (outside code, served by no registry): the options an app starts the ads SDK with (its key and the
// user's privacy consent).
package com.nornera.android.ads;

public class NorneRaOptions {
    private final String adsKey;
    private final boolean privacyConsentGiven;
    private final boolean privacyConsentRequired;

    public NorneRaOptions(String adsKey, boolean privacyConsentGiven, boolean privacyConsentRequired) {
        this.adsKey = adsKey;
        this.privacyConsentGiven = privacyConsentGiven;
        this.privacyConsentRequired = privacyConsentRequired;
    }

    public String getAdsKey() {
        return adsKey;
    }

    public boolean hasGivenPrivacyConsent() {
        return privacyConsentGiven;
    }

    public boolean isUserPrivacyConsentRequired() {
        return privacyConsentRequired;
    }
}
