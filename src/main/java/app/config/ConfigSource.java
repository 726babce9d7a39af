/*
 * Supplies string pairs that ConfigPreferences loads as defaults and extras.
 */
package app.config;

import android.util.Pair;

import java.util.List;

public interface ConfigSource {
    List<Pair<String, String>> getExtraPairs();
    List<Pair<String, String>> getDefaultPairs();
}
