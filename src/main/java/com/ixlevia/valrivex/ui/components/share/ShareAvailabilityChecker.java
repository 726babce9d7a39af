/*
 * Decides whether the button for a given social action should be shown.
 */
package com.ixlevia.valrivex.ui.components.share;

public interface ShareAvailabilityChecker {
    boolean isShareAvailable(SocialView.SocialAction action);
}
