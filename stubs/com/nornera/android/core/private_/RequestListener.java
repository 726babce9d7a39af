// Stand-in for the location/ads SDK core (outside code, served by no registry): answer to a request.
package com.nornera.android.core.private_;

public interface RequestListener<T> {
    void onResponse(T response);

    void onFailure(RequestError error);
}
