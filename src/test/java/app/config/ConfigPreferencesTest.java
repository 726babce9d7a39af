/*
 * Robolectric tests of ConfigPreferences. Values put into a named store survive into a new
 * instance of the same name and win over the defaults that instance loads. The app's shared store
 * starts from its own defaults. The second test also checks the two-flag watermark rule and the
 * one-time reset of the save path.
 */
package app.config;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Pair;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigPreferencesTest {
    /**
     * Builds a ConfigSource whose defaults are the given pairs and whose extra pairs are empty.
     */
    private static ConfigSource source(Pair<String, String>... defaults) {
        return new ConfigSource() {
            @Override public List<Pair<String, String>> getDefaultPairs() { return Arrays.asList(defaults); }
            @Override public List<Pair<String, String>> getExtraPairs() { return Arrays.asList(); }
        };
    }

    @Test public void storedValuesOutliveTheStoreAndBeatDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms through the app name string that the app's resources are visible to the test.
        assertEquals("PIP Camera", context.getString(com.ixlevia.valrivex.R.string.app_name));
        ConfigPreferences prefs = new ConfigPreferences(context, "PREFS");
        prefs.load(source(Pair.create("DRAW_WATERMARK", "1"), Pair.create("COUNT", "x")));
        assertTrue(prefs.getBoolean("DRAW_WATERMARK"));
        // "x" is not an integer, so the stored default is ignored and the fallback 7 comes back.
        assertEquals(7, prefs.getInt("COUNT", 7));
        prefs.putInt("COUNT", 3);
        prefs.putString("DRAW_WATERMARK", "0");

        ConfigPreferences again = new ConfigPreferences(context, "PREFS");
        // The default "1" is loaded again, but the "0" stored by the first instance wins, so the
        // flag reads false.
        again.load(source(Pair.create("DRAW_WATERMARK", "1")));
        assertFalse(again.getBoolean("DRAW_WATERMARK"));
        assertEquals(3, again.getInt("COUNT"));
        assertEquals("fallback", again.getString("MISSING", "fallback"));
    }

    @Test public void appSettingsStartFromTheAppsDefaults() throws InterruptedException {
        ConfigPreferences messenger = app.core.Lib.getMessenger();
        // The app's own defaults on top of the library's.
        assertTrue(messenger.getBoolean("DRAW_WATERMARK"));
        assertEquals(-1, messenger.getInt("SAVE_ON_SDCARD2"));
        assertEquals(0xFFFF5354, messenger.getInt("TEXT_EDITOR_BORDER_COLOR"));
        // A watermark needs both the local and the config flag; the config's is off by default.
        assertFalse(app.core.Lib.shouldDrawWatermark());
        messenger.putBoolean("CONFIG_DRAW_WATERMARK", true);
        assertTrue(app.core.Lib.shouldDrawWatermark());
        // Once the store has loaded, the app resets the default save path once and clears the flag.
        for (int i = 0; i < 100 && messenger.getBoolean("RESET_DEFAULT_SAVE_PATH"); i++) Thread.sleep(50);
        assertFalse(messenger.getBoolean("RESET_DEFAULT_SAVE_PATH"));
        assertEquals(com.ixlevia.photostudio.utils.FileIOTools.getDefaultSavePath(), messenger.getString("SAVE_FILE_PATH"));
    }
}
