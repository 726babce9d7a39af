package app.pack;

/**
 * Descriptor of a PiP effect pack (content type 2).
 */
public class PipPackDescriptor extends PackDescriptor {
    /**
     * 0: the effect files are split by position in the pack; otherwise they are named by the
     * effect's number in the pack ("05.svg", "05.png").
     */
    public int buildType;
    public boolean frontImageMoveAllowed;
}
