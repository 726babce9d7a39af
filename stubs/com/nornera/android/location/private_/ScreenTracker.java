// Stand-in for a missing part of the location SDK copy: tracks the app's screens and user sessions.
package com.nornera.android.location.private_;

public interface ScreenTracker {
    void start(Thread.UncaughtExceptionHandler previousHandler);
}
