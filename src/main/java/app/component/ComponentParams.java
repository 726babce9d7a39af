package app.component;

import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.larvalabs.svgandroid.SvgPicture;

/**
 * One sticker on a canvas: where it comes from, its parsed SVG (none for a bitmap sticker), its
 * current and starting cookies, its size as a fraction of the canvas (ratioX, ratioY) and the
 * picture-to-bounds scale of its SVG (scaleX, scaleY).
 */
public class ComponentParams {
    public int id;
    public String filePath;
    public String uri;
    public int resId;
    public boolean isBitmap;
    public SvgPicture svgPicture;
    public SvgCookies cookies;
    public SvgCookies startCookies;
    public float ratioX;
    public float ratioY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public ComponentParams(int id, String filePath, String uri) {
        this.id = id;
        this.filePath = filePath;
        this.uri = uri;
    }
}
