/*
 * Describes the built-in texture set. It has 38 items, ids 0 to 38 are reported purchased, and ids
 * 30 to 38 are always reported downloaded because they map to drawables tex30 to tex38.
 */
package app.editor;

import android.content.Context;

import com.ixlevia.photostudio.utils.TextureResourceProvider;
import com.ixlevia.valrivex.R;

import java.util.Arrays;

public class TextureList extends TextureResourceProvider {
    @Override
    public int getItemCount() {
        return 38;
    }

    @Override
    public boolean isItemPurchased(int textureId) {
        return textureId >= 0 && textureId <= 38;
    }

    @Override
    public boolean isItemDownloaded(int textureId) {
        return super.isItemDownloaded(textureId) || textureId >= 30 && textureId <= 38;
    }

    @Override
    public int getItemId(int textureId) {
        // getItemIds must stay ascending and index-aligned with getTextureResIds. For example, 33
        // is found at index 3 and gives R.drawable.tex33, while 12 gives -1.
        int index = Arrays.binarySearch(getItemIds(), textureId);
        return index > -1 ? getTextureResIds()[index] : -1;
    }

    @Override
    public int[] getItemIds() {
        return new int[] {
                30,
                31,
                32,
                33,
                34,
                35,
                36,
                37,
                38
        };
    }

    @Override
    public String getItemName(Context context) {
        // Returns a format pattern whose %1$s takes the texture id, producing a package-qualified
        // drawable name that ends in tex31 for id 31.
        return context.getPackageName() + ":drawable/tex%1$s";
    }

    public int[] getTextureResIds() {
        return new int[] {
                R.drawable.tex30,
                R.drawable.tex31,
                R.drawable.tex32,
                R.drawable.tex33,
                R.drawable.tex34,
                R.drawable.tex35,
                R.drawable.tex36,
                R.drawable.tex37,
                R.drawable.tex38};
    }
}
