package storage;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixlevia.photostudio.data.PhotoPath;

import java.util.ArrayList;
import java.util.List;

import app.core.Lib;
import timber.log.Timber;

/**
 * The newest photos of the device's image library, offered as blur backgrounds.
 */
public class BackgroundPhotoStore {
    private static final int MAX_PHOTOS = 30;

    /** Newest first, at most MAX_PHOTOS; empty when the library cannot be read. */
    public List<PhotoPath> getPhotos() {
        List<PhotoPath> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor cursor = Lib.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && photos.size() < MAX_PHOTOS) {
                long id = cursor.getLong(0);
                photos.add(PhotoPath.create(null, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString()));
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        return photos;
    }
}
