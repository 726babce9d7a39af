/*
 * Default PlaylistParserFactory that returns a fresh ExoPlayer HlsPlaylistParser on each call. The
 * parser either starts from nothing or is seeded with a multivariant playlist and a previous media
 * playlist.
 */
package app.hls;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

public final class HlsPlaylistParserFactory implements PlaylistParserFactory {

    @NonNull
    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return new HlsPlaylistParser();
    }

    @NonNull
    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParserWithPlaylists(
            @NonNull HlsMultivariantPlaylist masterPlaylist,
            @NonNull HlsMediaPlaylist mediaPlaylist) {
        // A new parser per call; nothing is cached or shared between calls.
        return new HlsPlaylistParser(masterPlaylist, mediaPlaylist);
    }
}
