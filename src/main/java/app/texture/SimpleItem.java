/*
 * A store entry holding an id, a kind and an icon-size miniature created from the id, with no
 * favorite handling.
 */
package app.texture;

import model.IconMiniature;
import model.MiniatureModel;

public class SimpleItem implements StoreItem {
    private int id;
    private int kind;
    private MiniatureModel texture;

    public SimpleItem(int id, int kind) {
        this.id = id;
        this.kind = kind;
        // The miniature depends only on id, not on kind.
        texture = new IconMiniature(id);
    }

    public int getKind() {
        return kind;
    }

    public MiniatureModel getTexture() {
        return texture;
    }

    @Override
    public void removeFavorite() {

    }

    @Override
    public int getId() {
        return id;
    }
}
