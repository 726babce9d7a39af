// Stand-in for the ads SDK (outside code, served by no registry): fetches the ads config from the config endpoint (ServerUrls) on a
// background thread; the endpoint's host may be pointed elsewhere by a setting (see Endpoint).
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.ServerUrls;
import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.SdkSettings;

public class DefaultRequestHandler implements RequestHandler {
    private final SdkSettings settings;

    private DefaultRequestHandler(Builder builder) {
        settings = builder.settings;
    }

    @Override
    public void requestConfig(RequestCallback<byte[]> callback, long version) {
        ServerUrls.getConfigUrl().fetch((int) settings.getTimeout(), callback);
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
