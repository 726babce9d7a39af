/*
 * A minimal store entry identified only by an id and a kind number, with no miniature. Equality
 * and hashing use exactly these two values, so it can serve as a lookup key that matches other
 * IdKindItem objects with the same pair.
 */
package app.texture;

import model.MiniatureModel;

public class IdKindItem implements StoreItem {
    private int id;
    private int kind;

    /**
     * Kind stays at its default of 0 here.
     */
    public IdKindItem(int id) {
        this.id = id;
    }

    public IdKindItem(int id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public MiniatureModel getTexture() {
        return null;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void removeFavorite() {

    }

    /**
     * For example, id 2 and kind 3 hash to 2 * 31 + 3 = 65, and equal objects always produce equal
     * hashes because equals checks the same two fields.
     */
    @Override
    public int hashCode() {
        return getId() * 31 + kind;
    }

    /**
     * A getClass check rather than instanceof means a subclass instance never equals an
     * IdKindItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        IdKindItem other = (IdKindItem) obj;
        if (getId() != other.getId())
            return false;

        if (kind != other.kind)
            return false;

        return true;
    }

    @Override
    public int getId() {
        return id;
    }
}
