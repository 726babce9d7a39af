// Stand-in for the ads SDK (outside code, served by no registry): the ads SDK's requests to its servers.
package com.nornera.android.ads.core;

import android.graphics.Bitmap;

import com.nornera.android.core.private_.RequestCallback;

import java.util.List;

public interface RequestHandler extends AdRequester {
    /** Fetches the ads config; version is the server time of the config held now. */
    void requestConfig(RequestCallback<byte[]> callback, long version);

    /** Requests each tracking URL; succeeds once all have answered, fails at the first that does not. */
    void sendTrackingRequests(List<String> urls, RequestCallback<Void> callback);

    /** Fetches an ad's picture. */
    void loadImage(String url, RequestCallback<Bitmap> callback);
}
