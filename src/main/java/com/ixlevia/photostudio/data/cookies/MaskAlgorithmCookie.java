/*
 * Records the settings of one mask-based edit: an algorithm id, a mask id with opacity, flips,
 * inversion, fit, scale and offsets, algorithm attributes of any type, an optional custom mask
 * path and segmentation data, and an undo history of ColorSplashPath strokes. The nested
 * DeSerializer converts it to a Gson JsonObject and back. It stores the runtime class name of
 * attrs so the attributes can be rebuilt with their concrete type. copy() goes through the copy
 * constructor, which copies the histories and segmentation data but shares attrs. Both
 * constructors may fill customMaskPath from TextMaskStore when the mask id is a default one.
 */
package com.ixlevia.photostudio.data.cookies;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.TextMaskStore;
import com.ixlevia.photostudio.utils.SystemUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import model.SourceItem;
import com.google.gson.reflect.TypeToken;

public class MaskAlgorithmCookie implements Serializable, SourceItem {
	
	private static final long serialVersionUID = 1371251747195514023L;
	/**
	 * Length of each of the four colour statistic arrays below, which start zero-filled in every
	 * instance.
	 */
	private static final int NUMBER_OF_COLORS_IN_STAT = 5;
	/**
	 * The main constructor keeps the caller's Vector as given, so later changes made by the caller
	 * show here.
	 */
	private final Vector<ColorSplashPath> undoHistory;
	/**
	 * Only the copy constructor sets this, so an instance from the main constructor or from JSON
	 * holds null here.
	 */
	private Vector<ColorSplashPath> redoHistory;
	private final int algorithmId;
	private int maskId;
	private int maskOpacity;
	/**
	 * Algorithm parameters of any type; equals, hashCode and toString give int[], int[][] and
	 * float[] special handling.
	 */
	private final Object attrs;
    private boolean isFlipV = false;
    private boolean isFlipH = false;
    private boolean isMaskInverted;
    private boolean isMaskFit = true;
    private float maskScale = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private final int[] in_colors = new int[NUMBER_OF_COLORS_IN_STAT];
    private final int[] in_populations = new int[NUMBER_OF_COLORS_IN_STAT];
    private final int[] out_colors = new int[NUMBER_OF_COLORS_IN_STAT];
    private final int[] out_populations = new int[NUMBER_OF_COLORS_IN_STAT];
    private PhotoPath customMaskPath;
    private SegmentationCookies segmentationCookies;

    /**
     * Stores the history Vector and attrs by reference. The other settings keep their field
     * defaults: fit on, scale 1, zero offsets, no flips or inversion, opacity 0.
     */
    public MaskAlgorithmCookie(Vector<ColorSplashPath> undoHistory, final int algorithmId, final int maskId, final Object attrs) {
		this.undoHistory = undoHistory;
		this.algorithmId = algorithmId;
		this.maskId = maskId;

        // When the store knows a default mask id, customMaskPath is built from that mask's name;
        // otherwise it stays null.
        if (TextMaskStore.isDefaultMaskId(maskId) && TextMaskStore.getInstance().getMask(maskId) != null)
            customMaskPath =  PhotoPath.create(TextMaskStore.getInstance().getMask(maskId).getName());

		this.attrs = attrs;
	}

    /**
     * Private, but the nested DeSerializer can still call it and is its only caller in this class.
     */
    private void setMaskFit(boolean maskFit) {
        isMaskFit = maskFit;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setSegmentationCookies(SegmentationCookies segmentationCookies) {
        this.segmentationCookies = segmentationCookies;
    }

    public static class DeSerializer implements JsonDeserializer<MaskAlgorithmCookie>, JsonSerializer<MaskAlgorithmCookie> {
		@Override
		public MaskAlgorithmCookie deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
			final JsonObject obj = json.getAsJsonObject();
            Object attrs = null;

            // If "class" names a loadable class, attrs is deserialized as that type. If the key is
            // absent, or the name is unknown, attrs stays null; an unknown name prints its stack
            // trace only when DebugFlags.enabled is set.
            final JsonElement cls = obj.get("class");
            if (cls != null) {
                final String className = cls.getAsString();
                try {
                    final Class<?> clazz = Class.forName(className);
                    attrs = context.deserialize(obj.get("attrs" ), clazz);
                } catch (ClassNotFoundException e) {
                    if (DebugFlags.enabled) {
                        e.printStackTrace();
                    }
                }
            }

			// The TypeToken keeps the generic element type, so Gson builds ColorSplashPath entries
			// rather than untyped maps.
			final Vector<ColorSplashPath> vector = context.deserialize(obj.get("vector"), new TypeToken<Vector<ColorSplashPath>>() {}.getType());
			final int algorithmId = obj.getAsJsonPrimitive("algorithmId").getAsInt();
			final int maskId = obj.getAsJsonPrimitive("maskId").getAsInt();

            // The constructor runs before the setters, so a default mask id may already have set
            // customMaskPath; a stored "customMaskPath" key below then replaces it. redoHistory is
            // not read.
            final MaskAlgorithmCookie maskCookie = new MaskAlgorithmCookie(vector, algorithmId, maskId, attrs);
            maskCookie.setFlipV(obj.getAsJsonPrimitive("isFlipV").getAsBoolean());
            maskCookie.setFlipH(obj.getAsJsonPrimitive("isFlipH").getAsBoolean());
            maskCookie.setMaskInverted(obj.getAsJsonPrimitive("isMaskInverted").getAsBoolean());
            maskCookie.setMaskFit(obj.getAsJsonPrimitive("isMaskFit").getAsBoolean());
            maskCookie.setMaskScale(obj.getAsJsonPrimitive("maskScale").getAsFloat());
            maskCookie.setOffsetX(obj.getAsJsonPrimitive("offsetX").getAsFloat());
            maskCookie.setOffsetY(obj.getAsJsonPrimitive("offsetY").getAsFloat());
            maskCookie.setMaskOpacity(obj.getAsJsonPrimitive("maskOpacity").getAsInt());

            if (obj.has("customMaskPath")) {
                maskCookie.setCustomMaskPath(context.deserialize(obj.get("customMaskPath"), PhotoPath.class));
            }

            if (obj.has("segmentationCookies")) {
                maskCookie.setSegmentationCookies(context.deserialize(obj.get("segmentationCookies"), SegmentationCookies.class));
            }
			return maskCookie;
		}

		@Override
		public JsonElement serialize(final MaskAlgorithmCookie src, final Type type, final JsonSerializationContext context) {
			final JsonObject result = new JsonObject();
			// The undo history is written under "vector"; redoHistory is not written.
			result.add("vector", context.serialize(src.undoHistory, new TypeToken<Vector<ColorSplashPath>>() {}.getType()));
			result.add("algorithmId", new JsonPrimitive(src.algorithmId));
			result.add("maskId", new JsonPrimitive(src.maskId));
            // The runtime class name lets deserialize call Class.forName and rebuild attrs with
            // its concrete type, e.g. a float[] attrs is stored with class "[F".
            result.add("class", src.attrs != null ? new JsonPrimitive(src.attrs.getClass().getName()) : null);
			result.add("attrs", context.serialize(src.attrs));

            result.add("isFlipV", new JsonPrimitive(src.isFlipV));
            result.add("isFlipH", new JsonPrimitive(src.isFlipH));
            result.add("isMaskInverted", new JsonPrimitive(src.isMaskInverted));
            result.add("isMaskFit", new JsonPrimitive(src.isMaskFit));
            result.add("maskScale", new JsonPrimitive(src.maskScale));
            result.add("offsetX", new JsonPrimitive(src.offsetX));
            result.add("offsetY", new JsonPrimitive(src.offsetY));
            result.add("maskOpacity", new JsonPrimitive(src.maskOpacity));

            // Optional members are written only when set, matching the has() checks in
            // deserialize.
            if (src.customMaskPath != null)
                result.add("customMaskPath", context.serialize( src.customMaskPath));

            if (src.segmentationCookies != null) {
                result.add("segmentationCookies", context.serialize( src.segmentationCookies ));
            }
			return result;
		}
	}

    public void setCustomMaskPath(PhotoPath customMaskPath) {
        this.customMaskPath = customMaskPath;
    }

    @Override
    public SourceItem copy() {
        return new MaskAlgorithmCookie(this);
    }

    /**
     * Compares every setting, the undo history, customMaskPath, segmentationCookies and attrs, but
     * not redoHistory or the colour statistic arrays.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MaskAlgorithmCookie that = (MaskAlgorithmCookie) o;

        if (algorithmId != that.algorithmId) {
            return false;
        }
        if (maskId != that.maskId) {
            return false;
        }
        if (Float.compare(that.maskScale, maskScale) != 0) {
            return false;
        }
        if (Float.compare(that.offsetX, offsetX) != 0) {
            return false;
        }
        if (Float.compare(that.offsetY, offsetY) != 0) {
            return false;
        }
        if (isFlipV != that.isFlipV) {
            return false;
        }
        if (isFlipH != that.isFlipH) {
            return false;
        }
        if (isMaskInverted != that.isMaskInverted) {
            return false;
        }
        if (isMaskFit != that.isMaskFit) {
            return false;
        }
        if (maskOpacity != that.maskOpacity) {
            return false;
        }
        if (undoHistory != null ? !undoHistory.equals(that.undoHistory) : that.undoHistory != null) {
            return false;
        }
        if (customMaskPath != null ? !customMaskPath.equals(that.customMaskPath) : that.customMaskPath != null) {
            return false;
        }
        if (segmentationCookies != null ? !segmentationCookies.equals(that.segmentationCookies) : that.segmentationCookies != null) {
            return false;
        }
        // Array attrs are compared by content, since arrays only have identity equals. For
        // example, int[]{1,2} against another int[]{1,2} passes Arrays.equals and returns true
        // below. int[]{1,2} against a float[] fails the type check.
        if (attrs instanceof int[]) {
            if (!(that.attrs instanceof int[])) {
                return false;
            }
            if (!Arrays.equals((int[])attrs, (int[])that.attrs)) {
                return false;
            }
        } else if (attrs instanceof int[][]) {
            if (!(that.attrs instanceof int[][])) {
                return false;
            }
            if (!Arrays.deepEquals((int[][])attrs, (int[][])that.attrs)) {
                return false;
            }
        } else if (attrs instanceof float[]) {
            if (!(that.attrs instanceof float[])) {
                return false;
            }
            if (!Arrays.equals((float[])attrs, (float[])that.attrs)) {
                return false;
            }
        }

        // Array attrs are fully checked by now, so only non-array attrs reach the equals call; a
        // null attrs matches only a null one.
        if (attrs instanceof int[] || attrs instanceof int[][] || attrs instanceof float[]) {
            return true;
        }
        return attrs != null ? attrs.equals(that.attrs) : that.attrs == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: array attrs hash by content through Arrays.hashCode or deepHashCode, so
        // equal arrays give equal hashes; a null attrs adds 0.
        int result = undoHistory != null ? undoHistory.hashCode() : 0;
        result = 31 * result + algorithmId;
        result = 31 * result + maskId;
        if (attrs != null) {
            if (attrs instanceof int[]) {
                result = 31 * result + Arrays.hashCode((int[]) attrs);
            } else if (attrs instanceof int[][]) {
                result = 31 * result + Arrays.deepHashCode((int[][]) attrs);
            } else if (attrs instanceof float[]) {
                result = 31 * result + Arrays.hashCode((float[]) attrs);
            } else {
                result = 31 * result + attrs.hashCode();
            }
        } else {
            result = 31 * result;
        }

        // A value equal to 0 under == adds 0 and any other adds its bits, e.g. the default
        // maskScale 1f adds 1065353216.
        result = 31 * result + (maskScale != +0.0f ? Float.floatToIntBits(maskScale) : 0);
        result = 31 * result + (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + (isFlipV ? 1 : 0);
        result = 31 * result + (isFlipH ? 1 : 0);
        result = 31 * result + (isMaskInverted ? 1 : 0);
        result = 31 * result + (isMaskFit ? 1 : 0);
        result = 31 * result + maskOpacity;
        result = 31 * result + (customMaskPath != null ? customMaskPath.hashCode() : 0);
        result = 31 * result + (segmentationCookies != null ? segmentationCookies.hashCode() : 0);
        return result;
    }

    public void setFlipH(boolean isFlipH) {
        this.isFlipH = isFlipH;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("MaskAlgorithmCookie [ algorithmId: ");
        result.append(algorithmId);
        result.append(" maskId: ");
        result.append(maskId);
        result.append(" offsetX: ");
        result.append(offsetX);
        result.append(" offsetY: ");
        result.append(offsetY);
        result.append(" maskScale: ");
        result.append(maskScale);

        result.append(" isMaskInverted: ");
        result.append(isMaskInverted);

        result.append(" isFlipV: ");
        result.append(isFlipV);

        result.append(" isFlipH: ");
        result.append(isFlipH);

        result.append(" maskOpacity: ");
        result.append(maskOpacity);

        if (undoHistory != null) {
            result.append(" history size: ");
            result.append(undoHistory.size());
        }

        // Only float[] attrs are listed. Locale.ENGLISH keeps a dot as the decimal separator, e.g.
        // " attrs 0 = 0.500000".
        if (attrs instanceof float[]) {
            final float[] f = (float[]) attrs;
            for (int i = 0; i < f.length; i++) {
                result.append(String.format(Locale.ENGLISH, " attrs %d = %f", i, f[i]));
            }
        }
        result.append(" ]");
        return result.toString();
    }

    /**
     * Histories go through SystemUtils.copyVector and segmentation data through its own copy();
     * attrs and customMaskPath are assigned as references.
     */
    public MaskAlgorithmCookie(final MaskAlgorithmCookie cookie) {
        algorithmId = cookie.algorithmId;
        maskId = cookie.maskId;
        maskOpacity = cookie.maskOpacity;
        isFlipV = cookie.isFlipV;
        isFlipH = cookie.isFlipH;
        isMaskInverted = cookie.isMaskInverted;
        isMaskFit = cookie.isMaskFit;
        maskScale = cookie.maskScale;
        offsetX = cookie.offsetX;
        offsetY = cookie.offsetY;
        attrs = cookie.attrs;

        if (cookie.segmentationCookies != null) {
            segmentationCookies = cookie.segmentationCookies.copy();
        }

        customMaskPath = cookie.customMaskPath;

        // Same lookup as the main constructor, so a default mask id known to TextMaskStore
        // replaces the customMaskPath taken from the source.
        if (TextMaskStore.isDefaultMaskId(maskId) && TextMaskStore.getInstance().getMask(maskId) != null)
            customMaskPath =  PhotoPath.create(TextMaskStore.getInstance().getMask(maskId).getName());

        // A null history on the source becomes an empty Vector, e.g. a cookie built from JSON,
        // with no redo history, gets an empty one here.
        if (cookie.undoHistory != null) {
            this.undoHistory = SystemUtils.copyVector(cookie.undoHistory);
        } else {
            this.undoHistory = new Vector<>();
        }

        if (cookie.redoHistory != null) {
            this.redoHistory = SystemUtils.copyVector(cookie.redoHistory);
        } else {
            this.redoHistory = new Vector<>();
        }
	}

    public void setFlipV(boolean isFlipV) {
        this.isFlipV = isFlipV;
    }

    public void setMaskInverted(boolean isMaskInverted) {
        this.isMaskInverted = isMaskInverted;
    }

    public void setMaskOpacity(int maskOpacity) {
        this.maskOpacity = maskOpacity;
    }
    public void setMaskScale(float scale) {
        maskScale = scale;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
}
