/*
 * Loads the packs config for the device language, chooses between the downloaded file and the
 * bundled asset, and pushes the packs into the app's pack manager. The language code is part of
 * the file name and the request URL, so a language change switches both. A remote check starts
 * only after a language change or when TimeUtils.isDayPassed holds for the last recorded check
 * time, and only once the pack manager has initialised. An accepted download updates known packs
 * in place and reports new ones.
 */
package com.ixlevia.photostudio.utils.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PSPackage;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.TimeUtils;

import app.core.Lib;
import app.pack.PackManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;

public class PacksConfigLoader extends AbstractRemoteConfig<PacksConfig> {
    /**
     * Set when the downloaded file is dropped for the asset, and cleared when a download brings
     * new packs.
     */
    private boolean forceReload;
    /**
     * Language code used in the file name and the URL, stored under LAST_PACKS_CONFIG_LOCALE.
     */
    private String locale;

    public PacksConfigLoader() {
        super(new GsonBuilder().registerTypeAdapter(PSPackage.class, new PSPackage.DeSerializer()).create());
        locale = Lib.getMessenger().getString("LAST_PACKS_CONFIG_LOCALE");
        // Takes the current language and stores it when nothing was stored or the stored value
        // differs.
        if (TextUtils.isEmpty(locale) || (!TextUtils.isEmpty(locale) && !SystemUtils.getLanguageCode().equals(locale))) {
            locale = SystemUtils.getLanguageCode();
            Lib.getMessenger().putString("LAST_PACKS_CONFIG_LOCALE", locale);
        }
    }

    /**
     * Always returns a config object; after a read or parse error it stays empty.
     */
    private PacksConfig loadFromAssets() {
        PacksConfig config = parse(new JsonObject());
        InputStream inputStream = null;
        try {
            inputStream = openStream(true);
            config.setJson(parseJson(inputStream));
        } catch (Exception e) {
            com.ixlevia.photostudio.utils.Logger.error(e);
            logging.Logger.error(e);
        } finally {
            FileIOTools.close(inputStream);
        }

        return config;
    }

    /**
     * Returns null when no downloaded file exists, and an empty config when that file cannot be
     * read.
     */
    private PacksConfig loadFromFile() {
        PacksConfig config = null;
        if (hasLocalFile()) {
            config = parse(new JsonObject());
            InputStream inputStream = null;
            try {
                inputStream = openStream(false);
                config.setJson(parseJson(inputStream));
            } catch (Exception e) {
                com.ixlevia.photostudio.utils.Logger.error(e);
                logging.Logger.error(e);
            } finally {
                FileIOTools.close(inputStream);
            }
        }
        return config;
    }

    /**
     * Example: the file lists 10 packs and the asset 12, so the asset wins, the file is deleted
     * and the check time reset. A file whose invokeNoArgMethods fails is dropped the same way.
     */
    private PacksConfig loadBest() {
        PacksConfig fromFile = loadFromFile();
        if (fromFile == null || fromFile.isEmpty()) {
            fromFile = loadFromAssets();
        } else {
            PacksConfig fromAssets = loadFromAssets();
            if (fromAssets.getPacks().size() > fromFile.getPacks().size() || !fromFile.invokeNoArgMethods()) {
                removeLocalFile();
                forceReload = true;
                fromFile = fromAssets;
            }
        }
        return fromFile;
    }

    private void requestBase(Callback callback) {
        super.addCallback(callback);
    }

    public void loadAndDeliver(@Nullable Callback callback) {
        // Runs synchronously on the calling thread and replaces config's JSON with the chosen
        // source instead of merging.
        config.setJson(loadBest().json);
        onParsed(this.config);
        storeConfig();
        deliverCallback(callback);
    }

    @Override
    public PacksConfig parse(JsonObject json) {
        return new PacksConfig(gson, json);
    }

    @Override
    public void onConfigReceived(PacksConfig config) {
        // Runs on the HTTP thread before the merge. Packs the manager already knows are updated
        // only when isChanged reports a change, then taken off the list; the rest are new and go
        // to onPacksChanged.
        List<BasePackage<?>> remotePacks = config.getPacks();
        if (remotePacks != null && !remotePacks.isEmpty()) {
            PackManager dataCache = Lib.getDataCache();
            List<BasePackage<?>> list = new ArrayList<>(remotePacks);
            Iterator<BasePackage<?>> packs = list.iterator();
            while (packs.hasNext()) {
                BasePackage<?> pack = packs.next();
                BasePackage<?> internalPack = dataCache.getPack(pack.getPackId());
                if (internalPack != null) {
                    if (internalPack.isChanged(pack)) {
                        internalPack.copyFrom(pack);
                        dataCache.addPack(internalPack);
                    }
                    packs.remove();
                }
            }

            // What's-new ids are passed on even when every pack was already known.
            dataCache.addOrderedIds(config.getWhatsNewIds());
            if (!list.isEmpty()) {
                forceReload = false;
                dataCache.onPacksChanged(list);
            }
        }
    }

    public void migratePtFile() {
        Locale locale = new Locale("pt");
        // Only for Portuguese: a file saved under pt_BR is renamed to the current name,
        // packs_config_pt.json.
        if (locale.getLanguage().equals(this.locale)) {
            Context appContext = Lib.getAppContext();
            File ptBr = new File(appContext.getFilesDir(), String.format(Locale.US, "packs_config_%s.json", "pt_BR"));
            if (ptBr.exists()) {
                ptBr.renameTo(new File(appContext.getFilesDir(), getFileName()));
            }
        }
    }

    public void resetCheckTime() {
        Lib.getMessenger().putInt("LAST_TIME_CHECK_PACKS_CONFIG", 0);
    }

    @Override
    public String getUrl() {
        // The query carries the version code, app key and current language.
        return "https://config.example/ps/rconfig/config/index.php?vcode=" + Lib.getVersionCode() + "&app=" + Lib.getAppKey() + "&locale=" + locale;
    }

    @Override
    public void addCallback(Callback callback) {
        // The language is read again on every call; a change reloads the local config
        // synchronously under the new file name, and the request waits until the pack manager
        // calls the init listener. Otherwise the caller completes at once.
        long lastTimeCheckPacksConfig = Lib.getMessenger().getLong("LAST_TIME_CHECK_PACKS_CONFIG");
        boolean isLocalChanged = !SystemUtils.getLanguageCode().equals(locale);
        locale = SystemUtils.getLanguageCode();

        if (isLocalChanged || TimeUtils.isDayPassed(lastTimeCheckPacksConfig)) {
            if (isLocalChanged) {
                load(false, null);
            }
            Lib.getDataCache().addInitListener(() -> requestBase(callback));
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public String getFileName() {
        return String.format(Locale.US, "packs_config_%s.json", locale);
    }

    @Override
    public void storeConfig() {
        //publish whats_new
        List<BasePackage<?>> remotePacks = config.getPacks();
        PackManager dataCache = Lib.getDataCache();
        // Mirrors onConfigReceived, but reports through onPacksAdded, which is called with an
        // empty list when there are no packs.
        dataCache.addOrderedIds(config.getWhatsNewIds());
        if (remotePacks != null && !remotePacks.isEmpty()) {
            List<BasePackage<?>> packsForAdding = new ArrayList<>(remotePacks);
            Iterator<BasePackage<?>> packs = packsForAdding.iterator();
            while (packs.hasNext()) {
                BasePackage<?> pack = packs.next();
                BasePackage<?> internalPack = dataCache.getPack(pack.getPackId());
                if (internalPack != null) {
                    if (internalPack.isChanged(pack)) {
                        internalPack.copyFrom(pack);
                        dataCache.addPack(internalPack);
                    }
                    packs.remove();
                }
            }
            dataCache.onPacksAdded(packsForAdding);
        } else {
            dataCache.onPacksAdded(Collections.emptyList());
        }
    }

    @Override
    public void onDownloaded() {
        // Records when a download was last accepted; addCallback compares against this value.
        Lib.getMessenger().putLong("LAST_TIME_CHECK_PACKS_CONFIG", System.currentTimeMillis());
    }

    @Override
    public InputStream openStream(boolean fromAssets) throws IOException {
        Context context = Lib.getAppContext();
        if (fromAssets || !hasLocalFile()) {
            try {
                // Assets sit under packs_config/. If the asset for the language is missing, for
                // example packs_config_xx.json, locale becomes en and is stored, so later file
                // names and URLs use packs_config_en.json.
                return context.getAssets().open("packs_config/" + getFileName());
            } catch (FileNotFoundException e) {
                locale = "en";
                Lib.getMessenger().putString("LAST_PACKS_CONFIG_LOCALE", locale);
                return context.getAssets().open("packs_config/" + getFileName());
            }
        } else {
            return context.openFileInput(getFileName());
        }
    }

    @Override
    public void removeLocalFile() {
        // The last-check time is also zeroed, so the next addCallback measures the daily check
        // from 0.
        super.removeLocalFile();
        resetCheckTime();
    }

    @Override
    public RequestBody getCall() {
        // Null makes the base class send a GET request.
        return null;
    }
}
