package com.ixlevia.photostudio.utils.config;

import com.google.gson.JsonObject;

import okhttp3.z_2;

/**
 * One remote config: URL, parsing into T, storage file name and completion callbacks.
 */
public interface ConfigSource<T extends JsonConfig> {
    T load(boolean force);

    String getUrl();

    T parse(JsonObject json);

    String getFileName();

    void setForced(boolean forced);

    void addCallback(ConfigSource.Callback callback);

    interface Callback {
        void onComplete();
    }

    z_2 getCall();
}
