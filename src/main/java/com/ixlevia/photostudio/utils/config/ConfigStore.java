package com.ixlevia.photostudio.utils.config;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

/**
 * One remote config: URL, parsing into T, storage file name and completion callbacks.
 */
public interface ConfigStore<T extends JsonConfig> {
    T load(boolean force);

    String getUrl();

    T parse(JsonObject json);

    String getFileName();

    void setForced(boolean forced);

    void addCallback(ConfigStore.Callback callback);

    interface Callback {
        void onComplete();
    }

    RequestBody getCall();
}
