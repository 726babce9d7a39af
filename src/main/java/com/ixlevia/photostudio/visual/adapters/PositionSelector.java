/*
 * Declares a settable selected position and a mapping from item id to list position.
 */
package com.ixlevia.photostudio.visual.adapters;

public interface PositionSelector {
    void setSelectedPosition(int i);

    int getSelectedPosition();

    int mapPosition(int id);
}
