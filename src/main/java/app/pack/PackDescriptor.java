package app.pack;

/**
 * What a downloaded pack holds, read from its directory by PackageDescriptorParser.
 */
public class PackDescriptor {
    /**
     * The pack's item files, in name order.
     */
    public String[] fileNames;
    /**
     * Item ids paired with fileNames by index; null when the pack gives none.
     */
    public int[] fileIds;
    /**
     * Total size of the files in bytes.
     */
    public int size;
    /**
     * True when the items carry their own ids (fileIds).
     */
    public boolean simple;
}
