/*
 * Contract for creating HLS playlist parsers, either from scratch or from an already loaded
 * multivariant playlist and media playlist; both methods must return a non-null parser.
 */
package app.hls;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

public interface PlaylistParserFactory {
    @NonNull
    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser();

    @NonNull
    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParserWithPlaylists(
            @NonNull HlsMultivariantPlaylist masterPlaylist,
            @NonNull HlsMediaPlaylist mediaPlaylist);
}
