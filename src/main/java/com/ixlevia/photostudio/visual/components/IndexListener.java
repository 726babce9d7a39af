/*
 * Callback that reports a newly chosen integer index to one method.
 */
package com.ixlevia.photostudio.visual.components;

public interface IndexListener {
    void onIndexChanged(int newIndex);
}
