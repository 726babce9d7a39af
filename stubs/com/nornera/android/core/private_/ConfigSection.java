// Stand-in for the location/ads SDK core (outside code, served by no registry): the ads config's reload section, a ReloadPolicyConfig under its ads name.
package com.nornera.android.core.private_;

public class ConfigSection extends ReloadPolicyConfig {
    public ConfigSection() {
    }

    public ConfigSection(ReloadPolicy policy) {
        super(policy);
    }
}
