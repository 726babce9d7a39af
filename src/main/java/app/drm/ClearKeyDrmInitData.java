package app.drm;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public final class ClearKeyDrmInitData implements DrmInitData {
    /**
     * Evaluated once at class load; true only when Util.MANUFACTURER is "Amazon" and Util.MODEL is one of the two
     * listed strings.
     */
    public static final boolean IS_FIRE_TV =
            "Amazon".equals(Util.MANUFACTURER)
                    && ("AFTM".equals(Util.MODEL) || "AFTB".equals(Util.MODEL));

    public final boolean encrypted;
    public final UUID uuid;
    public final byte[] data;

    public ClearKeyDrmInitData(@NonNull UUID uuid, @NonNull byte[] data, boolean encrypted) {
        this.uuid = uuid;
        // The array is stored as given, so later writes by the caller show through data.
        this.data = data;
        this.encrypted = encrypted;
    }
}
