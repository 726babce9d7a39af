/*
 * Wraps a Gson JsonObject and converts values by key on demand, memoizing each converted value in
 * a map so later reads skip Gson. The typed helpers getInt, getIntList and getList all route
 * through resolve. mergeFrom and setJson replace JSON content and evict the matching cache entries
 * so stale conversions are not returned. invokeNoArgMethods reflectively calls the non-static,
 * parameterless methods declared by the runtime class, stopping at the first failure.
 */
package com.ixlevia.photostudio.utils.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileLog;
import app.core.Lib;
import logging.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonConfig {
    protected final Gson gson;
    protected JsonObject json;

    protected final Map<String, Object> cache;

    public JsonConfig(Gson gson, JsonObject json) {
        this.gson = gson;
        this.json = json;
        this.cache = new HashMap<>();
        init();
    }

    // Hook for subclasses, called from the constructor
    protected void init() {
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Type classOfT) {
        return resolve(key, classOfT, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T resolve(String key, Type classOfT, T defaultValue) {
        // The cache is keyed by name only, so the first type and default used for a key win: once
        // resolve("size", Integer.class, 5) on a missing key caches 5, resolve("size",
        // Integer.class, 9) still returns 5. A cached null does not count as a hit, so such keys
        // are resolved again.
        final Object oldResolved = cache.get(key);
        if (oldResolved != null) {
            return (T) oldResolved;
        }

        final T result;
        final JsonElement jsonElement = json.get(key);
        if (jsonElement != null) {
            result = gson.fromJson(jsonElement, classOfT);
        } else {
            result = defaultValue;
        }

        cache.put(key, result);

        return result;
    }

    public int getInt(String key, int defaultValue) {
        try {
            // Only a NumberFormatException raised during conversion is caught; it is logged when
            // logging is on and the default is returned.
            return resolve(key, Integer.class, defaultValue);
        } catch (NumberFormatException e) {
            if (Lib.getAppConfig().loggingEnabled) {
                FileLog.log(key, e);
            }
        }

        return defaultValue;
    }

    @SuppressWarnings("unused")
    public List<Integer> getIntList(final String key) {
        final TypeToken<List<Integer>> token = new TypeToken<List<Integer>>() {
        };

        return getList(key, token);
    }

    public <T> List<T> getList(final String key, final TypeToken<?> token) {
        return get(key, token.getType());
    }

    public boolean isEmpty() {
        return json == null || json.size() == 0;
    }

    public final boolean invokeNoArgMethods() {
        // getDeclaredMethods covers only the methods of the runtime class itself, not inherited
        // ones, and returns them in no fixed order.
        final Method[] methods = getClass().getDeclaredMethods();

        for (Method method : methods) {
            if (method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }

            try {
                method.invoke(this);
            } catch (Exception e) {
                if (DebugFlags.enabled) {
                    Logger.debug("Method %s invocation failed", method.getName());
                }
                if (Lib.getAppConfig().loggingEnabled) {
                    FileLog.log(e);
                }
                // The first failing method ends the loop, so the methods after it are not invoked.
                return false;
            }
        }

        return true;
    }

    public void mergeFrom(JsonConfig anotherConfig) {
        for (Map.Entry<String, JsonElement> entry : anotherConfig.json.entrySet()) {
            final String key = entry.getKey();
            final JsonElement newValue = entry.getValue();

            if (Lib.isThemeCheckEnabled()) {
                System.out.println("merge " + key + " S oldValue: " + json.get(key) + "; newValue: " + newValue);
            }

            // Each incoming key overwrites this config's value and drops its cached conversion, so
            // the next read parses the new element; keys absent from the other config are left
            // untouched.
            json.add(key, newValue);
            cache.remove(key);
        }
    }

    public void setJson(final JsonObject json) {
        this.json = json;
        // Any key may have changed, so the whole cache is cleared.
        cache.clear();
    }
}
