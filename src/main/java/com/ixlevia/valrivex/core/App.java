/*
 * Sets up the application process and its shared services. onCreate sends log output to a sink,
 * builds the library's global state (a lenient, pretty-printing Gson feeds the remote config
 * store), initialises pack management, restores the ad provider from the stored config, applies
 * the theme and runs checkAppVersion. checkAppVersion starts a background config load whose
 * completion starts a worker thread running initServices. That thread starts analytics and leak
 * detection, prepares text templates, wires the pack downloader to loadInstalledPack and deletes
 * temporary files. getInstance hands other code the object set by the constructor, and onLoaded is
 * the config-preferences callback that may reset the save path.
 */
package com.ixlevia.valrivex.core;

import ads.AdController;
import ads.DefaultAdHolderProvider;
import app.config.ConfigPreferences;
import app.core.AppConfig;
import app.core.Lib;
import app.editor.CrashlyticsLogger;
import app.editor.DecorAssetList;
import app.editor.DefaultMiniatureProvider;
import app.editor.DefaultSettings;
import app.editor.EffectsRegistry;
import app.editor.FontManager;
import app.editor.PackManager;
import app.editor.PackRepository;
import app.editor.TextureList;
import app.editor.ToolOperationsManager;
import app.editor.BillingKeyProvider;
import app.pack.ContentTypes;
import app.pack.PackDownloads;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.ixlevia.photostudio.billing.google.GoogleBillingClientFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.utils.EmptyOption;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.MostPopularLabels;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.valrivex.R;
import com.squareup.leakcanary.LeakCanary;

import downloads.BannerUrlBuilder;
import downloads.PackDownloader;
import downloads.StatsTracker;

import app.valrivex.db.PackageDao;

import java.io.File;
import java.io.FilenameFilter;

import configs.RemoteConfig;

import remoteconfig.RemoteConfigRequest;

import resource.DefaultResourceManager;

public class App extends MultiDexApplication implements ConfigPreferences.LoadListener {
    /**
     * Assigned in the constructor, so it holds the object Android creates for the application;
     * static helpers such as hasRequiredPermissions reach it through getInstance.
     */
    private static App instance;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public App() {
        instance = this;
    }

    private void startInitThread() {
        // initServices runs off the main thread; it is reached only as the completion callback of
        // the config load started in checkAppVersion.
        new Thread(this::initServices).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.setSink(new CrashlyticsLogger());
    
        // Lenient parsing accepts JSON that strict mode rejects; this Gson is used only by the
        // RemoteConfigRequest config store below.
        final GsonBuilder gs_builder = new GsonBuilder()
            .setLenient()
            .setPrettyPrinting();
    
        final Gson gson = gs_builder.create();
    
        final AppConfig builder = new AppConfig(false, true, false, true, false,
                                                false, false, false, false, false, false,
                                                true, false);
        // build() sets up the global state that Lib.getConfigStore, getDataCache, getMessenger and
        // getFeatureConfig return, so it must run before PackManager.init, restoreSession and
        // checkAppVersion.
        new Lib.Builder(this, "PREFS_AVATARS", "valrivex", "ValriVex", "valrivex_",
                        "com.ixlevia.photostudio.provider", new DefaultSettings(), builder)
                .setDataStore(new PackageDao())
                .setDataCache(new PackRepository())
                .setResourceManager(new DefaultResourceManager())
                .setBilling(new GoogleBillingClientFactory())
                .setOperations(new ToolOperationsManager())
                .setCookiesRandomizer(new EmptyOption())
                .setBillingKeyProvider(new BillingKeyProvider())
                .setFontManager(new FontManager())
                .setStatsTracker(new StatsTracker())
                .setPurchaseManager(new BannerUrlBuilder())
                .setConfigStore(new RemoteConfigRequest(gson))
                .setStickerListener(new DecorAssetList())
                .setSyncListener(new TextureList())
                .setThemeCheckEnabled(false)
                .setVersionCode(51)
                .build();

        PackManager.init(this);

        // Loads the config synchronously from the store set in the builder, so it depends on
        // build() having run.
        restoreSession();

        Lib.setThemeId(R.style.AppTheme);
        Lib.setThemeAddOnsId(R.style.AppTheme);
        
        checkAppVersion();
        
        MostPopularLabels.preload();
    }

    /**
     * Before API 23 (M), permissions are granted at install time and true is returned at once.
     */
    public static boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // True only when neither the storage-write check nor the camera check returns
        // PERMISSION_DENIED.
        return !(ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED);
    }

    /**
     * Double-checked locking on App.class; it only constructs an App when no constructor has yet
     * set instance.
     */
    public static App getInstance() {
        if (instance == null) {
            synchronized (App.class) {
                if (instance == null) {
                    instance = new App();
                }
            }
        }
        return instance;
    }

    public static ConfigPreferences getPreferences() {
        return Lib.getMessenger();
    }
    
    private void restoreSession() {
        // The cast requires the configured store to return a RemoteConfig; any other type throws
        // ClassCastException.
        RemoteConfig config = (RemoteConfig) Lib.getConfigStore().load(false);

        DefaultAdHolderProvider dap = new DefaultAdHolderProvider();
        // A null holder for the configured id leaves AdsManager unchanged.
        AdController provider = dap.getHolder(config.getHolderId());
        
        if (provider != null && AdsManager.isNotAdCompatible(provider.getClass())) {
            AdsManager.setProvider(provider);
        }
    }
    
    /**
     * Content types are tried in a fixed order: stickers, PiP effects, fonts, then textures or
     * backgrounds. Only the first type the cache reports for the id is loaded, and an id with no
     * available type is ignored.
     */
    private static void loadInstalledPack(int packId) {
        if (Lib.getDataCache().isItemAvailable(packId, ContentTypes.STICKERS)) {
            StickersStore.getInstance().loadStickerPack(packId);
        } else if (Lib.getDataCache().isItemAvailable(packId, ContentTypes.PIP_EFFECTS)) {
            EffectsRegistry.getInstance().addPackEffects(packId);
        } else if (Lib.getDataCache().isItemAvailable(packId, ContentTypes.FONTS)) {
            Lib.getFontManager().loadPack(packId);
            // A font pack also unlocks the text templates that share its pack id.
            TextMagicTemplateManager.getInstance().unlockPack(packId);
        } else if (Lib.getDataCache().isItemAvailable(packId, ContentTypes.TEXTURES)
                || Lib.getDataCache().isItemAvailable(packId, ContentTypes.BACKGROUNDS)) {
            TextureManager.getInstance().loadPack(packId);
        }
    }
    
    private void initServices() {
        // Sessions resumed within 60000 ms (one minute) continue the previous analytics session.
        new com.flurry.android.FlurryAgent.Builder().withLogEnabled(true).withContinueSessionMillis(60000L).build(getInstance(), "YOUR_API_KEY");
        installLeakCanary();
        TextMagicTemplateManager.getInstance().prepareTemplates();
        Lib.setMiniatureProvider(new DefaultMiniatureProvider());
        // The downloader calls loadInstalledPack with each pack id it reports.
        PackDownloads.getInstance().setDownloader(new PackDownloader(App::loadInstalledPack));
        clearTempFiles();
    }

    /**
     * Matching is case-insensitive. For example, "12345.JPG" becomes ".jpg" once digits are
     * stripped and matches, while "img_1.jpg" becomes "img_.jpg" and does not.
     */
    private static boolean isTempFile(File dir, String name) {
        name = name.toLowerCase();
        return name.endsWith(".ps") || name.endsWith(".pspng") || name.startsWith("tmp") ||
                name.replaceAll("[0-9]", "").equals(".jpg");
    }

    private void checkAppVersion() {
        // The stored version differs on first run or after an update, so the reset and migration
        // run once per version change.
        if (!"1.4.7.2".equals(Lib.getMessenger().getString("APP_VERSION"))) {
            Lib.getMessenger().putString("APP_VERSION", "1.4.7.2");
            Lib.getFeatureConfig().resetCheckTime();
            Lib.getFeatureConfig().migratePtFile();
        }
        
        // startInitThread is the completion callback, so initServices waits for this load.
        Lib.loadConfigInBackground(this::startInitThread);
        Lib.registerLocaleReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Lib.getFeatureConfig().addCallback(null);
            }
        });
    }

    private void clearTempFiles() {
        // The same filter is applied to both the internal data directory and the cache directory.
        FilenameFilter fileFilter = (dir, name) -> App.isTempFile(dir, name);
        
        try {
            // Any exception here is swallowed, so cache cleanup below still runs.
            FileIOTools.removeDirFiles(FileIOTools.getInternalDataDir(instance), fileFilter);
        } catch (Exception e) {
            // do nothing
        }
        
        FileIOTools.removeCacheDirFiles(fileFilter);
    }

    private void installLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        
        LeakCanary.install(this);
    }

    @Override
    public void onLoaded() {
        // The flag is cleared before the comparison, so this check runs once each time the flag is
        // set.
        if (Lib.getMessenger().getBoolean("RESET_DEFAULT_SAVE_PATH")) {
            Lib.getMessenger().putBoolean("RESET_DEFAULT_SAVE_PATH", false);
            String curPath = Lib.getMessenger().getString("SAVE_FILE_PATH");

            // Only a path equal to the public external directory named after the app is replaced;
            // any other chosen path is kept.
            if (Environment.getExternalStoragePublicDirectory(Lib.getAppName()).getAbsolutePath().equals(curPath)) {
                Lib.getMessenger().putString("SAVE_FILE_PATH", FileIOTools.getDefaultSavePath());
            }
        }
    }
}
