package callbacks;

/**
 * A host told when a pack dialog closes; hosts that do not care keep the empty default.
 */
public interface PackActionHost {
    default void onPackClosed(int packId) {
    }
}
