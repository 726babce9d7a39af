package app.pack;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.FileIOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import app.core.Lib;

/**
 * Reads a pack's directory: the display name holds it once the pack is downloaded, else it is the
 * pack's SKU folder in the data directory. A missing directory gives a descriptor with no files.
 * Items get no ids of their own (fileIds null, simple false), so callers number them from the
 * pack's id range.
 */
public class PackageDescriptorParser {
    private static final Pattern NUMBERED_MASK = Pattern.compile("\\d+\\.svg");

    public PackDescriptor parse(BasePackage<?> pack) {
        PackDescriptor descriptor = pack.getContentType() == ContentTypes.PIP_EFFECTS ? new PipPackDescriptor() : new PackDescriptor();

        String dirPath = pack.getDisplayName();
        if (dirPath == null || dirPath.isEmpty()) {
            dirPath = FileIOTools.getDataDirSafe(Lib.getAppContext()) + File.separator + pack.getSku();
        }
        File[] files = new File(dirPath).listFiles();
        List<String> names = new ArrayList<>();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) continue;
                size += file.length();
                names.add(file.getName());
            }
        }
        descriptor.fileNames = names.toArray(new String[0]);
        Arrays.sort(descriptor.fileNames);
        descriptor.size = (int) Math.min(size, Integer.MAX_VALUE);

        if (descriptor instanceof PipPackDescriptor) {
            for (String name : descriptor.fileNames) {
                if (NUMBERED_MASK.matcher(name).matches()) {
                    ((PipPackDescriptor) descriptor).buildType = 1;
                    break;
                }
            }
        }
        return descriptor;
    }
}
