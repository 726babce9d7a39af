/*
 * Holds everything needed to draw a string along a shape path, taken from a PathItem. On each
 * draw, updatePath fits that path to the view size and applies any flips, and it caches the result
 * until the size changes or a flip or path setter clears it. The text size is then chosen so the
 * text spans the path length, and the start offset and vertical offset come from leftOffset and
 * verticalAlign. TextPathCookie is a snapshot of these settings that can pass through a Parcel,
 * Java serialization or Gson. It stores the path only as an id and looks the path up again in
 * PathResourceStore when it is applied.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.photostudio.utils.PathResourceStore;

import app.texture.PathItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TextPathDetails {

    /**
     * The source path after fitting and flipping; null means it is rebuilt on the next draw.
     */
    private Path path;

    private final Paint outlinePaint;

    private Uri textPathUri;

    /**
     * Scales the distance from the path: offset = text size × verticalAlign / 2.
     */
    private float verticalAlign = 0.5f;

    // share of the free path length placed before the text
    private float leftOffset = 0.0f;

    private float textSizeMultiplier = 1.0f;

    private RectF bounds = new RectF();

    private final PathMeasure pathMeasure = new PathMeasure();

    private PathItem textPath;

    /**
     * The view size the cached path was built for; a different size makes the path rebuild.
     */
    private int viewHeight;

    private int viewWidth;

    private boolean flipHorizontal = false;

    private boolean flipVertical = false;

    /**
     * Gson adapter that writes and reads a cookie's fields under keys named after those fields;
     * the path is stored only as its id and URI.
     */
    public static class TextPathDeSerializer implements JsonDeserializer<TextPathCookie>, JsonSerializer<TextPathCookie> {
        @Override
        public TextPathCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            int textPathId = jsonObject.get("textPathId").getAsInt();
            Uri textPathUri = context.deserialize(jsonObject.get("textPathUri"), Uri.class);
            float verticalAlign = jsonObject.get("verticalAlign").getAsFloat();
            float leftOffset = jsonObject.get("leftOffset").getAsFloat();
            float textSizeMultiplier = jsonObject.get("textSizeMultiplier").getAsFloat();
            boolean flipHorizontal = jsonObject.get("flipHorizontal").getAsBoolean();
            boolean flipVertical = jsonObject.get("flipVertical").getAsBoolean();

            return new TextPathCookie(textPathId, verticalAlign, leftOffset, textSizeMultiplier, flipHorizontal, flipVertical, textPathUri);
        }

        @Override
        public JsonElement serialize(TextPathCookie textPath, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.add("textPathUri", context.serialize(textPath.textPathUri, Uri.class));
            jsonObject.addProperty("textPathId", textPath.textPathId);
            jsonObject.addProperty("verticalAlign", textPath.verticalAlign);
            jsonObject.addProperty("leftOffset", textPath.leftOffset);
            jsonObject.addProperty("textSizeMultiplier", textPath.textSizeMultiplier);
            jsonObject.addProperty("flipHorizontal", textPath.flipHorizontal);
            jsonObject.addProperty("flipVertical", textPath.flipVertical);

            return jsonObject;
        }
    }

    /**
     * TextPathCookie is a copy of the settings; applyTo writes them back into a TextPathDetails.
     */
    @SuppressWarnings("WeakerAccess")
    public static class TextPathCookie implements Parcelable, Serializable {

        private static final long serialVersionUID = 5239449809682649782L;

        /**
         * Id stored when no path is set.
         */
        private static final int UNDEFINED = -1;

        private int textPathId;
        private float verticalAlign;
        private float leftOffset;
        private float textSizeMultiplier;
        private boolean flipHorizontal;
        private boolean flipVertical;
        private transient Uri textPathUri;
        // Uri is not Serializable, so Java serialization carries its string form instead.
        private String textPathUriString;

        private TextPathCookie(TextPathDetails details) {
            // Takes the id of the current PathItem, or UNDEFINED when there is none.
            this(details.getTextPath() != null ? details.getTextPath().getId() : UNDEFINED, details.verticalAlign, details.leftOffset, details.textSizeMultiplier, details.isFlipHorizontal(), details.isFlipVertical(), details.textPathUri);
        }

        public TextPathCookie(TextPathCookie textPathCookie) {
            this(textPathCookie.textPathId, textPathCookie.verticalAlign, textPathCookie.leftOffset, textPathCookie.textSizeMultiplier, textPathCookie.flipHorizontal, textPathCookie.flipVertical, textPathCookie.textPathUri);
        }

        private TextPathCookie(int textPathId, float verticalAlign, float leftOffset, float textSizeMultiplier, boolean flipHorizontal, boolean flipVertical, Uri textPathUri) {
            this.textPathId = textPathId;
            this.verticalAlign = verticalAlign;
            this.leftOffset = leftOffset;
            this.textSizeMultiplier = textSizeMultiplier;
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
            this.textPathUri = textPathUri;
            this.textPathUriString = textPathUri != null ? textPathUri.toString() : null;
        }

        protected TextPathCookie(Parcel in) {
            // Java evaluates the arguments left to right, so these reads follow the order of
            // writeToParcel: the id, three floats, two flag ints, then the URI.
            this(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt() == 1, in.readInt() == 1, (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // textPathUri is transient, so it is rebuilt here from the saved string; a null string
            // gives a null URI.
            textPathUri = textPathUriString != null ? Uri.parse(textPathUriString) : null;
        }

        private void applyTo(TextPathDetails textPathDetails) {
            // The path is fetched again by its id, so applying a cookie depends on
            // PathResourceStore knowing that id.
            textPathDetails.textPath = PathResourceStore.getInstance().getPath(textPathId);
            textPathDetails.verticalAlign = verticalAlign;
            textPathDetails.leftOffset = leftOffset;
            textPathDetails.textSizeMultiplier = textSizeMultiplier;
            textPathDetails.flipHorizontal = flipHorizontal;
            textPathDetails.flipVertical = flipVertical;
            textPathDetails.textPathUri = textPathUri;
        }

        @SuppressWarnings({"RedundantIfStatement", "EqualsWhichDoesntCheckParameterClass"})
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TextPathCookie that = (TextPathCookie) o;

            if (textPathId != that.textPathId) return false;
            if (Float.compare(that.verticalAlign, verticalAlign) != 0) return false;
            if (Float.compare(that.leftOffset, leftOffset) != 0) return false;
            if (that.flipHorizontal != flipHorizontal) return false;
            if (that.flipVertical != flipVertical) return false;
            if (Float.compare(that.textSizeMultiplier, textSizeMultiplier) != 0) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses only the id and the three floats, a subset of what equals compares, so equal
            // cookies still get equal hashes; a zero float adds 0.
            int result = textPathId;
            result = 31 * result + (verticalAlign != +0.0f ? Float.floatToIntBits(verticalAlign) : 0);
            result = 31 * result + (leftOffset != +0.0f ? Float.floatToIntBits(leftOffset) : 0);
            result = 31 * result + (textSizeMultiplier != +0.0f ? Float.floatToIntBits(textSizeMultiplier) : 0);
            return result;
        }

        public boolean isFlipHorizontal() {
            return flipHorizontal;
        }

        public boolean isFlipVertical() {
            return flipVertical;
        }

        public float getLeftOffset() {
            return leftOffset;
        }

        public int getTextPathId() {
            return textPathId;
        }

        public Uri getTextPathUri() {
            return textPathUri;
        }

        public float getTextSizeMultiplier() {
            return textSizeMultiplier;
        }

        public float getVerticalAlign() {
            return verticalAlign;
        }

        public void setFlipHorizontal(boolean flipHorizontal) {
            this.flipHorizontal = flipHorizontal;
        }

        public void setFlipVertical(boolean flipVertical) {
            this.flipVertical = flipVertical;
        }

        public void setLeftOffset(float leftOffset) {
            this.leftOffset = leftOffset;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor.
            dest.writeInt(textPathId);
            dest.writeFloat(verticalAlign);
            dest.writeFloat(leftOffset);
            dest.writeFloat(textSizeMultiplier);
            dest.writeInt(flipHorizontal ? 1 : 0);
            dest.writeInt(flipVertical ? 1 : 0);
            dest.writeParcelable(textPathUri, 0);
        }

        public void setTextPathId(int textPathId) {
            this.textPathId = textPathId;
        }

        public void setTextSizeMultiplier(float textSizeMultiplier) {
            this.textSizeMultiplier = textSizeMultiplier;
        }

        public void setVerticalAlign(float verticalAlign) {
            this.verticalAlign = verticalAlign;
        }

        public static final Parcelable.Creator<TextPathCookie> CREATOR = new Parcelable.Creator<TextPathCookie>() {
            @Override
            public TextPathCookie createFromParcel(Parcel source) {
                return new TextPathCookie(source);
            }

            @Override
            public TextPathCookie[] newArray(int size) {
                return new TextPathCookie[size];
            }
        };
    }

    public TextPathDetails(TextPathCookie cookie) {
        this(null, cookie);
    }

    public TextPathDetails(Paint outlinePaint) {
        this(outlinePaint, null);
    }

    private TextPathDetails(Paint outlinePaint, TextPathCookie cookie) {
        // The field defaults apply first, and a cookie then overwrites them. Without an outline
        // paint, no outline is ever drawn.
        this.outlinePaint = outlinePaint;

        if (cookie != null) {
            cookie.applyTo(this);
        }
    }

    private float computeStartOffset(String text, TextPaint textPaint, int textPadding) {
        // The free length is the path length minus the text width at the current paint size.
        // leftOffset puts that share of it before the text, padding is added, and the result is
        // never below 0. Example: path 600, text 480, leftOffset 0.5 and padding 10 give 0.5 × 120
        // + 10 = 70.
        float totalPadding = new PathMeasure(path, false).getLength() - textPaint.measureText(text);
        return Math.max(leftOffset * totalPadding + textPadding, 0);
    }

    private float computeTextSize(String text, TextPaint textPaint, int textPadding) {
        pathMeasure.setPath(path, false);

        float pathLength = pathMeasure.getLength();
        float textWidth = textPaint.measureText(text);
        // Text width grows in proportion to text size, so scaling by path length over (width +
        // both paddings) makes the text fill the path; the result is capped at 0.75 of the length.
        // Example: size 20, length 600, width 100 and padding 10 give 20 × 600 / 120 = 100.
        float measuredTextSize = textPaint.getTextSize() * pathLength / (textWidth + 2 * textPadding);
        return Math.min(measuredTextSize, 0.75f * pathLength);
    }

    private Path getSourcePath() {
        return textPath != null ? textPath.getPath() : null;
    }

    private void updatePath(int width, int height, TextPaint paint) {
        // Rebuilds when there is a usable size and a source path but no cache, or when the cached
        // path was built for a different size.
        if (width > 0 && height > 0 && getSourcePath() != null && path == null
                || (path != null && (viewWidth != width || viewHeight != height))) {
            path = new Path();
            path.addPath(getSourcePath());

            path.computeBounds(bounds, false);
            Matrix matrix = new Matrix();
            // Moves the path bounds to the origin and scales them uniformly to fit. Example:
            // bounds of 100×50 in a 400×300 view scale by min(4, 6) = 4, to 400×200.
            float scale = Math.min(width / bounds.width(), height / bounds.height());
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale, 0, 0);
            path.transform(matrix);

            Matrix matrix1 = new Matrix();
            path.computeBounds(bounds, false);
            // Flips about the centre of the scaled bounds, so the path stays in the same place.
            matrix1.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, bounds.centerX(), bounds.centerY());
            path.transform(matrix1);

            viewWidth = width;
            viewHeight = height;
        }
    }

    /**
     * Offset, size multiplier and alignment are read at every draw, so unlike the flip setters
     * they leave the cached path alone.
     */
    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setTextSizeMultiplier(float textSizeMultiplier) {
        this.textSizeMultiplier = textSizeMultiplier;
    }

    @SuppressWarnings("SameParameterValue")
    public void setVerticalAlign(float verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    /**
     * Draws nothing until a path exists. Otherwise it draws with computeTextSize times
     * textSizeMultiplier, then restores the paint's original text size and colour.
     */
    @SuppressWarnings("SameParameterValue")
    void drawText(Canvas canvas, String text, int width, int height, TextPaint paint,
                  boolean drawOutline, int padding, boolean drawColor) {
        updatePath(width, height, paint);
        if (path != null) {
            float size = paint.getTextSize();
            paint.setTextSize(computeTextSize(text, paint, padding) * textSizeMultiplier);
            canvas.save();
            path.computeBounds(bounds, false);

            if (outlinePaint != null && drawOutline) {
                canvas.drawPath(path, outlinePaint);
            }

            if (!TextUtils.isEmpty(text)) {
                // Positive values place the text below the path; the default 0.5 with size 100
                // gives 25.
                float vOffset = paint.getTextSize() * verticalAlign / 2;
                // Computed after the size change, so it uses the text width at the size actually
                // drawn.
                float startOffset = computeStartOffset(text, paint, padding);

                // With per-character colours, each character is drawn on its own and its start
                // moves by the width of the characters before it. Indices with no entry use the
                // paint's original colour.
                if (charColors != null && drawColor) {
                    char[] chars = text.toCharArray();
                    int old = paint.getColor();
                    for (int i = 0; i < text.length(); ++i) {
                        if (charColors.get(i) != null) {
                            paint.setColor(blendAlpha(paint.getAlpha(), charColors.get(i)));
                        } else {
                            paint.setColor(old);
                        }
                        canvas.drawTextOnPath(chars, i, 1 , path, startOffset, vOffset, paint);
                        startOffset += paint.measureText(chars, i, 1);
                    }
                    paint.setColor(old);
                } else {
                    canvas.drawTextOnPath(text, path, startOffset, vOffset, paint);
                }
            }

            canvas.restore();
            paint.setTextSize(size);
        }
    }

    /**
     * Keeps the RGB of c and replaces its alpha, so an alpha of 0x80 with 0xFF336699 gives
     * 0x80336699.
     */
    private int blendAlpha(int alpha, int c) {
        return (alpha << 24) | ((c >> 16) & 0xFF) << 16 | ((c >> 8) & 0xFF) << 8 | (c & 0xFF);
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /**
     * Height the source path would have at this width with its aspect ratio kept: bounds of 100×50
     * at width 400 give 200. Returns 0 when there is no path.
     */
    int getScaledHeight(int width) {
        if (getSourcePath() == null) {
            return 0;
        }

        getSourcePath().computeBounds(bounds, false);
        return (int) ((bounds.height() * width) / bounds.width());
    }

    public PathItem getTextPath() {
        return textPath;
    }

    public TextPathCookie toCookie() {
        return new TextPathCookie(this);
    }

    /**
     * Colours keyed by character index in the drawn text; when null, the text is drawn in one
     * colour.
     */
    private HashMap<Integer, Integer> charColors;

    public void setCharColors(HashMap<Integer, Integer> charColors) {
        this.charColors = charColors;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        // Clearing the path makes updatePath rebuild it with the new flip on the next draw.
        this.path = null;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        this.path = null;
    }

    void setTextPath(PathItem textPath) {
        this.textPath = textPath;
        // The URI follows the new PathItem, and the cached path is dropped.
        this.textPathUri = textPath == null ? null : textPath.getUri();
        this.path = null;
    }
}
