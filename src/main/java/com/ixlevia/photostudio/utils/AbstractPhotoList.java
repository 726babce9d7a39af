/*
 * Defines the contract for a list of font items grouped into categories and packs, leaving lookups
 * by id, path and URI, category enabling and pack loading to subclasses. The only concrete logic
 * builds a display label for an item from the category that getCategoryOf reports. It also keeps a
 * listener list that subclasses can notify.
 */
package com.ixlevia.photostudio.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.core.Lib;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.FontItem;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPhotoList {
    /**
     * Items in this category are labelled by their own name instead of a category name and
     * position.
     */
    public static int customCategoryId  = -18;
    /**
     * Stays 0 until assigned, so an item whose category is 0 gets the default label.
     */
    public static int defaultCategoryId;
    public static int maxCount = 10;

    /**
     * Copy-on-write, so listeners can be added while the list is being iterated.
     */
    protected final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public abstract boolean contains(int photoId);

    public abstract FontItem findByUri(Uri uri);

    public abstract List<Integer> getCategories();

    public abstract int getCategoryOf(int photoId);

    public abstract int getDefaultCount();

    public abstract Vector<Integer> getIds(int category);

    public abstract FontItem getPhoto(int id);

    public abstract Vector<FontItem> getPhotos(List<Integer> idList);

    public abstract Vector<FontItem> getPhotosByCategory(int category);

    public abstract Vector<FontItem> getFilteredPhotos(int category, List<Integer> idList);

    public abstract boolean hasFavorites();

    public abstract boolean isLoaded();

    public abstract void loadPack(int packId);

    public abstract FontItem findByPath(String path);

    public abstract int indexOf(String path);

    public abstract int size();

    public abstract boolean isEnabled(int categoryId);

    public abstract void unloadPack(int packId);

    public abstract void disable(int categoryId);

    public abstract void reset();

    public void addListener(ChangeListener listener) {
        // Adding the same listener twice keeps only one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @NonNull
    public String getDisplayName(@NonNull FontItem photo) {
        int photoId = photo.getId();
        int categoryId = getCategoryOf(photoId);

        if (categoryId == customCategoryId) {
            return photo.getName();
        } else if (categoryId == defaultCategoryId) {
            // getDefaultCount doubles as the first id of the default category: with a count of 10,
            // id 12 becomes number 3.
            int defaultStartId = getDefaultCount();
            String categoryName = Lib.getAppContext().getResources().getString(R.string.default_tab_text);
            int fontId = photoId - defaultStartId + 1;
            return String.format("%s - %s", categoryName, fontId);
        } else {
            // get category name for the item
            BasePackage category = Lib.getDataCache().getPack(categoryId);
            String categoryName = category.getName();

            // position of the item within its category
            int fontId = photoId - category.getStartId() + 1;
            // include the position in the result
            return String.format("%s - %s", categoryName, fontId);
        }
    }

    public interface ChangeListener {
    }
}
