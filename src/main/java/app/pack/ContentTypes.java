/*
 * Integer codes for the content type of a pack; getAll() returns a new array holding each of the
 * ten codes.
 */
package app.pack;

/**
 * The content types a pack can have (BasePackage.getContentType()).
 */
public final class ContentTypes {
    public static final int NONE = 0;
    public static final int EFFECTS = 1;
    public static final int PIP_EFFECTS = 2;
    public static final int FRAMES = 3;
    public static final int STICKERS = 4;
    public static final int TEXTURES = 5;
    /**
     * The codes are not consecutive: 6, 9, 10, 12 and 13 have no constant here.
     */
    public static final int BACKGROUNDS = 7;
    public static final int FONTS = 8;
    public static final int SMART_EFFECTS = 11;
    public static final int DEFAULT = 14;

    private ContentTypes() {
    }

    public static int[] getAll() {
        // A fresh array on each call, so a caller may change it without affecting others.
        return new int[]{NONE, EFFECTS, PIP_EFFECTS, FRAMES, STICKERS, TEXTURES, BACKGROUNDS, FONTS, SMART_EFFECTS, DEFAULT};
    }
}
