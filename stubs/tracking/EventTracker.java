/*
 * Stand-in for the analytics screen tracker the text editor registers itself with (the analytics
 * service is not served by the registry). Only the members TextEditorActivity calls; it records
 * nothing.
 */
package tracking;

import android.app.Activity;

public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
    }
}
