/*
 * A store entry holding an id, an enabled flag fixed at construction and a huge-size miniature for
 * the id. Kind is always 0 and removing a favorite does nothing.
 */
package app.texture;

import model.HugeMiniature;
import model.MiniatureModel;

public class ToggleItem implements StoreItem {
    private boolean enabled;
    private int id;
    private MiniatureModel texture;

    public ToggleItem(int id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
        texture = new HugeMiniature(id);
    }

    public MiniatureModel getTexture() {
        return texture;
    }

    @Override
    public void removeFavorite() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Constant 0 regardless of id or enabled state.
     */
    @Override
    public int getKind() {
        return 0;
    }
}
