/*
 * Keeps string-valued settings in a named private SharedPreferences file, with an in-memory cache
 * that every read and write goes through. load builds a default map on the calling thread, then a
 * single background thread copies the source's extra pairs into the cache and notifies the
 * listener. Reads fall back from cache to stored value to loaded default to the caller's default.
 * Typed getters and putters convert through strings, with booleans kept as "1" or "0".
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigPreferences {
    private SharedPreferences prefs;
    /**
     * Synchronized because the background load and other threads both write it. It can hold
     * entries never saved to disk, such as IS_PREFS_EMPTY and read-time defaults.
     */
    private Map<String, String> cache;
    /**
     * Null until load runs; after that getString uses it as the fallback after stored values.
     */
    private Map<String, String> defaultValues;
    private ExecutorService executor;
    private LoadListener listener;

    public ConfigPreferences(Context context, String name) {
        executor = Executors.newSingleThreadExecutor();

        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        cache = Collections.synchronizedMap(new HashMap<>());

        // The listener is set only when the context implements LoadListener; otherwise loading
        // finishes without a callback.
        if (context instanceof LoadListener) {
            listener = (LoadListener) context;
        }
    }

    private void loadPreferences(ConfigSource configSource) {
        Map<String, ?> prefsMap = prefs.getAll();

        // The flag lives only in the cache, so contains still reports false for it.
        if (prefsMap.isEmpty()) {
            cache.put("IS_PREFS_EMPTY", "1");
        }

        for (Pair<String, String> pair : configSource.getExtraPairs()) {
            String value = prefs.getString(pair.first, pair.second);
            cache.put(pair.first, value == null ? pair.second : value);
        }

        if (listener != null) {
            // Runs on the executor thread, not the thread that called load.
            listener.onLoaded();
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        // A key held only in the cache, such as a default cached by getString, stays cached.
        if (prefs.contains(key)) {
            cache.remove(key);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value != null && value.equals("1");
    }

    public boolean getBoolean(String key, String defValue) {
        String value = getString(key, defValue);
        return value != null && value.equals("1");
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        // getString(key) falls back to "", never null, so a missing key with no default fails
        // parseInt and yields defValue. For example, getInt("K", 5) returns 5 and leaves "" cached
        // for K.
        String value = getString(key);
        if (value == null)
            return defValue;

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) { }

        return defValue;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        String value = getString(key);
        if (value == null)
            return defValue;

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) { }

        return defValue;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        // The first value found, even the caller's defValue, is cached. So while X is unset,
        // getString("X", "a") followed by getString("X", "b") returns "a" both times.
        String result = cache.get(key);

        if (result == null) {
            result = prefs.getString(key, defaultValues == null ? null : defaultValues.get(key));
            result = result == null ? defValue : result;
            cache.put(key, result);
        }

        return result;
    }

    public void load(ConfigSource configSource) {
        // Defaults are filled before the background task starts, so reads made right after load
        // already see them.
        defaultValues = new HashMap<>();
        for (Pair<String, String> pair : configSource.getDefaultPairs()) {
            defaultValues.put(pair.first, pair.second);
        }
        executor.execute(() -> loadPreferences(configSource));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }


    public void putString(String key, String value) {
        // The cache changes at once, while apply writes to disk asynchronously.
        cache.put(key, value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        putString(key, value ? "1" : "0");
    }

    public interface LoadListener {
        void onLoaded();
    }
}
