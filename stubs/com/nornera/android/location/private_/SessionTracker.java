// Stand-in for a missing part of the location SDK copy: the user session side of the screen tracker.
package com.nornera.android.location.private_;

public interface SessionTracker extends ScreenTracker {
}
