// Stand-in for a missing part of the location SDK copy: a plain stand-in for the app lifecycle watcher.
package com.nornera.android.location.private_;

import android.content.Context;

public class AppLifecycleImpl implements AppLifecycle {
    public AppLifecycleImpl(Context context) {
    }
}
