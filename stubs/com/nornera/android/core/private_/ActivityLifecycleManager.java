// Stand-in for the location/ads SDK core (outside code, served by no registry): hands activity lifecycle
// callbacks on to the application set in AppContext.
package com.nornera.android.core.private_;

import android.app.Application;

import com.nornera.android.core.AppContext;

public final class ActivityLifecycleManager {
    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();

    public interface Callbacks extends Application.ActivityLifecycleCallbacks {
    }

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    public void registerCallbacks(Callbacks callbacks) {
        ((Application) AppContext.get()).registerActivityLifecycleCallbacks(callbacks);
    }
}
