// Stand-in for the location/ads SDK core (outside code, served by no registry): the answer to a request made to one of the SDK's services.
package com.nornera.android.core.private_;

public interface RequestCallback<T> {
    void onSuccess(T value);

    void onFailure(RequestError error);
}
