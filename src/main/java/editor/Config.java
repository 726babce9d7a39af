package editor;

import android.graphics.Bitmap;

import com.ixlevia.photostudio.data.Photo;

/**
 * Editing configuration of the current photo: the scale from its working bitmap to its full size.
 */
public final class Config {
    private static float scale = 1f;

    private Config() {
    }

    /**
     * Recomputes the scale from the photo's full width and its working bitmap's width.
     */
    public static void updateScale(Photo photo) {
        Bitmap bitmap = photo.getBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && photo.getWidth() > 0) {
            scale = photo.getWidth() / (float) bitmap.getWidth();
        } else {
            scale = 1f;
        }
    }
}
