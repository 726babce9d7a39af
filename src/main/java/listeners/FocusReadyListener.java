package listeners;

/**
 * Told when a camera switch starts and when the new camera is ready.
 */
public interface FocusReadyListener {
    void onCameraSwitchStarted();

    void onCameraSwitched();
}
