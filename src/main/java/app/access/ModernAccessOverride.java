package app.access;

import com.google.gson.internal.reflect.ReflectionAccessor;

import java.lang.reflect.AccessibleObject;

/**
 * From Java 9 on, module checks may refuse the plain switch; Gson's accessor for this JVM does it.
 */
final class ModernAccessOverride extends AccessOverride {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ReflectionAccessor.getInstance().makeAccessible(ao);
    }
}
