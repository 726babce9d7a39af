/*
 * A store entry holding an id, an optional display name and a medium-size miniature for that id.
 * Kind is always 0 and removing a favorite does nothing.
 */
package app.texture;

import model.MediumMiniature;
import model.MiniatureModel;

public class ResourceItem implements StoreItem {
    private int id;
    private MiniatureModel texture;
    private String name;

    public ResourceItem(int id) {
        this.id = id;
        texture = new MediumMiniature(id);
    }

    /**
     * Delegates to the id-only constructor first so the miniature is created, then adds the name.
     * Name stays null otherwise.
     */
    public ResourceItem(int id, String name) {
        this(id);
        this.name = name;
    }

    public MiniatureModel getTexture() {
        return texture;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Fixed at 0, so every resource item reports the same kind.
     */
    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void removeFavorite() {

    }
}
