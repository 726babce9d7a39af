// Stand-in for the location/ads SDK core (outside code, served by no registry): turns an SDK object into bytes through its JSON form (UTF-8).
package com.nornera.android.core.util;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.nio.charset.StandardCharsets;

public final class ObjectSerializer {
    private ObjectSerializer() {
    }

    public static byte[] toBytes(JsonSerializable object) throws AdException {
        return object.parseToJSON().toString().getBytes(StandardCharsets.UTF_8);
    }
}
