/*
 * Extracts a zip stream into a directory. parse walks the entries in stream order, creates a
 * directory for each directory entry and streams each file entry into its target. Any IOException
 * becomes an OperationResult.Failure instead of being thrown. The pack id only labels the error
 * message, and files written before a failure stay on disk.
 */
package titles;

import com.ixlevia.photostudio.utils.OperationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded pack zip into the pack's directory. The caller closes the stream.
 */
public class PackParser {
    private final String directoryName;
    private final InputStream inputStream;
    private final int packId;

    public PackParser(String directoryName, InputStream inputStream, int packId) {
        this.directoryName = directoryName;
        this.inputStream = inputStream;
        this.packId = packId;
    }

    /**
     * OperationResult.Idle when every entry was written, otherwise a Failure.
     */
    public OperationResult parse() {
        File dir = new File(directoryName);
        try {
            // The trailing separator makes the prefix test below match only paths inside the
            // directory, so a sibling such as "pack2" does not pass for "pack".
            String dirPath = dir.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(inputStream);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry name like "../x" ends the
                // whole extraction with a Failure.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("Entry outside pack " + packId + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return OperationResult.Idle.INSTANCE;
        } catch (IOException e) {
            return new OperationResult.Failure(e);
        }
    }
}
