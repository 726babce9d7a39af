// Stand-in for the ads SDK (outside code, served by no registry): fetches the ads config from the config endpoint (ServerUrls), an
// ad's tracking URLs and its pictures, on a background thread; the endpoint's host may be pointed elsewhere by a setting (see Endpoint).
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.ServerUrls;
import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.SdkSettings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps only the settings from its builder and drops the context, options, logger and profile.
 * Every fetch goes through Endpoint with the settings' timeout cast to int, and requestConfig
 * ignores the version it is given. requestAll succeeds at once for an empty set.
 * sendTrackingRequests sends a URL that appears twice only once, and turns a failure that is not a
 * RequestError into a RequestError carrying its message.
 */
public class DefaultRequestHandler implements RequestHandler {
    private final SdkSettings settings;

    private DefaultRequestHandler(Builder builder) {
        settings = builder.settings;
    }

    @Override
    public void requestConfig(RequestCallback<byte[]> callback, long version) {
        ServerUrls.getConfigUrl().fetch((int) settings.getTimeout(), callback);
    }

    @Override
    public void loadImage(String url, final RequestCallback<Bitmap> callback) {
        Endpoint.of(url).fetch((int) settings.getTimeout(), new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
                if (bitmap != null) {
                    callback.onSuccess(bitmap);
                } else {
                    callback.onFailure(new RequestError("Not a picture: " + url, null));
                }
            }

            @Override
            public void onFailure(RequestError error) {
                callback.onFailure(error);
            }
        });
    }

    /** GETs a tracking URL; what answers does not matter, only that it answered. */
    @Override
    public void request(String url, Callback<Void> callback) {
        Endpoint.of(url).fetch((int) settings.getTimeout(), new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(RequestError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void requestAll(Set<String> urls, Callback<Void> callback) {
        AtomicInteger left = new AtomicInteger(urls.size());
        AtomicBoolean failed = new AtomicBoolean();
        if (urls.isEmpty()) {
            callback.onSuccess(null);
        }
        for (String url : urls) {
            request(url, new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    if (left.decrementAndGet() == 0 && !failed.get()) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(AdError error) {
                    if (failed.compareAndSet(false, true)) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    @Override
    public void sendTrackingRequests(List<String> urls, RequestCallback<Void> callback) {
        requestAll(new LinkedHashSet<>(urls), new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                callback.onSuccess(value);
            }

            @Override
            public void onError(AdError error) {
                callback.onFailure(error instanceof RequestError ? (RequestError) error : new RequestError(error.getMessage(), error));
            }
        });
    }

    @Override
    public void requestWithDuration(String url, long duration, Callback<Void> callback) {
        request(Uri.parse(url).buildUpon().appendQueryParameter("duration", String.valueOf(duration)).build().toString(), callback);
    }

    public static class Builder {
        private SdkSettings settings;

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setOptions(NorneRaOptions options) {
            return this;
        }

        public Builder setSettings(SdkSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setLogger(Logger logger) {
            return this;
        }

        public Builder setProfile(AdsProfile profile) {
            return this;
        }

        public DefaultRequestHandler build() {
            return new DefaultRequestHandler(this);
        }
    }
}
