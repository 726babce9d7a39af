package com.ixlevia.photostudio.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.reflect.Type;

/**
 * A downloadable music pack (content type 14): one audio file stored at path once installed.
 * MusicPackageCache keeps its install state, size and received bytes.
 */
public class MusicPackage extends BasePackage<Object> {
    private int size;
    private long bytesCount;
    private int progress;
    private boolean pending;
    private boolean wasInstalled;
    private String path;

    public MusicPackage(int packId, int size) {
        this.packId = packId;
        this.sku = "";
        this.size = size;
    }

    public MusicPackage(int packId, int size, String url, String sku) {
        this(packId, size);
        this.url = url;
        this.sku = sku;
    }

    public int getSize() {
        return size;
    }

    public long getBytesCount() {
        return bytesCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWasInstalled(boolean wasInstalled) {
        this.wasInstalled = wasInstalled;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public void setDownloaded(long downloaded) {
        this.bytesCount = downloaded;
    }

    /** A music pack is a single file: it has no descriptor. */
    @Override
    public Object getLoader() {
        return null;
    }

    /** Once downloaded, the pack's folder (its display name) holds the one track file: that is its path. */
    @Override
    public void init() {
        File[] files = new File(getDisplayName()).listFiles();
        path = files != null && files.length > 0 ? files[0].getPath() : null;
    }

    @Override
    public boolean isReady() {
        return installed && path != null;
    }

    @Override
    public int getProgressPercent() {
        return size > 0 ? (int) (bytesCount * 100 / size) : progress;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    /**
     * Reads one entry of the music config: packId, size, url, sku, name and contentType. Lock
     * state is not taken from the config, so a pack stays locked until a purchase unlocks it.
     */
    public static class DeSerializer implements JsonDeserializer<MusicPackage> {
        @Override
        public MusicPackage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();
            MusicPackage pack = new MusicPackage(obj.get("packId").getAsInt(), obj.has("size") ? obj.get("size").getAsInt() : 0);
            if (obj.has("url")) pack.url = obj.get("url").getAsString();
            if (obj.has("sku")) pack.sku = obj.get("sku").getAsString();
            if (obj.has("name")) pack.name = obj.get("name").getAsString();
            if (obj.has("contentType")) pack.contentType = obj.get("contentType").getAsInt();
            return pack;
        }
    }
}
