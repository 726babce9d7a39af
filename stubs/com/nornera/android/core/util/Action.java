// Stand-in for the location/ads SDK core (outside code, served by no registry): a piece of work to run later.
package com.nornera.android.core.util;

public interface Action {
    void run();
}
