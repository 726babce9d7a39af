package callbacks;

/**
 * Events from a colour swatch: a swatch that carries a shape colour, and a request to edit a
 * favourite gradient.
 */
public interface ColorViewEventListener {
    default void onColorViewEvent(int color, int shapeColor) {
    }

    default void onEditGradient(int color, int meshLinesColor) {
    }
}
