/*
 * Callback pair telling a listener that a tool item was selected or deselected.
 */
package com.ixlevia.photostudio.visual.components;

public interface ToolSelectionListener {
    void onToolSelected(PackListItem callback);
    void onToolDeselected(PackListItem callback);
}
