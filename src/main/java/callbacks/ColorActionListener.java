package callbacks;

/**
 * Told when the already selected colour swatch is tapped again.
 */
public interface ColorActionListener {
    default void onSelectedColorClicked() {
    }
}
