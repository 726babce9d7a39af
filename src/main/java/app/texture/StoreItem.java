package app.texture;

import model.MiniatureModel;

/**
 * Shared contract for store entries; what removeFavorite does differs per implementation.
 */
public interface StoreItem {
    int getId();

    int getKind();

    MiniatureModel getTexture();

    void removeFavorite();
}
