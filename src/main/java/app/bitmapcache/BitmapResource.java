package app.bitmapcache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * A decoded bitmap held in a BitmapLruCache; its size is the bitmap's byte count.
 */
public class BitmapResource implements Resource<Bitmap> {

    private final Bitmap bitmap;

    public BitmapResource(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @NonNull
    @Override
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public int getSize() {
        return bitmap.getByteCount();
    }

    @Override
    public void recycle() {
        bitmap.recycle();
    }
}
