package app.pack;

/**
 * The add-on store tools, each showing the packs of one content type.
 */
public final class ToolType {
    public static final ToolType EFFECTS = new ToolType(ContentTypes.EFFECTS);
    public static final ToolType PIP_EFFECTS = new ToolType(ContentTypes.PIP_EFFECTS);
    public static final ToolType FRAMES = new ToolType(ContentTypes.FRAMES);
    public static final ToolType STICKERS = new ToolType(ContentTypes.STICKERS);
    public static final ToolType SMART_EFFECTS = new ToolType(ContentTypes.SMART_EFFECTS);

    private final int type;

    private ToolType(int type) {
        this.type = type;
    }

    /**
     * The content type of the tool's packs.
     */
    public int getType() {
        return type;
    }

    // Each check is false for null.

    public static boolean isEffects(ToolType toolType) {
        return toolType == EFFECTS;
    }

    public static boolean isPipEffects(ToolType toolType) {
        return toolType == PIP_EFFECTS;
    }

    public static boolean isFrames(ToolType toolType) {
        return toolType == FRAMES;
    }

    public static boolean isStickers(ToolType toolType) {
        return toolType == STICKERS;
    }

    public static boolean isSmartEffects(ToolType toolType) {
        return toolType == SMART_EFFECTS;
    }
}
