// Stand-in for the ads SDK (outside code, served by no registry): requests the tracking URLs of an ad.
package com.nornera.android.ads.core;

import com.nornera.android.core.private_.Callback;

import java.util.Set;

public interface AdRequester {
    void request(String url, Callback<Void> callback);

    /** Requests each URL; succeeds once all have answered, fails at the first that does not. */
    void requestAll(Set<String> urls, Callback<Void> callback);

    /** Requests the URL with the elapsed time (ms) as its "duration" parameter. */
    void requestWithDuration(String url, long duration, Callback<Void> callback);
}
