package com.ixlevia.clipstudio.coreclip;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Supplies the items of a clip, their durations and thumbnails.
 */
public interface ClipProvider {

    /** Receives the preview for a requested clip time. */
    interface Callback {
        void onProgress(long time, Bitmap bitmap);
    }

    /** Receives the thumbnails of one clip item. */
    interface Listener {
        void onThumbs(int index, List<Bitmap> thumbs);
    }

    void setListener(Listener listener);

    int getItemCount();

    /** Loads count thumbnails of the item at index and hands them to the listener. */
    void requestItemThumbs(int index, int count);

    long getDuration();

    long getItemDuration(int index);

    /** Loads the preview at the given clip time and hands it to the callback. */
    void requestTargetPreview(long timeSeconds, boolean isSmall);
}
