/*
 * Builds a single shared registry of 48 speech-bubble items, each pairing a raw image resource
 * with a raw mask resource, keyed by a zero-based bubble id. The first getInstance call runs the
 * constructor, which fills the table through init and loadBubbles, so the app context from Lib
 * must already be available then. getBubbles returns the stored items sorted by id. The static
 * helpers derive the text colour and the resource URIs from the same id, using the same id+1
 * naming scheme as loadBubbles.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import app.core.Lib;
import app.texture.SizedItem;
import app.texture.StoreItem;

public class BubbleTemplateManager {

    private Hashtable<Integer, SizedItem> bubbles;
    private static BubbleTemplateManager instance = null;

    protected BubbleTemplateManager() {
        bubbles = new Hashtable<>();
        init();
    }

    public static BubbleTemplateManager getInstance() {
        if (instance == null)
            instance = new BubbleTemplateManager();

        return instance;
    }

    protected void init() {
        loadBubbles();
    }

    private void loadBubbles() {
        int res, mask;
        Context context = Lib.getAppContext();
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // Ids 0 to 47 map to resource names numbered from 1, e.g. bubbleId 0 looks up "bubble_01"
        // and "bubble_01_mask", and bubbleId 47 looks up "bubble_48".
        for (int bubbleId = 0; bubbleId < 48; bubbleId++) {
            int resId = bubbleId + 1;

            String resName = String.format(Locale.US, "bubble_%1$02d", resId);
            String maskName = String.format(Locale.US, "bubble_%1$02d_mask", resId);
            res  = resources.getIdentifier(resName, "raw", packageName);
            mask = resources.getIdentifier(maskName, "raw", packageName);

            // getIdentifier returns 0 when no resource has that name; the miss is only logged, and
            // the item is still built and stored with 0 as its resource or mask id.
            if (res == 0) {
                Logger.debug("addTemplatePack0");
                Logger.logInt("bubbleId", bubbleId);
                Logger.logInt("resId", resId);
                Logger.logPair("res", resName);
                Logger.error(new Resources.NotFoundException());
            }

            if (mask == 0) {
                Logger.debug("addTemplatePack0");
                Logger.logInt("bubbleId", bubbleId);
                Logger.logInt("maskId", resId);
                Logger.logPair("mask", maskName);
                Logger.error(new Resources.NotFoundException());
            }

            SizedItem bubble = new SizedItem(bubbleId, 0, res, mask);
            putBubble(bubble);
        }
    }

    /**
     * The first item stored for an id wins; a later item with the same id is ignored rather than
     * replacing it.
     */
    protected void putBubble(SizedItem bubble) {
        if (!bubbles.containsKey(bubble.getId())) {
            bubbles.put(bubble.getId(), bubble);
        }
    }

    public Vector<StoreItem> getBubbles() {
        // Sorts by ascending id; for the ids loaded here (0 to 47), the subtraction cannot
        // overflow.
        Comparator<StoreItem> bubbleComparator = new Comparator<StoreItem>() {
            public int compare(StoreItem item1, StoreItem item2) {
                return item1.getId() - item2.getId();
            }
        };

        // Hashtable enumeration order is unspecified, so items are copied out first and then
        // sorted.
        Vector<StoreItem> result = new Vector<>();

        Enumeration<SizedItem> allBubbles = bubbles.elements();
        while (allBubbles.hasMoreElements()) {
            SizedItem item = allBubbles.nextElement();
            
            result.addElement(item);
        }

        Collections.sort(result, bubbleComparator);

        return result;
    }

    public SizedItem getBubble(int id) {
        return bubbles.get(id);
    }

    public static int getBubbleTextColor(int bubbleId) {
        // Bubbles 0 to 17 get black text and bubble 18 onward gets white, e.g. id 17 gives black
        // and id 18 gives white.
        return bubbleId < 18 ? Color.BLACK : Color.WHITE;
    }

    public static Uri getBubbleUri(int bubbleId) {
        return Uri.parse("android.resource://" + Lib.getAppContext().getPackageName() + String.format(Locale.US, "/raw/bubble_%1$02d", bubbleId + 1));
    }

    public static Uri getBubbleMaskUri(int bubbleId) {
        return Uri.parse("android.resource://" + Lib.getAppContext().getPackageName() + String.format(Locale.US, "/raw/bubble_%1$02d_mask", bubbleId + 1));
    }
}
