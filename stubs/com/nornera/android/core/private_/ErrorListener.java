// Stand-in for the location/ads SDK core (outside code, served by no registry): is told of an error.
package com.nornera.android.core.private_;

public interface ErrorListener {
    void onError(Throwable error);
}
