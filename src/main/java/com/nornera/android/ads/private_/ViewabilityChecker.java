/*
 * Decides whether a view counts as visible. An AdContentView that is not playing always counts as
 * hidden, and any other view is measured by ViewUtils against an area percentage.
 */
package com.nornera.android.ads.private_;

import android.view.View;

import com.nornera.android.ads.core.AdContentView;

class ViewabilityChecker {
    ViewabilityChecker() {
    }

    int getVisibilityState(View view, int areaPercentage) {
        return this.isAdPlaying(view) ? ViewUtils.getVisibilityState(view, areaPercentage) : ViewUtils.HIDDEN;
    }

    protected boolean isAdPlaying(View view) {
        return !(view instanceof AdContentView) || ((AdContentView)view).isAdPlaying();
    }

    boolean isDurationReached(long elapsedMs, int requiredMs) {
        return elapsedMs >= requiredMs;
    }
}
