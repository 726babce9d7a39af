// Stand-in for the location/ads SDK core (outside code, served by no registry): a mutable width and height.
package com.nornera.android.core.private_;

public class Size {
    public int width;
    public int height;

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
