/*
 * Concrete pack that adds download progress, a visibility flag and a lazily parsed PackDescriptor
 * to BasePackage, and moves packs across Android parcels and to and from JSON. The descriptor
 * comes from PackageDescriptorParser and sets total and visible. getProgressPercent and isVisible
 * therefore depend on getLoader or init having run. JSON goes through the nested DeSerializer,
 * which stores the locked flag only in encrypted form, keyed by pack id and sku. The parcel form
 * writes a fixed field order that the Parcel constructor reads back.
 */
package com.ixlevia.photostudio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.exceptions.PackageLockedStateInvalidException;
import com.ixlevia.photostudio.utils.exceptions.PackageLockedStateNotFoundException;

import app.core.Lib;

import packagelock.PackageCipher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.pack.ContentTypes;
import app.pack.PackDescriptor;
import app.pack.PackageDescriptorParser;

public class PSPackage extends BasePackage<PackDescriptor> implements Parcelable {
    private boolean pending;
    private int progress;
    private int total;
    private boolean ready;
    private PackDescriptor loader;

    private boolean visible;

    /**
     * Empty url and sku rather than null, so equals and hashCode, which call methods on the sku,
     * always have a value to work with.
     */
    PSPackage() {
        url = "";
        sku = "";
    }

    public PSPackage(int packId, String url, String sku, int totalBytes) {
        this.packId = packId;
        this.url = url;
        this.sku = sku;
        this.total = totalBytes;
        setDownloaded(System.currentTimeMillis());
    }

    @Override
    public void setDownloaded(long downloaded) {
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public PackDescriptor getLoader() {
        // Parses only on the first call and caches the result; that same call sets total from the
        // descriptor size and visible from its simple flag, and later calls don't refresh them.
        if (loader == null) {
            loader = new PackageDescriptorParser().parse(this);
            setTotal(loader.size);
            setVisible(loader.simple);
        }

        return loader;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void init() {
        // Unlike getLoader, this always re-parses, replacing any cached descriptor and resetting
        // total and visible.
        this.loader = new PackageDescriptorParser().parse(this);
        setTotal(this.loader.size);
        setVisible(loader.simple);
    }

    @Override
    public int getProgressPercent() {
        // Returns 0 while total is still 0 instead of dividing; integer division means progress 50
        // of 200 gives 25 and 199 of 200 gives 99.
        if (getTotal() == 0) return 0;

        return (getProgress() * 100) / getTotal();
    }


    @Override
    public boolean equals(Object obj) {
        // Identity is pack id plus sku only, matching hashCode, so two packs that differ just in
        // install or lock state are equal.
        if (obj instanceof PSPackage) {
            PSPackage other = (PSPackage) obj;
            return (getPackId() == other.getPackId() &&
                    getSku().equals(other.getSku()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return 31 * getPackId() + getSku().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must be matched, in the same order, by a read in PSPackage(Parcel).
        // categoryIds, priority, outdated, progress and total are not written, so a parceled copy
        // has them at their defaults. The raw locked field is used, not isLocked().
        dest.writeInt(packId);
        dest.writeString(sku);
        dest.writeString(url);
        dest.writeInt(startId);
        dest.writeInt(endId);
        dest.writeInt(contentType);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(videoId);
        dest.writeByte((byte) (colored ? 1 : 0));
        dest.writeByte((byte) (replaceColor ? 1 : 0));
        dest.writeStringList(stickerLocales);
        dest.writeInt(previewBgColor);
        dest.writeString(displayName);
        dest.writeString(name);
    }

    public static final Creator<PSPackage> CREATOR = new Creator<PSPackage>() {
        public PSPackage createFromParcel(Parcel in) {
            return new PSPackage(in);
        }

        public PSPackage[] newArray(int size) {
            return new PSPackage[size];
        }
    };

    public PSPackage(Parcel in) {
        packId = in.readInt();
        sku = in.readString();
        url = in.readString();
        startId = in.readInt();
        endId = in.readInt();
        contentType = in.readInt();
        installed = in.readByte() == 1;
        visible = in.readByte() == 1;
        locked = in.readByte() == 1;
        videoId = in.readString();
        colored = in.readByte() == 1;
        replaceColor = in.readByte() == 1;
        // A fresh list is needed because readStringList fills an existing list rather than
        // returning one.
        stickerLocales = new ArrayList<>();
        in.readStringList(stickerLocales);
        previewBgColor = in.readInt();
        displayName = in.readString();
        name = in.readString();
    }

    public static class DeSerializer implements JsonDeserializer<PSPackage>, JsonSerializer<PSPackage> {
        @Override
        public PSPackage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // id and sku are required: when either key is missing, get returns null and the call
            // on it throws.
            int packageId = jsonObject.get("id").getAsInt();
            String sku = jsonObject.get("sku").getAsString();
            // url falls back to sku when the key is absent or its value is empty.
            String url = sku;
            if (jsonObject.has("url")) {
                url = jsonObject.get("url").getAsString();
                if (url.isEmpty()) {
                    url = sku;
                }
            }
            PSPackage psPackage = new PSPackage(packageId, url, sku, 0);
            String packageName;
            String locked;
            String plainText;

            if (jsonObject.has("name")) {
                packageName = jsonObject.get("name").getAsString();
                psPackage.setName(packageName);
            }

            // An empty value or a missing key is logged and tracked, and the pack keeps its
            // default locked state. Otherwise the value is decrypted with a key built as
            // id_sku_locked; for id 12 and sku frames, that key is 12_frames_locked.
            if (jsonObject.has("locked")) {
                locked = jsonObject.get("locked").getAsString();
                if (locked.isEmpty()) {
                    Exception exception = new PackageLockedStateInvalidException("empty(" + packageId + " " + sku + ")");
                    Logger.error(exception);
                    Lib.trackEventWithParams("LockedIssues_V2", new String[]{"state", "failed", "reason", "field empty"});
                } else {
                    plainText = PackageCipher.decrypt(String.format(Locale.US, "%s_%s_locked", packageId, sku), locked);
                    // An empty decrypt result changes nothing, so the pack stays locked; any other
                    // text unlocks only when it equals unlocked exactly.
                    if (!plainText.isEmpty()) {
                        psPackage.setLocked(!plainText.equals("unlocked"));
                    }
                }
            } else {
                Lib.trackEventWithParams("LockedIssues_V2", new String[]{"state", "failed", "reason", "field not set"});
                Exception exception = new PackageLockedStateNotFoundException(packageId + " " + sku);
                Logger.error(exception);
            }

            psPackage.setInstalled(jsonObject.has("installed") && jsonObject.get("installed").getAsBoolean());
            if (jsonObject.has("startId")) {
                psPackage.setStartId(jsonObject.get("startId").getAsInt());
            }

            if (jsonObject.has("endId")) {
                psPackage.setEndId(jsonObject.get("endId").getAsInt());
            }

            if (jsonObject.has("contentType")) {
                psPackage.setContentType(jsonObject.get("contentType").getAsInt());
            }

            if (jsonObject.has("categoryIdList")) {
                psPackage.setCategoryIds(context.deserialize(jsonObject.get("categoryIdList"),  (new TypeToken<List<Integer>>() {}).getType()));
            }

            // Presence alone sets these flags, whatever value the key holds; serialize writes them
            // only when true, so a round trip keeps them.
            if (jsonObject.has("isColored")) {
                psPackage.setColored(true);
            }

            if (jsonObject.has("isReplaceColor")) {
                psPackage.setReplaceColor(true);
            }

            if (jsonObject.has("stickerLocales")) {
                psPackage.setStickerLocales(context.deserialize(jsonObject.get("stickerLocales"), (new TypeToken<List<String>>() {}).getType()));
            }

            if (jsonObject.has("videoId")) {
                psPackage.setVideoId(jsonObject.get("videoId").getAsString());
            }

            if (jsonObject.has("previewBgColor")) {
                psPackage.setPreviewBgColor(jsonObject.get("previewBgColor").getAsInt());
            }

            return psPackage;
        }

        @Override
        public JsonElement serialize(PSPackage src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes id, sku, name and the encrypted locked value every time, and the optional
            // fields only when they differ from their defaults, mirroring the has() checks in
            // deserialize. displayName, priority and outdated are not written.
            JsonObject object = new JsonObject();
            object.addProperty("id", src.packId);
            if (src.url != null && !src.url.isEmpty()) {
                object.addProperty("url", src.url);
            }
            object.addProperty("sku", src.sku);
            object.addProperty("name", src.getName());
            // The key is built the same way as in deserialize, from the raw locked field rather
            // than isLocked().
            String encrypted = PackageCipher.encrypt(String.format(Locale.US,
                    "%s_%s_locked", src.packId, src.sku), src.locked ? "locked" : "unlocked");
            object.addProperty("locked", encrypted);

            if (src.isInstalled()) object.addProperty("installed", true);
            // Values of 0 or less are left out, and deserialize then leaves the field at 0.
            if (src.startId > 0) object.addProperty("startId", src.startId);
            if (src.endId > 0) object.addProperty("endId", src.endId);
            if (src.contentType != ContentTypes.DEFAULT) {
                object.addProperty("contentType", src.contentType);
            }
            if (!src.categoryIds.isEmpty()) {
                object.add("categoryIdList", context.serialize(src.categoryIds));
            }
            if (src.colored) object.addProperty("isColored", true);
            if (src.replaceColor) object.addProperty("isReplaceColor", true);
            if (!src.stickerLocales.isEmpty()) {
                object.add("stickerLocales", context.serialize(src.stickerLocales));
            }
            if (src.videoId != null && !src.videoId.isEmpty()) object.addProperty("videoId", src.videoId);
            if (src.previewBgColor != 0) object.addProperty("previewBgColor", src.previewBgColor);

            return object;
        }
    }
}
