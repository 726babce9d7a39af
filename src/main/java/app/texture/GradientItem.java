/*
 * A store entry that pairs an integer id and a pack number with a gradient's settings and an
 * optional path string, and creates a large-size miniature for its id. Equality and hashing use
 * only id and pack, so two entries with different gradients but the same id and pack count as the
 * same item in hash-based collections.
 */
package app.texture;

import gradient.GradientSettings;
import model.LargeMiniature;
import model.MiniatureModel;

public class GradientItem implements StoreItem {
    private int id;
    private int kind;
    private MiniatureModel texture;
    private GradientSettings gradient;
    private String path;

    public GradientItem(int id, GradientSettings gradient) {
        // Without an explicit pack, the item is placed in pack 99.
        this(id, gradient, 99);
    }

    public GradientItem(int id, GradientSettings gradient, int pack) {
        this.id = id;
        kind = pack;
        this.gradient = gradient;
        setPath(path);
        // The miniature is keyed only by id, so items sharing an id get equivalent miniatures
        // whatever their pack.
        texture = new LargeMiniature(id);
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

    public GradientSettings getGradient() {
        return gradient;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Combines only id and kind, matching equals. For example, id 2 and kind 3 give 31 * (31 * 1 +
     * 2) + 3 = 1026.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + kind;
        return result;
    }

    /**
     * The gradient and path are not compared, and only the exact same class can match, never a
     * subclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        GradientItem other = (GradientItem) obj;
        if (id != other.id)
            return false;

        if (kind != other.kind)
            return false;

        return true;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "GradientTexture [id=" + id + ", pack=" + kind + ", path=" + path + "]";
    }
}
