package callbacks;

import com.ixlevia.photostudio.visual.components.CustomScrollBar;

/**
 * Start and end of a drag on a CustomScrollBar.
 */
public interface CustomScrollBarListener {
    default void onStartTrackingTouch(CustomScrollBar scrollBar) {
    }

    default void onStopTrackingTouch(CustomScrollBar scrollBar) {
    }
}
