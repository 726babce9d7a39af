// Stand-in for the location/ads SDK core (outside code, served by no registry): the outcome of an asynchronous call.
package com.nornera.android.core.private_;

public interface Callback<T> {
    void onSuccess(T value);

    void onError(AdError error);
}
