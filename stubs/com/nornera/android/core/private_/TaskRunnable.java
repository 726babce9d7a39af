// Stand-in for the location/ads SDK core (outside code, served by no registry): a task's body.
package com.nornera.android.core.private_;

public interface TaskRunnable {
    void run() throws Exception;
}
