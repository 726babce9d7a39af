// Stand-in for the location/ads SDK core (outside code, served by no registry): the privacy state the SDK runs under: consent missing, required,
// restricted by the server. Data may be collected only while consent is given or not required, and no restriction holds.
package com.nornera.android.core.private_;

public class ConfigFlags {
    private boolean consentMissing;
    private boolean consentRequired;
    private boolean restricted;

    /** The second argument says whether to tell listeners; the stand-in has none. */
    public synchronized void setConsentMissing(boolean missing, boolean notify) {
        consentMissing = missing;
    }

    public synchronized void setRestricted(boolean restricted, boolean notify) {
        this.restricted = restricted;
    }

    public synchronized void updateRestricted(boolean restricted) {
        setRestricted(restricted, true);
    }

    public synchronized void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    @Override
    public synchronized String toString() {
        return "ConfigFlags{consentMissing=" + consentMissing + ", consentRequired=" + consentRequired
                + ", restricted=" + restricted + '}';
    }
}
