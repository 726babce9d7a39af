/*
 * Keeps one JSON-backed config object of type T filled from a downloaded file or a bundled asset,
 * and refreshes it from a remote URL. loadConfig reads the local source into config, then calls
 * the onParsed and storeConfig hooks and delivers callbacks; it runs on the caller's thread or on
 * the single-thread executor. addCallback lets only one download run at a time, guarded by the
 * downloading flag, and queues callers that arrive meanwhile. A non-empty download that passes
 * invokeNoArgMethods is merged into config under the object lock and written to the app's private
 * file, and completion runs on the main thread.
 */
package com.ixlevia.photostudio.utils.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileIOTools;

import app.core.Lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;

public abstract class AbstractRemoteConfig<T extends JsonConfig> implements ConfigStore<T> {
    /**
     * The one instance that loads and merges write into; it is final, so it starts from an empty
     * JsonObject and afterwards only its JSON is set or merged.
     */
    protected final T config;
    protected Gson gson;
    private boolean configLoaded;

    /**
     * Starts true, is posted false when a request is sent, and is posted true again when the
     * request fails or finishes.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);

    /**
     * Built on the first download by initClient and reused after that.
     */
    private OkHttpClient client;

    /**
     * A single worker thread, so background loads queued by load(true, ...) run one after another.
     */
    protected final ExecutorService executor;

    /**
     * True while a request is in flight; addCallback flips it with compareAndSet, and both the
     * failure and the response path reset it.
     */
    protected final AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * Callers that asked while a download was running; a copy-on-write list lets notifyCallbacks
     * iterate while the HTTP thread or other threads add to it.
     */
    protected final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public AbstractRemoteConfig(Gson gson) {
        this.gson = gson;
        executor = Executors.newSingleThreadExecutor();
        // parse is a subclass method called before the subclass constructor body runs; gson is
        // already assigned here, but subclass fields are not.
        config = parse(new JsonObject());
    }

    /**
     * Sends a GET, or a POST when getCall supplies a body, asynchronously; both handlers run on
     * the HTTP client's thread.
     */
    private void download(@Nullable final Callback callback) {

        RequestBody cache = getCall();
        final Request request;
        if (cache == null) {
            request = new Request.Builder()
                    .url(getUrl())
                    .build();
        } else {
            request = new Request.Builder()
                    .url(getUrl())
                    .post(cache)
                    .build();
        }
        loading.postValue(false);
        final Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure leaves config untouched and still completes the caller and
                // every queued callback.
                loading.postValue(true);
                downloading.set(false);
                deliverCallback(callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = null;

                try {
                    if (response.isSuccessful()) {
                        body = response.body();
                        InputStream inputStream = null;

                        if (body != null) {
                            try {
                                inputStream = body.byteStream();
                                T pack = parse(parseJson(inputStream));
                                // A download with no content, or one whose invokeNoArgMethods
                                // returns false, is ignored; the callbacks still run below.
                                if (!pack.isEmpty() && pack.invokeNoArgMethods()) {
                                    onParsed(pack);
                                    onConfigReceived(pack);
                                    // Holds the same lock as loadConfig, so a merge and save never
                                    // overlaps a local load.
                                    synchronized (AbstractRemoteConfig.this) {
                                        AbstractRemoteConfig.this.config.mergeFrom(pack);
                                        saveToFile(AbstractRemoteConfig.this.config);
                                    }
                                    onDownloaded();
                                    configLoaded = true;
                                    logging.Logger.log("onRemoteConfigReceived %s", getFileName());
                                }
                            } finally {
                                FileIOTools.close(inputStream);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or read error is reported with the file name, free internal space
                    // and whether a local file exists, and config is left as it was.
                    com.ixlevia.photostudio.utils.Logger.logPair("configName", getFileName());
                    com.ixlevia.photostudio.utils.Logger.logPair("extra", FileIOTools.getInternalFreeSpace(Lib.getAppContext()));
                    com.ixlevia.photostudio.utils.Logger.logBoolean("isRemoteConfigDownloaded", hasLocalFile());
                    com.ixlevia.photostudio.utils.Logger.error(e);
                    if (DebugFlags.enabled) {
                        logging.Logger.error(e);
                    }
                } finally {
                    // Cleanup runs in every case, so a later addCallback can start a new request.
                    if (body != null) {
                        body.close();
                    }
                    response.close();
                    downloading.set(false);
                    loading.postValue(true);
                }
                // Runs after the finally block, so callers already see downloading as false.
                deliverCallback(callback);
            }
        });

    }

    private void initClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    private void loadOnBackground(@Nullable Callback callback) {
        loadConfig(callback);
    }

    /**
     * The direct caller completes first, then the queued callbacks are drained.
     */
    private void deliverResult(@Nullable Callback callback) {
        if (callback != null) {
            callback.onComplete();
        }
        notifyCallbacks();
    }

    /**
     * Synchronized so it cannot run during a download's merge; openStream(false) picks the
     * downloaded file when it exists, otherwise the asset of the same name.
     */
    private synchronized void loadConfig(@Nullable Callback callback) {
        InputStream inputStream = null;
        try {
            inputStream = openStream(false);
            config.setJson(parseJson(inputStream));
            onParsed(config);

        } catch (Exception e) {
            com.ixlevia.photostudio.utils.Logger.logPair("configName", getFileName());
            com.ixlevia.photostudio.utils.Logger.logPair("extra", FileIOTools.getInternalFreeSpace(Lib.getAppContext()));
            com.ixlevia.photostudio.utils.Logger.logBoolean("isRemoteConfigDownloaded", hasLocalFile());
            com.ixlevia.photostudio.utils.Logger.error(new Exception(e));
            if (DebugFlags.enabled) {
                logging.Logger.error(e);
            }
        } finally {
            FileIOTools.close(inputStream);
        }

        // An empty result means nothing usable was read, for example invalid JSON. After the
        // downloaded file is removed, the recursive call reads the asset, because hasLocalFile is
        // now false. Reentering a synchronized method on the same thread does not block.
        if (config.isEmpty()) {
            config.setJson(new JsonObject());

            // an unusable downloaded file is dropped and the bundled asset is read instead
            if (hasLocalFile()) {
                removeLocalFile();
                loadConfig(callback);
                return;
            }
        }

        // Runs even when config ended up empty, so storeConfig overrides must handle an empty
        // config.
        storeConfig();
        deliverCallback(callback);
    }

    /**
     * Overwrites the private file named by getFileName with the whole config JSON; errors are
     * caught and only logged when DebugFlags.enabled is set.
     */
    public void saveToFile(JsonConfig config) {
        FileOutputStream outputStream = null;
        try {
            outputStream = Lib.getAppContext().openFileOutput(getFileName(), Context.MODE_PRIVATE);
            outputStream.write(gson.toJson(config.json).getBytes());
            outputStream.flush();
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                logging.Logger.error(e);
            }
        } finally {
            FileIOTools.close(outputStream);
        }
    }

    /**
     * Accepts only a top-level JSON object: an array or primitive becomes a JsonSyntaxException,
     * and its text is logged before the exception is rethrown.
     */
    protected JsonObject parseJson(InputStream inputStream) throws JsonSyntaxException, JsonIOException {
        InputStreamReader inputStreamReader = null;
        JsonReader jsonReader = null;
        JsonElement json = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            jsonReader = new JsonReader(inputStreamReader);
            json = gson.fromJson(inputStreamReader, JsonElement.class);

            if (json instanceof JsonObject) {
                return json.getAsJsonObject();
            } else {
                String errorMessage = String.format(Locale.US, "Expected a %s but was %s", JsonObject.class.toString(), json.getClass().toString());
                throw new JsonSyntaxException(errorMessage);
            }
        } catch (JsonSyntaxException e) {
            if (json != null) {
                com.ixlevia.photostudio.utils.Logger.debug(json.toString());
            }
            throw e;
        } finally {
            FileIOTools.close(jsonReader);
            FileIOTools.close(inputStreamReader);
        }
    }

    @Override
    public void setForced(boolean forced) {
        // The flag becomes load's fromBackground argument: true queues the local load on the
        // executor, false runs it on this thread, with no callback in either case.
        load(forced, null);
    }

    @Override
    public void addCallback(Callback callback) {
        // Only the caller that flips the flag from false to true starts a download; the client is
        // built on first use.
        if (downloading.compareAndSet(false, true)) {
            if (client == null) {
                initClient();
            }

            download(callback);
        } else {
            // A null callback is dropped and an already queued one is not added twice; queued
            // callbacks complete when the running download ends.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public T load(boolean reload) {
        // A load is triggered only while config is empty. With reload true it is queued, so the
        // returned object may still be empty and is filled in place later.
        if (config.isEmpty()) {
            setForced(reload);
        }
        return config;
    }

    protected boolean hasLocalFile() {
        return new File(Lib.getAppContext().getFilesDir(), getFileName()).exists();
    }

    public void load(boolean fromBackground, @Nullable Callback callback) {
        if (fromBackground) {
            executor.execute(() -> loadOnBackground(callback));
        } else {
            loadConfig(callback);
        }
    }

    protected void notifyCallbacks() {
        if (callbacks.isEmpty()) return;

        for (Callback callback : callbacks) {
            callback.onComplete();
        }
        callbacks.clear();
    }

    /**
     * Callbacks always run on the main thread: from another thread the work is posted to a
     * main-looper Handler, otherwise it runs at once.
     */
    public void deliverCallback(@Nullable Callback callback) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                deliverResult(callback);
            });
        } else {
            if (callback != null) {
                callback.onComplete();
            }
            notifyCallbacks();
        }
    }

    /**
     * Reads the bundled asset when asked or when no downloaded file exists; otherwise it reads the
     * private file written by saveToFile.
     */
    protected InputStream openStream(boolean fromAssets) throws IOException {
        if (fromAssets || !hasLocalFile()) {
            return Lib.getAppContext().getAssets().open(getFileName());
        } else {
            return Lib.getAppContext().openFileInput(getFileName());
        }
    }

    /**
     * Empty hooks for subclasses. onParsed follows a local parse or an accepted download,
     * storeConfig follows a local load, and onConfigReceived and onDownloaded follow an accepted
     * download.
     */
    public void onParsed(T config) {
    }

    public void storeConfig() {
    }

    public void onDownloaded() {
    }

    public void onConfigReceived(T config) {
    }

    /**
     * Once the downloaded copy is deleted, later openStream(false) calls fall back to the asset.
     */
    public void removeLocalFile() {
        Context ctx = Lib.getAppContext();
        String fileName = getFileName();
        if (hasLocalFile()) {
            logging.Logger.log("removeDownloadedConfigFile %s", fileName);
            new File(ctx.getFilesDir(), fileName).delete();
        }
    }
}
