// Stand-in for the ads SDK (outside code, served by no registry): the controller of shown ads is not rebuilt; it holds its parts.
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.SdkSettings;

public class DefaultAdsController implements AdsController {
    private DefaultAdsController() {
    }

    public static class Builder {
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setConfigHandler(AdWrapper configHandler) {
            return this;
        }

        public Builder setLogger(Logger logger) {
            return this;
        }

        public Builder setClock(Clock clock) {
            return this;
        }

        public Builder setSettings(SdkSettings settings) {
            return this;
        }

        public Builder setProfile(AdsProfile profile) {
            return this;
        }

        public Builder setConfigFlags(ConfigFlags configFlags) {
            return this;
        }

        public DefaultAdsController build() {
            return new DefaultAdsController();
        }
    }
}
