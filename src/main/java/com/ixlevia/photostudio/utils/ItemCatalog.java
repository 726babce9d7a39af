package com.ixlevia.photostudio.utils;

import android.content.Context;

/**
 * An interface for all browsable item categories.
 */
public interface ItemCatalog {
    /**
     * Returns a number of items in the category.
     */
    int getItemCount();

    /**
     * Returns an identifier of the ith category item.
     */
    int getItemId(int pos);

    /**
     * Returns all the identifiers.
     */
    int[] getItemIds();

    /**
     * Returns the name of the category.
     */
    String getItemName(Context context);

    /**
     * Purchase and download state are queried per item identifier, as returned by getItemId or
     * getItemIds.
     */
    boolean isItemPurchased(int itemId);

    boolean isItemDownloaded(int itemId);
}
