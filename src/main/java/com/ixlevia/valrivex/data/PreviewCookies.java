/*
 * Holds a pan offset and zoom scale for an image preview, and converts the offset between pixel
 * units and fractions of the image side. Callers move the offset with translateX, translateY or
 * setOffset, then switch units with normalize and denormalize. Those two methods check and flip
 * the normalized flag, so calling either one twice does not divide or multiply twice. The class is
 * Parcelable, so a copy can pass between Android components.
 */
package com.ixlevia.valrivex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewCookies implements Parcelable {
    public static final Creator<PreviewCookies> CREATOR = new Creator<PreviewCookies>() {
        @Override
        public PreviewCookies createFromParcel(Parcel in) {
            return new PreviewCookies(in);
        }

        @Override
        public PreviewCookies[] newArray(int size) {
            return new PreviewCookies[size];
        }
    };
    private float offsetX;
    private float offsetY;
    /**
     * Defaults to 1 so that a new instance counts as unmodified in isModified.
     */
    private float scale = 1F;
    private boolean normalized;

    public PreviewCookies() {

    }

    public PreviewCookies(PreviewCookies original) {
        offsetX = original.offsetX;
        offsetY = original.offsetY;
        scale = original.scale;
        normalized = original.normalized;
    }

    public void translateX(float dx) {
        offsetX += dx;
    }

    public void translateY(float dy) {
        offsetY += dy;
    }

    public PreviewCookies copy() {
        return new PreviewCookies(this);
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Uses exact float comparison, so an offset of 0.0001 already counts as modified.
     */
    public boolean isModified() {
        return scale != 1F || offsetX != 0 || offsetY != 0;
    }

    public boolean isNormalized() {
        return normalized;
    }

    /**
     * Only the offsets change, and scale is left alone. Example: offsetX 250 with imageSide 500
     * becomes 0.5. imageSide must not be zero, since that gives infinite or NaN offsets.
     */
    public PreviewCookies normalize(float imageSide) {
        if (normalized) {
            return this;
        }

        normalized = true;
        offsetX /= imageSide;
        offsetY /= imageSide;
        return this;
    }

    /**
     * The inverse of normalize. Example: offsetX 0.5 with imageSide 500 becomes 250 again. A call
     * on an instance that is not normalized returns it unchanged.
     */
    public PreviewCookies denormalize(float imageSide) {
        if (!normalized) {
            return this;
        }

        normalized = false;
        offsetX *= imageSide;
        offsetY *= imageSide;
        return this;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeFloat(this.scale);
        dest.writeByte(normalized ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Any nonzero byte restores normalized
     * as true.
     */
    protected PreviewCookies(Parcel in) {
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.scale = in.readFloat();
        normalized = in.readByte() != 0;
    }
}
