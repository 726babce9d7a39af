/*
 * Orders packages for display. Ids that the data cache lists for type 13 come first, then the ids
 * passed to the constructor, then every other pack by descending id; strict order adds further
 * rules ahead of these.
 */
package com.ixlevia.photostudio.utils;

import java.util.Comparator;

import app.core.Lib;
import app.pack.PackDownloads;
import com.ixlevia.photostudio.data.BasePackage;

public class ItemOrderComparator implements Comparator<BasePackage> {
    private int[] priorityIds;
    private int[] defaultPriorityIds;
    private boolean strictOrder;

    public ItemOrderComparator(int[] priorityIds) {
        this.priorityIds = priorityIds;
        defaultPriorityIds = Lib.getDataCache().getPackIdsOfType(13);
    }

    @Override
    public int compare(BasePackage pack1, BasePackage pack2) {
        // In strict order the ids -99, -100 and -101 sort ahead of everything else, and among
        // themselves by descending id: -99 comes before -101 because -101 - (-99) is -2. After
        // those, installed packs sort ahead of uninstalled ones.
        if (strictOrder) {
            int pack1Id = pack1.getPackId();
            int pack2Id = pack2.getPackId();

            if (pack1Id == -99 || pack1Id == -100 || pack1Id == -101) {
                return (pack2Id == -99 || pack2Id == -100 || pack2Id == -101) ? pack2Id - pack1Id : -1;
            }

            if (pack2Id == -99 || pack2Id == -100 || pack2Id == -101) {
                return 1;
            }

            if (pack1.getPackId() == pack2.getPackId() && pack1.isInstalled()) {
                return 0;
            }

            if (!pack2.isInstalled() && pack1.isInstalled()) {
                return -1;
            }

            if (!pack1.isInstalled() && pack2.isInstalled()) {
                return 1;
            }
        }

        // Within a priority list, the pack whose id appears earlier in the list wins. The whole
        // default list is checked before priorityIds.
        for (int id : defaultPriorityIds) {
            if (pack1.getPackId() == id) {
                return -1;
            }

            if (pack2.getPackId() == id) {
                return 1;
            }
        }


        for (int id : priorityIds) {
            if (pack1.getPackId() == id) {
                return -1;
            }

            if (pack2.getPackId() == id) {
                return 1;
            }
        }

        // Example: ids 7 and 3 give 3 - 7 = -4, so the pack with id 7 sorts first.
        return pack2.getPackId() - pack1.getPackId();
    }

    /**
     * Off by default; it affects only compare calls made after it is set.
     */
    public void setStrictOrder(boolean strictOrder) {
        this.strictOrder = strictOrder;
    }
}
