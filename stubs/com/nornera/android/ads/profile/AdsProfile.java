// Stand-in for the ads SDK (outside code, served by no registry): who ad requests are made for: the app's ads key on the app's context.
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.util.DimensionTransformer;

public class AdsProfile {
    private final String adsKey;
    private final String packageName;

    private AdsProfile(Builder builder) {
        adsKey = builder.adsKey;
        packageName = builder.context.getPackageName();
    }

    @Override
    public String toString() {
        return "AdsProfile{adsKey=" + adsKey + ", app=" + packageName + '}';
    }

    public static class Builder {
        private Context context;
        private String adsKey;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAdsKey(String adsKey) {
            this.adsKey = adsKey;
            return this;
        }

        public Builder setClock(Clock clock) {
            return this;
        }

        public Builder setTransformer(DimensionTransformer transformer) {
            return this;
        }

        public Builder setConfigFlags(ConfigFlags configFlags) {
            return this;
        }

        public AdsProfile build() {
            return new AdsProfile(this);
        }
    }
}
