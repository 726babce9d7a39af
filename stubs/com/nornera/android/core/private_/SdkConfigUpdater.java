// Stand-in for the location/ads SDK core (outside code, served by no registry): checks a received config and copies its common sections into a new builder.
package com.nornera.android.core.private_;

public class SdkConfigUpdater {
    /** Valid when the config carries the server time and its reload intervals are positive, the failure one no shorter. */
    public boolean isValid(SdkConfig config) {
        ReloadPolicy reload = config.getReloadConfig();
        return config.getTimeConfig() != null && reload != null && reload.getInterval() > 0
                && reload.getFailureInterval() >= reload.getInterval();
    }

    /** The config's own builder type, with the common sections copied from it. */
    public SdkConfig.Builder prepareBuilder(SdkConfig config) {
        return config.createBuilder()
                .setSettings(config.getTimeConfig())
                .setSection(config.getSection())
                .setOptions(config.getOptions())
                .setParameters(config.getParameters());
    }
}
