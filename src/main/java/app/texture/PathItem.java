/*
 * A store entry for a vector path shape, keeping an id and a variant number plus a banner-size
 * miniature. The Android Path is loaded lazily on first request and cached. Depending on the id it
 * may be mirrored horizontally, and a raw-resource Uri is built from the id.
 */
package app.texture;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import app.core.Lib;
import com.ixlevia.photostudio.utils.PathResourceStore;
import model.BannerMiniature;
import model.MiniatureModel;

import java.util.Locale;

public class PathItem implements StoreItem {
    private int kind;
    private int id;

    private MiniatureModel texture;
    /**
     * Null until the first getPath call, then reused for later calls, including any mirroring
     * already applied.
     */
    private Path path;

    public PathItem(int resId, int variant) {
        this.id = resId;
        this.kind = variant;

        texture = new BannerMiniature(resId);
    }

    public MiniatureModel getTexture() {
        return texture;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Returns the variant stored as kind, while getKind below reports 0.
     */
    public int getVariant() {
        return kind;
    }

    public Path getPath() {
        // Loads the path from the variant number, not the id. The lookup and any transform happen
        // only once per item.
        if (path == null) {
            path = PathResourceStore.loadSvgPath(kind);

            // For ids in the special set, the path is flipped left-to-right around its own
            // bounding-box center, so its position on screen stays the same.
            if (PathResourceStore.specialIds.contains(id)) {
                Matrix matrix = new Matrix();
                RectF bounds = new RectF();
                path.computeBounds(bounds, false);
                matrix.postScale(-1, 1, bounds.centerX(), bounds.centerY());
                path.transform(matrix);
            }
        }
        return path;
    }

    /**
     * Always 0, whatever variant was passed to the constructor.
     */
    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void removeFavorite() {
    }

    /**
     * Builds an id that starts at 1 and is zero-padded to two digits, for example id 4 gives
     * ".../raw/txt_path05" and id 11 gives ".../raw/txt_path12". Locale.ENGLISH keeps the digits
     * ASCII.
     */
    public Uri getUri() {
        return Uri.parse("android.resource://" + Lib.getAppContext().getPackageName() +
                String.format(Locale.ENGLISH, "/raw/txt_path%1$02d", id + 1));
    }
}
