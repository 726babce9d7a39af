/*
 * Holds the settings of one styled text layer (fill, border, shadow, glow, background shape,
 * bubble, mask, mirror, text path and geometry) and converts it between the forms the app stores
 * and passes it in. writeToParcel and the Parcel constructor mirror each other field by field.
 * Java serialization writes the default fields, then carries the six transient Uris as strings.
 * StyleSerializer writes only the style part as compact JSON that leaves out default values and
 * puts them back on read. Comparison is layered: isSameStyle checks appearance, equals adds
 * geometry, text and custom texture paths, and isBubbleChanged and isBorderChanged each check one
 * group.
 */
package com.ixlevia.photostudio.data;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.utils.TextEditorMagicTemplate;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.visual.components.TextEditorComponent;
import com.ixlevia.photostudio.visual.components.TextPathDetails;
import com.ixlevia.posters.data.cookie.BaseTextCookie;
import com.ixlevia.posters.ui.layer.BaseTextComponent;
import com.ixlevia.posters.utils.ColorUtils;

import app.core.Lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters hand out the live objects, such as the charColors map and the text path cookie, so
 * editing what they return edits this cookie as well.
 */
public class TextCookie extends BaseTextCookie implements Parcelable, Serializable {
    /**
     * Fixed stream id: Java deserialization accepts a stream written by a class with the same id
     * even after fields were added or removed. Fields missing from the stream get the language
     * defaults (0, false, null), not the initializers below, because those initializers do not run
     * during deserialization.
     */
    private static final long serialVersionUID = 4609156810817053209L;
    /**
     * Tolerance that equals uses for textLeft and textTop. With 12.0 on one side, 12.00004 still
     * counts as equal and 12.0002 does not.
     */
    private static final float MIN_TEXT_OFFSET_DIFF = 0.0001f;

    /**
     * Pixel size stored with the text. The Parcel and copyFields carry it, but equals, isSameStyle
     * and the JSON style leave it out.
     */
    private int bmpWidth;
    private int bmpHeight;
    /**
     * Gson with default settings skips transient fields. Java serialization carries this Uri
     * through writeObject/readObject, and the Parcel carries it with writeParcelable.
     */
    private transient Uri backgroundUri;

    public float getBubbleBorderSize() {
        return bubbleBorderSize;
    }

    public int getBubbleBorderColor() {
        return bubbleBorderColor;
    }

    public DrawFigureBgHelper.ShapeType getShapeType() {
        return mShapeType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public int getLinesCount() {
        return linesCount;
    }

    public int getBmpWidth() {
        return bmpWidth;
    }

    public int getBmpHeight() {
        return bmpHeight;
    }

    /**
     * Same field as getAlpha: both return colorAlpha, which setColorAlpha and setAlpha both write.
     */
    public int getFontAlpha() {
        return colorAlpha;
    }

    public DrawFigureBgHelper.DrawType getDrawType() {
        return mDrawType;
    }

    public int getBackgroundTextureId() {
        return mBackgroundTextureId;
    }

    public int getBackgroundBlurRadius() {
        return mBackgroundBlurRadius;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getBackgroundOpacity() {
        return mBackgroundOpacity;
    }

    public float getThickness() {
        return mThickness;
    }

    public float getBackgroundPadding() {
        return mBackgroundPadding;
    }

    public int getGlowColor() {
        return mGlowColor;
    }

    public float getLineSpacingMultiplier() {
        return mLineSpacingMultiplier;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getBubbleColorAlpha() {
        return bubbleColorAlpha;
    }

    public float getBubbleGlowSize() {
        return bubbleGlowSize;
    }

    public boolean isBubbleFlipHorizontal() {
        return bubbleFlipHorizontal;
    }

    public boolean isBubbleFlipVertical() {
        return bubbleFlipVertical;
    }

    public int getBubbleGlowColor() {
        return bubbleGlowColor;
    }

    public int getBubbleGlowAlpha() {
        return bubbleGlowAlpha;
    }

    /**
     * Returns the stored instance. copyFields is where a new instance is made from it.
     */
    public TextPathDetails.TextPathCookie getTextPathCookie() {
        return mTextPathCookie;
    }

    public int getBorderTextureId() {
        return borderTextureId;
    }

    public int getBorderGradientId() {
        return borderGradientId;
    }

    /**
     * Returns the live map, which may be null. copyFields shares this same map object between
     * cookies.
     */
    public LinkedHashMap<Integer, Integer> getCharColors() {
        return charColors;
    }

    public float getShaderXOffset() {
        return shaderXOffset;
    }

    public float getShaderYOffset() {
        return shaderYOffset;
    }

    public float getShaderScale() {
        return shaderScale;
    }

    public boolean isFlipHorizontal() {
        return isFlipHorizontal;
    }

    public boolean isFlipVertical() {
        return isFlipVertical;
    }

    public int getMaskId() {
        return maskId;
    }

    public boolean isMaskFlipH() {
        return isMaskFlipH;
    }

    public boolean isMaskFlipV() {
        return isMaskFlipV;
    }

    public float getMaskXOffset() {
        return maskXOffset;
    }

    public float getMaskYOffset() {
        return maskYOffset;
    }

    public float getMaskScale() {
        return maskScale;
    }

    public int getMaskSide() {
        return maskSide;
    }

    public TextEditorMagicTemplate.MultiColorType getMultiColorType() {
        return multiColorType;
    }

    public float getLetterSpacingMultiplier() {
        return mLetterSpacingMultiplier;
    }

    public boolean isMirrorMode() {
        return mirrorMode;
    }

    public int getMirrorAlpha() {
        return mirrorAlpha;
    }

    public float getMirrorY() {
        return mirrorY;
    }

    public int getMirrorLevel() {
        return mirrorLevel;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getFontId() {
        return fontId;
    }

    public boolean isVertical() {
        return isVertical;
    }

    /** Whether the text is already broken into lines. */
    public boolean isWrapped() {
        // Null text gives false rather than throwing. One newline anywhere counts, including a
        // trailing one as in "Hi\n".
        return getText() != null && getText().indexOf('\n') >= 0;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    /**
     * Reports whether any background-shape or bubble field differs, stopping at the first
     * difference. mBackgroundPadding, bubbleReplacedColor and the bubble Uris are not checked, so
     * a change to only those returns false. other must be non-null.
     */
    public boolean isBubbleChanged(TextCookie other) {
        if (mShapeType != other.mShapeType) return true;
        if (mDrawType != other.mDrawType) return true;
        if (mBackgroundTextureId != other.mBackgroundTextureId) return true;
        if (mBackgroundBlurRadius != other.mBackgroundBlurRadius) return true;
        if (mBackgroundColor != other.mBackgroundColor) return true;
        if (mBackgroundOpacity != other.mBackgroundOpacity) return true;
        if (mThickness != other.mThickness) return true;
        if (bubbleId != other.bubbleId) return true;
        if (bubbleColor != other.bubbleColor) return true;
        if (bubbleColorAlpha != other.bubbleColorAlpha) return true;
        if (bubbleBorderColor != other.bubbleBorderColor) return true;
        if (bubbleBorderSize != other.bubbleBorderSize) return true;
        if (bubbleGlowColor != other.bubbleGlowColor) return true;
        if (bubbleGlowAlpha != other.bubbleGlowAlpha) return true;
        if (bubbleGlowSize != other.bubbleGlowSize) return true;
        if (bubbleFlipHorizontal != other.bubbleFlipHorizontal) return true;
        return bubbleFlipVertical != other.bubbleFlipVertical;
    }

    /**
     * Checks the border group. borderSize uses !=, the ids use their getters, and the Uri and
     * custom path use a null-aware equals, in which two nulls match and a null against a non-null
     * counts as changed. copyBorderFrom and resetBorder touch exactly these seven fields.
     */
    public boolean isBorderChanged(TextCookie other) {
        if (borderSize != other.borderSize) return true;
        if (borderColor != other.borderColor) return true;
        if (borderColorAlpha != other.borderColorAlpha) return true;
        if (borderTextureId != other.getBorderTextureId()) return true;
        if (borderGradientId != other.getBorderGradientId()) return true;
        // Null-aware equality: with textureBorderUri null, only a null on the other side counts as
        // unchanged.
        if (textureBorderUri != null ? !textureBorderUri.equals(other.textureBorderUri) : other.textureBorderUri != null) return true;
        return customBorderTexturePath != null ? !customBorderTexturePath.equals(other.customBorderTexturePath) : other.customBorderTexturePath != null;
    }

    /**
     * Gson adapter for the style part of a cookie only. Text, geometry, ids, bubble settings and
     * several mask and shadow details never reach the JSON. A key is written only when its value
     * differs from the default that deserialize puts back, which keeps saved styles short while
     * reloading the same value.
     */
    public static class StyleSerializer implements JsonDeserializer<TextCookie>, JsonSerializer<TextCookie> {
        /**
         * Controls whether serialize writes the fontId key. It starts as true.
         */
        private boolean writeFontId = true;

        @Override
        public JsonElement serialize(TextCookie src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();

            if (writeFontId) {
                result.addProperty("fontId", src.fontId);
            }

            // The fill source is chosen by priority: a texture (textureId ≥ 0) beats a gradient
            // (gradientId ≥ 0), which beats the plain color, and only the chosen source and its
            // alpha are written. Example: with textureId 3 and gradientId 5, only textureId 3 is
            // written, so the gradient is gone after reload.
            if (src.textureId >= 0) {
                result.addProperty("textureId", src.textureId);
                // An alpha of 255 is left out because deserialize sets 255 when the key is absent.
                if (src.textureAlpha != 255) {
                    result.addProperty("textureAlpha", src.textureAlpha);
                }
            } else if (src.gradientId >= 0) {
                result.addProperty("gradientId", src.gradientId);
                if (src.gradientAlpha != 255) {
                    result.addProperty("gradientAlpha", src.gradientAlpha);
                }
            } else {
                // The plain color is written as stored. deserialize may re-combine it with
                // colorAlpha when that key is present.
                result.addProperty("color", src.color);
                if (src.colorAlpha != 255) {
                    result.addProperty("colorAlpha", src.colorAlpha);
                }
            }


            // Glow is written only for a non-zero size, so a glow of size 0 loses its color and
            // alpha as well. glowAlpha 100 is the value left out, matching the 100 that
            // deserialize puts in, even though the field itself starts at 0.
            if (src.mGlowSize != 0.0f) {
                result.addProperty("glowSize", src.mGlowSize);
                result.addProperty("glowColor", src.mGlowColor);
                if (src.mGlowAlpha != 100) {
                    result.addProperty("glowAlpha", src.mGlowAlpha);
                }
            }

            // Border keys appear only for a non-zero size. A texture beats a gradient, which beats
            // the color, and -1 means unset for the first two. borderColor is therefore absent
            // whenever either id is set.
            if (src.borderSize != 0.0f) {
                result.addProperty("borderSize", src.borderSize);
                if (src.borderTextureId != -1) {
                    result.addProperty("borderTextureId", src.borderTextureId);
                } else if (src.borderGradientId != -1) {
                    result.addProperty("borderGradientId", src.borderGradientId);
                } else {
                    result.addProperty("borderColor", src.borderColor);
                }
                if (src.borderColorAlpha != 255) {
                    result.addProperty("borderColorAlpha", src.borderColorAlpha);
                }
            }

            // Shadow keys use the names mShadowRadius and mShadowAlpha, which deserialize reads
            // under the same names. Angle and distance are written whenever the radius is
            // non-zero, even when they are 0.
            if (src.shadowRadius != 0) {
                result.addProperty("mShadowRadius", src.shadowRadius);
                if (src.shadowAlpha != 255) {
                    result.addProperty("mShadowAlpha", src.shadowAlpha);
                }

                result.addProperty("shadowAngle", src.shadowAngle);
                result.addProperty("shadowDistance", src.shadowDistance);
            }

            // Background shape is written only when it is not NONE. The enums go through the
            // context so Gson applies its own enum handling. mBackgroundColor is written only for
            // the COLOR draw type, and deserialize reads it without a presence check in exactly
            // that case, so the two conditions must stay in step.
            if (src.mShapeType != DrawFigureBgHelper.ShapeType.NONE) {
                result.add("mShapeType", context.serialize(src.mShapeType));
                result.add("mDrawType", context.serialize(src.mDrawType));
                if (src.mDrawType == DrawFigureBgHelper.DrawType.COLOR) {
                    result.addProperty("mBackgroundColor", src.mBackgroundColor);
                }
                // Opacity 255 is left out, and deserialize restores 255 when the key is missing.
                if (src.mBackgroundOpacity != 255) {
                    result.addProperty("mBackgroundOpacity", src.mBackgroundOpacity);
                }
                result.addProperty("mThickness", src.mThickness);
            }

            // Only the mask id is saved. Flips, offsets, scale, opacity and side return to their
            // initial values on reload.
            if (src.maskId != 0) {
                result.addProperty("maskId", src.maskId);
            }

            if (src.multiColorType != TextEditorMagicTemplate.MultiColorType.NONE) {
                result.add("multiColor", context.serialize(src.multiColorType));
            }

            // mirrorMode is written as a constant true, and only when it is on: deserialize tests
            // for the key, not its value. mirrorY and mirrorLevel go out with it because
            // deserialize reads them unguarded.
            if (src.mirrorMode) {
                result.addProperty("mirrorMode", Boolean.TRUE);
                result.addProperty("mirrorY", src.mirrorY);
                result.addProperty("mirrorLevel", src.mirrorLevel);
                if (src.mirrorAlpha != 255) {
                    result.addProperty("mirrorAlpha", src.mirrorAlpha);
                }
            }

            // The nested text path cookie is written through the context with whatever adapter
            // Gson has for that type.
            if (src.mTextPathCookie != null) {
                result.add("mTextPathCookie", context.serialize(src.mTextPathCookie));
            }

            return result;
        }

        @Override
        public TextCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Starts from a fresh cookie, so an absent key leaves that field at its initializer,
            // for example textureId -1, shadowRadius 0 and shapeType NONE.
            TextCookie cookie = new TextCookie();

            JsonObject jsonObject = json.getAsJsonObject();

            // Keys are read independently of one another. A hand-written JSON holding both color
            // and gradientId sets both fields, while serialize itself writes only one fill key.
            if (jsonObject.has("fontId")) {
                int fontId = jsonObject.get("fontId").getAsInt();
                cookie.setFontId(fontId);
            }

            if (jsonObject.has("color")) {
                cookie.setColor2(jsonObject.get("color").getAsInt());

                // colorAlpha must be stored before combineColor runs, because getFontAlpha reads
                // it back. The result of combineColor then replaces the plain color.
                if (jsonObject.has("colorAlpha")) {
                    cookie.setColorAlpha(jsonObject.get("colorAlpha").getAsInt());
                    int color = TextEditorComponent.combineColor(cookie.getFontAlpha(), cookie.getColor2());
                    cookie.setColor2(color);
                } else {
                    // With no colorAlpha key, the color is kept exactly as read and the fill alpha
                    // is 255.
                    cookie.setColorAlpha(255);
                }
            }

            if (jsonObject.has("gradientId")) {
                // Uses the setter so any later logic tied to the gradient id goes through one
                // place.
                cookie.setGradientId(jsonObject.get("gradientId").getAsInt());

                if (jsonObject.has("gradientAlpha")) {
                    cookie.setGradientAlpha(jsonObject.get("gradientAlpha").getAsInt());
                } else {
                    cookie.setGradientAlpha(255);
                }
            }

            if (jsonObject.has("textureId")) {
                // setTextureId also refreshes customTexturePath from the new id.
                cookie.setTextureId(jsonObject.get("textureId").getAsInt());

                if (jsonObject.has("textureAlpha")) {
                    cookie.setTextureAlpha(jsonObject.get("textureAlpha").getAsInt());
                } else {
                    cookie.setTextureAlpha(255);
                }
            }

            if (jsonObject.has("glowSize")) {
                cookie.setGlowSize(jsonObject.get("glowSize").getAsFloat());
                // glowColor is optional. When it is absent, mGlowColor keeps its initial 0.
                if (jsonObject.has("glowColor")) {
                    cookie.setGlowColor(jsonObject.get("glowColor").getAsInt());
                }
                if (jsonObject.has("glowAlpha")) {
                    cookie.setGlowAlpha(jsonObject.get("glowAlpha").getAsInt());
                } else {
                    // Mirrors serialize, which leaves out a glow alpha of 100.
                    cookie.setGlowAlpha(100);
                }
            }

            if (jsonObject.has("borderSize")) {
                cookie.setBorderSize(jsonObject.get("borderSize").getAsFloat());
                // Each of color, texture id and gradient id that is present gets applied.
                // setBorderTextureId also recomputes customBorderTexturePath.
                if (jsonObject.has("borderColor")) {
                    cookie.setBorderColor(jsonObject.get("borderColor").getAsInt());
                }
                if (jsonObject.has("borderTextureId")) {
                    cookie.setBorderTextureId(jsonObject.get("borderTextureId").getAsInt());
                }
                if (jsonObject.has("borderGradientId")) {
                    cookie.setBorderGradientId(jsonObject.get("borderGradientId").getAsInt());
                }
                if (jsonObject.has("borderColorAlpha")) {
                    cookie.setBorderColorAlpha(jsonObject.get("borderColorAlpha").getAsInt());
                } else {
                    cookie.setBorderColorAlpha(255);
                }
            }

            if (jsonObject.has("mShadowRadius")) {
                cookie.setShadowRadius(jsonObject.get("mShadowRadius").getAsInt());

                // Angle and distance are optional here. When absent, they stay at 0.
                if (jsonObject.has("shadowAngle")) {
                    cookie.setShadowAngle(jsonObject.get("shadowAngle").getAsFloat());
                }
                if (jsonObject.has("shadowDistance")) {
                    cookie.setShadowDistance(jsonObject.get("shadowDistance").getAsFloat());
                }

                if (jsonObject.has("mShadowAlpha")) {
                    cookie.setShadowAlpha(jsonObject.get("mShadowAlpha").getAsInt());
                } else {
                    cookie.setShadowAlpha(255);
                }
            }

            // The background block runs inside a try. Example: with draw type COLOR but no
            // mBackgroundColor key, JsonObject.get returns null, the getAsInt call throws, and the
            // catch resets the shape to NONE. Values set before the failure, such as the draw
            // type, stay on the cookie.
            if (jsonObject.has("mShapeType")) {
                try {
                    cookie.setShapeType(context.deserialize(jsonObject.get("mShapeType"), DrawFigureBgHelper.ShapeType.class));
                    cookie.setDrawType(context.deserialize(jsonObject.get("mDrawType"), DrawFigureBgHelper.DrawType.class));
                    if (cookie.getDrawType() == DrawFigureBgHelper.DrawType.COLOR) {
                        // Read without a has check because serialize writes this key whenever the
                        // draw type is COLOR.
                        cookie.setBackgroundColor(jsonObject.get("mBackgroundColor").getAsInt());
                    }
                    if (jsonObject.has("mBackgroundOpacity")) {
                        cookie.setBackgroundOpacity(jsonObject.get("mBackgroundOpacity").getAsInt());
                    } else {
                        cookie.setBackgroundOpacity(255);
                    }
                    // When mThickness is absent, the field keeps its initializer of 0.005f.
                    if (jsonObject.has("mThickness")) {
                        cookie.setThickness(jsonObject.get("mThickness").getAsFloat());
                    }
                } catch (Exception e) {
                    cookie.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
                }
            } else {
                // A style with no shape key reloads with no background shape, whatever the
                // draw-type fields hold.
                cookie.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
            }

            if (jsonObject.has("maskId")) {
                cookie.setMaskId(jsonObject.get("maskId").getAsInt());
            }

            // Missing means the field keeps NONE, which is also the value serialize skips.
            if (jsonObject.has("multiColor")) {
                cookie.setMultiColorType(context.deserialize(jsonObject.get("multiColor"), TextEditorMagicTemplate.MultiColorType.class));
            }

            // mirrorY and mirrorLevel must come with mirrorMode, because they are read without a
            // presence check. mirrorAlpha falls back to 255, the value serialize leaves out.
            if (jsonObject.has("mirrorMode")) {
                cookie.mirrorMode = true;
                cookie.mirrorY = jsonObject.get("mirrorY").getAsFloat();
                cookie.mirrorLevel = jsonObject.get("mirrorLevel").getAsInt();
                if (jsonObject.has("mirrorAlpha")) {
                    cookie.mirrorAlpha = jsonObject.get("mirrorAlpha").getAsInt();
                } else {
                    cookie.mirrorAlpha = 255;
                }
            }

            // Assigned directly, with no copy, so the cookie owns the instance Gson built.
            if (jsonObject.has("mTextPathCookie")) {
                cookie.mTextPathCookie = context.deserialize(jsonObject.get("mTextPathCookie"), TextPathDetails.TextPathCookie.class);
            }

            return cookie;
        }
    }

    /**
     * -1 means no texture fill. serialize also uses this field to pick the fill source.
     */
    private int textureId = -1;
    private int textureAlpha = 255;
    private int gradientId = -1;
    private int gradientAlpha = 255;
    /**
     * Alpha of the fill, shared by getFontAlpha, getAlpha, setAlpha and setColorAlpha.
     */
    private int colorAlpha = 255;
    /**
     * 0 means no shadow: serialize then skips every shadow key.
     */
    private int shadowRadius;
    private int shadowAlpha = 255;

    private int borderColorAlpha = 255;

    /**
     * fontSize is compared by equals and hashCode but not by isSameStyle, so two cookies that
     * differ only in size share a style.
     */
    private float fontSize;
    private float rotateAngle;
    private float width;
    private float height;
    private float cx;
    private float cy;
    /**
     * Compared by equals with the MIN_TEXT_OFFSET_DIFF tolerance. copyFields skips them when
     * withoutBorder is set.
     */
    private float textLeft;
    private float textTop;
    /**
     * Parcelled and copied on every copyFields call, but equals and hashCode do not use them.
     */
    private float lampX;
    private float lampY;
    /**
     * Set only through setFontName. It is not parcelled, copied or compared, but the default write
     * of Java serialization keeps it.
     */
    private String fontName;
    private int linesCount;
    /**
     * Not parcelled, not copied and not restored by readObject. A cookie rebuilt from a Parcel,
     * from Java serialization or by the copy constructor has a null typeface. Only the
     * constructors that take a Typeface set it.
     */
    private transient Typeface typeface;
    /**
     * Initial fill color: an integer looked up by key through Lib.getMessenger(), passed to
     * ColorUtils.withAlpha with 255. It runs for every constructor, including the Parcel and copy
     * constructors, before their own assignments overwrite it.
     */
    private int color = ColorUtils.INSTANCE.withAlpha(Lib.getMessenger().getInt("TEXT_EDITOR_FILL_COLOR"), 255);
    private Layout.Alignment fontAlign = Layout.Alignment.ALIGN_CENTER;
    private float borderSize;
    /**
     * Initial border color, looked up the same way. resetBorder sets 0 instead, not this value.
     */
    private int borderColor = ColorUtils.INSTANCE.withAlpha(Lib.getMessenger().getInt("TEXT_EDITOR_BORDER_COLOR"), 255);
    /**
     * Custom texture paths are derived from the matching id through
     * TextureManager.getCustomPhotoPath when the id goes through its setter or the public
     * constructor. copyFields and the Parcel take them as given.
     */
    private PhotoPath customTexturePath;
    private PhotoPath customBGTexturePath;
    private PhotoPath customBorderTexturePath;
    /**
     * NONE means no background shape. serialize writes no background keys then.
     */
    private DrawFigureBgHelper.ShapeType mShapeType = DrawFigureBgHelper.ShapeType.NONE;
    private DrawFigureBgHelper.DrawType mDrawType = DrawFigureBgHelper.DrawType.COLOR;
    private int mBackgroundTextureId = -1;
    private int mBackgroundBlurRadius;
    private int mBackgroundColor;
    private int mBackgroundOpacity = 255;
    /**
     * Thickness starts at 0.005f, and deserialize keeps this value when mThickness is missing.
     */
    private float mThickness = 0.005f;
    private float mBackgroundPadding;
    /**
     * Stamp taken from System.nanoTime by updateLastUsed. nanoTime has an arbitrary origin in each
     * process, so stamps compare meaningfully only within one run, even though Parcel and
     * serialization carry them further.
     */
    private long lastUsed;
    /**
     * createBasic and createWithStyle store their colorSeed here.
     */
    private long id;
    private int fontIndex;
    private float mGlowSize;
    /**
     * Starts at 0, while the JSON form treats 100 as the default.
     */
    private int mGlowAlpha;
    private int mGlowColor;
    private float mLineSpacingMultiplier = 1.0f;
    /**
     * Starts at 0, unlike line spacing, which starts at 1.0f.
     */
    private float mLetterSpacingMultiplier;
    private boolean isVertical;

    /**
     * -1 means no bubble.
     */
    private int bubbleId = -1;
    private int bubbleColor = ColorUtils.INSTANCE.withAlpha(Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_COLOR"), 255);
    private int bubbleColorAlpha = 255;
    private int bubbleBorderColor = ColorUtils.INSTANCE.withAlpha(Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR"), 255);
    private float bubbleBorderSize;
    private int bubbleGlowColor = ColorUtils.INSTANCE.withAlpha(Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"), 255);
    private int bubbleGlowAlpha = 255;
    private float bubbleGlowSize;
    private boolean bubbleFlipHorizontal;
    private boolean bubbleFlipVertical;
    /**
     * isSameStyle compares it, hashCode includes it and copyFields copies it. It is not parcelled,
     * and isBubbleChanged does not check it.
     */
    private int bubbleReplacedColor;

    /**
     * Carried by writeObject/readObject as strings. bubbleUri and bubbleMaskUri are neither
     * parcelled nor copied by copyFields, unlike fontUri, textureUri and textureBorderUri.
     */
    private transient Uri bubbleUri;
    private transient Uri bubbleMaskUri;
    private transient Uri fontUri;
    private transient Uri textureUri;
    private transient Uri textureBorderUri;
    private int fontId;
    private String defaultFontFamily;
    private int defaultFontStyle;
    private TextPathDetails.TextPathCookie mTextPathCookie;

    /**
     * -1 means unset. serialize prefers the texture id, then the gradient id, then the border
     * color.
     */
    private int borderTextureId = -1;
    private int borderGradientId = -1;

    /**
     * Null means no per-character colors. isCharColorsEqual treats null and an empty map as
     * different.
     */
    private LinkedHashMap<Integer, Integer> charColors;

    private float shaderXOffset;
    private float shaderYOffset;
    /**
     * Shader scale and mask scale start at 1.0f, while the offsets start at 0.
     */
    private float shaderScale = 1.0f;

    private boolean isFlipHorizontal;
    private boolean isFlipVertical;

    private int maskId;

    /**
     * Starts at 255. In this class only the Parcel constructor and copyFields change it, and
     * isSameStyle compares it.
     */
    private int maskOpacity = 255;
    private boolean isMaskFlipH;
    private boolean isMaskFlipV;
    private float maskXOffset;
    private float maskYOffset;
    private float maskScale = 1.0f;

    /**
     * Parcelled and copied, but not compared or hashed.
     */
    private int templateId = -1;

    /**
     * Null unless the public long constructor, setUniqueId, the Parcel or Java deserialization set
     * it. The no-arg and copy constructors leave it null.
     */
    public UUID getUniqueId() {
        return uniqueId;
    }

    private UUID uniqueId;

    /**
     * Parcelled and copied, but not compared, hashed or written to JSON.
     */
    private int maskSide;

    private float shadowAngle;
    private float shadowDistance;

    /**
     * 0xff000000 is opaque black in Android's ARGB integer layout. isSameStyle compares it, but no
     * JSON key carries it.
     */
    private int shadowColor = 0xff000000;

    private transient Vector<TextCookie> history;

    /**
     * Parcelled, copied, hashed, and written to JSON when it is not NONE.
     */
    private TextEditorMagicTemplate.MultiColorType multiColorType = TextEditorMagicTemplate.MultiColorType.NONE;

    private float scaleX = 1f;
    private boolean mirrorMode;
    private int mirrorAlpha;
    private float mirrorY;
    private int mirrorLevel;

    /**
     * Compared and hashed by equals and hashCode, but not by isSameStyle.
     */
    private float scaleFactor = 1f;

    /**
     * Leaves fields at their initializers and uniqueId null. StyleSerializer.deserialize starts
     * from this state.
     */
    public TextCookie() {
        super();
    }

    /**
     * Sets the core fill, shadow, glow and geometry fields. Field initializers have already run,
     * so bubble, mask, shape and the other fields not named here keep their defaults, and uniqueId
     * stays null. customTexturePath is derived from textureId right away.
     */
    private TextCookie(float fontSize, float cx, float cy, float rotateAngle, String text, float width, float height, int linesCount, Typeface typeface, int color, Layout.Alignment fontAlign, float borderSize, int borderColor,
                       int textureId, int textureAlpha, int gradientId, int gradientAlpha,
                       float shadowAngle, float shadowDistance, int shadowRadius, int shadowAlpha, int shadowColor,
                       float mGlowSize, int mGlowAlpha, int mGlowColor, float mLineSpacingMultiplier, float mThickness, float scaleFactor) {
        this.fontSize = fontSize;
        this.rotateAngle = rotateAngle;
        this.width = width;
        this.height = height;
        this.cx = cx;
        this.cy = cy;
        this.text = text;
        this.linesCount = linesCount;
        this.typeface = typeface;
        this.color = color;
        this.fontAlign = fontAlign;
        this.borderSize = borderSize;
        this.borderColor = borderColor;
        this.textureId = textureId;
        this.customTexturePath = TextureManager.getCustomPhotoPath(textureId);
        this.textureAlpha = textureAlpha;
        this.gradientId = gradientId;
        this.gradientAlpha = gradientAlpha;
        this.shadowAngle = shadowAngle;
        this.shadowDistance = shadowDistance;

        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowAlpha = shadowAlpha;

        this.mGlowSize = mGlowSize;
        this.mGlowAlpha = mGlowAlpha;
        this.mGlowColor = mGlowColor;

        this.mLineSpacingMultiplier = mLineSpacingMultiplier;
        this.mThickness = mThickness;

        this.scaleFactor = scaleFactor;
    }

    @SuppressWarnings("RedundantAssignment")
    public TextCookie(float fontSize, float cx, float cy, float rotateAngle, String text, float width, float height, int linesCount, Typeface typeface, int color, Layout.Alignment fontAlign, float borderSize, int borderColor,
                      int textureId, int textureAlpha, int gradientId, int gradientAlpha,
                      float shadowAngle, float shadowDistance, int shadowRadius, int shadowAlpha, int shadowColor,
                      DrawFigureBgHelper.ShapeType mShapeType, DrawFigureBgHelper.DrawType mDrawType,
                      int mBackgroundTextureId, int mBackgroundBlurRadius, int mBackgroundColor, int mBackgroundOpacity, float mThickness, float mBackgroundPadding,
                      float textLeft, float textTop, float lampX, float lampY, int colorAlpha, int borderColorAlpha,
                      float mGlowSize, int mGlowAlpha, int mGlowColor, float mLineSpacingMultiplier,
                      int bubbleId, int bubbleColor, int bubbleColorAlpha, int bubbleBorderColor, float bubbleBorderSize, int bubbleGlowColor, int bubbleGlowAlpha, float bubbleGlowSize,
                      boolean bubbleFlipHorizontal, boolean bubbleFlipVertical,
                      TextPathDetails.TextPathCookie textPathCookie,
                      int bmpHeight, int bmpWidth,
                      int borderTextureId, int borderGradientId,
                      float shaderXOffset, float shaderYOffset, float shaderScale, float scaleFactor) {
        // Delegates the shared subset first, then fills the shape, bubble, border and shader
        // fields.
        this(fontSize, cx, cy, rotateAngle, text, width, height, linesCount, typeface, color, fontAlign, borderSize, borderColor,
                textureId, textureAlpha, gradientId, gradientAlpha,
                shadowAngle, shadowDistance, shadowRadius, shadowAlpha, shadowColor,
                mGlowSize, mGlowAlpha, mGlowColor,
                mLineSpacingMultiplier, mThickness, scaleFactor);

        this.mShapeType = mShapeType;
        this.mDrawType = mDrawType;

        this.mBackgroundTextureId = mBackgroundTextureId;
        // Derives the custom path from the background id, just as setBackgroundTextureId does.
        this.customBGTexturePath = TextureManager.getCustomPhotoPath(mBackgroundTextureId);
        this.mBackgroundBlurRadius = mBackgroundBlurRadius;
        this.mBackgroundColor = mBackgroundColor;
        this.mBackgroundOpacity = mBackgroundOpacity;
        this.mThickness = mThickness;
        this.mBackgroundPadding = mBackgroundPadding;
        this.textLeft = textLeft;
        this.textTop = textTop;
        this.lampX = lampX;
        this.lampY = lampY;
        this.colorAlpha = colorAlpha;
        this.borderColorAlpha = borderColorAlpha;

        this.bubbleId = bubbleId;

        this.bubbleColor = bubbleColor;
        this.bubbleColorAlpha = bubbleColorAlpha;
        this.bubbleBorderColor = bubbleBorderColor;
        this.bubbleBorderSize = bubbleBorderSize;
        this.bubbleGlowColor = bubbleGlowColor;
        this.bubbleGlowAlpha = bubbleGlowAlpha;
        this.bubbleGlowSize = bubbleGlowSize;
        this.bubbleFlipHorizontal = bubbleFlipHorizontal;
        this.bubbleFlipVertical = bubbleFlipVertical;

        this.mTextPathCookie = textPathCookie;

        this.bmpWidth = bmpWidth;
        this.bmpHeight = bmpHeight;

        this.borderTextureId = borderTextureId;
        this.customBorderTexturePath = TextureManager.getCustomPhotoPath(borderTextureId);
        this.borderGradientId = borderGradientId;

        this.shaderXOffset = shaderXOffset;
        this.shaderYOffset = shaderYOffset;
        this.shaderScale = shaderScale;

        // The only constructor that draws a random UUID. Two cookies built with equal arguments
        // differ in uniqueId, which equals does not compare.
        this.uniqueId = UUID.randomUUID();

        this.scaleFactor = scaleFactor;
    }

    /**
     * Two nulls are equal and one null is not. Otherwise Map.equals compares the entries
     * regardless of insertion order, so {0=5, 1=7} equals the same pairs inserted in reverse. An
     * empty map against null returns false.
     */
    private boolean isCharColorsEqual(HashMap<Integer, Integer> map) {
        if (charColors == null && map == null) {
            return true;
        }

        if (charColors == null || map == null) {
            return false;
        }

        return charColors.equals(map);
    }

    public void setShaderYOffset(float shaderYOffset) {
        this.shaderYOffset = shaderYOffset;
    }

    public void setMaskFlipH(boolean maskFlipH) {
        isMaskFlipH = maskFlipH;
    }

    public void setMaskFlipV(boolean maskFlipV) {
        isMaskFlipV = maskFlipV;
    }

    public void setMaskXOffset(float maskXOffset) {
        this.maskXOffset = maskXOffset;
    }

    public void setMaskYOffset(float maskYOffset) {
        this.maskYOffset = maskYOffset;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
    }

    public void setMaskSide(int maskSide) {
        this.maskSide = maskSide;
    }

    public void setShaderXOffset(float shaderXOffset) {
        this.shaderXOffset = shaderXOffset;
    }

    public void setShaderScale(float shaderScale) {
        this.shaderScale = shaderScale;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        isFlipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        isFlipVertical = flipVertical;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public void setBubbleFlipHorizontal(boolean bubbleFlipHorizontal) {
        this.bubbleFlipHorizontal = bubbleFlipHorizontal;
    }

    public void setBubbleFlipVertical(boolean bubbleFlipVertical) {
        this.bubbleFlipVertical = bubbleFlipVertical;
    }

    public void setBubbleId(int bubbleId) {
        this.bubbleId = bubbleId;
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public void setBubbleColorAlpha(int bubbleColorAlpha) {
        this.bubbleColorAlpha = bubbleColorAlpha;
    }

    public void setBubbleBorderColor(int bubbleBorderColor) {
        this.bubbleBorderColor = bubbleBorderColor;
    }

    public void setBubbleBorderSize(float bubbleBorderSize) {
        this.bubbleBorderSize = bubbleBorderSize;
    }

    public void setBubbleGlowColor(int bubbleGlowColor) {
        this.bubbleGlowColor = bubbleGlowColor;
    }

    public void setBubbleGlowAlpha(int bubbleGlowAlpha) {
        this.bubbleGlowAlpha = bubbleGlowAlpha;
    }

    public void setBubbleGlowSize(float bubbleGlowSize) {
        this.bubbleGlowSize = bubbleGlowSize;
    }

    public void setBubbleMaskUri(Uri bubbleMaskUri) {
        this.bubbleMaskUri = bubbleMaskUri;
    }

    public void setBubbleReplacedColor(int bubbleReplacedColor) {
        this.bubbleReplacedColor = bubbleReplacedColor;
    }

    public void setBubbleUri(Uri bubbleUri) {
        this.bubbleUri = bubbleUri;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setMirrorMode(boolean mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public void setMirrorAlpha(int mirrorAlpha) {
        this.mirrorAlpha = mirrorAlpha;
    }

    public void setMirrorY(float mirrorY) {
        this.mirrorY = mirrorY;
    }

    public void setMirrorLevel(int mirrorLevel) {
        this.mirrorLevel = mirrorLevel;
    }

    public void setMultiColorType(TextEditorMagicTemplate.MultiColorType multiColorType) {
        this.multiColorType = multiColorType;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Stores the caller's map object itself, so later changes by the caller show up here.
     */
    public void setCharColors(LinkedHashMap<Integer, Integer> charColors) {
        this.charColors = charColors;
    }

    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Reads the text field held by BaseTextCookie. This class writes that field in its setter,
     * constructors, Parcel and copyFields.
     */
    @Override
    public String getText() {
        return text;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setFontAlign(Layout.Alignment fontAlign) {
        this.fontAlign = fontAlign;
    }

    public Layout.Alignment getFontAlign() {
        return fontAlign;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontUri(Uri fontUri) {
        this.fontUri = fontUri;
    }

    public void setDefaultFontFamily(String defaultFontFamily) {
        this.defaultFontFamily = defaultFontFamily;
    }

    public void setDefaultFontStyle(int defaultFontStyle) {
        this.defaultFontStyle = defaultFontStyle;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTextureAlpha(int textureAlpha) {
        this.textureAlpha = textureAlpha;
    }

    public int getTextureAlpha() {
        return textureAlpha;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Keeps customTexturePath in step with the id. copyFields and the Parcel constructor set both
     * directly and skip this lookup.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        customTexturePath = TextureManager.getCustomPhotoPath(textureId);
    }

    public void setTextureUri(Uri textureUri) {
        this.textureUri = textureUri;
    }

    public void setTextureBorderUri(Uri textureBorderUri) {
        this.textureBorderUri = textureBorderUri;
    }

    public void setGradientAlpha(int gradientAlpha) {
        this.gradientAlpha = gradientAlpha;
    }

    public int getGradientAlpha() {
        return gradientAlpha;
    }

    public int getGradientId() {
        return gradientId;
    }

    public void setGlowSize(float glowSize) {
        this.mGlowSize = glowSize;
    }

    public float getGlowSize() {
        return mGlowSize;
    }

    public void setGlowColor(int glowColor) {
        this.mGlowColor = glowColor;
    }

    public void setGlowAlpha(int glowAlpha) {
        this.mGlowAlpha = glowAlpha;
    }

    public int getGlowAlpha() {
        return mGlowAlpha;
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.mLineSpacingMultiplier = lineSpacingMultiplier;
    }

    public void setLetterSpacingMultiplier(float letterSpacingMultiplier) {
        this.mLetterSpacingMultiplier = letterSpacingMultiplier;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public void setGradientId(int gradientId) {
        this.gradientId = gradientId;
    }

    /**
     * getColor and getColor2 read the same field, and setColor and setColor2 write it.
     * StyleSerializer uses the "2" pair.
     */
    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor2() {
        return color;
    }

    public void setColor2(int color) {
        this.color = color;
    }

    /**
     * Same field as setAlpha. combineColor in deserialize reads it back through getFontAlpha.
     */
    public void setColorAlpha(int colorAlpha) {
        this.colorAlpha = colorAlpha;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderColorAlpha() {
        return borderColorAlpha;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderColorAlpha(int borderColorAlpha) {
        this.borderColorAlpha = borderColorAlpha;
    }

    public void setBorderGradientId(int borderGradientId) {
        this.borderGradientId = borderGradientId;
    }

    /**
     * Like setTextureId, this recomputes the derived custom path for the border.
     */
    public void setBorderTextureId(int borderTextureId) {
        this.borderTextureId = borderTextureId;
        customBorderTexturePath = TextureManager.getCustomPhotoPath(borderTextureId);
    }

    public void setThickness(float mThickness) {
        this.mThickness = mThickness;
    }

    public void setBackgroundOpacity(int mBackgroundOpacity) {
        this.mBackgroundOpacity = mBackgroundOpacity;
    }

    public void setDrawType(DrawFigureBgHelper.DrawType mDrawType) {
        this.mDrawType = mDrawType;
    }

    public void setShapeType(DrawFigureBgHelper.ShapeType mShapeType) {
        this.mShapeType = mShapeType;
    }

    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setBackgroundBlurRadius(int mBackgroundBlurRadius) {
        this.mBackgroundBlurRadius = mBackgroundBlurRadius;
    }

    /**
     * Recomputes customBGTexturePath from the new id so the two never drift apart through this
     * setter.
     */
    public void setBackgroundTextureId(int mBackgroundTextureId) {
        this.mBackgroundTextureId = mBackgroundTextureId;
        customBGTexturePath = TextureManager.getCustomPhotoPath(mBackgroundTextureId);
    }

    public void setBackgroundUri(Uri backgroundUri) {
        this.backgroundUri = backgroundUri;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public void setShadowAngle(float shadowAngle) {
        this.shadowAngle = shadowAngle;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    /**
     * A radius of 0 makes serialize drop every shadow setting, including angle, distance and
     * alpha.
     */
    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public float getTextLeft() {
        return textLeft;
    }

    public float getTextTop() {
        return textTop;
    }

    /**
     * Override from BaseTextCookie that maps the generic alpha onto the fill alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        colorAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        return colorAlpha;
    }

    /**
     * Called to mark recent use. Values come from the monotonic nanosecond clock, not wall time.
     */
    public void updateLastUsed() {
        lastUsed = System.nanoTime();
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /**
     * No file descriptors are written, so 0 is the only flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back one for one.
     * Adding, dropping or reordering a write here without the same change there shifts every later
     * value into the wrong field. Of this class's fields, typeface, fontName, bubbleUri,
     * bubbleMaskUri, bubbleReplacedColor and history are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(textureId);
        parcel.writeInt(textureAlpha);
        parcel.writeInt(gradientId);
        parcel.writeInt(gradientAlpha);
        parcel.writeInt(colorAlpha);
        parcel.writeInt(shadowRadius);
        parcel.writeInt(shadowAlpha);

        parcel.writeFloat(fontSize);
        parcel.writeFloat(rotateAngle);
        parcel.writeFloat(width);
        parcel.writeFloat(height);
        parcel.writeFloat(cx);
        parcel.writeFloat(cy);
        parcel.writeString(text);
        parcel.writeInt(linesCount);
        parcel.writeInt(bmpWidth);
        parcel.writeInt(bmpHeight);
        parcel.writeInt(color);

        // writeValue accepts null, so a null alignment or enum survives the round trip through
        // readValue.
        parcel.writeValue(fontAlign);

        parcel.writeFloat(borderSize);
        parcel.writeInt(borderColor);
        parcel.writeInt(borderColorAlpha);

        parcel.writeValue(mShapeType);
        parcel.writeValue(mDrawType);

        parcel.writeInt(mBackgroundTextureId);
        parcel.writeInt(mBackgroundBlurRadius);
        parcel.writeInt(mBackgroundColor);
        parcel.writeInt(mBackgroundOpacity);
        parcel.writeFloat(mThickness);
        parcel.writeFloat(mBackgroundPadding);

        parcel.writeLong(lastUsed);

        parcel.writeLong(id);
        parcel.writeInt(fontIndex);

        parcel.writeFloat(textLeft);
        parcel.writeFloat(textTop);
        parcel.writeFloat(lampX);
        parcel.writeFloat(lampY);

        parcel.writeFloat(mGlowSize);
        parcel.writeInt(mGlowAlpha);

        parcel.writeInt(fontId);
        // writeParcelable writes a null marker for a null Uri, and readParcelable turns it back
        // into null.
        parcel.writeParcelable(fontUri, i);
        parcel.writeString(defaultFontFamily);
        parcel.writeInt(defaultFontStyle);
        parcel.writeParcelable(textureUri, i);
        parcel.writeParcelable(backgroundUri, i);

        parcel.writeInt(mGlowColor);
        parcel.writeFloat(mLineSpacingMultiplier);

        // Booleans travel as one byte, 1 or 0, and the read side compares with == 1.
        parcel.writeByte((byte) (isVertical ? 1 : 0));

        parcel.writeInt(bubbleId);
        parcel.writeInt(bubbleColor);
        parcel.writeInt(bubbleColorAlpha);
        parcel.writeInt(bubbleBorderColor);
        parcel.writeFloat(bubbleBorderSize);
        parcel.writeInt(bubbleGlowColor);
        parcel.writeInt(bubbleGlowAlpha);
        parcel.writeFloat(bubbleGlowSize);
        parcel.writeByte((byte) (bubbleFlipHorizontal ? 1 : 0));
        parcel.writeByte((byte) (bubbleFlipVertical ? 1 : 0));

        parcel.writeParcelable(mTextPathCookie, i);

        parcel.writeInt(borderTextureId);
        parcel.writeInt(borderGradientId);
        parcel.writeParcelable(textureBorderUri, i);

        // A null map is allowed. Serialization keeps the LinkedHashMap class, which the read side
        // casts back to.
        parcel.writeSerializable(charColors);

        parcel.writeFloat(shaderXOffset);
        parcel.writeFloat(shaderYOffset);
        parcel.writeFloat(shaderScale);

        parcel.writeByte((byte) (isFlipHorizontal ? 1 : 0));
        parcel.writeByte((byte) (isFlipVertical ? 1 : 0));
        parcel.writeInt(maskId);
        parcel.writeInt(maskOpacity);
        parcel.writeByte((byte) (isMaskFlipH ? 1 : 0));
        parcel.writeByte((byte) (isMaskFlipV ? 1 : 0));

        parcel.writeFloat(maskXOffset);
        parcel.writeFloat(maskYOffset);
        parcel.writeFloat(maskScale);
        parcel.writeInt(maskSide);

        // UUID is Serializable, so a null or set id survives. The read side casts it back.
        parcel.writeSerializable(uniqueId);
        parcel.writeInt(templateId);
        parcel.writeFloat(shadowAngle);
        parcel.writeFloat(shadowDistance);
        parcel.writeValue(multiColorType);
        parcel.writeFloat(mLetterSpacingMultiplier);

        parcel.writeByte((byte) (mirrorMode ? 1 : 0));
        parcel.writeInt(mirrorAlpha);
        parcel.writeFloat(mirrorY);
        parcel.writeInt(mirrorLevel);
        parcel.writeFloat(scaleX);

        parcel.writeInt(shadowColor);
        // The PhotoPath values go through Java serialization inside the Parcel, in the order
        // texture, border, background, which the constructor matches.
        parcel.writeSerializable(customTexturePath);
        parcel.writeSerializable(customBorderTexturePath);
        parcel.writeSerializable(customBGTexturePath);
        parcel.writeFloat(scaleFactor);
    }

    /**
     * Parcelable needs a public static field named CREATOR. Android's unparceling looks it up by
     * that name.
     */
    public static final Creator<TextCookie> CREATOR = new Creator<TextCookie>() {
        @Override
        public TextCookie createFromParcel(Parcel parcel) {
            return new TextCookie(parcel);
        }

        @Override
        public TextCookie[] newArray(int size) {
            return new TextCookie[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel used. Field initializers run first, so fields
     * not in the Parcel, such as bubbleReplacedColor and the bubble Uris, keep their initial
     * values, and typeface stays null.
     */
    @SuppressWarnings("unchecked")
    public TextCookie(Parcel parcel) {
        // This class's loader lets readValue and readParcelable resolve the app's enum and
        // Parcelable classes.
        ClassLoader cl = TextCookie.class.getClassLoader();
        textureId = parcel.readInt();
        textureAlpha = parcel.readInt();
        gradientId = parcel.readInt();
        gradientAlpha = parcel.readInt();
        colorAlpha = parcel.readInt();
        shadowRadius = parcel.readInt();
        shadowAlpha = parcel.readInt();

        fontSize = parcel.readFloat();
        rotateAngle = parcel.readFloat();
        width = parcel.readFloat();
        height = parcel.readFloat();
        cx = parcel.readFloat();
        cy = parcel.readFloat();
        text = parcel.readString();
        linesCount = parcel.readInt();
        bmpWidth = parcel.readInt();
        bmpHeight = parcel.readInt();
        color = parcel.readInt();

        fontAlign = (Layout.Alignment) parcel.readValue(cl);

        borderSize = parcel.readFloat();
        borderColor = parcel.readInt();
        borderColorAlpha = parcel.readInt();

        mShapeType = (DrawFigureBgHelper.ShapeType) parcel.readValue(cl);
        mDrawType = (DrawFigureBgHelper.DrawType) parcel.readValue(cl);

        mBackgroundTextureId = parcel.readInt();
        mBackgroundBlurRadius = parcel.readInt();
        mBackgroundColor = parcel.readInt();
        mBackgroundOpacity = parcel.readInt();
        mThickness = parcel.readFloat();
        mBackgroundPadding = parcel.readFloat();

        lastUsed = parcel.readLong();

        id = parcel.readLong();
        fontIndex = parcel.readInt();

        textLeft = parcel.readFloat();
        textTop = parcel.readFloat();
        lampX = parcel.readFloat();
        lampY = parcel.readFloat();

        mGlowSize = parcel.readFloat();
        mGlowAlpha = parcel.readInt();

        fontId = parcel.readInt();
        fontUri = parcel.readParcelable(cl);
        defaultFontFamily = parcel.readString();
        defaultFontStyle = parcel.readInt();
        textureUri = parcel.readParcelable(cl);
        backgroundUri = parcel.readParcelable(cl);

        mGlowColor = parcel.readInt();
        mLineSpacingMultiplier = parcel.readFloat();

        isVertical = parcel.readByte() == 1;

        bubbleId = parcel.readInt();

        bubbleColor = parcel.readInt();
        bubbleColorAlpha = parcel.readInt();
        bubbleBorderColor = parcel.readInt();
        bubbleBorderSize = parcel.readFloat();
        bubbleGlowColor = parcel.readInt();
        bubbleGlowAlpha = parcel.readInt();
        bubbleGlowSize = parcel.readFloat();
        bubbleFlipHorizontal = parcel.readByte() == 1;
        bubbleFlipVertical = parcel.readByte() == 1;

        mTextPathCookie = parcel.readParcelable(cl);

        borderTextureId = parcel.readInt();
        borderGradientId = parcel.readInt();
        textureBorderUri = parcel.readParcelable(cl);

        // Unchecked cast: the Parcel holds whatever writeToParcel serialized, which is the
        // LinkedHashMap or null.
        charColors = (LinkedHashMap<Integer, Integer>) parcel.readSerializable();

        shaderXOffset = parcel.readFloat();
        shaderYOffset = parcel.readFloat();
        shaderScale = parcel.readFloat();

        isFlipHorizontal = parcel.readByte() == 1;
        isFlipVertical = parcel.readByte() == 1;

        maskId = parcel.readInt();
        maskOpacity = parcel.readInt();
        isMaskFlipH = parcel.readByte() == 1;
        isMaskFlipV = parcel.readByte() == 1;
        maskXOffset = parcel.readFloat();
        maskYOffset = parcel.readFloat();
        maskScale = parcel.readFloat();
        maskSide = parcel.readInt();

        uniqueId = (UUID) parcel.readSerializable();
        templateId = parcel.readInt();
        shadowAngle = parcel.readFloat();
        shadowDistance = parcel.readFloat();

        multiColorType = (TextEditorMagicTemplate.MultiColorType) parcel.readValue(cl);

        mLetterSpacingMultiplier = parcel.readFloat();

        mirrorMode = parcel.readByte() == 1;
        mirrorAlpha = parcel.readInt();
        mirrorY = parcel.readFloat();
        mirrorLevel = parcel.readInt();
        scaleX = parcel.readFloat();

        shadowColor = parcel.readInt();
        customTexturePath = (PhotoPath) parcel.readSerializable();
        customBorderTexturePath = (PhotoPath) parcel.readSerializable();
        customBGTexturePath = (PhotoPath) parcel.readSerializable();
        scaleFactor = parcel.readFloat();
    }

    /** Uri is not Serializable, so Java serialization carries each one as its string. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject first writes the non-transient fields. The six Uris then follow as
        // strings, with null kept as null, in an order that readObject must match.
        out.defaultWriteObject();
        for (Uri uri : new Uri[]{backgroundUri, bubbleUri, bubbleMaskUri, fontUri, textureUri, textureBorderUri}) {
            out.writeObject(uri != null ? uri.toString() : null);
        }
    }

    /**
     * Reads the Uris in the same order writeObject wrote them, so a new transient Uri needs a slot
     * at the same position in both methods. typeface and history are not restored and come back
     * null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        backgroundUri = readUri(in);
        bubbleUri = readUri(in);
        bubbleMaskUri = readUri(in);
        fontUri = readUri(in);
        textureUri = readUri(in);
        textureBorderUri = readUri(in);
    }

    /**
     * A null string stands for a null Uri. Otherwise Uri.parse rebuilds it from its string form.
     */
    private static Uri readUri(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String uriString = (String) in.readObject();
        return uriString != null ? Uri.parse(uriString) : null;
    }

    /**
     * Field initializers run first, then copyFields overwrites them. uniqueId, typeface, fontName
     * and the bubble Uris are not copied, so the copy's uniqueId is null.
     */
    public TextCookie(TextCookie textCookie) {
        copyFrom(textCookie);
    }

    /**
     * Full copy: geometry is included, because withoutBorder is false.
     */
    public void copyFrom(TextCookie textCookie) {
        copyFields(textCookie, false);
    }

    @SuppressWarnings("RedundantAssignment")
    public void copyFields(BaseTextCookie textCookie, boolean withoutBorder) {
        // Casts to TextCookie, so passing another BaseTextCookie subclass throws
        // ClassCastException.
        TextCookie other = (TextCookie) textCookie;

        // With withoutBorder true, rotation, size, text offsets, scaleX and the center are left as
        // they are. The target keeps its placement and takes everything else.
        if (!withoutBorder) {
            rotateAngle = other.rotateAngle;
            width = other.width;
            height = other.height;
            textLeft = other.textLeft;
            textTop = other.textTop;
            scaleX = other.scaleX;
            cx = other.cx;
            cy = other.cy;
        }

        textureId = other.textureId;
        textureAlpha = other.textureAlpha;
        gradientId = other.gradientId;
        gradientAlpha = other.gradientAlpha;
        colorAlpha = other.colorAlpha;
        shadowRadius = other.shadowRadius;
        shadowAlpha = other.shadowAlpha;

        fontSize = other.fontSize;
        text = other.text;
        linesCount = other.linesCount;
        bmpWidth = other.bmpWidth;
        bmpHeight = other.bmpHeight;
        color = other.color;

        fontAlign = other.fontAlign;

        borderSize = other.borderSize;
        borderColor = other.borderColor;
        borderColorAlpha = other.borderColorAlpha;

        mShapeType = other.mShapeType;
        mDrawType = other.mDrawType;

        mBackgroundTextureId = other.mBackgroundTextureId;
        mBackgroundBlurRadius = other.mBackgroundBlurRadius;
        mBackgroundColor = other.mBackgroundColor;
        mBackgroundOpacity = other.mBackgroundOpacity;
        mThickness = other.mThickness;
        mBackgroundPadding = other.mBackgroundPadding;

        // lastUsed and id are copied, so the target also takes the source's use stamp and seed id.
        lastUsed = other.lastUsed;

        id = other.id;
        fontIndex = other.fontIndex;

        lampX = other.lampX;
        lampY = other.lampY;

        mGlowSize = other.mGlowSize;
        mGlowAlpha = other.mGlowAlpha;

        fontId = other.fontId;
        fontUri = other.fontUri;
        defaultFontFamily = other.defaultFontFamily;
        defaultFontStyle = other.defaultFontStyle;
        textureUri = other.textureUri;
        backgroundUri = other.backgroundUri;

        mGlowColor = other.mGlowColor;
        mLineSpacingMultiplier = other.mLineSpacingMultiplier;

        isVertical = other.isVertical;

        bubbleId = other.bubbleId;

        bubbleColor = other.bubbleColor;
        bubbleColorAlpha = other.bubbleColorAlpha;
        bubbleBorderColor = other.bubbleBorderColor;
        bubbleBorderSize = other.bubbleBorderSize;
        bubbleGlowColor = other.bubbleGlowColor;
        bubbleGlowAlpha = other.bubbleGlowAlpha;
        bubbleGlowSize = other.bubbleGlowSize;
        bubbleFlipHorizontal = other.bubbleFlipHorizontal;
        bubbleFlipVertical = other.bubbleFlipVertical;
        bubbleReplacedColor = other.bubbleReplacedColor;

        // Copied into a new object through its copy constructor, so the two cookies no longer hold
        // the same instance.
        mTextPathCookie = other.mTextPathCookie != null ? new TextPathDetails.TextPathCookie(other.mTextPathCookie) : null;

        bmpWidth = other.getBmpWidth();
        bmpHeight = other.getBmpHeight();

        borderTextureId = other.getBorderTextureId();
        borderGradientId = other.getBorderGradientId();
        textureBorderUri = other.textureBorderUri;

        // The same map instance ends up on both cookies, so a put on one shows up in the other.
        charColors = other.getCharColors();

        shaderXOffset = other.getShaderXOffset();
        shaderYOffset = other.getShaderYOffset();
        shaderScale = other.shaderScale;

        isFlipHorizontal = other.isFlipHorizontal;
        isFlipVertical = other.isFlipVertical;
        maskId = other.maskId;
        maskOpacity = other.maskOpacity;
        isMaskFlipH = other.isMaskFlipH;
        isMaskFlipV = other.isMaskFlipV;
        maskXOffset = other.maskXOffset;
        maskYOffset = other.maskYOffset;
        maskScale = other.maskScale;
        maskSide = other.maskSide;
        templateId = other.templateId;
        shadowAngle = other.shadowAngle;
        shadowDistance = other.shadowDistance;
        multiColorType = other.multiColorType;
        mLetterSpacingMultiplier = other.mLetterSpacingMultiplier;

        mirrorMode = other.mirrorMode;
        mirrorAlpha = other.mirrorAlpha;
        mirrorY = other.mirrorY;
        mirrorLevel = other.mirrorLevel;

        shadowColor = other.shadowColor;
        // Paths are taken as given, not derived again from the copied ids.
        customTexturePath = other.customTexturePath;
        customBGTexturePath = other.customBGTexturePath;
        customBorderTexturePath = other.customBorderTexturePath;
        scaleFactor = other.scaleFactor;
    }

    /**
     * Null text on this side gives false even when the other text is also null. A null text on the
     * other side simply fails the equals check.
     */
    public boolean isSameStyleAndText(TextCookie other) {
        return isSameStyle(other) && (text != null && text.equals(other.text));
    }

    /**
     * Checks appearance only. It leaves out geometry (size, center, rotation, offsets), fontSize,
     * text, the text path, padding, custom paths, multiColorType, maskSide and templateId, but
     * includes linesCount and scaleX. Float.compare treats NaN as equal to NaN and 0.0f as
     * different from -0.0f. Example: cookies differing only in fontSize 24 and 48 match.
     */
    public boolean isSameStyle(TextCookie other) {
        if (textureId != other.textureId) return false;
        if (textureAlpha != other.textureAlpha) return false;
        if (gradientId != other.gradientId) return false;
        if (gradientAlpha != other.gradientAlpha) return false;
        if (colorAlpha != other.colorAlpha) return false;
        if (shadowRadius != other.shadowRadius) return false;
        if (shadowAlpha != other.shadowAlpha) return false;
        if (shadowColor != other.shadowColor) return false;
        if (linesCount != other.linesCount) return false;
        if (color != other.color) return false;
        if (Float.compare(other.borderSize, borderSize) != 0) return false;
        if (borderColor != other.borderColor) return false;
        if (borderColorAlpha != other.borderColorAlpha) return false;
        if (borderTextureId != other.borderTextureId) return false;
        if (borderGradientId != other.borderGradientId) return false;
        if (mBackgroundTextureId != other.mBackgroundTextureId) return false;
        if (mBackgroundBlurRadius != other.mBackgroundBlurRadius) return false;
        if (mBackgroundColor != other.mBackgroundColor) return false;
        if (mBackgroundOpacity != other.mBackgroundOpacity) return false;
        if (Float.compare(other.mThickness, mThickness) != 0) return false;
        if (Float.compare(other.mGlowSize, mGlowSize) != 0) return false;
        if (mGlowAlpha != other.mGlowAlpha) return false;
        if (mGlowColor != other.mGlowColor) return false;
        if (Float.compare(other.mLineSpacingMultiplier, mLineSpacingMultiplier) != 0) return false;
        if (Float.compare(other.mLetterSpacingMultiplier, mLetterSpacingMultiplier) != 0) return false;

        if (fontId != other.fontId) return false;
        if (bubbleId != other.bubbleId) return false;
        if (bubbleReplacedColor != other.bubbleReplacedColor) return false;
        if (bubbleColor != other.bubbleColor) return false;
        if (bubbleColorAlpha != other.bubbleColorAlpha) return false;
        if (bubbleBorderColor != other.bubbleBorderColor) return false;
        if (Float.compare(other.bubbleBorderSize, bubbleBorderSize) != 0) return false;
        if (bubbleGlowColor != other.bubbleGlowColor) return false;
        if (bubbleGlowAlpha != other.bubbleGlowAlpha) return false;
        if (Float.compare(other.bubbleGlowSize, bubbleGlowSize) != 0) return false;
        if (bubbleFlipHorizontal != other.bubbleFlipHorizontal) return false;
        if (bubbleFlipVertical != other.bubbleFlipVertical) return false;

        if (fontAlign != other.fontAlign) return false;
        if (mShapeType != other.mShapeType) return false;
        if (mDrawType != other.mDrawType) return false;

        if (Float.compare(other.shaderXOffset, shaderXOffset) != 0) return false;
        if (Float.compare(other.shaderYOffset, shaderYOffset) != 0) return false;
        if (Float.compare(other.shaderScale, shaderScale) != 0) return false;

        if (isFlipHorizontal != other.isFlipHorizontal) return false;
        if (isFlipVertical != other.isFlipVertical) return false;
        if (maskId != other.maskId) return false;
        if (maskOpacity != other.maskOpacity) return false;
        if (Float.compare(other.maskXOffset, maskXOffset) != 0) return false;
        if (Float.compare(other.maskYOffset, maskYOffset) != 0) return false;
        if (Float.compare(other.maskScale, maskScale) != 0) return false;
        if (isMaskFlipH != other.isMaskFlipH) return false;
        if (isMaskFlipV != other.isMaskFlipV) return false;
        if (Float.compare(other.shadowAngle, shadowAngle) != 0) return false;
        if (Float.compare(other.shadowDistance, shadowDistance) != 0) return false;

        if (mirrorMode != other.mirrorMode) return false;
        if (mirrorAlpha != other.mirrorAlpha) return false;
        if (Float.compare(other.mirrorY, mirrorY) != 0) return false;
        if (mirrorLevel != other.mirrorLevel) return false;
        if (Float.compare(other.scaleX, scaleX) != 0) return false;

        // The per-character colors are compared last, with null and empty counting as different.
        return isCharColorsEqual(other.charColors);
    }

    /**
     * Adds to isSameStyle the fontSize, rotation, text, size, padding, text offsets, vertical
     * flag, text path, scaleFactor and the three custom paths. cx, cy, lampX, lampY, id, lastUsed
     * and uniqueId are not compared, so two cookies that differ only in center are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The class check means an instance of a subclass never equals a plain TextCookie.
        if (object == null || getClass() != object.getClass()) return false;
        TextCookie that = (TextCookie) object;
        if (Float.compare(that.fontSize, fontSize) != 0) return false;
        if (Float.compare(that.rotateAngle, rotateAngle) != 0) return false;
        // Null-aware text check: two null texts match here, unlike in isSameStyleAndText.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (Float.compare(that.width, width) != 0) return false;
        if (Float.compare(that.height, height) != 0) return false;

        if (Float.compare(that.mBackgroundPadding, mBackgroundPadding) != 0) return false;
        if (Math.abs(that.textLeft - textLeft) > MIN_TEXT_OFFSET_DIFF) return false;
        if (Math.abs(that.textTop - textTop) > MIN_TEXT_OFFSET_DIFF) return false;
        if (isVertical != that.isVertical) return false;
        if (mTextPathCookie != null ? !mTextPathCookie.equals(that.mTextPathCookie) : that.mTextPathCookie != null) return false;

        if (Float.compare(that.scaleFactor, scaleFactor) != 0) return false;
        if (customTexturePath != null ? !customTexturePath.equals(that.customTexturePath) : that.customTexturePath != null) return false;
        if (customBGTexturePath != null ? !customBGTexturePath.equals(that.customBGTexturePath) : that.customBGTexturePath != null) return false;
        if (customBorderTexturePath != null ? !customBorderTexturePath.equals(that.customBorderTexturePath) : that.customBorderTexturePath != null) return false;

        // The appearance check comes last, after the cheaper geometry tests.
        return isSameStyle(that);
    }

    /**
     * Folds the fields with the usual factor of 31, letting int overflow wrap. A float of 0.0f
     * contributes 0, and any other float contributes floatToIntBits, so 0.0f and -0.0f both add 0.
     * Example start: textureId -1 and textureAlpha 255 give 31 × -1 + 255 = 224.
     */
    @Override
    public int hashCode() {
        int result = textureId;
        result = 31 * result + textureAlpha;
        result = 31 * result + gradientId;
        result = 31 * result + gradientAlpha;
        result = 31 * result + colorAlpha;
        result = 31 * result + shadowRadius;
        result = 31 * result + shadowAlpha;
        result = 31 * result + shadowColor;
        result = 31 * result + (fontSize != 0.0f ? Float.floatToIntBits(fontSize) : 0);
        result = 31 * result + (rotateAngle != 0.0f ? Float.floatToIntBits(rotateAngle) : 0);
        // A null text adds 0, matching equals, where two null texts are equal.
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + linesCount;
        result = 31 * result + color;
        result = 31 * result + (fontAlign != null ? fontAlign.hashCode() : 0);
        result = 31 * result + (borderSize != 0.0f ? Float.floatToIntBits(borderSize) : 0);
        result = 31 * result + borderColor;
        result = 31 * result + borderColorAlpha;
        result = 31 * result + borderTextureId;
        result = 31 * result + borderGradientId;
        result = 31 * result + (mShapeType != null ? mShapeType.hashCode() : 0);
        result = 31 * result + (mDrawType != null ? mDrawType.hashCode() : 0);
        result = 31 * result + mBackgroundTextureId;
        result = 31 * result + mBackgroundBlurRadius;
        result = 31 * result + mBackgroundColor;
        result = 31 * result + mBackgroundOpacity;
        result = 31 * result + (mThickness != 0.0f ? Float.floatToIntBits(mThickness) : 0);
        result = 31 * result + (mGlowSize != 0.0f ? Float.floatToIntBits(mGlowSize) : 0);
        result = 31 * result + mGlowAlpha;
        result = 31 * result + mGlowColor;
        result = 31 * result + (mLineSpacingMultiplier != 0.0f ? Float.floatToIntBits(mLineSpacingMultiplier) : 0);
        result = 31 * result + (mLetterSpacingMultiplier != 0.0f ? Float.floatToIntBits(mLetterSpacingMultiplier) : 0);
        result = 31 * result + fontId;
        result = 31 * result + (isVertical ? 1 : 0);
        result = 31 * result + bubbleId;
        result = 31 * result + bubbleReplacedColor;
        result = 31 * result + bubbleColor;
        result = 31 * result + bubbleColorAlpha;
        result = 31 * result + bubbleBorderColor;
        result = 31 * result + (bubbleBorderSize != 0.0f ? Float.floatToIntBits(bubbleBorderSize) : 0);
        result = 31 * result + bubbleGlowColor;
        result = 31 * result + bubbleGlowAlpha;
        result = 31 * result + (bubbleGlowSize != 0.0f ? Float.floatToIntBits(bubbleGlowSize) : 0);
        result = 31 * result + (bubbleFlipHorizontal ? 1 : 0);
        result = 31 * result + (bubbleFlipVertical ? 1 : 0);

        result = 31 * result + (width != 0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != 0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + (mBackgroundPadding != 0.0f ? Float.floatToIntBits(mBackgroundPadding) : 0);
        // textLeft and textTop stay out of the hash because equals compares them with a tolerance.

        result = 31 * result + (shaderXOffset != 0.0f ? Float.floatToIntBits(shaderXOffset) : 0);
        result = 31 * result + (shaderYOffset != 0.0f ? Float.floatToIntBits(shaderYOffset) : 0);
        result = 31 * result + (shaderScale != 0.0f ? Float.floatToIntBits(shaderScale) : 0);

        result = 31 * result + (isFlipHorizontal ? 1 : 0);
        result = 31 * result + (isFlipVertical ? 1 : 0);
        result = 31 * result + maskId;
        result = 31 * result + maskOpacity;
        result = 31 * result + (maskXOffset != 0.0f ? Float.floatToIntBits(maskXOffset) : 0);
        result = 31 * result + (maskYOffset != 0.0f ? Float.floatToIntBits(maskYOffset) : 0);
        result = 31 * result + (maskScale != 0.0f ? Float.floatToIntBits(maskScale) : 0);
        result = 31 * result + (isMaskFlipH ? 1 : 0);
        result = 31 * result + (isMaskFlipV ? 1 : 0);

        result = 31 * result + (shadowDistance != 0.0f ? Float.floatToIntBits(shadowDistance) : 0);
        result = 31 * result + (shadowAngle != 0.0f ? Float.floatToIntBits(shadowAngle) : 0);

        result = 31 * result + (multiColorType != null ? multiColorType.hashCode() : 0);

        result = 31 * result + (mirrorMode ? 1 : 0);
        result = 31 * result + mirrorAlpha;
        result = 31 * result + (mirrorY != 0.0f ? Float.floatToIntBits(mirrorY) : 0);
        result = 31 * result + mirrorLevel;
        result = 31 * result + (scaleX != 0.0f ? Float.floatToIntBits(scaleX) : 0);
        result = 31 * result + (scaleFactor != 0.0f ? Float.floatToIntBits(scaleFactor) : 0);
        result = 31 * result + (customTexturePath != null ? customTexturePath.hashCode() : 0);
        result = 31 * result + (customBGTexturePath != null ? customBGTexturePath.hashCode() : 0);
        result = 31 * result + (customBorderTexturePath != null ? customBorderTexturePath.hashCode() : 0);
        result = 31 * result + (mTextPathCookie != null ? mTextPathCookie.hashCode() : 0);
        return result;
    }

    /**
     * Runs this cookie through the Gson held by TextCookieManager, then parses the string again as
     * org.json. If parsing fails, the result is an empty JSONObject instead of an exception, so
     * callers cannot tell a failure from an empty result.
     */
    public JSONObject toJsonObject() {
        String jsonCookie = TextCookieManager.getInstance().getGson().toJson(this, TextCookie.class);
        JSONObject jObject;
        try {
            jObject = new JSONObject(jsonCookie);
        } catch (JSONException e) {
            jObject = new JSONObject();
        }

        return jObject;
    }

    /**
     * Returns the border group to its unset state: size 0, so serialize writes no border keys, ids
     * -1, alpha 255. borderColor becomes 0 rather than the initial looked-up color.
     */
    public void resetBorder() {
        borderSize = 0;
        borderColor = 0;
        borderColorAlpha = 255;
        borderTextureId = -1;
        borderGradientId = -1;
        textureBorderUri = null;
        customBorderTexturePath = null;
    }

    /**
     * Copies the same seven fields that isBorderChanged compares. Paths and Uris are shared, not
     * derived again.
     */
    public void copyBorderFrom(TextCookie other) {
        borderSize = other.borderSize;
        borderColor = other.borderColor;
        borderColorAlpha = other.borderColorAlpha;
        borderTextureId = other.borderTextureId;
        borderGradientId = other.borderGradientId;
        textureBorderUri = other.textureBorderUri;
        customBorderTexturePath = other.customBorderTexturePath;
    }

    /**
     * colorSeed is stored as the id, widened to long, and the border size comes from
     * BaseTextComponent.fromStep(20). textureId stays -1, so serialize writes gradientId when
     * fillGradient ≥ 0. A negative fillGradient falls through to the plain color.
     */
    public static TextCookie createBasic(int colorSeed, int fillGradient, int bordergradient) {
        TextCookie basicCookie = new TextCookie();
        basicCookie.setId(colorSeed);
        basicCookie.setGradientId(fillGradient);
        basicCookie.setBorderGradientId(bordergradient);
        basicCookie.setBorderSize(BaseTextComponent.fromStep(20));
        return basicCookie;
    }

    /**
     * Starts the same way as createBasic, then adds the gradient alpha and the shadow settings.
     * Angle and distance arrive as ints and widen to float. A shadowRadius of 0 keeps these values
     * on the cookie, but serialize then writes none of them.
     */
    public static TextCookie createWithStyle(
            int colorSeed,
            int fillGradient,
            int borderGradient,
            int gradientAlpha,
            int shadowAlpha, int shadowRadius, int shadowAngle, int shadowDistance) {
        TextCookie basicCookie = new TextCookie();
        basicCookie.setId(colorSeed);
        basicCookie.setGradientId(fillGradient);
        basicCookie.setBorderGradientId(borderGradient);
        basicCookie.setBorderSize(BaseTextComponent.fromStep(20));
        basicCookie.setGradientAlpha(gradientAlpha);
        basicCookie.setShadowAlpha(shadowAlpha);
        basicCookie.setShadowRadius(shadowRadius);
        basicCookie.setShadowAngle(shadowAngle);
        basicCookie.setShadowDistance(shadowDistance);
        return basicCookie;
    }
}
