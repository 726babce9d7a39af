package app.drm;

import com.google.android.exoplayer2.drm.DrmSession;

/**
  Utility methods for working with {@link DrmSession} instances.
 */
public final class DrmSessions {

    /**
      Swaps {@code currentSession} for {@code newSession}; does nothing if both are the same
      session. Either session may be {@code null}.

      @param currentSession The current session being replaced.
      @param newSession The new session.
     */
    public static void replaceSession(DrmSession currentSession, DrmSession newSession) {
        // Reference comparison, so passing one session twice, or null twice, touches nothing.
        if (currentSession == newSession) {
            return;
        }
        // The new session is handled before the current one; a null on either side skips only that
        // call.
        if (newSession != null) {
            newSession.acquire(null);
        }
        if (currentSession != null) {
            currentSession.release(null);
        }
    }

}
