package app.pack;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

/**
 * Pack files are read through KeyedInputStream: each byte is deciphered with the key byte at its
 * file position, whichever read calls and skips reach it.
 */
public class KeyedInputStreamTest {

    @Test
    public void readsBackThePlainFileAcrossReadsAndSkips() throws IOException {
        byte[] plain = new byte[1000];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7 + i / 13);
        byte[] key = {(byte) 0x5A, 0x13, (byte) 0xC4, 0x7E, 0x01, (byte) 0x99, 0x3C};
        byte[] file = plain.clone();
        new KeyStreamCipher(key).apply(file, 0, file.length, 0);
        assertFalse(java.util.Arrays.equals(plain, file));

        // Short reads from the underlying stream, single-byte reads and skips, in turn.
        InputStream source = new ByteArrayInputStream(file) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        KeyedInputStream in = new KeyedInputStream(source, new KeyStreamCipher(key));
        byte[] buffer = new byte[64];
        int position = 0;
        while (position < plain.length) {
            if (position % 3 == 0) {
                int b = in.read();
                assertEquals("byte " + position, plain[position] & 0xFF, b);
                position++;
            } else if (position % 3 == 1) {
                int count = in.read(buffer, 3, 20);
                assertTrue(count > 0);
                for (int i = 0; i < count; i++) assertEquals("byte " + (position + i), plain[position + i], buffer[3 + i]);
                position += count;
            } else {
                position += (int) in.skip(11);
            }
        }
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buffer, 0, buffer.length));

        // Without a key the bytes pass unchanged.
        KeyedInputStream open = new KeyedInputStream(new ByteArrayInputStream(plain), null);
        byte[] read = new byte[plain.length];
        assertEquals(plain.length, open.read(read, 0, read.length));
        assertArrayEquals(plain, read);
    }
}
