package stats;

import app.core.Lib;

import java.util.Collections;

/**
 * Counts how often add-on packs are looked at, reported as analytics events.
 */
public final class PackStats {
    private static final PackStats INSTANCE = new PackStats();

    private PackStats() {
    }

    public static PackStats getInstance() {
        return INSTANCE;
    }

    /** One view of the details of pack packId. */
    public void onPackViewed(int packId) {
        Lib.trackEvent("PackViewed", Collections.singletonMap("pack", String.valueOf(packId)));
    }
}
