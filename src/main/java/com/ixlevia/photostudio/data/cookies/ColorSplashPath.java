/*
 * Holds one recorded stroke: an ordered Vector of HistoryItem points, the brush blur, opacity and
 * shape, the placement of a static mask (scale, offsets, two flips) and an invert flag. Instances
 * move between components as a Parcel and are also Java-serializable. copy() returns a new
 * instance built by the copy constructor. writeToParcel and the Parcel constructor must keep
 * exactly the same field order. equals and hashCode cover the same fields, so strokes can be
 * compared inside history vectors.
 */
package com.ixlevia.photostudio.data.cookies;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.Lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import model.SourceItem;

public class ColorSplashPath implements Parcelable, Serializable, SourceItem {

    @Override
    public SourceItem copy(){
        // Goes through the copy constructor, so the copy gets its own point Vector but shares the
        // HistoryItem objects in it.
        return new ColorSplashPath(this);
    }

    private static final long serialVersionUID = 7519977487934200048L;
    /**
     * Stroke points in drawing order; equals and hashCode compare this list element by element, so
     * order matters.
     */
    private Vector<HistoryItem> path;
    private String file;
    private int brushBlurLevel;
    private int brushOpacity;
    private int brushShape;
    /**
     * Static mask defaults are scale 1 and zero offsets, with no flip and no inversion, unless set
     * from a Parcel or copied.
     */
    private float staticMaskScale = 1f;
    private float staticMaskOffsetX = 0f;
    private float staticMaskOffsetY = 0f;
    private boolean staticMaskFlipV = false;
    private boolean staticMaskFlipH = false;
    private boolean invert = false;

    public int getBrushBlurLevel() {
        return brushBlurLevel;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public int getBrushShape() {
        return brushShape;
    }

    /**
     * Starts with an empty point list and all brush values at 0, while file stays null.
     */
    public ColorSplashPath() {
        path = new Vector<>();
    }

    @Override
    public String toString() {
        // Only the x and y of each point are listed, e.g. two points give "[path:  point.x = 1.0
        // point.y = 2.0,  point.x = 3.0 point.y = 4.0, ]"; brush and mask settings are left out.
        StringBuffer str = new StringBuffer();
        str.append("[path: ");

        for (int i = 0; i < path.size(); i++) {
            HistoryItem item = path.elementAt(i);
            str.append(" point.x = " + item.getX() + " point.y = " +  item.getY() + ", ");
        }

        str.append("]");

        return str.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor: file, points, three brush ints,
        // three mask floats, then three booleans as ints 1 or 0. Adding or moving a field means
        // changing both places the same way.
        dest.writeString(file);
        // writeList stores each HistoryItem as a Parcelable, so reading it back needs a class
        // loader that can find HistoryItem.
        dest.writeList(path);
        dest.writeInt(brushBlurLevel);
        dest.writeInt(brushOpacity);
        dest.writeInt(brushShape);
        dest.writeFloat(staticMaskScale);
        dest.writeFloat(staticMaskOffsetX);
        dest.writeFloat(staticMaskOffsetY);
        dest.writeInt(staticMaskFlipV ? 1 : 0);
        dest.writeInt(staticMaskFlipH ? 1 : 0);
        dest.writeInt(invert ? 1 : 0);
    }

    public static final Parcelable.Creator<ColorSplashPath> CREATOR = new Parcelable.Creator<ColorSplashPath>() {
        @Override
        public ColorSplashPath createFromParcel(Parcel in) {
            return new ColorSplashPath(in);
        }

        @Override
        public ColorSplashPath[] newArray(int size) {
            return new ColorSplashPath[size];
        }
    };

    public ColorSplashPath(ColorSplashPath colorSplashPath) {
        // clone gives a new Vector, so adding or removing points on the copy leaves the source
        // list alone, but the HistoryItem objects are shared.
        path = (Vector<HistoryItem>)colorSplashPath.path.clone();
        file = colorSplashPath.file;
        brushBlurLevel = colorSplashPath.getBrushBlurLevel();
        brushOpacity = colorSplashPath.getBrushOpacity();
        brushShape = colorSplashPath.getBrushShape();
        staticMaskScale = colorSplashPath.staticMaskScale;
        staticMaskOffsetX = colorSplashPath.staticMaskOffsetX;
        staticMaskOffsetY = colorSplashPath.staticMaskOffsetY;
        staticMaskFlipV = colorSplashPath.staticMaskFlipV;
        staticMaskFlipH = colorSplashPath.staticMaskFlipH;
        invert = colorSplashPath.invert;
    }

    public ColorSplashPath(Parcel in) {
        file = in.readString();

        // Points are read into a raw list and then wrapped in a Vector; the class loader lets
        // readList rebuild each HistoryItem through its CREATOR.
        ArrayList list = new ArrayList<>();
        in.readList(list, Lib.getAppContext().getClassLoader());

        path = new Vector<>(list);
        brushBlurLevel = in.readInt();
        brushOpacity = in.readInt();
        brushShape = in.readInt();
        staticMaskScale = in.readFloat();
        staticMaskOffsetX = in.readFloat();
        staticMaskOffsetY = in.readFloat();
        // Any value other than 1 reads as false, matching the 1 or 0 written by writeToParcel.
        staticMaskFlipV = in.readInt() == 1;
        staticMaskFlipH = in.readInt() == 1;
        invert = in.readInt() == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ColorSplashPath that = (ColorSplashPath) o;

        if (brushBlurLevel != that.brushBlurLevel) {
            return false;
        }
        if (brushOpacity != that.brushOpacity) {
            return false;
        }
        if (brushShape != that.brushShape) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Float.compare(that.staticMaskScale, staticMaskScale) != 0) {
            return false;
        }
        if (Float.compare(that.staticMaskOffsetX, staticMaskOffsetX) != 0) {
            return false;
        }
        if (Float.compare(that.staticMaskOffsetY, staticMaskOffsetY) != 0) {
            return false;
        }
        if (staticMaskFlipV != that.staticMaskFlipV) {
            return false;
        }
        if (staticMaskFlipH != that.staticMaskFlipH) {
            return false;
        }
        if (invert != that.invert) {
            return false;
        }
        if (!path.equals(that.path)) {
            return false;
        }
        return file != null ? file.equals(that.file) : that.file == null;
    }

    @Override
    public int hashCode() {
        int result = path.hashCode();
        result = 31 * result + (file != null ? file.hashCode() : 0);
        result = 31 * result + brushBlurLevel;
        result = 31 * result + brushOpacity;
        result = 31 * result + brushShape;
        // A float equal to 0 under == adds 0 and any other adds its bit pattern, e.g. the default
        // scale 1f adds Float.floatToIntBits(1f) = 1065353216.
        result = 31 * result + (staticMaskScale != +0.0f ? Float.floatToIntBits(staticMaskScale) : 0);
        result = 31 * result + (staticMaskOffsetX != +0.0f ? Float.floatToIntBits(staticMaskOffsetX) : 0);
        result = 31 * result + (staticMaskOffsetY != +0.0f ? Float.floatToIntBits(staticMaskOffsetY) : 0);
        result = 31 * result + (staticMaskFlipV ? 1 : 0);
        result = 31 * result + (staticMaskFlipH ? 1 : 0);
        result = 31 * result + (invert ? 1 : 0);
        return result;
    }
}
