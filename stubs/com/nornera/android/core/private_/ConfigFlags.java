// Stand-in for the location/ads SDK core (outside code, served by no registry): the privacy state the SDK runs under: consent missing, required,
// restricted by the server. Data may be collected only while consent is given or not required, and no restriction holds.
package com.nornera.android.core.private_;

public class ConfigFlags {
    private boolean consentMissing;
    private boolean consentRequired;
    private boolean restricted;
    private boolean enabled = true;
    private boolean dataCollectionDisabled;
    private boolean initialized;

    /** The second argument says whether to tell listeners; the stand-in has none. */
    public synchronized void setConsentMissing(boolean missing, boolean notify) {
        consentMissing = missing;
    }

    /** Consent still to be given: the SDK's other name for a missing consent. */
    public synchronized void setConsentPending(boolean pending, boolean notify) {
        setConsentMissing(pending, notify);
    }

    /** Whether the served config lets the SDK run. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setDataCollectionDisabled(boolean disabled, boolean notify) {
        dataCollectionDisabled = disabled;
    }

    public synchronized void initialize() {
        initialized = true;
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
                + ", restricted=" + restricted + ", enabled=" + enabled + ", dataCollectionDisabled=" + dataCollectionDisabled
                + ", initialized=" + initialized + '}';
    }
}
