/*
 * Lazily created singleton holding one reusable Photo, which it fills on demand with a bitmap
 * scaled to fit the screen. getPhoto triggers loadSmallCopyPhoto, which falls back to the saved
 * SELECTED_PATH and SELECTED_URI when no source is set, then hands the bitmap to Lib's operations.
 * setSource clears those operations and the old bitmap first, so the next load decodes afresh.
 */
package com.ixlevia.photostudio.utils;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.core.Lib;

import com.ixlevia.photostudio.data.Photo;

public final class PhotoHolder {
    private final Photo photo = Photo.create("", "");
    private String errorMessage;

    private static PhotoHolder instance;

    private PhotoHolder() {
    }

    public static PhotoHolder getInstance() {
        if (instance == null) {
            synchronized (PhotoHolder.class) {
                if (instance == null) {
                    instance = new PhotoHolder();
                }
            }
        }
        return instance;
    }

    public void reset() {
        setSource("", "");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Photo getPhoto() {
        return getPhoto(true);
    }

    public Photo getPhoto(boolean loadFirst) {
        if (loadFirst) {
            loadSmallCopyPhoto();
        }

        return photo;
    }

    public void loadSmallCopyPhoto() {
        // An already loaded bitmap is kept, so repeated getPhoto calls do not decode again.
        if (!photo.isBitmapEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(photo.getPath()) && TextUtils.isEmpty(photo.getUri())) {
            String selectedPath = Lib.getMessenger().getString("SELECTED_PATH", "");
            String selectedUri = Lib.getMessenger().getString("SELECTED_URI", "");

            if (TextUtils.isEmpty(selectedPath) && TextUtils.isEmpty(selectedUri)) {
                return;
            }

            setSource(selectedPath, selectedUri);
        }

        try {
            boolean portraitMode;
            int orientation = photo.readOrientation();
            // A 90 or 270 degree EXIF rotation swaps width and height for fitting, since the image
            // is turned after loading.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                portraitMode = true;
            } else {
                portraitMode = false;
            }

            final DisplayMetrics displayMetrics = Lib.getAppContext().getResources().getDisplayMetrics();

            int width = photo.getOriginalWidth();
            int height = photo.getOriginalHeight();
            int w = portraitMode ?  height : width;
            int h = portraitMode ? width : height;

            // Fit-inside scale: a 4000x3000 photo rotated 90 degrees on a 1080x1920 screen gives
            // min(1080/3000, 1920/4000) = 0.36, so it loads at 1440x1080 and then rotates.
            float scale = Math.min(displayMetrics.widthPixels * 1.0f / w, displayMetrics.heightPixels * 1.0f / h);

            photo.loadScaled((int)(width * scale), (int)(height * scale));
            photo.rotateByOrientation();
            Lib.getOperations().setBitmap(photo.getBitmap(), photo.isFileExists());
        } catch (Exception e) {
            Logger.error(new Exception("PhotoHolder loadSmallCopyPhoto: " + e));
            // Failures are not rethrown; the message stays readable via getErrorMessage and is not
            // cleared by a later successful load.
            errorMessage = e.getMessage();
            if (DebugFlags.enabled) {
                e.printStackTrace();
            }
        }
    }

    public void setSource(String path, String uri) {
        Lib.getOperations().clear();
        photo.release();
        photo.reset(path, uri);
    }
}
