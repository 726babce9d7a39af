package callbacks;

/**
 * Receives the colour picked in a palette.
 */
public interface ColorListener {
    default void onColorSelected(int color) {
    }
}
