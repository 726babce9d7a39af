/*
 * Builds a single, lazily created registry of text masks with ids 0 to 15 by looking up raw
 * resources named after each id. It serves the masks one at a time or sorted by id. Ids without a
 * plain resource fall back to a tiled resource name, and getMaskResource resolves resource ids
 * with the same two-step lookup.
 */
package com.ixlevia.photostudio.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import app.texture.StoreItem;
import app.texture.ToggleItem;

public class TextMaskRegistry {
    /**
     * A LinkedHashMap keeps insertion order, which matches id order because loadMasks adds ids in
     * ascending order.
     */
    private Map<Integer, ToggleItem> masks;
    private static TextMaskRegistry instance;
    
    private TextMaskRegistry() {
        masks = new LinkedHashMap<Integer, ToggleItem>();
        init();
    }
    
    private void loadMasks() {
        for (int i = 0; i < 16; i++) {
            // The name pads the id to two digits; for example, 3 gives text_mask_03.
            int resId = SystemUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d", i), "raw");
            // Id 0 skips this check and is always added as a non-tiled mask, even when its
            // resource is missing. Other ids with neither resource are left out.
            if (i > 0 && resId == 0) {
                // masks without a plain resource may exist as tiled ones
                resId = SystemUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d_tile", i), "raw");
                if (resId != 0) {
                    // The flag is true only for masks found under the tiled name.
                    ToggleItem item = new ToggleItem(i, true);
                    addMask(item);
                }
            } else {
                ToggleItem item = new ToggleItem(i, false);
                addMask(item);
            }       
        }
    }
    
    public static TextMaskRegistry getInstance() {
        if (instance == null) {
            instance = new TextMaskRegistry();
        }
        return instance;
    }
    
    public static int getMaskResource(int id) {
        String name = String.format(Locale.US, "text_mask_%1$02d", id);
        int resId = SystemUtils.getResourceId(name, "raw");
        // A result of 0 means neither name exists as a raw resource.
        if (resId == 0) {
            name = String.format(Locale.US, "text_mask_%1$02d_tile", id);    
            resId = SystemUtils.getResourceId(name, "raw");
        }   
        
        return resId;
    }

    protected void addMask(ToggleItem item) {
        // The first mask added for an id is kept, and later ones are ignored.
        if (!masks.containsKey(item.getId())) {
            masks.put(item.getId(), item);
        }
    }
    
    public ToggleItem getMask(int id) {
        return masks.get(id);
    }

    /**
     * Returns a fresh Vector sorted by ascending id on every call.
     */
    public Vector<StoreItem> getSortedMasks() {
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {
            public int compare(StoreItem thm1, StoreItem thm2) {
                return thm1.getId() - thm2.getId();
            }
        };
        Vector<StoreItem> masksList = new Vector<StoreItem>();
        
        for(ToggleItem m : masks.values()) {
            masksList.addElement(m);
        }

        Collections.sort(masksList, comparator);
        return masksList;
    }

    protected void init() {
        loadMasks();
    }
}
