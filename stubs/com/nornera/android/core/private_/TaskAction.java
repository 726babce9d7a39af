// Stand-in for the location/ads SDK core (outside code, served by no registry): a task's body, given to TaskBuilder.
package com.nornera.android.core.private_;

public interface TaskAction extends TaskRunnable {
}
