// Stand-in for a missing part of the location SDK copy: a change of the location request.
package com.nornera.android.location.private_;

public class RequestChange {
}
