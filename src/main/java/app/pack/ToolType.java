package app.pack;

/**
 * The add-on store tools, each showing the packs of one content type.
 */
public final class ToolType {
    public static final ToolType typeOne = new ToolType(ContentTypes.EFFECTS);
    public static final ToolType typeTwo = new ToolType(ContentTypes.PIP_EFFECTS);
    public static final ToolType typeThree = new ToolType(ContentTypes.FRAMES);
    public static final ToolType typeFour = new ToolType(ContentTypes.STICKERS);
    public static final ToolType typeEleven = new ToolType(ContentTypes.SMART_EFFECTS);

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

    public static boolean isTypeOne(ToolType toolType) {
        return toolType == typeOne;
    }

    public static boolean isTypeTwo(ToolType toolType) {
        return toolType == typeTwo;
    }

    public static boolean isTypeThree(ToolType toolType) {
        return toolType == typeThree;
    }

    public static boolean isTypeFour(ToolType toolType) {
        return toolType == typeFour;
    }

    public static boolean isTypeEleven(ToolType toolType) {
        return toolType == typeEleven;
    }
}
