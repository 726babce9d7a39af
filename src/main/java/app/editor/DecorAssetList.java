/*
 * Supplies a fixed list of 37 decor stickers, each resolved by resource name at call time. Ids
 * 0–16 come from drawables decor0 to decor16, and ids 17–36 come from raw resources st0 to st19.
 */
package app.editor;

import android.content.res.Resources;
import android.util.TypedValue;

import com.ixlevia.photostudio.utils.StickerItemSource;

import app.core.Lib;
import app.texture.StickerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecorAssetList extends StickerItemSource {
    @Override
    public List<StickerItem> getStickers() {
        ArrayList<StickerItem> result = new ArrayList<>();
        Resources resources = Lib.getAppContext().getResources();
        String packageName = Lib.getAppContext().getPackageName();
        TypedValue value = new TypedValue();

        for (int i = 0, next = 0; i < 17; ++i, ++next) {
            // getIdentifier returns 0 for a missing name. Such an item is still added but keeps
            // its default availability.
            int id = resources.getIdentifier(String.format(Locale.ENGLISH, "decor%1$s", i), "drawable", packageName);
            StickerItem item = new StickerItem(next, id);
            if (id != 0) {
                // With resolveRefs true, value.string holds the resource's file path, so only
                // items backed by a .png file are marked available. One TypedValue is reused for
                // every item.
                resources.getValue(id, value, true);
                item.setAvailable(value.string.toString().endsWith(".png"));
            }
            result.add(item);
        }

        for (int i = 0, next = 17; i < 20; ++i, ++next) {
            int id = resources.getIdentifier(String.format(Locale.ENGLISH, "st%1$s", i), "raw", packageName);
            StickerItem item = new StickerItem(next, id);
            if (id != 0) {
                resources.getValue(id, value, true);
                item.setAvailable(value.string.toString().endsWith(".png"));
            }
            result.add(item);
        }

        return result;
    }

    @Override
    public int count() {
        return 37;
    }
}
