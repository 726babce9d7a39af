/*
 * Decorates another PlaylistParserFactory so that every parser it hands out is ExoPlayer's
 * FilteringManifestParser wrapped around the inner factory's parser, together with the stored
 * stream keys. Each create call first delegates to the wrapped factory and then wraps the result.
 * The playlist that the inner parser produces is then filtered down to the given keys.
 */
package app.hls;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.util.List;

/**
 * Wraps the parsers created by another {@link PlaylistParserFactory} together with a list of
 * stream keys.
 */
public final class FilteredPlaylistParserFactory implements PlaylistParserFactory {

    private final PlaylistParserFactory parserFactory;
    /**
     * The same list instance is passed to every parser this factory creates.
     */
    private final List<StreamKey> streamKeys;

    public FilteredPlaylistParserFactory(@NonNull PlaylistParserFactory parserFactory, @NonNull List<StreamKey> streamKeys) {
        this.parserFactory = parserFactory;
        this.streamKeys = streamKeys;
    }

    @Override
    @NonNull
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return new com.google.android.exoplayer2.offline.FilteringManifestParser<>(
                parserFactory.createPlaylistParser(), streamKeys);
    }

    @Override
    @NonNull
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParserWithPlaylists(
            @NonNull HlsMultivariantPlaylist masterPlaylist,
            @NonNull HlsMediaPlaylist mediaPlaylist) {
        // Same wrapping as createPlaylistParser, but the inner parser is built from the given
        // multivariant and media playlists.
        return new com.google.android.exoplayer2.offline.FilteringManifestParser<>(
                parserFactory.createPlaylistParserWithPlaylists(masterPlaylist, mediaPlaylist), streamKeys);
    }
}
