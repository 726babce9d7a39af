package callbacks;

/**
 * Told when a zoomable photo view changes its image bounds or its scale.
 */
public interface ViewScaleListener {
    void onImageBoundsChanged();

    void onScaleChanged(float scale);
}
