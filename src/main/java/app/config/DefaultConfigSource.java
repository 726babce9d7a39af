/*
 * Supplies the fixed default settings as string pairs, and no extra pairs. Each call builds a
 * fresh list, so values taken from other classes are read at that moment. These defaults only back
 * reads in ConfigPreferences and are never written to storage. Flags use "1" and "0" for
 * getBoolean, and numbers are decimal text for getInt and getLong.
 */
package app.config;

import static android.util.Pair.create;

import android.util.Pair;

import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.AbstractPhotoList;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed to ConfigPreferences.load. A key listed twice would keep its later value, because load
 * puts the pairs into a map in order.
 */
public class DefaultConfigSource implements ConfigSource {
    @Override
    public List<Pair<String, String>> getExtraPairs() {
        // An empty list means the background load only sets IS_PREFS_EMPTY and notifies the
        // listener.
        return new ArrayList<>();
    }

    @Override
    public List<Pair<String, String>> getDefaultPairs() {
        List<Pair<String, String>> defaultPairs = new ArrayList<>();

        // Evaluated on every call, so the path comes from FileIOTools at load time.
        defaultPairs.add(create("SAVE_FILE_PATH", FileIOTools.getDefaultSavePath()));
        // An empty default reads back as "", which makes getBoolean false and sends getInt and
        // getLong to their own defValue.
        defaultPairs.add(create("SAVE_FILE_SD_CARD_PATH", ""));
        defaultPairs.add(create("USE_CACHE3", "1"));
        defaultPairs.add(create("UID", ""));
        defaultPairs.add(create("ALTERNATIVE_CDN_URLS3", "4"));
        defaultPairs.add(create("USE_FLURRY", "1"));
        // String.valueOf turns a hex literal with the top bit set into negative decimal text.
        // getInt parses that text back to the same int bits.
        defaultPairs.add(create("TEXT_EDITOR_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        defaultPairs.add(create("SHOW_COLOR_PICKER_MESSAGE", "1"));
        defaultPairs.add(create("SHAPES_COLOR", String.valueOf(0xFFFDECDF)));
        defaultPairs.add(create("ALLOCATE_MEMORY_K", "2"));
        defaultPairs.add(create("ADMOB_BANNER_LOCATION_RANDOM_REMOTE", "0"));
        defaultPairs.add(create("ADMOB_BANNER_LOCATION_RANDOM", "0"));
        defaultPairs.add(create("CONFIG_DRAW_WATERMARK", "0"));
        defaultPairs.add(create("LOCAL_DRAW_WATERMARK", "1"));
        defaultPairs.add(create("SHOW_PRO_DEAL2", "0"));
        defaultPairs.add(create("USE_APPODEAL", "1"));
        defaultPairs.add(create("BILLING_SUB_SUPPORTED", "0"));
        defaultPairs.add(create("RESET_HIGHLIGHTS5", "1"));
        defaultPairs.add(create("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN", "0"));
        defaultPairs.add(create("APP_FIRST_START_TIME", "0"));

        // sticker settings
        defaultPairs.add(create("STICKER_COLOR", String.valueOf(0xFFFDECDF)));
        defaultPairs.add(create("STICKER_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        defaultPairs.add(create("STICKER_GLOW_COLOR", String.valueOf(0xFFFF5354)));
        defaultPairs.add(create("STICKER_BORDER_SIZE", "0"));
        defaultPairs.add(create("LAST_STICKER_ID", "0"));
        defaultPairs.add(create("LAST_STICKER_ID_GRID_POSITION", "0"));
        defaultPairs.add(create("STICKER_LANG2", ""));
        // "-1" reads as -1 through getInt and as false through getBoolean, since only "1" counts
        // as true.
        defaultPairs.add(create("DEFAULT_STICKERS_ARE_COLORED", "-1"));

        defaultPairs.add(create("CLIPART_LAST_TAB_ID", "1"));
        defaultPairs.add(create("SHOW_STICKERS_ADVICE_ALERT", "1"));
        defaultPairs.add(create("SHOW_STICKERS_ADVICE_ALERT_TIME", "0"));

        defaultPairs.add(create("LAST_DECOR_ID", "0"));
        defaultPairs.add(create("LAST_DECOR_ID_GRID_POSITION", "0"));
        // String.valueOf(-1) gives "-1", the same text as the plain "-1" literals on the next
        // lines.
        defaultPairs.add(create("TEXT_EDITOR_FILL_COLOR", String.valueOf(-1)));
        defaultPairs.add(create("TEXT_EDITOR_FILL_TEXTURE", "-1"));
        defaultPairs.add(create("TEXT_EDITOR_FILL_GRADIENT", "-1"));
        defaultPairs.add(create("TEXT_EDITOR_FONT", "0"));
        defaultPairs.add(create("TEXT_EDITOR_FONT_ALIGN", "2"));
        // The top bit is still set here, so this value is also stored as negative decimal text.
        defaultPairs.add(create("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", String.valueOf(0x80FDECDF)));
        defaultPairs.add(create("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE", String.valueOf(0xFFFDECDF)));

        defaultPairs.add(create("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", String.valueOf(0xFFFDECDF)));
        // Stored as whatever String.valueOf returns for this constant, so readers must turn that
        // same text back into the value.
        defaultPairs.add(create("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2", String.valueOf(DrawFigureBgHelper.DrawType.COLOR)));
        defaultPairs.add(create("TEXT_EDITOR_BUBBLE_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        defaultPairs.add(create("TEXT_EDITOR_BUBBLE_COLOR", String.valueOf(0xFFB0BEC5)));
        defaultPairs.add(create("TEXT_EDITOR_BUBBLE_GLOW_COLOR", String.valueOf(0xFFFF5354)));
        // Read once, when the list is built; later changes to the field do not reach defaults that
        // are already loaded.
        defaultPairs.add(create("TEXT_EDITOR_FONT_ID", String.valueOf(AbstractPhotoList.maxCount)));
        defaultPairs.add(create("SHOW_VERTICAL_TEXT_HELP", "1"));
        defaultPairs.add(create("SHOW_MULTI_COLOR_HELP", "1"));
        defaultPairs.add(create("SHOW_MIRROR_HELP", "1"));
        defaultPairs.add(create("SHOW_TEXT_STYLES_HELP", "1"));
        defaultPairs.add(create("SHOW_ART_TEXT_HELP", "1"));

        defaultPairs.add(create("COLLAGE_PICFRAMES_TEXTURE_ID2", "-1"));
        defaultPairs.add(create("HAS_CUSTOM_TEXTURES", "0"));
        defaultPairs.add(create("IS_LAST_CATEGORY_FAVORITE", "0"));
        defaultPairs.add(create("LOG_OPEN_SAVE", "0"));
        defaultPairs.add(create("CUSTOM_TEXT_MASK_NUM", "0"));

        defaultPairs.add(create("CLEAR_TEXTURE_CACHE", "1"));
        defaultPairs.add(create("CLEAR_CUSTOM_TEXT_MASKS", "1"));
        defaultPairs.add(create("NATIVE_ADS_STATS", "1"));

        defaultPairs.add(create("CURRENT_THEME_INDEX", "-1"));

        // font stretching flags
        defaultPairs.add(create("STRETCHING_FONT40", "1"));
        defaultPairs.add(create("STRETCHING_FONT44", "1"));
        defaultPairs.add(create("STRETCHING_FONT62", "1"));
        defaultPairs.add(create("STRETCHING_FONT69", "1"));
        defaultPairs.add(create("STRETCHING_FONT72", "1"));
        defaultPairs.add(create("STRETCHING_FONT186", "1"));
        defaultPairs.add(create("STRETCHING_FONT187", "1"));
        defaultPairs.add(create("STRETCHING_FONT249", "1"));
        defaultPairs.add(create("STRETCHING_FONT251", "1"));
        defaultPairs.add(create("STRETCHING_FONT341", "1"));
        defaultPairs.add(create("STRETCHING_FONT342", "1"));
        defaultPairs.add(create("STRETCHING_FONT347", "1"));
        defaultPairs.add(create("STRETCHING_FONT426", "1"));
        defaultPairs.add(create("STRETCHING_FONT427", "1"));
        defaultPairs.add(create("STRETCHING_FONT428", "1"));
        defaultPairs.add(create("STRETCHING_FONT431", "1"));
        defaultPairs.add(create("STRETCHING_FONT432", "1"));

        defaultPairs.add(create("COUNTRY_CODE", ""));
        defaultPairs.add(create("STATISTIC_PREFIX", ""));

        defaultPairs.add(create("CONVERT_PACKAGES", "1"));
        // "0" parses to 0 through getLong until putLong stores a real value.
        defaultPairs.add(create("LAST_TIME_CHECK_PACKS_CONFIG", "0"));
        defaultPairs.add(create("LAST_PACKS_CONFIG_LOCALE", ""));
        defaultPairs.add(create("NEW_PACKS_RECEIVED", "0"));
        defaultPairs.add(create("LAST_TIME_CHECK_MUSIC_CONFIG", "0"));
        defaultPairs.add(create("MUSIC_CONFIG_VERSION", "0"));
        defaultPairs.add(create("LAST_MUSIC_CONFIG_LOCALE", ""));
        defaultPairs.add(create("LAST_TIME_CHECK_TAGS_CONFIG", "0"));
        defaultPairs.add(create("LAST_TAGS_CONFIG_LOCALE", ""));

        // for testing
        defaultPairs.add(create("TEST_ID", "0"));

        // The caller gets a new, modifiable list on each call.
        return defaultPairs;
    }
}
