// Stand-in for the location/ads SDK core (outside code, served by no registry): a plain storage encoding of string sets (each string as Base64).
package com.nornera.android.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class StringSetEncoder {
    private StringSetEncoder() {
    }

    public static void encode(Set<String> plain, Set<String> encoded) {
        for (String value : plain) {
            encoded.add(Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }

    public static void decode(Set<String> encoded, Set<String> plain) {
        for (String value : encoded) {
            plain.add(new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8));
        }
    }
}
