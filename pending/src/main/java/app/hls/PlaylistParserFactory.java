package app.hls;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.hls.playlist.c_2;
import com.google.android.exoplayer2.source.hls.playlist.d_2;
import com.google.android.exoplayer2.upstream.n_2;

public interface PlaylistParserFactory {
    @NonNull
    n_2.a_2<HlsPlaylist> createPlaylistParser();

    @NonNull
    n_2.a_2<HlsPlaylist> createPlaylistParserWithPlaylists(
            @NonNull c_2 masterPlaylist,
            @NonNull d_2 mediaPlaylist);
}
