package com.ixlevia.photostudio.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds bundles in memory by id in a plain HashMap. Putting an existing id replaces its bundle.
 */
public class BundleStore {
    private final Map<String, Bundle> bundles = new HashMap<>();

    /**
     * Returns bundle by unique id
     *
     * @param id Unique bundle identifier
     * @return bundle instance or null if bundle was not found.
     */
    public Bundle getBundle(String id) {
        return bundles.get(id);
    }

    /**
     * Stores mapping between the id and bundle instance.
     *
     * @param id     Unique bundle identifier
     * @param bundle Bundle to store
     */
    public void putBundle(String id, Bundle bundle) {
        bundles.put(id, bundle);
    }

    /**
     * Removes mapping by id.
     *
     * @param id Unique bundle identifier
     */
    public void removeBundle(String id) {
        bundles.remove(id);
    }
}
