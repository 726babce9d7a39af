/*
 * A sticker entry that stores its id, kind, index, file name and local path, and works out whether
 * the sticker is available. It keeps favorite status in a string-keyed setting of the form
 * "FAVORITE_STICKER" plus the id, and mirrors that setting in the shared StickerCache. The full
 * file location comes from the app data directory unless the id belongs to a custom pack.
 */
package app.texture;

import android.text.TextUtils;

import app.core.Lib;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.StickerCache;
import com.ixlevia.photostudio.utils.StickersStore;
import model.ExtraLargeMiniature;
import model.MiniatureModel;

public class StickerItem implements StoreItem {
    private int id;
    private int kind;
    private int index;
    private String fileName;
    private String localPath;
    private MiniatureModel texture;
    /**
     * Set by setFileName, setLocalPath or setAvailable. An empty value passed to either setter
     * leaves the earlier result in place.
     */
    private boolean available;

    private String title;
    private long timestamp;

    /**
     * Index-based stickers have kind 0, no file name, and so stay unavailable until setAvailable
     * is called.
     */
    public StickerItem(int id, int index) {
        this.id = id;
        this.kind = 0;
        this.index = index;
        this.fileName = null;
        texture = new ExtraLargeMiniature(id);
    }

    public StickerItem(int id, String fileName, int kind) {
        this.id = id;
        this.kind = kind;
        this.index = 0;
        setFileName(fileName);
        texture = new ExtraLargeMiniature(id);
    }

    public StickerItem(int id, int kind, String fileName, String localPath, String title, long timestamp) {
        // The file name must be set before setLocalPath, because the PNG check there builds its
        // PhotoPath from fileName.
        this(id, fileName, kind);
        setLocalPath(localPath);
        this.title = title;
        this.timestamp = timestamp;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public MiniatureModel getTexture() {
        return texture;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Writes "0" under the per-id key and drops the sticker from the shared cache. addFavorite
     * does the reverse with "1", so the two should be called in pairs to keep the setting and the
     * cache in sync.
     */
    @Override
    public void removeFavorite() {
        Lib.getMessenger().putString("FAVORITE_STICKER" + getId(), "0");
        StickerCache.getInstance().removeSticker(this);
    }

    public void addFavorite() {
        Lib.getMessenger().putString("FAVORITE_STICKER" + getId(), "1");
        StickerCache.getInstance().addSticker(this);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFullPath() {
        // Custom pack stickers treat fileName as the full path. Otherwise it is appended directly
        // to the data directory with no separator added, for example a data dir ending in "/" plus
        // "a.png". Any exception yields an empty string rather than propagating.
        if (StickersStore.isCustomPackId(id))
            return fileName;
        try {
            return FileIOTools.getDataDir(Lib.getAppContext()) + fileName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Reads the same per-id key that addFavorite and removeFavorite write.
     */
    public boolean isFavorite() {
        return Lib.getMessenger().getBoolean("FAVORITE_STICKER" + getId(), "");
    }

    public boolean isAvailable() {
        return available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setFileName(String value) {
        fileName = value;
        // Only checks the suffix, so "icon.png" and any name ending in "png" count as available,
        // while null or "" leave available unchanged.
        if (!TextUtils.isEmpty(value))
            available = value.endsWith("png");
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLocalPath(String value) {
        localPath = value;
        // Replaces the suffix-based result with a check of the actual image located by fileName
        // and this local path.
        if (!TextUtils.isEmpty(value))
            available = SystemUtils.isPngImage(Lib.getAppContext(), PhotoPath.create(fileName, value));
    }
}
