// Stand-in for the location/ads SDK core (outside code, served by no registry): told what a task threw.
package com.nornera.android.core.private_;

public interface TaskErrorCallback {
    void onFailure(Throwable error);
}
