package app.access;

import java.lang.reflect.AccessibleObject;

/**
 * Up to Java 8 the plain accessibility switch is enough.
 */
final class LegacyAccessOverride extends AccessOverride {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
