// Stand-in for the location/ads SDK core (outside code, served by no registry): what a locator hands out before its SDK is set up: the message is
// logged, and the caller gets an object that does nothing (an interface answers defaults) or, for a class, one built
// with its no-argument constructor, else null.
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.Proxy;

public final class FallbackFactory {
    private FallbackFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, String tag, String message) {
        Log.w(tag, message + " (" + type.getSimpleName() + ")");
        if (type.isInterface()) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Class<?> result = method.getReturnType();
                if (result == boolean.class) return false;
                return result.isPrimitive() && result != void.class ? defaultNumber(result) : null;
            });
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object defaultNumber(Class<?> type) {
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        return 0;
    }
}
