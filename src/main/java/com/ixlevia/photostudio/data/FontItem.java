/*
 * Wraps one selectable font and its Typeface. The face is built from a system family name and
 * style, an asset or file path, a content Uri, or an existing Typeface. Each constructor fills
 * only the fields its source provides, so familyName, filePath or uri may be null. Favorite state
 * is not held in the object but read and written through Lib.getMessenger() under a key built from
 * the id.
 */
package com.ixlevia.photostudio.data;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixlevia.photostudio.utils.FileIOTools;

import app.core.Lib;

import app.texture.StoreItem;

import java.io.File;
import java.io.FileNotFoundException;

import model.MiniatureModel;

public class FontItem implements StoreItem {
    private final int id;
    private String name = "";
    private int order;
    private Typeface typeface;
    private String familyName;
    private int style;
    private String filePath;
    private boolean asset;
    private Uri uri;

    public FontItem(String familyName, int style, int id, int order) {
        this(Typeface.create(familyName, style), id, order);
        this.familyName = familyName;
        this.style = style;
        name = familyName;
    }

    public FontItem(String filePath, int id, int order, boolean asset) {
        this.id = id;
        this.order = order;
        this.filePath = filePath;
        this.asset = asset;
        // Takes the text after the last separator as the name, so fonts/Serif.ttf becomes
        // Serif.ttf; a path with no separator keeps its whole text because lastIndexOf returns -1.
        name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);

        if (asset) {
            try {
                typeface = Typeface.createFromAsset(Lib.getAppContext().getAssets(), filePath);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        } else {
            typeface = Typeface.createFromFile(filePath);
        }
    }

    public FontItem(int id, int order, String name, Uri uri) throws FileNotFoundException {
        this.id = id;
        this.order = order;
        this.name = name;
        this.uri = uri;
        
        ParcelFileDescriptor fd = null;

        try {
            fd = Lib.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            typeface = new Typeface.Builder(fd.getFileDescriptor()).build();
        } finally {
            FileIOTools.close(fd);
        }
    }

    public FontItem(Typeface typeface, int id, int order) {
        this.id = id;
        this.order = order;
        this.typeface = typeface;
    }

    @Override
    public int getKind() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void removeFavorite() {
        // Favorites are stored as the strings 1 and 0 under FAVORITE: followed by the id.
        Lib.getMessenger().putString("FAVORITE:" + getId(), "0");
    }

    public void markFavorite() {
        Lib.getMessenger().putString("FAVORITE:" + getId(), "1");
    }

    public String getFamilyName() {
        return familyName;
    }

    @Override
    public MiniatureModel getTexture() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public Typeface getTypeface() {
        // Falls back to the default face when none was built, and keeps it for later calls.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    public boolean isFavorite() {
        return Lib.getMessenger().getBoolean("FAVORITE:" + getId(), "");
    }

    public boolean isAsset() {
        return asset;
    }

    public Uri getUri() {
        return uri;
    }
}
