/*
 * Extends the inherited default configuration with this app's own keys. It takes the list built by
 * the parent source, appends one key/value pair per setting and returns that same list. Callers
 * see the parent's pairs first, then these in the order added. Every value is a string, so numeric
 * and flag settings are written as text such as "0", "1" or "-1", and a few keys default to an
 * empty string.
 */
package app.editor;

import android.util.Pair;

import app.config.DefaultConfigSource;

import java.util.List;

public class DefaultSettings extends DefaultConfigSource {

    @Override
    public List<Pair<String, String>> getDefaultPairs() {
        // The parent's list is appended to directly, so it must be mutable, since an unmodifiable
        // list would make the first add throw UnsupportedOperationException. No check is made
        // against keys the parent already supplied, so a repeated key would appear twice in the
        // result.
        List<Pair<String, String>> pairs = super.getDefaultPairs();
        pairs.add(Pair.create("UID", ""));
        pairs.add(Pair.create("SAVE_ON_SDCARD2", "-1"));
        pairs.add(Pair.create("OUTPUT_QUALITY", "2"));
        pairs.add(Pair.create("IS_GRID_ENABLED", "1"));
        pairs.add(Pair.create("FLASH_STATE", "0"));
        pairs.add(Pair.create("FLIP_HORIZONTALLY", "0"));
        pairs.add(Pair.create("FLIP_VERTICALLY", "0"));
        pairs.add(Pair.create("LAST_TEXTURE_ID", "-1"));
        pairs.add(Pair.create("FLASH_MODE", "-1"));
        pairs.add(Pair.create("FLASH_MODE_BACK", "-1"));
        pairs.add(Pair.create("FOCUS_MODE", "-1"));
        pairs.add(Pair.create("SHOW_CHANGE_TEMPLATE_DIALOG", "1"));
        pairs.add(Pair.create("SHOW_FACE_MASK", "1"));
        pairs.add(Pair.create("SAVE_FILE_SD_CARD_PATH", ""));
        pairs.add(Pair.create("USE_FLURRY", "1"));
        pairs.add(Pair.create("LAST_TIME_CHECK_CONFIG", "0"));
        pairs.add(Pair.create("IS_PUSH_ENABLED", "1"));
        pairs.add(Pair.create("REPLACE_TEMPLATE", "-1"));
        pairs.add(Pair.create("FIRST_TIME_SHOW_REVIEW_ALERT", "0"));
        pairs.add(Pair.create("SHOW_MAKE_REVIEW_ALERT", "1"));
        pairs.add(Pair.create("SHOW_NEW_CATEGORIES", "1"));
        pairs.add(Pair.create("CAMERA_INDEX", "1"));
        pairs.add(Pair.create("CAMERA_FORMAT", "0"));
        pairs.add(Pair.create("APP_VERSION", ""));
        pairs.add(Pair.create("LATEST_SKU", ""));
        pairs.add(Pair.create("DRAW_WATERMARK", "1"));
        pairs.add(Pair.create("USE_CACHE3", "1"));
        pairs.add(Pair.create("SAVE_ORIGINAL", "0"));
        pairs.add(Pair.create("ENABLE_GEOTAG", "0"));
        pairs.add(Pair.create("CAMERA_SILENT", "1"));
        pairs.add(Pair.create("IS_SHOWN_LAYERS_HELP", "0"));
        pairs.add(Pair.create("IS_WAS_IAP", "0"));
        pairs.add(Pair.create("LATEST_PIP", "-1"));
        pairs.add(Pair.create("USE_GOOLE_IAP", "1"));
        pairs.add(Pair.create("CURRENT_FILTER", "0"));
        pairs.add(Pair.create("SKIP_FILTERS_PROMPT", "0"));
        pairs.add(Pair.create("SKIP_TEXT_PROMPT", "0"));
        pairs.add(Pair.create("SKIP_STICKER_PROMPT", "0"));
        pairs.add(Pair.create("CONFIG_LAST_TIME_UPDATE", "0"));
        pairs.add(Pair.create("RESET_DEFAULT_SAVE_PATH", "1"));
        pairs.add(Pair.create("SHOW_DOUBLE_PIP_HELP", "1"));
        return pairs;
    }
}
