package com.ixlevia.clipstudio.coreclip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.AudioCookie;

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
    private AudioCookie audioCookie;
    private final ClipTimeline timeline = new ClipTimeline(this);
    private ClipRenderer renderer;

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
        if (bundle.containsKey(AudioCookie.KEY)) {
            audioCookie = bundle.getParcelable(AudioCookie.KEY);
        }
    }

    public void writeToBundle(Bundle bundle) {
        bundle.putParcelableArrayList(KEY, new ArrayList<>(items));
        bundle.putParcelable(AudioCookie.KEY, audioCookie);
    }

    /** The clip's music track, saved with its items; null when the clip has none. */
    public AudioCookie getAudioCookie() {
        return audioCookie;
    }

    public ClipTimeline getTimeline() {
        return timeline;
    }

    public ClipRenderer getRenderer() {
        if (renderer == null) {
            renderer = new ClipRenderer(this);
        }
        return renderer;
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

    /**
     * The largest rect of the output's aspect ratio centred in measured (all of it while the
     * output size is unknown), into bounds.
     */
    public void calculateBounds(Rect measured, Rect bounds) {
        bounds.set(measured);
        if (outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        float scale = Math.min((float) measured.width() / outputWidth, (float) measured.height() / outputHeight);
        int w = Math.round(outputWidth * scale);
        int h = Math.round(outputHeight * scale);
        bounds.set(0, 0, w, h);
        bounds.offset(measured.centerX() - w / 2, measured.centerY() - h / 2);
    }

    /** A thumbnail provider over this clip; all providers share one cache of an eighth of the heap. */
    public ClipProvider getClipProvider() {
        if (cache == null) {
            cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return new ClipResourcesProviderImpl(this, cache);
    }
}
