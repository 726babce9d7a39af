/*
 * Static hooks for DRM session acquire and release; both bodies are empty, so calls have no
 * effect.
 */
package app.drm;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.drm.DrmSession;

/**
 * Empty hooks for DRM session events.
 */
public final class DrmSessionCallbacks {
    public static void onSessionAcquired(@NonNull DrmSession session) {

    }

    public static void onSessionReleased(@NonNull DrmSession session) {

    }
}
