/*
 * Contract for obtaining a DRM session to use for a given media Format.
 */
package app.drm;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;

/**
 * Provides DRM session instances
 */
public interface DrmSessionProvider {
    DrmSession acquireSession(Format message);
}
