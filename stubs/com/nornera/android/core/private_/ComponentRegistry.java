// Stand-in for the location/ads SDK core (outside code, served by no registry): the registered component sets, by key.
package com.nornera.android.core.private_;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentRegistry {
    private static final Map<String, RegistrableComponent> COMPONENTS = new ConcurrentHashMap<>();

    private ComponentRegistry() {
    }

    public static void register(String key, RegistrableComponent components) {
        COMPONENTS.put(key, components);
    }

    public static RegistrableComponent get(String key) {
        return COMPONENTS.get(key);
    }
}
