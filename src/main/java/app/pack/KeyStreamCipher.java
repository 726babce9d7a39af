package app.pack;

/**
 * Stream cipher of the pack files: each byte is XOR-ed with the key byte at its position in the
 * file, the key repeating over the file. Applying it twice gives the input back.
 */
public class KeyStreamCipher {
    private final byte[] key;

    public KeyStreamCipher(byte[] key) {
        this.key = key.clone();
    }

    /**
     * Transforms length bytes of buffer from offset in place; position is the file offset of
     * buffer[offset]. An empty key leaves the bytes unchanged.
     */
    public void apply(byte[] buffer, int offset, int length, long position) {
        if (key.length == 0) return;
        for (int i = 0; i < length; i++) {
            buffer[offset + i] ^= key[(int) ((position + i) % key.length)];
        }
    }
}
