/*
 * A store entry carrying an id, a pack number and a width and height, plus a small-size miniature
 * for the id. The dimensions are stored as given, with no range checks.
 */
package app.texture;

import model.MiniatureModel;
import model.SmallMiniature;

public class SizedItem implements StoreItem {
    private int id;
    private int kind;
    private int width;
    private int height;
    private MiniatureModel texture;

    /**
     * The pack argument is stored as kind, which getKind returns.
     */
    public SizedItem(int id, int pack, int width, int height) {
        this.id = id;
        kind = pack;
        this.width = width;
        this.height = height;
        texture = new SmallMiniature(id);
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

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getId() {
        return id;
    }
}
