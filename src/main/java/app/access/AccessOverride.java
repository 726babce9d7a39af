/*
 * Holds one process-wide AccessOverride whose concrete type is picked once, when the class is
 * first loaded, from the running Java major version. Callers get it through getInstance and call
 * makeAccessible on it, so the choice of version-specific behavior stays inside this class.
 */
package app.access;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class AccessOverride {
    /**
     * Assigned exactly once in the static block below, so getInstance never returns null after
     * class loading completes.
     */
    private static final AccessOverride instance;

    public static AccessOverride getInstance() {
        return instance;
    }

    // ===========================================================================
    // Abstract Methods
    // ===========================================================================

    public abstract void makeAccessible(AccessibleObject ao);

    // ===========================================================================
    // Static Block
    // ===========================================================================

    static {
        // Versions up to and including 8 get LegacyAccessOverride; 9 and above (for example 11 or
        // 17) get ModernAccessOverride.
        if (JavaVersion.getMajorJavaVersion() < 9) {
            instance = new LegacyAccessOverride();
        } else {
            instance = new ModernAccessOverride();
        }
    }
}
