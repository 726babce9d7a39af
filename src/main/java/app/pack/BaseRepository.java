package app.pack;

/**
 * Base of the pack repositories: the pack types a repository serves and its one-time start-up,
 * run once its first packs have arrived.
 */
public abstract class BaseRepository {

    /**
     * Pack ids a repository puts first when it orders packs.
     */
    public abstract int[] getTypes();

    /**
     * Subclasses that override this call super.init() first.
     */
    public void init() {
        onInit();
    }

    /**
     * Hook that does nothing here.
     */
    protected void onInit() {
    }
}
