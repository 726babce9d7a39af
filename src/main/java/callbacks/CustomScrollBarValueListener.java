package callbacks;

import com.ixlevia.photostudio.visual.components.CustomScrollBar;

/**
 * Told each time a CustomScrollBar's value is set.
 */
public interface CustomScrollBarValueListener {
    default void onValueChanged(CustomScrollBar scrollBar) {
    }
}
