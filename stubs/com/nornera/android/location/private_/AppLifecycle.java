// Stand-in for a missing part of the location SDK copy: the app's foreground/background state.
package com.nornera.android.location.private_;

public interface AppLifecycle {
}
