package app.drm;

import com.google.android.exoplayer2.drm.f_2;
import com.google.android.exoplayer2.l0_2;

/**
 * Provides DRM session instances
 */
public interface DrmSessionProvider {
    /**
     * This interface does not declare whether the result may be null.
     */
    f_2 acquireSession(l0_2 message);
}
