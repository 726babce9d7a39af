package callbacks;

/**
 * Told when the pack a screen waits for is ready to be shown.
 */
public interface OnPackReadyListener {
    void onPackReady();
}
