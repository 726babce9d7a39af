/*
 * Serves a stored photo-path file to Android's MediaDataSource API through a KeyedInputStream that
 * applies the given cipher key while reading. readAt skips forward from the last read position,
 * which it tracks.
 */
package app.player;

import android.media.MediaDataSource;

import app.core.Lib;
import app.pack.KeyedInputStream;
import app.pack.KeyStreamCipher;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.FileIOTools;

import java.io.IOException;

public class PhotoDataSource extends MediaDataSource {
    /**
     * Set once from available() on the fresh stream; stays -1 if that throws.
     */
    private long size = -1;
    private long lastPosition;

    private PhotoPath photoPath;
    private KeyStreamCipher cryptoKey;

    private KeyedInputStream decryptStream;

    public PhotoDataSource(PhotoPath photoPath, KeyStreamCipher cryptoKey) {
        this.photoPath = photoPath;
        this.cryptoKey = cryptoKey;
        decryptStream = new KeyedInputStream(FileIOTools.openStream(Lib.getAppContext(), photoPath), cryptoKey);
        if (size <= 0) {
            try {
                size = decryptStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        decryptStream.close();
    }

    @Override
    public synchronized long getSize() {
       return size;
    }

    // Seeking backwards reopens the stream from the beginning
    @Override
    public synchronized int readAt(long position, byte[] bytes, int offset, int size) throws IOException {
        // Requests past the end are clipped: with a total size of 100, position 90 and length 20,
        // endOffset becomes 10 and only 10 bytes are read.
        if(position >= this.size) return -1;
        long endOffset = position + size;
        if (endOffset > this.size) {
            endOffset -= this.size;
            size = (int) (size - endOffset);
        }
        if(position < lastPosition) {
            decryptStream.close();
            lastPosition = 0;
            decryptStream = new KeyedInputStream(FileIOTools.openStream(Lib.getAppContext(), photoPath), cryptoKey);
        }
        if(decryptStream.skip(position - lastPosition) != position - lastPosition) return -1;
        int result = decryptStream.read(bytes, offset, size);
        this.lastPosition = position + result;
        return result;
    }
}
