/*
 * Singleton that, on first use, finds raw resources txt_path01 to txt_path35 in the app package
 * and keeps a PathItem for each one present, keyed by a zero-based index. getPath looks one up by
 * index, and getPathList returns them in ascending index order. loadSvgPath separately turns an
 * SVG resource into an Android Path.
 */
package com.ixlevia.photostudio.utils;

import android.content.res.Resources;
import android.graphics.Path;
import android.util.SparseArray;

import app.core.Lib;
import app.shape.PathElement;
import app.shape.ShapeLayer;
import app.texture.PathItem;
import app.texture.StoreItem;

import com.larvalabs.svgandroid.SVGParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

public final class PathResourceStore {
    public static HashSet<Integer> specialIds = new HashSet<>(Arrays.asList(15, 16, 17, 32));

    private SparseArray<PathItem> paths = new SparseArray<>();
    private Vector<StoreItem> pathList;
    private static final PathResourceStore INSTANCE = new PathResourceStore();

    private PathResourceStore() {
        loadPaths();
        pathList = new Vector<>();
        // SparseArray keeps its keys sorted, so the list follows index order; absent resources
        // leave gaps in the keys but not in the list.
        for (int i = 0; i < paths.size(); i++) {
            StoreItem path = paths.valueAt(i);
            if (path != null) {
                pathList.add(path);            }
        }
    }

    public static Path loadSvgPath(int resId) {
        Path path = new Path();
        for (ShapeLayer shapeLayer: SVGParser.getSVGFromResource(Lib.getAppContext().getResources(), resId).getShapeGroup().getLayers()) {
            if (shapeLayer.getElement() instanceof PathElement) {
                path.addPath(((PathElement) shapeLayer.getElement()).getPath());
                // Only the first path layer is copied; with none, the returned Path is empty.
                break;
            }
        }
        return path;
    }

    public static PathResourceStore getInstance() {
        return INSTANCE;
    }

    private void loadPaths() {
        Resources res = Lib.getAppContext().getResources();
        String resName, resPattern = Lib.getAppContext().getPackageName() +":raw/txt_path%1$02d";
        int resId;
        for (int i = 0, id = 0; i < 35; i++, id = i) {
            // Index i maps to file number i + 1, so i = 4 looks up txt_path05.
            resName = String.format(Locale.ENGLISH, resPattern, id + 1);
            resId = res.getIdentifier(resName, null, null);
            // getIdentifier returns 0 for a missing resource, which leaves that index unmapped so
            // getPath gives null.
            if (resId != 0) {
                paths.put(i, new PathItem(i, resId));
            }
        }
    }

    public PathItem getPath(int i) {
        return paths.get(i);
    }

    public Vector<StoreItem> getPathList() {
        return pathList;
    }
}
