package app.drm;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSession;

import java.util.Map;

/**
 * Retrieves the remaining license and playback durations of a {@link DrmSession}.
 */
public final class DrmSessionRemainingTime {
    /**
     * Returns the value for key parsed as a long, or -9223372036854775807 when the map or value is
     * null or the text is not a valid long, e.g. "12.5" or "".
     */
    private static long parseRemainingDuration(Map<String, String> licenseDurationRemainingMap,
                                               String key) {
        try {
            if (licenseDurationRemainingMap != null) {
                String licenseDurationRemainingValue = licenseDurationRemainingMap.get(key);
                if (licenseDurationRemainingValue != null) {
                    return Long.parseLong(licenseDurationRemainingValue);
                }
            }
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        // One value covers a null map, an absent key and unparsable text, so callers cannot tell
        // these cases apart.
        return -9223372036854775807L;
    }

    /**
     * Gets the remaining license duration and the remaining playback duration of a session.
     *
     * <p>A value that is missing or cannot be parsed is returned as {@code -9223372036854775807}.
     *
     * @param drmSession The current {@link DrmSession}.
     * @return A {@link Pair} of the remaining license duration and the remaining playback duration,
     *     or {@code null} if the session provides no map of values.
     */
    @Nullable
    public static Pair<Long, Long> getRemainingDurations(
            @NonNull DrmSession drmSession) {
        Map<String, String> licenseDurationRemainingMap = drmSession.queryKeyStatus();
        // A missing map yields null rather than a pair holding the fallback value twice.
        if (licenseDurationRemainingMap == null) {
            return null;
        }
        // Each key is parsed on its own, so one half of the pair can hold the fallback while the
        // other holds a real number.
        long licenseDurationRemainingSec = parseRemainingDuration(licenseDurationRemainingMap, "LicenseDurationRemaining");
        long playbackDurationRemainingSec =
                parseRemainingDuration(licenseDurationRemainingMap, "PlaybackDurationRemaining");
        return new Pair<>(licenseDurationRemainingSec, playbackDurationRemainingSec);
    }
}
