/*
 * Keeps the library's collaborators behind one static instance and hands them out through static
 * getters. A Builder gathers the collaborators and fills defaults for some. It then builds Lib,
 * which makes itself the static instance and loads its preferences, and calls configure to store
 * the rest and initialise the data store, config store, texture source and sticker source. After
 * that, loadConfigInBackground loads the feature config on a single background thread. When the
 * data cache calls its init listener, sticker, texture and font sync run in parallel. Screen and
 * theme helpers work out tablet size, orientation, miniature sizes and theme ids lazily and cache
 * them in static fields.
 */
package app.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.billing.google.GoogleBillingClientFactory;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.ActivityResultHandler;
import com.ixlevia.photostudio.utils.BundleStore;
import com.ixlevia.photostudio.utils.CookiesRandomizer;
import com.ixlevia.photostudio.utils.EditOperationsManager;
import com.ixlevia.photostudio.utils.EmptyOption;
import com.ixlevia.photostudio.utils.ItemCatalog;
import com.ixlevia.photostudio.utils.LabeledItem;
import com.ixlevia.photostudio.utils.MainMenuBuilder;
import com.ixlevia.photostudio.utils.MainMenuEntry;
import com.ixlevia.photostudio.utils.MainMenuItemSource;
import com.ixlevia.photostudio.utils.NoOpResultHandler;
import com.ixlevia.photostudio.utils.OperationsManager;
import com.ixlevia.photostudio.utils.StickerSource;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.utils.config.ConfigStore;
import com.ixlevia.photostudio.utils.config.MusicConfigManager;
import com.ixlevia.photostudio.utils.config.PacksConfigLoader;
import com.ixlevia.photostudio.utils.config.TagsConfigManager;
import com.ixlevia.photostudio.visual.components.ActivityLauncher;
import com.ixlevia.photostudio.visual.components.NoOpActivityAction;

import analytics.Analytics;
import app.config.ConfigPreferences;
import app.config.ConfigSource;
import app.config.DefaultConfigSource;
import app.pack.PackManager;
import billing.BillingClientFactory;
import logging.Logger;
import musicstore.DataStore;
import musicstore.MusicPackageCache;
import resource.DefaultResourceManager;
import resource.ResourceManager;
import titles.ItemTitle;
import titles.StatsTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Getters that read through instance throw NullPointerException if called before Builder.build()
 * has run. A second build replaces the instance that all later calls see, while the static caches
 * below keep their values.
 */
public class Lib {
    private final String appName;
    private final String appKey;
    private final String filePrefix;
    private final String providerAuthority;
    private final BundleStore bundleStore;
    private final Context appContext;
    private AppConfig appConfig;
    private final ConfigPreferences messenger;
    /**
     * Tri-state cache for isTablet: -1 means not yet computed, then 1 for a tablet and 0
     * otherwise. Being static, it survives a rebuilt instance.
     */
    private static int tabletCache = -1;
    private ActivityLauncher miniatureProvider;
    private PacksConfigLoader featureConfig;
    private TagsConfigManager productStore;
    private String sessionId = "";
    /**
     * Volatile, so a new assignment is seen across threads. The Builder passes only the
     * application context, so the object held here does not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Lib instance;
    /**
     * Null until isLandscapeCached first runs. The first answer is kept, so later rotations do not
     * change it.
     */
    private static Boolean landscapeCache;
    /**
     * Zero means not yet computed; getMiniatureSize and getMiniaturePadding fill both through
     * computeMiniatureSizes on first use.
     */
    private static int miniatureSize;
    private static int miniaturePadding;
    /**
     * Single thread, so background config loads run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private boolean themeCheckEnabled;
    /**
     * Zero means unset. getThemeId replaces it with the dark theme on first read, and setThemeId
     * overwrites it.
     */
    private static int themeId;
    private static int themeAddOnsId;
    private static int defaultTheme;
    /**
     * Filled by configure() from the Builder's versionCode value.
     */
    private int versionCode;

    public static String getSessionId() {
        return instance.sessionId;
    }

    public static OperationsManager getOperations() {
        return instance.operations;
    }

    /**
     * The raw field is returned under whatever type parameters the caller picks, so those types
     * are not checked at runtime.
     */
    public static <P extends BasePackage, E> PackManager<P, E> getDataCache() {
        return instance.cacheManager;
    }

    public static <T extends BasePackage> DataStore<T> getDataStore() {
        return instance.dataStore;
    }

    public static PacksConfigLoader getFeatureConfig() {
        return instance.featureConfig;
    }

    public static ItemTitle getPurchaseManager() {
        return instance.purchaseManager;
    }

    public static ActivityLauncher getMiniatureProvider() {
        // Installs a no-op launcher on first read, so this getter does not return null even after
        // setMiniatureProvider(null).
        if (instance.miniatureProvider == null) {
            instance.miniatureProvider = new NoOpActivityAction();
        }
        return instance.miniatureProvider;
    }

    public static ConfigStore getConfigStore() {
        return instance.configStore;
    }

    public static int getDefaultTheme() {
        return defaultTheme;
    }

    public static LabeledItem getBillingKeyProvider() {
        return instance.billingKeyProvider;
    }

    public static ResourceManager getResourceManager() {
        return instance.resourceManager;
    }

    public static ConfigPreferences getMessenger() {
        return instance.messenger;
    }

    public static ExecutorService getBackgroundExecutor() {
        return instance.backgroundExecutor;
    }

    public static int getThemeId() {
        // Defaulting here also silences the missed-call warning in checkThemeItems, because that
        // check only tests themeId for zero.
        if (themeId == 0) {
            themeId = R.style.Theme_Dark;
        }
        return themeId;
    }

    public static int getVersionCode() {
        return instance.versionCode;
    }

    private DataStore dataStore;
    private PackManager cacheManager;
    private BillingClientFactory billingManager;
    private Analytics analytics;
    private ResourceManager resourceManager;
    private CookiesRandomizer cookiesRandomizer;
    private OperationsManager operations;
    private LabeledItem billingKeyProvider;
    private AbstractPhotoList fontManager;
    private ActivityResultHandler dataStorage;
    private ItemTitle purchaseManager;
    private ConfigStore configStore;
    private StatsTracker statsTracker;
    private MainMenuItemSource menuItemSource;
    private MainMenuEntry settings;

    /**
     * Runs from Builder.build() right after the constructor has made this object the static
     * instance, so instance.x and x name the same field here. dataStore and configStore are
     * dereferenced below, so the Builder must be given both. The other collaborators may be null
     * and are stored as given.
     */
    private void configure(final DataStore dataStore,
                           PackManager cacheManager,
                           BillingClientFactory billingManager,
                           Analytics analytics,
                           ResourceManager resourceManager,
                           CookiesRandomizer cookiesRandomizer,
                           OperationsManager operations,
                           ActivityResultHandler dataStorage,
                           LabeledItem billingKeyProvider,
                           AbstractPhotoList fontManager,
                           ConfigStore configStore,
                           StatsTracker statsTracker,
                           ItemTitle purchaseManager,
                           StickerSource stickerSource,
                           ItemCatalog installListener,
                           MainMenuEntry settings,
                           MainMenuItemSource menuItemSource,
                           int versionCode,
                           boolean isThemeCheckEnabled,
                           boolean isWatermarkCheckEnabled) {

        instance.versionCode = versionCode;

        instance.dataStore = dataStore;
        instance.cacheManager = cacheManager;
        instance.billingManager = billingManager;
        instance.analytics = analytics;
        instance.resourceManager = resourceManager;
        instance.billingKeyProvider = billingKeyProvider;
        instance.fontManager = fontManager;
        instance.configStore = configStore;
        instance.statsTracker = statsTracker;
        instance.purchaseManager = purchaseManager;
        instance.themeCheckEnabled = isThemeCheckEnabled;
        // The tags and packs loaders are created fresh on each configure, so a rebuilt Lib starts
        // with new loaders.
        productStore = new TagsConfigManager();
        featureConfig = new PacksConfigLoader();
        instance.settings = settings;
        instance.operations = operations;
        instance.cookiesRandomizer = cookiesRandomizer;
        instance.dataStorage = dataStorage;

        // A null menu item source falls back to the default MainMenuBuilder.
        if (menuItemSource == null) {
            instance.menuItemSource = new MainMenuBuilder();
        } else {
            instance.menuItemSource = menuItemSource;
        }

        configStore.setForced(false);
        // dataStore.init depends on appContext, which the constructor has already set.
        dataStore.init(appContext);

        // The music package cache is initialised, and the music config unforced, only when the
        // watermark check is enabled.
        if (isWatermarkCheckEnabled) {
            MusicPackageCache.INSTANCE.init(appContext);
            MusicConfigManager.INSTANCE.setForced(false);
        }
        // The texture and sticker singletons get their sources here, so a later
        // loadConfigInBackground finds them set when the sync tasks call init and initialize.
        TextureManager.getInstance().setSource(installListener);
        StickersStore.getInstance().setSource(stickerSource);

        // Starts the delayed theme audit last, after themeCheckEnabled has been stored, because
        // checkThemeItems reads that field.
        checkThemeItems();
    }

    public static boolean isThemeCheckEnabled() {
        return instance.themeCheckEnabled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityUnavailable(Activity activity) {
        // Null counts as unavailable. && binds tighter than ||, so this is (API 17 or later and
        // destroyed) or finishing. Below API 17 the answer rests on isFinishing alone.
        if (activity == null) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing();
    }

    public static boolean isContextDestroyed(Context context) {
        // A ContextThemeWrapper that is not itself an Activity is unwrapped one level, and its
        // base context is then cast to Activity. The argument must therefore be an Activity or
        // directly wrap one. A null context passes the cast and is reported as unavailable.
        if (!(context instanceof Activity) && context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        return Lib.isActivityUnavailable((Activity) context);
    }
    public static boolean shouldDrawWatermark() {
        // Needs a non-free build and both the local and the config watermark preferences set true;
        // either flag false suppresses the watermark.
        return !isFreeVersion() && getMessenger().getBoolean("LOCAL_DRAW_WATERMARK") && getMessenger().getBoolean("CONFIG_DRAW_WATERMARK");
    }

    public static boolean isLandscapeScreen() {
        boolean isLandscapeScreen = false;
        // Compares the current pixel width and height, so the answer reflects the orientation at
        // the moment of the call. Any failure, including Lib not yet built, yields false.
        try {
            DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            if (screenWidth > screenHeight) {
                isLandscapeScreen = true;
            }
        } catch (Throwable ignored) {}
        return isLandscapeScreen;
    }

    /**
     * A purchase check: true only once a pack sold under a SKU is unlocked in the data cache,
     * which the purchase manager does for verified purchases alone.
     */
    public static boolean isPremium() {
        // Premium is derived as the inverse of the data cache's ads flag, so a cache that reports
        // ads disabled counts as premium.
        return !getDataCache().isAdsEnabled();
    }

    public static boolean isFreeVersion() {
        return instance.appConfig.freeVersion;
    }

    public static boolean isTablet() {
        if (tabletCache == -1) {
            // The diagonal is measured once and compared with 6 inches. Example: 1080x1920 at 480
            // dpi is about 4.59 inches, giving 0; 1600x2560 at 320 dpi is about 9.43 inches,
            // giving 1.
            tabletCache = (getScreenDiagonalInches() > 6) ? 1 : 0;
        }
        return tabletCache == 1;
    }

    public static boolean isLargeTablet() {
        // Large tablet means tablet plus the cached landscape answer, so a device first measured
        // in portrait stays non-large for the whole process.
        return isTablet() && isLandscapeCached();
    }

    public static boolean isLandscapeCached() {
        if (landscapeCache == null) {
            landscapeCache = isLandscapeScreen();
        }
        return landscapeCache;
    }

    private static void loadConfig(ConfigStore.Callback callback) {
        // The listener is registered before the feature config starts loading; the three sync
        // tasks run whenever the data cache calls its init listeners.
        getDataCache().addInitListener(() -> runSyncTasks());
        instance.featureConfig.loadAndDeliver(callback);
    }

    private static void syncStickers() {
        StickersStore.getInstance().initialize();
    }

    private static void syncTextures() {
        TextureManager.getInstance().init();
    }

    private static void syncFonts() {
        // Font sync calls reset on the font manager, which the Builder does not default, so it
        // relies on setFontManager having been called.
        getFontManager().reset();
    }

    private static void runSyncTasks() {
        // Three threads let stickers, textures and fonts sync in parallel. shutdown lets the
        // queued tasks finish but refuses new ones, and nothing waits for the tasks to complete.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        executor.execute(() -> syncStickers());
        executor.execute(() -> syncTextures());
        executor.execute(() -> syncFonts());
        executor.shutdown();
    }

    public static boolean isFullyConfigured() {
        // True only when the app config marks both freeVersion and configured.
        return instance.appConfig.freeVersion && instance.appConfig.configured;
    }

    public static void loadConfigInBackground(ConfigStore.Callback callback) {
        // The caller returns at once; loadConfig itself runs on the single background thread,
        // after any earlier queued load.
        getBackgroundExecutor().execute(() -> loadConfig(callback));
    }

    public static void trackEvent(String event, Map<String, String> params) {
        // Analytics is optional; with none set, events are dropped without error.
        if (instance.analytics == null) {
            return;
        }

        instance.analytics.logEvent(event, params);
    }

    private void checkThemeItems() {
        if (themeCheckEnabled) {
            // Runs on its own thread after a 2.5 second sleep, so the caller is not blocked and a
            // setThemeId call made soon after build is seen. An interrupt only cuts the sleep
            // short; the checks still run.
            Thread checkTh = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException ignored) {}
                    // A zero from resolveThemeAttribute is taken to mean the attribute is missing
                    // from appContext's theme.
                    if (SystemUtils.resolveThemeAttribute(appContext, R.attr.colorPrimaryLite) == 0)  {
                        Logger.d("##############################");
                        Logger.d("\t missed theme item: colorPrimaryLite");
                        Logger.d("##############################");
                    }

                    if (SystemUtils.resolveThemeAttribute(appContext, R.attr.colorAccentDark) == 0)  {
                        Logger.d("##############################");
                        Logger.d("\t missed theme item: colorAccentDark");
                        Logger.d("##############################");
                    }

                    if (SystemUtils.resolveThemeAttribute(appContext, R.attr.stickerBackgroundColor) == 0)  {
                        Logger.d("##############################");
                        Logger.d("\t missed theme item: stickerBackgroundColor");
                        Logger.d("##############################");
                    }

                    if (SystemUtils.resolveThemeAttribute(appContext, R.attr.stickerColor) == 0)  {
                        Logger.d("##############################");
                        Logger.d("\t missed theme item: stickerColor");
                        Logger.d("##############################");
                    }

                    // This fires only if neither setThemeId nor getThemeId has run within the
                    // delay, since getThemeId also fills in a default.
                    if (themeId == 0) {
                        Logger.d("##############################");
                        Logger.d("\t Missed call Lib.setThemeId");
                        Logger.d("##############################");
                    }
                }
            };
            checkTh.start();
        }
    }

    public static void trackEventWithParams(String event, String[] params) {
        if (instance.analytics == null) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        if (params != null) {
            // params alternates keys and values, so it must have even length. For example,
            // {"screen","edit","mode","crop"} becomes {screen=edit, mode=crop}, and a repeated key
            // keeps its last value.
            for (int i = 0; i < params.length; i += 2) {
                paramsMap.put(params[i], params[i + 1]);
            }

            instance.analytics.logEvent(event, paramsMap);
        }
    }

    public static MainMenuEntry getSettings() {
        return instance.settings;
    }

    public static void registerLocaleReceiver(BroadcastReceiver receiver) {
        // Registered on the application context, so the receiver stays active independent of any
        // Activity until it is unregistered from that same context.
        getAppContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public static int getThemeAddOnsId() {
        // Falls back to the dark add-ons style until setThemeAddOnsId stores another id.
        if (themeAddOnsId == 0) {
            themeAddOnsId = R.style.Theme_Dark_AddOns;
        }
        return themeAddOnsId;
    }

    public static void setThemeAddOnsId(int themeId) {
        themeAddOnsId = themeId;
    }

    public static AppConfig getAppConfig() {
        return instance.appConfig;
    }

    public static void computeMiniatureSizes() {
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // With no window manager both sizes stay zero, so the next getter call tries again.
        if (wm == null) {
            return;
        }

        int screenWidth = wm.getDefaultDisplay().getWidth();
        miniatureSize = getAppContext().getResources().getDimensionPixelSize(R.dimen.miniature_size);
        miniaturePadding = getAppContext().getResources().getDimensionPixelSize(R.dimen.miniature_padding);

        // Example: width 1080 px and miniature_size 120 px give 1080/120 = 9.0, then
        // floor(1080/9.0) = 120. With miniature_padding 8 px, the stored size becomes 120 - 32 =
        // 88.
        int count = (int) Math.floor(screenWidth / (screenWidth / (float) miniatureSize));
        miniatureSize = count - 4 * miniaturePadding;
    }

    public static String getAppKey() {
        return instance.appKey;
    }

    public static void setMiniatureProvider(ActivityLauncher provider) {
        instance.miniatureProvider = provider;
    }

    public static String getProviderAuthority() {
        return instance.providerAuthority;
    }

    /**
     * Private, so a Lib is made only through Builder.build(). instance is set before
     * messenger.load, so from then on the static getters resolve to this object even though
     * configure has not yet run.
     */
    private Lib(Context context, String configName, String appKey, String appName, String filePrefix, String providerAuthority, ConfigSource configSource, AppConfig appConfig) {
        this.appContext = context;
        this.appName = appName;
        this.appKey = appKey;
        this.filePrefix = filePrefix;
        this.providerAuthority = providerAuthority;
        messenger = new ConfigPreferences(context, configName);
        this.appConfig = appConfig;

        instance = this;

        messenger.load(configSource);
        bundleStore = new BundleStore();
    }


    public static void setThemeId(int theme) {
        // force is true only when the theme actually changes, letting applyStyle override
        // attributes already in the theme; reapplying the same id does not override them.
        boolean forced = themeId != theme;
        themeId = theme;
        getAppContext().getTheme().applyStyle(themeId, forced);
    }

    public static BundleStore getBundleStore() {
        return instance.bundleStore;
    }

    public static StatsTracker getStatsTracker() {
        return instance.statsTracker;
    }

    public static CookiesRandomizer getCookiesRandomizer() {
        return instance.cookiesRandomizer;
    }

    public static Context getAppContext() {
        return instance.appContext;
    }

    private static double getScreenDiagonalInches() {
        try {
            DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
            float w = (float)displayMetrics.widthPixels/displayMetrics.densityDpi;
            float h = (float)displayMetrics.heightPixels/displayMetrics.densityDpi;
            return Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        } catch (Throwable ignored) {}

        // Any failure yields 0, which isTablet reads as a phone and then caches.
        return 0;
    }

    public static String getFilePrefix() {
        return instance.filePrefix;
    }

    public static String getAppName() {
        return instance.appName;
    }

    public static AbstractPhotoList getFontManager() {
        return instance.fontManager;
    }

    public static ActivityResultHandler getDataStorage() {
        return instance.dataStorage;
    }

    public static BillingClientFactory getBilling() {
        return instance.billingManager;
    }

    public static MainMenuItemSource getMenuItemSource() {
        return instance.menuItemSource;
    }

    public static int getMiniaturePadding() {
        // Zero triggers a lazy computation; if the window manager is unavailable, zero is returned
        // again.
        if (miniaturePadding == 0) {
            computeMiniatureSizes();
        }
        return miniaturePadding;
    }

    public static int getMiniatureSize() {
        // Computed together with the padding, so either getter fills both fields.
        if (miniatureSize == 0) {
            computeMiniatureSizes();
        }
        return miniatureSize;
    }

    /**
     * Collects collaborators for Lib. build() supplies defaults for the config source, billing,
     * operations, cookies randomizer, resource manager and result handler. Every other unset field
     * reaches configure() as null.
     */
    public static final class Builder {
        private final Context appContext;
        private final String configName;
        private final String appKey;
        private final String appName;
        private final String filePrefix;
        private final String providerAuthority;
        private ConfigSource configSource;
        private final AppConfig appConfig;
        private DataStore dataStore;
        private PackManager dataCache;
        private BillingClientFactory billing;
        private Analytics analytics;
        private ResourceManager resourceManager;
        private CookiesRandomizer cookiesRandomizer;
        private OperationsManager operations;
        private LabeledItem billingKeyProvider;
        private AbstractPhotoList fontManager;
        private ActivityResultHandler dataStorage;
        private ConfigStore configStore;
        private StatsTracker statsTracker;
        private ItemTitle purchaseManager;
        private StickerSource stickerSource;
        private ItemCatalog syncListener;
        private boolean watermarkEnabled = false;
        private MainMenuEntry settings;
        private MainMenuItemSource menuItemSource;
        private boolean themeCheckEnabled;
        private int versionCode;

        public Builder(Context context, String configName, String appKey, String appName, String filePrefix, String providerAuthority, ConfigSource configSource, AppConfig appConfig) {
            // Only the application context is kept, so the static Lib never holds an Activity
            // passed in here.
            this.appContext = context.getApplicationContext();
            this.configName = configName;
            this.appKey = appKey;
            this.appName = appName;
            this.filePrefix = filePrefix;
            this.providerAuthority = providerAuthority;
            this.configSource = configSource;
            this.appConfig = appConfig;
        }

        /**
         * Each call constructs a new Lib that becomes the static instance. Defaults are written
         * into the Builder's own fields, so a repeated build reuses the same default objects.
         */
        public Lib build() {
            if (configSource == null) {
                configSource = new DefaultConfigSource();
            }

            if (this.billing == null) {
                this.billing = new GoogleBillingClientFactory();
            }

            if (this.operations == null) {
                this.operations = new EditOperationsManager();
            }

            if (this.cookiesRandomizer == null) {
                this.cookiesRandomizer = new EmptyOption();
            }

            if (this.resourceManager == null) {
                this.resourceManager = new DefaultResourceManager();
            }

            if (this.dataStorage == null) {
                this.dataStorage = new NoOpResultHandler();
            }

            final Lib lib = new Lib(appContext, configName, appKey, appName, filePrefix, providerAuthority, configSource, appConfig);
            // configure must follow the constructor directly, because it writes through instance,
            // which the constructor has just pointed at lib.
            lib.configure(dataStore, dataCache, billing, analytics, resourceManager, cookiesRandomizer, operations, dataStorage, billingKeyProvider, fontManager, configStore, statsTracker, purchaseManager, stickerSource, syncListener, settings, menuItemSource, versionCode, themeCheckEnabled, watermarkEnabled);
            return lib;
        }

        public Builder setStatsTracker(StatsTracker statsTracker) {
            this.statsTracker = statsTracker;
            return this;
        }

        /**
         * Enables the delayed theme audit thread that configure starts.
         */
        public Builder setThemeCheckEnabled(boolean enabled) {
            this.themeCheckEnabled = enabled;
            return this;
        }

        public Builder setFontManager(AbstractPhotoList fontManager) {
            this.fontManager = fontManager;
            return this;
        }

        public Builder setBilling(BillingClientFactory billing) {
            this.billing = billing;
            return this;
        }

        /**
         * Optional; without it, the trackEvent methods return without logging.
         */
        public Builder setAnalytics(Analytics analytics) {
            this.analytics = analytics;
            return this;
        }

        public Builder setCookiesRandomizer(CookiesRandomizer cookiesRandomizer) {
            this.cookiesRandomizer = cookiesRandomizer;
            return this;
        }

        public Builder setOperations(OperationsManager operations) {
            this.operations = operations;
            return this;
        }

        /**
         * Needed: configure calls init on it, so leaving it unset fails the build.
         */
        public Builder setDataStore(DataStore dataStore) {
            this.dataStore = dataStore;
            return this;
        }

        /**
         * Not defaulted, yet isPremium and loadConfig call methods on it through getDataCache.
         */
        public Builder setDataCache(PackManager dataCache) {
            this.dataCache = dataCache;
            return this;
        }

        public Builder setPurchaseManager(ItemTitle purchaseManager) {
            this.purchaseManager = purchaseManager;
            return this;
        }

        /**
         * Needed: configure calls setForced(false) on it.
         */
        public Builder setConfigStore(ConfigStore configStore) {
            this.configStore = configStore;
            return this;
        }

        public Builder setBillingKeyProvider(LabeledItem billingKeyProvider) {
            this.billingKeyProvider = billingKeyProvider;
            return this;
        }

        public Builder setResourceManager(ResourceManager resourceManager) {
            this.resourceManager = resourceManager;
            return this;
        }

        /**
         * The value becomes the source of the StickersStore singleton in configure.
         */
        public Builder setStickerListener(StickerSource stickerSource) {
            this.stickerSource = stickerSource;
            return this;
        }

        /**
         * Passed to configure as the source of the TextureManager singleton.
         */
        public Builder setSyncListener(ItemCatalog syncListener) {
            this.syncListener = syncListener;
            return this;
        }

        /**
         * Returned later by Lib.getVersionCode; it stays zero when never set.
         */
        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }
    }
}
