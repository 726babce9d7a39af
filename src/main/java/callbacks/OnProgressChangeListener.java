package callbacks;

import com.ixlevia.photostudio.visual.components.CustomScrollBar;

/**
 * Told when the user moves a CustomScrollBar.
 */
public interface OnProgressChangeListener {
    default void onProgressChanged(CustomScrollBar scrollBar) {
    }
}
