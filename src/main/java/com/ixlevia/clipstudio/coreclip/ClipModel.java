package com.ixlevia.clipstudio.coreclip;

import android.content.Context;
import android.os.Bundle;

import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

import app.bitmapcache.BitmapLruCache;

/**
 * The clip being edited: its items in play order, saved to and restored from a Bundle, and the
 * provider of their thumbnails. Durations are in ms; withParts selects the edited length of an
 * item (trim and speed applied) over its full source length.
 */
public class ClipModel {

    private static final String KEY = "key.clip.items";

    final Context context;
    final List<ClipItem> items = new ArrayList<>();

    private int outputWidth;
    private int outputHeight;
    private BitmapLruCache cache;

    public ClipModel(Context context) {
        this.context = context;
    }

    /** Replaces the items with those saved in the bundle; a bundle without them changes nothing. */
    public void readFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        ArrayList<ClipItem> saved = bundle.getParcelableArrayList(KEY);
        if (saved != null) {
            items.clear();
            items.addAll(saved);
        }
    }

    public void writeToBundle(Bundle bundle) {
        bundle.putParcelableArrayList(KEY, new ArrayList<>(items));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addItem(ClipItem item) {
        item.setIndex(items.size());
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getVideoCount() {
        int count = 0;
        for (ClipItem item : items) {
            if (item instanceof ClipVideoItem) {
                count++;
            }
        }
        return count;
    }

    public ClipItem getItem(int index) {
        return items.get(index);
    }

    public long getItemDuration(boolean withParts, int index) {
        ClipItem item = items.get(index);
        return withParts ? item.getDuration() : item.getDurationMs();
    }

    public long getTotalDuration(boolean withParts) {
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += getItemDuration(withParts, i);
        }
        return total;
    }

    /** The item playing at the given clip time, or null past the end. */
    public ClipItem findItemAt(long time) {
        long offset = 0;
        for (int i = 0; i < items.size(); i++) {
            offset += getItemDuration(false, i);
            if (time < offset) {
                return items.get(i);
            }
        }
        return null;
    }

    /** Width of the rendered clip; 0 while unknown. */
    public int getOutputWidth() {
        return outputWidth;
    }

    /** Height of the rendered clip; 0 while unknown. */
    public int getOutputHeight() {
        return outputHeight;
    }

    /** A thumbnail provider over this clip; all providers share one cache of an eighth of the heap. */
    public ClipProvider getClipProvider() {
        if (cache == null) {
            cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return new ClipResourcesProviderImpl(this, cache);
    }
}
