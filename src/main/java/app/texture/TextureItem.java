/*
 * A background texture entry with an id, a pack, an optional file path and name, a size flag and a
 * last-used time, plus a preview miniature for the id. Equality and hashing use only id and pack,
 * so path, name and usage time do not affect identity in sets or maps. Favorite removal writes "0"
 * under a key of the form "FAVORITE_TEXTURE_BG:" plus the id.
 */
package app.texture;

import android.text.TextUtils;

import app.core.Lib;
import com.ixlevia.photostudio.data.PhotoPath;
import model.MiniatureModel;
import model.PreviewMiniature;

public class TextureItem implements StoreItem {
    private String path;
    private String name;
    private int id;
    private int pack;
    private boolean big;
    private MiniatureModel texture;
    /**
     * Zero until touch is called, which stores milliseconds since the epoch.
     */
    private long lastUsed;

    public TextureItem(int id, int pack) {
        this(id, pack, false);
    }

    public TextureItem(int id, int pack, boolean big) {
        this.id = id;
        this.pack = pack;
        this.big = big;
        texture = new PreviewMiniature(id);
    }

    /**
     * Pack defaults to 0 and big to false here.
     */
    public TextureItem(int id, String path) {
        this.id = id;
        setPath(path);
        texture = new PreviewMiniature(id);
    }

    public TextureItem(int id, String path, int pack) {
        this.id = id;
        this.pack = pack;
        this.path = path;
        texture = new PreviewMiniature(id);
    }

    public int getKind() {
        return pack;
    }

    public MiniatureModel getTexture() {
        return texture;
    }

    /**
     * Only writes the setting. Unlike the sticker items, no cache is updated.
     */
    @Override
    public void removeFavorite() {
        Lib.getMessenger().putString("FAVORITE_TEXTURE_BG:" + getId(), "0");
    }

    /**
     * Combines the path and the name, either of which may be null if never set.
     */
    public PhotoPath getPhotoPath() {
        return PhotoPath.create(path, name);
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /**
     * For example, id 2 and pack 3 give 31 * 33 + 3 = 1026. This matches equals, which compares
     * the same two fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + pack;
        return result;
    }

    /**
     * Two textures with the same id and pack are equal even if their paths, names or big flags
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        TextureItem other = (TextureItem) obj;
        if (id != other.id)
            return false;

        if (pack != other.pack)
            return false;

        return true;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isBig() {
        return big;
    }

    /**
     * @return {@code boolean} {@code true} if a path or a name is set
     */
    public boolean hasSource() {
        return !TextUtils.isEmpty(path) || !TextUtils.isEmpty(name);
    }

    /**
     * Sets {@code lastUsed} to the current time
     */
    public void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Texture [id=" + id + ", pack=" + pack + ", path=" + path + ", big=" + big + "]";
    }
}
