package app.drm;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.drm.f_2;

/**
 * Empty hooks for DRM session events.
 */
public final class DrmSessionCallbacks {
    /**
     * Both hooks have empty bodies and neither reads nor keeps the session.
     */
    public static void onSessionAcquired(@NonNull f_2 session) {

    }

    public static void onSessionReleased(@NonNull f_2 session) {

    }
}
