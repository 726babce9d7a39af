package app.hls;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.c_2;
import com.google.android.exoplayer2.source.hls.playlist.d_2;
import com.google.android.exoplayer2.upstream.n_2;

public final class HlsPlaylistParserFactory implements PlaylistParserFactory {

    @NonNull
    @Override
    public n_2.a_2<HlsPlaylist> createPlaylistParser() {
        // Creates a new parser on every call; none is shared between callers.
        return new HlsPlaylistParser();
    }

    @NonNull
    @Override
    public n_2.a_2<HlsPlaylist> createPlaylistParserWithPlaylists(
            @NonNull c_2 masterPlaylist,
            @NonNull d_2 mediaPlaylist) {
        // Same parser type, but built with the given master and media playlists.
        return new HlsPlaylistParser(masterPlaylist, mediaPlaylist);
    }
}
