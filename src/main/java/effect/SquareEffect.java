package effect;

import android.graphics.Bitmap;

/**
 * Crops a picture to its centred square.
 */
public class SquareEffect {
    /** Returns the centred square of bitmap; a new bitmap replaces (and recycles) the given one. */
    public Bitmap toSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            return bitmap;
        }
        int size = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
        if (square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }
}
