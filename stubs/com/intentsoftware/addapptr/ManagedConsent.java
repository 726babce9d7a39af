/*
 * Stand-in for the AATKit ad SDK's consent manager: only the delegate contract the app
 * implements. The stand-in never shows a consent dialog.
 */
package com.intentsoftware.addapptr;

public class ManagedConsent {
    public enum ManagedConsentState {
    }

    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);

        void managedConsentCMPFinished(ManagedConsentState state);

        void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error);

        void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error);
    }
}
