/*
 * Keeps a single, lazily created registry of items keyed by id. It is filled with twelve default
 * items, ids 0 to 11, when first created, and returns them sorted by ascending id.
 */
package com.ixlevia.photostudio.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.texture.SimpleItem;
import app.texture.StoreItem;

public class ItemRegistry {
    /**
     * A Hashtable, so its enumeration order is unspecified; getSortedItems sorts for that reason.
     */
    private Hashtable<Integer, SimpleItem> items;
    private static ItemRegistry instance;

    private ItemRegistry() {
        items = new Hashtable<Integer, SimpleItem>();
        init();
    }

    private void addDefaults() {
        addItem(new SimpleItem(0, 0));
        addItem(new SimpleItem(1, 0));
        addItem(new SimpleItem(2, 0));
        addItem(new SimpleItem(3, 0));
        addItem(new SimpleItem(4, 0));
        addItem(new SimpleItem(5, 0));
        addItem(new SimpleItem(6, 0));
        addItem(new SimpleItem(7, 0));
        addItem(new SimpleItem(8, 0));
        addItem(new SimpleItem(9, 0));
        addItem(new SimpleItem(10, 0));
        addItem(new SimpleItem(11, 0));
    }

    public static ItemRegistry getInstance() {
        if (instance == null) {
            instance = new ItemRegistry();
        }
        return instance;
    }

    /**
     * An item whose id is already present replaces the earlier one.
     */
    protected void addItem(SimpleItem item) {
        items.put(item.getId(), item);
    }

    /**
     * Builds a new Vector on each call, so callers can reorder or change the returned list without
     * affecting the registry.
     */
    public Vector<StoreItem> getSortedItems() {
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {
            public int compare(StoreItem thm1, StoreItem thm2) {
                return thm1.getId() - thm2.getId();
            }
        };
        Vector<StoreItem> themes = new Vector<StoreItem>();

        Enumeration<SimpleItem> elements = items.elements();
        while (elements.hasMoreElements()) {
            themes.addElement(elements.nextElement());
        }
        Collections.sort(themes, comparator);
        return themes;
    }

    /**
     * Returns null for an id that was never added.
     */
    public SimpleItem getItem(int id) {
        return items.get(id);
    }

    /**
     * Called from the constructor, so the defaults are in place before getInstance returns.
     */
    protected void init() {
        addDefaults();
    }
}
