package listeners;

/**
 * Told which layer of a PiP effect was tapped.
 */
public interface PipListener {
    void onLayerClick(int layer);
}
