/*
 * Wraps a stream and passes every byte read through the cipher at its offset in the file, so the
 * output follows the position-based key stream. position counts bytes read and skipped since the
 * wrapper was created.
 */
package app.pack;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a pack file through its KeyStreamCipher. With a null cipher the bytes pass unchanged.
 * Mark and reset are not supported, as the cipher position must follow the file position.
 */
public class KeyedInputStream extends FilterInputStream {
    private final KeyStreamCipher cipher;
    /**
     * Starts at 0, so the wrapped stream must be at the start of the file when it is wrapped.
     */
    private long position;

    public KeyedInputStream(InputStream in, KeyStreamCipher cipher) {
        super(in);
        this.cipher = cipher;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) is returned as it is, without moving position.
        if (b < 0) return b;
        byte[] one = {(byte) b};
        if (cipher != null) {
            cipher.apply(one, 0, 1, position);
        }
        position++;
        // Masked so a decoded byte of 0xFF comes back as 255 and not as -1, which would read as
        // end of stream.
        return one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = in.read(buffer, offset, length);
        // Only bytes actually read are transformed; a result of 0 or -1 leaves the buffer and
        // position unchanged.
        if (count > 0) {
            if (cipher != null) {
                cipher.apply(buffer, offset, count, position);
            }
            position += count;
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        if (skipped > 0) {
            // Skipped bytes still count, so later reads use the right key byte.
            position += skipped;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
