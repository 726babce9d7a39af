package app.config;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.util.Pair;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigPreferencesTest {
    private static ConfigSource source(Pair<String, String>... defaults) {
        return new ConfigSource() {
            @Override public List<Pair<String, String>> getDefaultPairs() { return Arrays.asList(defaults); }
            @Override public List<Pair<String, String>> getExtraPairs() { return Arrays.asList(); }
        };
    }

    @Test public void storedValuesOutliveTheStoreAndBeatDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("PIP Camera", context.getString(com.ixlevia.valrivex.R.string.app_name));
        ConfigPreferences prefs = new ConfigPreferences(context, "PREFS");
        prefs.load(source(Pair.create("DRAW_WATERMARK", "1"), Pair.create("COUNT", "x")));
        assertTrue(prefs.getBoolean("DRAW_WATERMARK"));
        assertEquals(7, prefs.getInt("COUNT", 7));
        prefs.putInt("COUNT", 3);
        prefs.putString("DRAW_WATERMARK", "0");

        ConfigPreferences again = new ConfigPreferences(context, "PREFS");
        again.load(source(Pair.create("DRAW_WATERMARK", "1")));
        assertFalse(again.getBoolean("DRAW_WATERMARK"));
        assertEquals(3, again.getInt("COUNT"));
        assertEquals("fallback", again.getString("MISSING", "fallback"));
    }
}
