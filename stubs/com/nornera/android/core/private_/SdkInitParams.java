// Stand-in for the location/ads SDK core (outside code, served by no registry): what an SDK starts the core with; the core's
// components are built from it on the app's context.
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.SdkModule;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SdkInitParams extends CoreComponents {
    private final Map<String, Serializable> params;
    private final List<SdkModule> modules;

    private SdkInitParams(Builder builder) {
        super(builder.context);
        params = builder.params;
        modules = builder.modules;
        getConfigFlags().setConsentMissing(!builder.privacyConsentGiven, false);
    }

    @Override
    public String toString() {
        return "SdkInitParams{params=" + params + ", modules=" + modules + '}';
    }

    public static class Builder {
        private Context context;
        private Map<String, Serializable> params;
        private boolean privacyConsentGiven;
        private List<SdkModule> modules;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder criticalErrorLogConfig(Object config) {
            return this;
        }

        public Builder serviceConfig(Object config) {
            return this;
        }

        public Builder storageConfig(Object config) {
            return this;
        }

        public Builder params(Map<String, Serializable> params) {
            this.params = params;
            return this;
        }

        public Builder sdkInfo(String sdkInfo) {
            return this;
        }

        public Builder privacyConsentGiven(boolean given) {
            privacyConsentGiven = given;
            return this;
        }

        public Builder modules(List<SdkModule> modules) {
            this.modules = modules;
            return this;
        }

        public SdkInitParams build() {
            return new SdkInitParams(this);
        }
    }
}
