/*
 * Holds the shared state of a downloadable content pack: identifiers, an id range, flags and
 * display data, with Gson annotations mapping each annotated field to its JSON key. Subclasses
 * supply download progress, readiness and a lazily built loader of type D through the abstract
 * methods. isChanged and copyFrom work as a pair. A caller can compare a fresh pack against a kept
 * one, then copy the descriptive fields across, while install, lock and category state stay on the
 * kept object.
 */
package com.ixlevia.photostudio.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.core.Lib;
import app.pack.ContentTypes;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePackage<D> {

    @Expose
    @SerializedName("packId")
    protected int packId;

    @Expose
    @SerializedName("sku")
    protected String sku;

    @Expose
    @SerializedName("startId")
    protected int startId;

    @Expose
    @SerializedName("endId")
    protected int endId;

    @Expose
    @SerializedName("isInstalled")
    protected boolean installed;

    @Expose
    @SerializedName("videoId")
    protected String videoId;

    @Expose
    @SerializedName("isColored")
    protected boolean colored;

    @Expose
    @SerializedName("isReplaceColor")
    protected boolean replaceColor;

    @Expose
    @SerializedName("previewBgColor")
    protected int previewBgColor;

    @Expose
    @SerializedName(value = "contentType")
    protected int contentType = ContentTypes.DEFAULT;

    /**
     * Packs start locked; PSPackage.DeSerializer clears this only when it reads a value it
     * decrypts to unlocked.
     */
    @Expose
    @SerializedName(value = "locked")
    protected boolean locked = true;

    /**
     * Starts as an empty list so the serializer can call isEmpty directly; setCategoryIds replaces
     * the reference with the caller's own list rather than copying it.
     */
    @Expose
    @SerializedName(value = "categoryIdList")
    protected List<Integer> categoryIds = new ArrayList<>();

    @Expose
    @SerializedName(value = "stickerLocales")
    protected List<String> stickerLocales = new ArrayList<>();

    /**
     * Order weight in the store's install suggestions; 0 means the pack is not suggested.
     */
    @Expose
    @SerializedName(value = "priority")
    protected int priority;

    /**
     * An installed pack whose content has a newer version to fetch.
     */
    @Expose
    @SerializedName(value = "isOutdated")
    protected boolean outdated;

    protected String displayName = "";

    protected String name = "";

    protected String url = "";

    public void setEndId(int endId) {
        this.endId = endId;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPreviewBgColor(int previewBgColor) {
        this.previewBgColor = previewBgColor;
    }

    public void setReplaceColor(boolean replaceColor) {
        this.replaceColor = replaceColor;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getStickerLocales.
     */
    public void setStickerLocales(List<String> stickerLocales) {
        this.stickerLocales = stickerLocales;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public int getContentType() {
        return contentType;
    }

    public int getEndId() {
        return endId;
    }

    public int getPackId() {
        return packId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPreviewBgColor() {
        return previewBgColor;
    }

    public String getSku() {
        return sku;
    }

    public int getStartId() {
        return startId;
    }

    public List<String> getStickerLocales() {
        return stickerLocales;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * In the free version every pack reports unlocked, but the stored flag is left as it is, so
     * the serializer and the parcel still write the real stored state.
     */
    public boolean isLocked() {
        return Lib.isFreeVersion() ? false : locked;
    }

    /**
     * Base packs are never visible; PSPackage overrides this with a flag taken from its
     * descriptor.
     */
    public boolean isVisible() {
        return false;
    }

    /**
     * Compares the fields that copyFrom carries, using TextUtils.equals so two null strings count
     * as equal. contentType is copied by copyFrom but not compared here, so a change in it alone
     * returns false. Example: same name and sku with endId 40 against 45 returns true.
     */
    public boolean isChanged(BasePackage<?> other) {
            return !TextUtils.equals(name, other.name) ||
                    !TextUtils.equals(sku, other.sku) ||
                    !TextUtils.equals(url, other.url) ||
                    !TextUtils.equals(videoId, other.videoId) ||
                    startId != other.startId ||
                    endId != other.endId ||
                    previewBgColor != other.previewBgColor;
    }

    /**
     * Leaves installed, locked, displayName, categories, sticker locales, both color flags,
     * priority and outdated untouched, so local state survives a refresh from newer data.
     */
    public void copyFrom(BasePackage<?> other) {
        this.name = other.name;
        this.sku = other.sku;
        this.url = other.url;
        this.startId = other.startId;
        this.endId = other.endId;
        this.videoId = other.videoId;
        this.previewBgColor = other.previewBgColor;
        this.contentType = other.contentType;
    }

    /**
     * PSPackage keeps progress, pending, total and the loader in plain fields that neither its
     * JSON form nor its parcel form writes.
     */
    public abstract void setProgress(int progress);
    public abstract void setPending(boolean pending);
    public abstract void setDownloaded(long downloaded);
    public abstract D getLoader();
    public abstract void init();
    public abstract boolean isReady();
    public abstract int getProgressPercent();
    public abstract int getProgress();
    public abstract String getUrl();
    public abstract boolean isPending();


	public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
	}

	public void setColored(boolean colored) {
		this.colored = colored;
	}

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

}
