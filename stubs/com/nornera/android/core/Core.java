// Stand-in for the location/ads SDK core (outside code, served by no registry): the core's own start steps and its log switch.
package com.nornera.android.core;

public final class Core {
    private static volatile boolean logEnabled;

    private Core() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static final class Modules {
        public static final SdkModule errorUpload = new SdkModule("Core - Error Upload");
        public static final SdkModule sdkSetup = new SdkModule("Core - Sdk Setup");
        public static final SdkModule sdkServices = new SdkModule("Core - Sdk Services");
        public static final SdkModule main = new SdkModule("Core - Main", errorUpload, sdkSetup, sdkServices);

        private Modules() {
        }
    }
}
