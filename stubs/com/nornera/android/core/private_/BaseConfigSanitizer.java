// Stand-in for the location/ads SDK core (outside code, served by no registry): checks and mends the sections every
// SDK config shares; a reload policy whose interval is not positive would reload without pause, so it falls back
// to the default intervals.
package com.nornera.android.core.private_;

public class BaseConfigSanitizer {
    protected boolean isBaseConfigValid(SdkConfig config) {
        ReloadPolicy reload = config.getReloadConfig();
        return reload != null && reload.getInterval() > 0 && reload.getFailureInterval() > 0;
    }

    /** A builder of the config's own type holding all its sections, the base ones mended. */
    protected SdkConfig.Builder sanitizeBaseConfig(SdkConfig config) {
        ReloadPolicy reload = config.getReloadConfig();
        if (reload == null || reload.getInterval() <= 0 || reload.getFailureInterval() <= 0) {
            reload = new ReloadPolicy(ReloadPolicy.DEFAULT_INTERVAL, ReloadPolicy.DEFAULT_FAILURE_INTERVAL);
        }
        return config.createBuilder()
                .setSettings(config.getTimeConfig())
                .setSection(reload)
                .setOptions(config.getAdsSettings())
                .setParameters(config.getPrivacyFlags());
    }
}
