package com.ixlevia.clipstudio.coreclip.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.photostudio.data.PhotoPath;

/**
 * Parcelable base for clip items. Subclasses write these fields first, then their own, and read
 * them back in the same order.
 */
public abstract class ClipItem implements Parcelable {
    protected int itemId;
    protected int index = -1;
    protected ClipType type;
    protected ClipSpecial special = ClipSpecial.NONE;

    protected Uri uri;
    protected String filePath;
    protected int width;
    protected int height;
    protected long durationMs;
    protected int rotation;

    private boolean locked = false;
    private String label;


    public ClipItem() {
    }

    /**
     * Extracts a {@link ClipItem} from a Bundle.
     * <p>
     * To add a {@link ClipItem} to a bundle, use {@link #putInIntent(Intent, ClipItem)}.
     *
     * @param bundle the source bundle to extract data from
     * @return the extracted {@link ClipItem}
     */
    public static ClipItem fromBundle(Bundle bundle) {
        // Returns null when the bundle is null or has no "key.clipitem" entry.
        if (bundle == null || !bundle.containsKey("key.clipitem")) return null;
        return bundle.getParcelable("key.clipitem");
    }

    /**
     * Adds a {@link ClipItem} to an {@link Intent} to pass it to a new Activity.
     * <p>
     * To extract a {@link ClipItem} from a Bundle, use {@link #fromBundle(Bundle)}.
     *
     * @param intent the target Intent (must not be null)
     * @param item   the {@link ClipItem} to add
     */
    public static void putInIntent(Intent intent, ClipItem item) {
        if (intent == null) {
            throw new IllegalArgumentException("Intent shouldn't be nullable");
        }
        intent.putExtra("key.clipitem", item);
    }

    public long getDuration() {
        return durationMs;
    }

    public int getHeight() {
        return height;
    }

    public int getItemId() {
        return itemId;
    }

    /*
     * Comparing objects by UNIQUE ID and INDEX
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClipItem clipItem = (ClipItem) o;
        // Two items are equal only with the same itemId and index. hashCode uses itemId alone,
        // which keeps equal items in the same bucket.
        return itemId == clipItem.itemId && index == clipItem.index;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public int hashCode() {
        return itemId;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLandscape() {
        // True for odd multiples of 90, e.g. 90, 270 and -90. 0 and 180 give false.
        return rotation / 90 % 2 != 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Reconstructs a {@link PhotoPath} object for the current Clip item using its
     * file path and content URI.
     *
     * @return a PhotoPath instance representing this media
     */
    public PhotoPath getPhotoPath() {
        String path = filePath;

        Uri uri = this.uri;
        String uriStr = null;

        if (uri != null) uriStr = uri.toString();

        return PhotoPath.create(path, uriStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeInt(this.index);
        // A null enum is written as -1 and read back as null. Ordinals depend on enum declaration
        // order, so reordering constants breaks stored parcels.
        dest.writeInt(special == null ? -1 : special.ordinal());
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeParcelable(uri, flags);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(durationMs);
        dest.writeInt(rotation);
        dest.writeByte(locked ? (byte) 1 : 0);
        dest.writeString(label);
    }

    protected ClipItem(Parcel in) {
        this.itemId = in.readInt();
        this.index = in.readInt();
        int specialOrdinal = in.readInt();
        this.special = specialOrdinal == -1 ? null : ClipSpecial.values()[specialOrdinal];
        int typeOrdinal = in.readInt();
        this.type = typeOrdinal == -1 ? null : ClipType.values()[typeOrdinal];
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.filePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.durationMs = in.readLong();
        this.rotation = in.readInt();
        this.locked = in.readByte() != 0;
        this.label = in.readString();
    }

    public abstract Interval getInterval();
}
