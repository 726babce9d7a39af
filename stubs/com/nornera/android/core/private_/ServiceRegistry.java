// Stand-in for the location/ads SDK core (outside code, served by no registry): the process-wide registry the SDKs' locators keep their components in, by key.
package com.nornera.android.core.private_;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    public static void register(String key, Object service) {
        services.put(key, service);
    }

    /** Null when nothing is registered under key. */
    public static Object get(String key) {
        return services.get(key);
    }
}
