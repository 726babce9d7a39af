package app.hls;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.offline.FilterableManifest;

/** Base class for HLS playlists. */
public abstract class HlsPlaylist implements FilterableManifest<HlsPlaylist> {

    /** The base uri of the playlist. */
    public final String baseUrl;

    /** The tags present in the playlist, as an unmodifiable list. */
    public final List<String> tags;

    /** Whether the segments of the playlist can be decoded independently. */
    public final boolean hasIndependentSegments;

    /**
     * @param baseUrl See {@link #baseUrl}.
     * @param tags {@link #tags}.
     * @param hasIndependentSegments See {@link #hasIndependentSegments}.
     */
    protected HlsPlaylist(
            @NonNull String baseUrl,
            @NonNull List<String> tags,
            boolean hasIndependentSegments) {
        this.baseUrl = baseUrl;
        // Read-only view over the caller's list, not a copy: later changes to that list still show
        // through tags, but tags itself cannot be modified.
        this.tags = Collections.unmodifiableList(tags);
        this.hasIndependentSegments = hasIndependentSegments;
    }
}
