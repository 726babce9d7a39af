/*
 * Describes one picture-in-picture effect as a Parcelable value: an ordered list of overlay layers
 * plus one mask, along with editor settings such as scale, anchor, offsets, flip flags, blur and
 * source photo. create() builds a cookie for an effect id, and populateLayers fills it. Ids
 * 1300–1319 use bundled drawable and raw resources. Every other id is resolved to a pack through
 * EffectsRegistry and Lib's data cache, and per-pack naming rules derive file paths under that
 * pack's data directory. The getters expose the layers by index, and the mask SVG is parsed on
 * demand to read its size.
 */
package com.ixlevia.valrivex.data;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

import app.core.Lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import com.annimon.stream.function.Predicate;

import app.editor.EffectsRegistry;

import app.pack.PipPackDescriptor;

/**
 * Instances come only from create() or the Parcel constructor. The private constructor leaves
 * layers and mask unset until populateLayers runs.
 */
public class PIPEffectCookie implements Parcelable {
    /**
     * One layer entry. The two non-Parcel constructors set either a resource id (path stays null)
     * or a file path (resId stays 0), never both.
     */
    public static class PIPLayer implements Parcelable {
        /**
         * Holds a PorterDuff.Mode ordinal, or -1 for layers built without a mode. Since ordinals
         * start at 0, -1 matches no mode; getLayerMode returns the value unchanged.
         */
        private final int blendMode;
        private final int resId;
        private final String path;

        PIPLayer(int blendMode, int resId) {
            this.blendMode = blendMode;
            this.resId = resId;
            this.path = null;
        }

        PIPLayer(int blendMode, String path) {
            this.blendMode = blendMode;
            this.path = path;
            this.resId = 0;
        }

        /**
         * Reads in exactly the order writeToParcel writes. Reordering one side without the other
         * shifts every later field.
         */
        protected PIPLayer(Parcel in) {
            blendMode = in.readInt();
            resId = in.readInt();
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(blendMode);
            dest.writeInt(resId);
            dest.writeString(path);
        }

        @Override
        public int describeContents() { return 0; }

        /**
         * Used by the outer Parcel constructor through createTypedArrayList to rebuild the layer
         * list.
         */
        public static final Creator<PIPLayer> CREATOR = new Creator<PIPLayer>() {
            @Override
            public PIPLayer createFromParcel(Parcel in) {
                return new PIPLayer(in);
            }

            @Override
            public PIPLayer[] newArray(int size) {
                return new PIPLayer[size];
            }
        };

    }

    /**
     * Mutable holder appended through addPlacement. Placements are not written to the Parcel, so a
     * cookie rebuilt from one starts with an empty list.
     */
    public static class LayerPlacement {
        public float x;
        public float y;
        public float width;
        public float height;
        public float angle;
        public PhotoPath photo;

        public LayerPlacement(float x, float y, float width, float height, float panX, float panY, float photoScale, PhotoPath photo) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.angle = photoScale;
            this.photo = photo;
        }
    }

    /**
     * Maps a pack id to a table indexed by an effect's position within that pack. Only
     * populateFromPack reads it, copying the selected entry into position.
     */
    private static final HashMap<Integer, int[]> layoutsById = new HashMap<>();
    private static final List<Integer> effectIds = new ArrayList<>();

    /**
     * Registered under key 68 in the static block. It has ten entries, so populateFromPack can
     * index it only for effect positions 0 through 9.
     */
    private static final int[] defaultLayout = { 45, 282, 215, 225, 282, 215, 225, 222, 20, 108};

    static {
        layoutsById.put(68, defaultLayout);
        effectIds.add(68);
        effectIds.add(199);
    }

    /**
     * Starts empty in both constructors and grows only through addPlacement.
     */
    private final Vector<LayerPlacement> placements;
    /**
     * Written by setFilterId and by populateFromPack from layoutsById, and read back by
     * getFilterId. It is not parcelled.
     */
    private int position;

    public Vector<LayerPlacement> getPlacements() {
        return placements;
    }

    public float getScale() {
        return this.scale;
    }

    public float getAnchorY() {
        return this.offsetY;
    }

    public float getAnchorX() {
        return this.offsetX;
    }

    /**
     * Backed by the locked field, which writeToParcel writes second, after enabled.
     */
    public boolean isFlipHorizontal() {
        return this.locked;
    }

    /**
     * Backed by the enabled field, which is written first in the Parcel.
     */
    public boolean isFlipVertical() {
        return this.enabled;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public void setSourcePath(PhotoPath path) {
        this.sourcePath = path;
    }

    /**
     * Stored in ratio, which is parcelled right after the layer list.
     */
    public void setBlurRadius(float blurRadius) {
        this.ratio = blurRadius;
    }

    public void setFilterId(int filterId) {
        this.position = filterId;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.locked = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.enabled = flipVertical;
    }

    /**
     * Stored in opacity; getRelativeOffsetX reads the same field.
     */
    public void setRelativeOffsetX(float relativeOffsetX) {
        this.opacity = relativeOffsetX;
    }

    /**
     * Stored in rotation; getRelativeOffsetY reads the same field.
     */
    public void setRelativeOffsetY(float relativeOffsetY) {
        this.rotation = relativeOffsetY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAnchorY(float y) {
        this.offsetY = y;
    }

    public void setAnchorX(float x) {
        this.offsetX = x;
    }

    /**
     * maskResId starts at -1, and only the switch in populateLayers assigns an R.raw id, which
     * Android keeps positive. So this is true for built-in effects and their parcelled copies, and
     * readMaskSize then prefers the resource over maskPath.
     */
    public boolean hasMaskResId() {
        return maskResId > 0;
    }

    public void addPlacement(LayerPlacement placement) {
        // Null placements are silently dropped, so the vector never holds null.
        if (placement != null)
            placements.add(placement);
    }

    public PhotoPath getSourcePath() {
        return sourcePath;
    }

    public float getBlurRadius() {
        return ratio;
    }

    public int getFilterId() {
        return position;
    }
    private boolean locked;
    private boolean enabled;
    private boolean animated;
    private final int effectId;
    private float opacity;
    private float rotation;
    /**
     * A new cookie starts at scale 1; the Parcel constructor overwrites it with the stored value.
     */
    private float scale = 1.0f;
    private float offsetY;
    private float offsetX;
    /**
     * Copied from the pack descriptor's frontImageMoveAllowed flag in populateFromSvgLayers. It is
     * not parcelled.
     */
    private boolean mirrored;
    private float ratio;
    private PhotoPath sourcePath;

    public int getEffectId() {
        return effectId;
    }

    /**
     * Insertion order is the layer index used by getLayerMode, getLayerPath and getLayerResId. The
     * first element added is index 0.
     */
    private final Vector<PIPLayer> layers;
    /**
     * -1 marks "no bundled mask". hasMaskResId tests for a value above 0.
     */
    private int maskResId = -1;
    /**
     * Full file path built from the pack's assetsPath. It stays null for built-in effects, which
     * set maskResId instead.
     */
    private String maskPath;

    /**
     * Only layers, placements and effectId are set here. Mask and layers remain empty until
     * populateLayers fills them.
     */
    private PIPEffectCookie(int effectId){
        layers = new Vector<>();
        placements = new Vector<>();
        this.effectId = effectId;

    }
    /**
     * Linear scan that returns false for an empty array. addNumberedLayers uses it to decide
     * whether a file number has a two-part layer.
     */
    private static boolean contains(int[] array, int value) {
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * For names ending in svg, the number is matched unpadded; for other names it is zero-padded
     * to two digits. With n = 3, 3.svg and 03-min.png match, but 03.svg does not.
     */
    private static boolean matchesPrefix(int n, String str) {
        boolean isSvg = str.endsWith("svg");
        return isSvg ? str.startsWith(n + "") : str.startsWith((n < 10 ? "0" : "") + n);
    }

    /**
     * Pads only single digits. n = 7 gives prefix 07, and n = 12 gives 12.
     */
    private static boolean matchesPaddedPrefix(int n, String str) {
        return str.startsWith((n < 10 ? "0" : "") + n);
    }
    /**
     * Requires the dot, unlike matchesPrefix, which checks only the svg suffix.
     */
    private static boolean isSvgName(String name) {
        return name.endsWith(".svg");
    }

    /**
     * If no rule matches, or the data directory cannot be resolved, the returned cookie has zero
     * layers and neither mask set, so callers should check getLayerCount.
     */
    public static PIPEffectCookie create(int effectId) {
        PIPEffectCookie cookie = new PIPEffectCookie(effectId);
        populateLayers(cookie);
        return cookie;
    }

    /**
     * Handles packs whose loader is a PipPackDescriptor. buildType 0 uses the run-of-files layout
     * in populateFromPack. Otherwise the 1-based file number is effectId minus the pack's start id
     * plus 1. For example, start 300 and effect 304 give i = 5, mask 05.svg, then either front
     * 05.png or sublayers 05_1, 05_2, and so on.
     */
    private static void populateFromSvgLayers(BasePackage pack, String assetsPath, PIPEffectCookie cookie) {
        int i;
        PipPackDescriptor desc = (PipPackDescriptor)pack.getLoader();
        cookie.mirrored = desc.frontImageMoveAllowed;
        if (desc.buildType == 0) {
            populateFromPack(cookie, cookie.effectId, pack.getPackId(), assetsPath);
        } else {
            i = cookie.effectId - pack.getStartId() + 1;
            cookie.maskPath = assetsPath + String.format(Locale.US, "%02d.svg", new Object[]{Integer.valueOf(i)});
            String frontFileName = String.format(Locale.US, "%02d.png", new Object[]{Integer.valueOf(i)});
            // A single front image named NN.png takes priority. The numbered sublayer scan runs
            // only when that exact name is missing from the descriptor's file list.
            if (SystemUtils.containsString(desc.fileNames, frontFileName)) {
                frontFileName = assetsPath + frontFileName;
                cookie.layers.addElement(new PIPLayer(-1, frontFileName));
            }else {
                boolean flag = true;
                int sublayer =1;
                // Sublayer numbers are tried from 1 upward, and the scan stops at the first number
                // with no matching file. If the files are 05_1 and 05_3 but not 05_2, only 05_1 is
                // added.
                while(flag){
                    String fileNamePrefix = String.format(Locale.US, "%02d_%d", new Object[]{Integer.valueOf(i), Integer.valueOf(sublayer)});
                    String fileName = SystemUtils.findFirstWithPrefix(desc.fileNames, fileNamePrefix);
                    if(fileName!= null){
                        String filePath = assetsPath + fileName;
                        // A PNG sublayer gets -1 (no mode). Any other extension gets a blend mode
                        // read from its name.
                        if (fileName.endsWith("png")) {
                            cookie.layers.addElement(new PIPLayer(-1, filePath));
                        }else{
                            int blendMode;
                            try{
                                // The mode text starts one character after the prefix, skipping
                                // the separator. For prefix 05_2, the name 05_2_multiply.jpg
                                // passes multiply.jpg to FileIOTools.extractFileName before the
                                // case-insensitive comparison.
                                String modeStr = FileIOTools.extractFileName(fileName.substring(fileNamePrefix.length() + 1));
                                if ("screen".equals(modeStr.toLowerCase())) {
                                    blendMode = PorterDuff.Mode.SCREEN.ordinal();
                                } else if (modeStr.toLowerCase().equals("darken")) {
                                    blendMode = PorterDuff.Mode.DARKEN.ordinal();
                                } else if (modeStr.toLowerCase().equals("lighten")) {
                                    blendMode = PorterDuff.Mode.LIGHTEN.ordinal();
                                } else if (modeStr.toLowerCase().equals("multiply")) {
                                    blendMode = PorterDuff.Mode.MULTIPLY.ordinal();
                                } else if (modeStr.toLowerCase().equals("overlay")) {
                                    blendMode = PorterDuff.Mode.OVERLAY.ordinal();
                                } else {
                                    blendMode = 0;
                                }
                            }catch (Exception exception){
                                blendMode = 0;
                            }
                            // unknown or unreadable blend suffixes fall back to SCREEN
                            if (blendMode == 0) {
                                blendMode = PorterDuff.Mode.SCREEN.ordinal();
                            }
                            cookie.layers.addElement(new PIPLayer(blendMode, filePath));
                        }
                        sublayer++;
                    }else{
                        flag = false;
                    }
                }

            }
        }
    }

    /**
     * The switch covers the bundled effects 1300–1319. Every other id goes through the pack
     * lookup, where assetsPath is the data directory, then the pack SKU, then a trailing
     * separator, and each branch appends its file names to it.
     */
    private static void populateLayers(PIPEffectCookie cookie) {
        int effectId = cookie.getEffectId();
        boolean handled = false;

        switch (effectId) {
            case 1300:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_00));
                cookie.maskResId = R.raw.pip_mask_00;
                handled = true;
                break;
            case 1301:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_01));
                cookie.maskResId = R.raw.pip_mask_01;
                handled = true;
                break;
            case 1302:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_02));
                cookie.maskResId = R.raw.pip_mask_02;
                handled = true;
                break;
            // Two-layer built-ins add the plain front with -1 first and a SCREEN layer second, so
            // index 1 is always the blended overlay for these ids.
            case 1303:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_04));
                cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), R.drawable.pip_front_04_1));
                cookie.maskResId = R.raw.pip_mask_04;
                handled = true;
                break;
            case 1304:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_05));
                cookie.maskResId = R.raw.pip_mask_05;
                handled = true;
                break;
            case 1305:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_06));
                cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), R.drawable.pip_front_06_1));
                cookie.maskResId = R.raw.pip_mask_06;
                handled = true;
                break;
            case 1306:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_07));
                cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), R.drawable.pip_front_07_1));
                cookie.maskResId = R.raw.pip_mask_07;
                handled = true;
                break;
            case 1307:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_08));
                cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), R.drawable.pip_front_08_1));
                cookie.maskResId = R.raw.pip_mask_08;
                handled = true;
                break;
            case 1308:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_09));
                cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), R.drawable.pip_front_09_1));
                cookie.maskResId = R.raw.pip_mask_09;
                handled = true;
                break;
            case 1309:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_10));
                cookie.maskResId = R.raw.pip_mask_10;
                handled = true;
                break;
            case 1310:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_11));
                cookie.maskResId = R.raw.pip_mask_11;
                handled = true;
                break;
            case 1311:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_12));
                cookie.maskResId = R.raw.pip_mask_12;
                handled = true;
                break;
            case 1312:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_13));
                cookie.maskResId = R.raw.pip_mask_13;
                handled = true;
                break;
            case 1313:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_14));
                cookie.maskResId = R.raw.pip_mask_14;
                handled = true;
                break;
            case 1314:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_15));
                cookie.maskResId = R.raw.pip_mask_15;
                handled = true;
                break;
            case 1315:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_16));
                cookie.maskResId = R.raw.pip_mask_16;
                handled = true;
                break;
            case 1316:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_17));
                cookie.maskResId = R.raw.pip_mask_17;
                handled = true;
                break;
            case 1317:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_18));
                cookie.maskResId = R.raw.pip_mask_18;
                handled = true;
                break;
            case 1318:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_24));
                cookie.maskResId = R.raw.pip_mask_24;
                handled = true;
                break;
            case 1319:
                cookie.layers.addElement(new PIPLayer(-1, R.drawable.pip_front_25));
                cookie.maskResId = R.raw.pip_mask_25;
                handled = true;
                break;
        }
        if (!handled) {
            int packId = EffectsRegistry.getInstance().getPackIdForEffect(effectId);
            BasePackage pack = Lib.getDataCache().getPack(packId);
            String assetsPath = null;
            // If building the path throws, for example because getPack returned null, the method
            // returns and leaves the cookie empty.
            try {
                assetsPath = FileIOTools.getDataDir(App.getInstance()) + File.separator + pack.getSku() + File.separator;
            } catch (Exception e) {
                return;
            }
            // Pack 74 numbers its files from effect 1451. Effect 1455 gives i + 1 = 5, so the
            // files are p-3-05-min.png, mask p-3-mask_05.svg, and, because 5 is listed below, a
            // SCREEN layer p-3-05-2-min.jpg. Number 10 instead uses one JPG layer with SCREEN.
            if (packId == 74) {
                int i = effectId - 1451;
                if (i + 1 == 10) {
                    String layerFile = String.format(Locale.US, "p-3-%02d-min.jpg", new Object[]{Integer.valueOf(i + 1)});
                    String maskFile = String.format(Locale.US, "p-3-mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                    cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + layerFile));
                    cookie.maskPath = assetsPath + maskFile;
                } else {
                    String layerFile = String.format(Locale.US, "p-3-%02d-min.png", new Object[]{Integer.valueOf(i + 1)});
                    String maskFile = String.format(Locale.US, "p-3-mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                    cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                    cookie.maskPath = assetsPath + maskFile;
                    if ((i + 1) == 5 || (i + 1) == 7 || (i + 1) == 13) {
                        String secondLayer = String.format(Locale.ENGLISH, "p-3-%02d-2-min.jpg", new Object[]{Integer.valueOf(i + 1)});
                        cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + secondLayer));
                    }
                }
            } else if (packId == 75) {
                // Pack 75 starts at 1471. Effect 1471 is number 01, whose only layer is a SCREEN
                // JPG. Numbers 5, 9, 11 and 14 get an extra pip_front_NN_1.jpg SCREEN layer.
                int i = effectId - 1471;
                if (i + 1 == 1) {
                    String layerFile = String.format(Locale.US, "pip_front_%02d.jpg", new Object[]{Integer.valueOf(i + 1)});
                    String maskFile = String.format(Locale.US, "pip_mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                    cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + layerFile));
                    cookie.maskPath = assetsPath + maskFile;
                } else {
                    String layerFile = String.format(Locale.US, "pip_front_%02d.png", new Object[]{Integer.valueOf(i + 1)});
                    String maskFile = String.format(Locale.US, "pip_mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                    cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                    cookie.maskPath = assetsPath + maskFile;
                    if ((i + 1) == 5 || (i + 1) == 9 || (i + 1) == 11 || (i + 1) == 14) {
                        String secondLayer = String.format(Locale.US, "pip_front_%02d_1.jpg", new Object[]{Integer.valueOf(i + 1)});
                        cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + secondLayer));
                    }
                }
            } else if (packId == 82) {
                int i = effectId - 1487;
                String layerFile = String.format(Locale.US, "p-4-%02d-min.png", new Object[]{Integer.valueOf(i + 1)});
                String maskFile = String.format(Locale.US, "p-4-mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                cookie.maskPath = assetsPath + maskFile;
            } else if (packId == 85) {
                int i = effectId - 1502;
                // This layer name uses an unpadded number while the mask name is padded. Effect
                // 1503 gives p6-2-min.png and p-6-mask_02.svg, plus the fixed SCREEN file for
                // number 2.
                String layerFile = String.format(Locale.US, "p6-%d-min.png", new Object[]{Integer.valueOf(i + 1)});
                String maskFile = String.format(Locale.US, "p-6-mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                cookie.maskPath = assetsPath + maskFile;
                if (i + 1 == 2) {
                    cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + "p6-2-screen-min.jpg"));
                }
            } else if (packId == 98) {
                int i = effectId - 1630;
                String layerFile = String.format(Locale.US, "p5-%02d-min.png", new Object[]{Integer.valueOf(i + 1)});
                // The mask name contains a space, as in p-5 mask_03.svg for effect 1632.
                String maskFile = String.format(Locale.US, "p-5 mask_%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                cookie.maskPath = assetsPath + maskFile;
            } else if (packId == 111) {
                int i = effectId - 1681;
                String layerFile = String.format(Locale.US, "p-9-%02d-min.png", new Object[]{Integer.valueOf(i + 1)});
                // Pack 111's masks carry only the two-digit number. Effect 1684 gives
                // p-9-04-min.png and 04.svg.
                String maskFile = String.format(Locale.US, "%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                cookie.maskPath = assetsPath + maskFile;
            } else if (packId == 113) {
                int i = effectId - 1692;
                String layerFile = String.format(Locale.US, "%02d-min.png", new Object[]{Integer.valueOf(i + 1)});
                String maskFile = String.format(Locale.US, "%02d.svg", new Object[]{Integer.valueOf(i + 1)});
                cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
                cookie.maskPath = assetsPath + maskFile;
            } else if (packId == 10001) {
                // The array lists the file numbers that have a two-part layer. For pack 10001,
                // effect 5008 gives number 9, so the layers are 09_1-min.png and 09_2-min.jpg.
                int i = effectId - 5000;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{9, 11, 12});
            } else if (packId == 10002) {
                int i = effectId - 5015;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{1, 9, 11});
            } else if (packId == 10003) {
                int i = effectId - 5027;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{2, 3, 7, 8, 9, 10, 11});
            } else if (packId == 186) {
                int i = effectId - 2058;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{1, 5, 6, 10, 11});
            } else if (packId == 118 || packId == 117 || packId == 116 || packId == 120 || packId == 121 || packId == 128) {
                int indexInPack = Arrays.binarySearch(EffectsRegistry.getInstance().getPackEffectIds(packId), effectId);
                int i = indexInPack + 1;
                // Pack 116 uses unpadded numbers for its SVG names; the other packs in this group
                // use zero-padded prefixes for all files.
                Predicate<String> filter = (packId == 116) ? (n) -> matchesPrefix(i, n) : (n) -> matchesPaddedPrefix(i, n);
                String[] assets =Lib.getDataCache().getPackItemNames(pack.getPackId());
                if (assets == null) return;
                List<String> packFiles = Stream.of(assets).filter(filter).collect(Collectors.toList());
                if (packFiles == null) return;
                // the single svg file is the mask, the rest are layers
                String maskName = Stream.of(packFiles).filter(n -> isSvgName(n)).findFirst().orElse(null);
                if (maskName == null) return;
                // Removing the mask name leaves only layer files, which are added in the order the
                // data cache listed them. Each layer's blend mode is inferred from its own file
                // name.
                packFiles.remove(maskName);
                cookie.maskPath = assetsPath + maskName;
                for (String name : packFiles) {
                    PIPLayer layer = new PIPLayer(findBlendModeOrdinal(name), assetsPath + name);
                    cookie.layers.addElement(layer);
                }
            } else if (packId == 20002) {
                int i = effectId - 3007;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{0});
            } else if (packId == 287) {
                int i = effectId - 2320;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{4, 6, 9, 11});
            } else if (packId == 303) {
                int i = effectId - 2400;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{1, 3, 4, 5, 6, 7, 8, 9});
            } else if (packId == 306) {
                int i = effectId - 2430;
                addNumberedLayers(cookie, assetsPath, i + 1, new int[]{1, 2, 3});
            } else if (pack.getLoader() instanceof PipPackDescriptor) {
                populateFromSvgLayers(pack, assetsPath, cookie);
            } else {
                String[] assets = Lib.getDataCache().getPackItemNames(pack.getPackId());
                if (assets == null) return;
                int[] packEffectIds = EffectsRegistry.getInstance().getPackEffectIds(packId);
                int layerIndex = Arrays.binarySearch(packEffectIds, effectId);
                // each effect owns an equal run of files: layer first, mask next
                int ratio = assets.length / packEffectIds.length;
                String layerPath = assetsPath + assets[ratio * layerIndex];
                String maskPath = assetsPath + assets[ratio * layerIndex + 1];
                cookie.layers.addElement(new PIPLayer(findBlendModeOrdinal(assets[ratio * layerIndex + 1]), layerPath));
                cookie.maskPath = maskPath;
            }
        }
    }

    /**
     * Uses the same run-of-files layout as the generic branch in populateLayers, but the layer
     * mode is always -1. When the pack has a layout table, the effect's index in it also sets
     * position.
     */
    private static void populateFromPack(PIPEffectCookie cookie, int effectId, int packId, String assetsPath) {
        int[] packEffectIds = EffectsRegistry.getInstance().getPackEffectIds(packId);
        int layerIndex = Arrays.binarySearch(packEffectIds, effectId);
        String[] assets = Lib.getDataCache().getPackItemNames(packId);
        if (assets == null) return;
        int ratio = assets.length / packEffectIds.length;
        String layerPath = assetsPath + assets[ratio * layerIndex];
        String maskPath = assetsPath + assets[ratio * layerIndex + 1];


        cookie.layers.addElement(new PIPLayer(-1, layerPath));
        cookie.maskPath = maskPath;

        int[] layout = layoutsById.get(packId);
        if (layout != null) {
            cookie.position = layout[layerIndex];
        }
        effectIds.contains(packId);
    }

    /**
     * i is the 1-based file number. Numbers in ints get NN_1-min.png with -1 and then NN_2-min.jpg
     * with SCREEN; the rest get a single NN-min.png. Both cases use mask NN.svg, so 3 gives
     * 03.svg.
     */
    private static void addNumberedLayers(PIPEffectCookie cookie, String assetsPath, int i, int[] ints) {
        if (contains(ints, i)) {
            String layerFile = String.format(Locale.US, "%02d_1-min.png", new Object[]{Integer.valueOf(i)});
            String maskFile = String.format(Locale.US, "%02d.svg", new Object[]{Integer.valueOf(i)});
            cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
            cookie.maskPath = assetsPath + maskFile;
            String secondLayer = String.format(Locale.US, "%02d_2-min.jpg", new Object[]{Integer.valueOf(i)});
            cookie.layers.addElement(new PIPLayer(PorterDuff.Mode.SCREEN.ordinal(), assetsPath + secondLayer));
        } else {
            String layerFile = String.format(Locale.US, "%02d-min.png", new Object[]{Integer.valueOf(i)});
            String maskFile = String.format(Locale.US, "%02d.svg", new Object[]{Integer.valueOf(i)});
            cookie.layers.addElement(new PIPLayer(-1, assetsPath + layerFile));
            cookie.maskPath = assetsPath + maskFile;
        }
    }

    /**
     * This is a substring test in PorterDuff.Mode declaration order, so the first mode whose name
     * appears anywhere in the lowercased asset name wins. A null name or no match returns -1, the
     * same no-mode value the constructors use.
     */
    private static int findBlendModeOrdinal(String assetName) {
        if (assetName != null) {
            for (PorterDuff.Mode mode : PorterDuff.Mode.values()) {
                if (assetName.toLowerCase().contains(mode.name().toLowerCase())) {
                    return mode.ordinal();
                }
            }
        }
        return -1;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
     * getLayerCount() - 1.
     */
    public int getLayerMode(int i) {return layers.elementAt(i).blendMode;}

    public int getLayerResId(int idx) {return layers.elementAt(idx).resId;}

    /**
     * Returns a fresh copy in layer order. Path-based layers contribute 0.
     */
    public Vector<Integer> getLayerResIds() {
        Vector<Integer> vector = new Vector<>();
        for (PIPLayer l : layers) vector.add(l.resId);
        return vector;
    }

    public String getLayerPath(int i) {return layers.elementAt(i).path;}

    /**
     * Returns a fresh copy in layer order. Resource-based layers contribute null.
     */
    public Vector<String> getLayerPaths() {
        Vector<String> v = new Vector<>();
        for (PIPLayer l : layers) v.add(l.path);
        return v;
    }

    public int getMaskResId() {return maskResId;}
    public String getMaskPath() {return maskPath;}

    /** Width of the mask SVG in its own units (the viewBox, else the width attribute); 0 if unread. */
    public float getMaskWidth() {
        return readMaskSize()[0];
    }

    /** Height of the mask SVG in its own units; 0 if unread. */
    public float getMaskHeight() {
        return readMaskSize()[1];
    }

    /**
     * Each call opens and parses the mask again and reads only the first svg start tag. The
     * bundled resource is preferred over maskPath. With neither set, or on any exception, the
     * result is {0, 0}. A viewBox of 0 0 300 200 yields 300 and 200, and commas are accepted as
     * separators.
     */
    private float[] readMaskSize() {
        float[] size = new float[2];
        InputStream in = null;
        try {
            if (hasMaskResId()) {
                in = Lib.getAppContext().getResources().openRawResource(maskResId);
            } else if (maskPath != null) {
                in = new FileInputStream(maskPath);
            } else {
                return size;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "svg".equals(parser.getName())) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        String[] v = viewBox.trim().split("[\\s,]+");
                        size[0] = Float.parseFloat(v[2]);
                        size[1] = Float.parseFloat(v[3]);
                    } else {
                        // Without a viewBox, unit suffixes are stripped, so width="300px" gives
                        // 300.
                        size[0] = parseLength(parser.getAttributeValue(null, "width"));
                        size[1] = parseLength(parser.getAttributeValue(null, "height"));
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit, including the early return, where in is still null and nothing
            // is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return size;
    }

    private static float parseLength(String value) {
        // Keeps only digits and dots, so 12.5pt becomes 12.5. A value with no digits throws
        // NumberFormatException, which readMaskSize's catch absorbs.
        return value == null ? 0f : Float.parseFloat(value.replaceAll("[^0-9.]", ""));
    }

    public int getLayerCount() {
        return layers.size();
    }

    public float getRelativeOffsetX() {
        return this.opacity;
    }

    public float getRelativeOffsetY() {
        return this.rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the fields written here survive a round trip; position, mirrored and placements come
     * back as defaults. The Parcel constructor must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte)(this.enabled ? 1 : 0));
        out.writeByte((byte)(this.locked ? 1 : 0));
        out.writeByte((byte)(this.animated ? 1 : 0));
        out.writeInt(this.effectId);
        out.writeInt(this.maskResId);
        out.writeFloat(this.opacity);
        out.writeFloat(this.rotation);
        out.writeFloat(this.scale);
        out.writeFloat(this.offsetX);
        out.writeFloat(this.offsetY);
        out.writeString(this.maskPath);
        // Written as a typed list of PIPLayer, so the reader restores it through PIPLayer.CREATOR.
        out.writeTypedList(new ArrayList<>(this.layers));
        out.writeFloat(this.ratio);
        // Written with its class name, and read back through PhotoPath's class loader. A null
        // sourcePath round-trips as null.
        out.writeParcelable(this.sourcePath, flags);
    }

    /**
     * Mirrors writeToParcel field for field. placements is created empty because it was never
     * written.
     */
    protected PIPEffectCookie(Parcel in) {
        this.enabled = (in.readByte() != 0);
        this.locked = (in.readByte() != 0);
        this.animated = (in.readByte() != 0);
        this.effectId = in.readInt();
        this.maskResId = in.readInt();
        this.opacity = in.readFloat();
        this.rotation = in.readFloat();
        this.scale = in.readFloat();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.maskPath = in.readString();
        this.placements = new Vector<>();
        this.layers = new Vector<>(in.createTypedArrayList(PIPLayer.CREATOR));
        this.ratio = in.readFloat();
        this.sourcePath = in.readParcelable(PhotoPath.class.getClassLoader());
    }

    /**
     * Lets Android rebuild cookies from a Parcel through the protected constructor.
     */
    public static final Creator<PIPEffectCookie> CREATOR = new Creator<PIPEffectCookie>() {
        @Override
        public PIPEffectCookie createFromParcel(Parcel in) {
            return new PIPEffectCookie(in);
        }

        @Override
        public PIPEffectCookie[] newArray(int size) {
            return new PIPEffectCookie[size];
        }
    };
}
