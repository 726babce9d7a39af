/*
 * Implements ExoPlayer's DataSource for http or https URIs through HttpURLConnection and for other
 * URIs through FileIOTools, optionally wrapping the stream in a KeyedInputStream with the cipher
 * key. open skips to the requested position and works out how many bytes remain. read counts that
 * number down and fails if the stream ends early.
 */
package app.player;

import android.net.Uri;

import app.core.Lib;
import app.pack.KeyedInputStream;
import app.pack.KeyStreamCipher;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ixlevia.photostudio.utils.FileIOTools;

import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StudioDataSource implements DataSource {
    private InputStream stream;
    private KeyStreamCipher cryptoKey;
    private DataSpec dataSpec;
    private boolean opened;
    private long bytesRemaining;

    /**
     * The stored DataSpec only feeds getUri; open reads from the DataSpec it is given.
     */
    public StudioDataSource(DataSpec dataSpec, KeyStreamCipher cryptoKey) {
        this.dataSpec = dataSpec;
        this.cryptoKey = cryptoKey;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length;
        long skip;
        int streamSize = -1;

        try {
            // Any URI with an http or https scheme goes over HttpURLConnection.
            if ("http".equals(dataSpec.uri.getScheme()) || "https".equals(dataSpec.uri.getScheme())) {
                HttpURLConnection connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                stream = connection.getInputStream();

                // HttpURLConnection reports -1 when the length is unknown, which selects the later
                // branches.
                streamSize = connection.getContentLength();
            } else {
                stream = FileIOTools.openStream(Lib.getAppContext(), dataSpec.uri.toString(), dataSpec.uri);
            }

            // The cipher wraps the raw stream, so the skip below runs over the deciphered stream.
            if (cryptoKey != null) {
                stream = new KeyedInputStream(stream, cryptoKey);
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        try {
            skip = stream.skip(dataSpec.position);
            if (skip < dataSpec.position) {
                throw new EOFException();
            }
            // A server content length, less the skipped bytes and capped by dataSpec.length, wins
            // over dataSpec.length alone, which wins over available().
            if (streamSize != -1) {
                // Example: content length 1000, position 200 and dataSpec.length 500 give min(800,
                // 500) = 500.
                bytesRemaining = streamSize - skip;
                if (dataSpec.length != -1) {
                    bytesRemaining = Math.min(bytesRemaining, dataSpec.length);
                }
            } else if (dataSpec.length != -1) {
                bytesRemaining = dataSpec.length;
            } else {
                length = stream.available();
                // Integer.MAX_VALUE is treated as an unknown length
                bytesRemaining = length == Integer.MAX_VALUE ? C.LENGTH_UNSET : length;
            }
        } catch (IOException ex) {
            throw new IOException(ex);
        }

        opened = true;

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        // Zero remaining bytes means end of input, returned as -1.
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead = 0;
            try {
                // Example: 300 bytes remaining and readLength 4096 read at most 300.
                int bytesToRead = bytesRemaining == C.LENGTH_UNSET ? readLength
                        : (int) Math.min(bytesRemaining, readLength);
                bytesRead = stream.read(buffer, offset, bytesToRead);
            } catch (IOException ex) {
                throw new IOException(ex);
            }

            if (bytesRead == -1) {
                if (bytesRemaining != C.LENGTH_UNSET) {
                    // End of stream reached having not read sufficient data.
                    throw new IOException(new EOFException());
                }
                return -1;
            }

            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= bytesRead;
            }

            return bytesRead;
        }
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ex) {
            throw new IOException(ex);
        } finally {
            // The stream is nulled in finally, so a failing close still leaves the source closed.
            stream = null;
            if (opened) {
                opened = false;
            }
        }
    }
}
