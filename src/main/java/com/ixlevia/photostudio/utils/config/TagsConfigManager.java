/*
 * Manages the downloadable list of font tags, keeping one JSON file per language code in
 * app-private storage named tags_config_<code>.json. Two fields drive it: locale is the device
 * language, set in addCallback, and lastLocale is the language of the last completed download.
 * lastLocale is persisted through Lib.getMessenger together with the time of that download.
 * addCallback uses these values to reload local data and to decide whether the callback goes to
 * the superclass or completes at once. onDownloaded and storeConfig both push the parsed tags into
 * FontListHolder.
 */
package com.ixlevia.photostudio.utils.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.FontListHolder;
import com.ixlevia.photostudio.utils.TimeUtils;
import app.core.Lib;
import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.RequestBody;

public class TagsConfigManager extends AbstractRemoteConfig<TagsConfigValues> {
    /**
     * Both fields are volatile so a value written on one thread is seen by others; locale stays
     * empty until the first addCallback.
     */
    private volatile String lastLocale = "";
    private volatile String locale = "";

    public TagsConfigManager() {
        super(new Gson());
        lastLocale = Lib.getMessenger().getString("LAST_TAGS_CONFIG_LOCALE");
    }

    /**
     * For example "de" gives tags_config_de.json.
     */
    private String buildFileName(final String locale) {
        return String.format(Locale.US, "tags_config_%s.json", locale);
    }

    @Override
    public void saveToFile(final JsonConfig values) {
        BufferedOutputStream os = null;
        try {
            // Writes under the current locale, while getFileName uses lastLocale; the two names
            // match only after onDownloaded has copied locale into lastLocale.
            final String fileName = buildFileName(locale);
            final Context context = Lib.getAppContext();
            os = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            final String data = gson.toJson(values.json);

            os.write(data.getBytes());
        } catch (IOException e) {
            if (DebugFlags.enabled) {
                Logger.error(e);
            }
        } finally {
            FileIOTools.close(os);
        }
    }

    @Override
    public TagsConfigValues parse(final JsonObject json) {
        return new TagsConfigValues(gson, json);
    }

    @Override
    public String getUrl() {
        // The device language code becomes the locale query parameter of the request URL.
        final Uri uri = Uri.parse("https://config.example").buildUpon()
            .appendPath("photostudio")
            .appendPath("tags.php")
            .appendQueryParameter("locale", locale)
            .build();

        return uri.toString();
    }

    @Override
    public void addCallback(ConfigStore.Callback callback) {
        boolean isOneDayMoreFromLastDownload = TimeUtils.isDayPassed(Lib.getMessenger().getLong("LAST_TIME_CHECK_TAGS_CONFIG"));

        // The first call after construction finds locale empty and reloads once; later calls
        // reload only if the language differs from the stored one. Example: with stored "en" and
        // device "de", it reloads and passes the callback on, while the same language within a day
        // completes the callback without any load.
        boolean localeWasEmpty = TextUtils.isEmpty(locale);
        locale = SystemUtils.getLanguageCode();
        boolean localeChanged = !locale.equals(lastLocale);

        if (localeWasEmpty || localeChanged) {
            load(false, null);
        }

        if (localeChanged || isOneDayMoreFromLastDownload) {
            super.addCallback(callback);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public String getFileName() {
        return buildFileName(lastLocale);
    }

    @Override
    public void storeConfig() {
        FontListHolder.getInstance().setTags(config.getTags());
    }

    @Override
    public void onDownloaded() {
        lastLocale = locale;
        Lib.getMessenger().putString("LAST_TAGS_CONFIG_LOCALE", lastLocale);
        long currentTime = System.currentTimeMillis();
        Lib.getMessenger().putLong("LAST_TIME_CHECK_TAGS_CONFIG", currentTime);

        FontListHolder.getInstance().setTags(config.getTags());
    }

    @Override
    public InputStream openStream(boolean force) throws IOException {
        InputStream is;
        final Context context = Lib.getAppContext();
        // A forced read or a missing local file falls back to the bundled English asset
        // tags_config/tags_config_en.json, whatever the device language.
        if (force || !hasLocalFile()) {
            final String fileName = buildFileName("en");
            final String path = new File("tags_config", fileName).getPath();
            is = new BufferedInputStream(context.getAssets().open(path));
        } else {
            final String fileName = buildFileName(locale);
            is = new BufferedInputStream(context.openFileInput(fileName));
        }

        return is;
    }

    @Override
    public void removeLocalFile() {
        super.removeLocalFile();
        // Clearing lastLocale and the time makes the next addCallback see a locale change for any
        // non-empty language code.
        lastLocale = "";
        Lib.getMessenger().putString("LAST_TAGS_CONFIG_LOCALE", lastLocale);
        Lib.getMessenger().putLong("LAST_TIME_CHECK_TAGS_CONFIG", 0L);
    }

    @Override
    public RequestBody getCall() {
        return null;
    }
}
