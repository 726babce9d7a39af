package app.pack;

/**
 * Told when the content of a pack has changed (for example, after its download finished).
 */
public interface PackChangeListener {
    void onChange(int packId);
}
