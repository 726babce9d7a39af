/*
 * Holds the full editable state of one sticker placed on a photo: its placement (offsets, x/y,
 * scale, angle, flips), color, alpha, texture and texture transform, border, glow and shadow. It
 * also holds the image source as a file path, uri or resource id, plus an optional mask cookie, an
 * xfermode index and an animation. The same state travels through four channels that must be kept
 * in step whenever a field is added: toJson/loadFromJson for JSON, writeToParcel and the Parcel
 * constructor for parcels, default Java serialization with writeObject/readObject for the
 * transient uri, and copyFields for in-memory copies. equals and hashCode cover the same field set
 * and leave out uuid and customTexturePath. customTexturePath is derived state, looked up from
 * textureId through TextureManager by setTextureId and copyFields.
 */
package com.ixlevia.photostudio.data.cookies;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.posters.ui.animation.Animation;

import app.core.Lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

import model.SourceItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * copy() serves SourceItem, while Parcelable and Serializable each transport the fields in their
 * own order.
 */
public class SvgCookies implements SourceItem, Parcelable, Serializable {
    /**
     * Changing this value makes Java streams written under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -92186203686566070L;

    private float topOffset;
    private float leftOffset;
    private float mScaleX;
    private float mScaleY;
    private float mAngle;
    private int newColor;
    /**
     * Starts at -1 in cookies built by the int constructors; loadFromJson replaces it with 0 when
     * the key is missing.
     */
    private int textureId = -1;
    private int alpha = 255;
    public boolean rotateRight = false;
    public boolean rotateLeft = false;
    public boolean flipHorizontal;
    public boolean flipVertical;

    private int borderColor;
    private int borderSize;

    private String filePath;
    private transient Uri uri;
    private int resId;
    private int id;

    private float mX;
    private float mY;

    /**
     * Both glow fields start at -1 in new cookies; loadFromJson reads a missing key as 0 instead.
     */
    private int mGlowAlpha = -1;
    private float mGlowSize = -1;
    private int mGlowColor;

    public boolean png;
    public boolean decor;

    private float diff = 1;
    /**
     * Set randomly by the int constructor and by the JSON loader when no valid value is stored;
     * copied by copyFields, written to JSON and parcels, and compared in equals.
     */
    private UUID uniqueId;
    private MaskAlgorithmCookie maskAlgorithmCookie;
    /**
     * Not written to JSON and not copied by copyFields, so JSON-loaded cookies and copies keep -1;
     * only the parcel carries it.
     */
    private int xfermodeIndex = -1;
    /**
     * Random per instance from this initializer and replaced by setUuid or the parcel; JSON,
     * copyFields, equals and hashCode all ignore it.
     */
    private UUID uuid = UUID.randomUUID();
    private Animation animation;

    private boolean hasShadow;
    /**
     * Public and mutable; each instance's shadowSize takes the value it has at construction, so
     * changing it affects only cookies created later. JSON and parcel loading overwrite shadowSize
     * anyway.
     */
    public static int defaultShadowSize = -50;
    private int shadowSize = defaultShadowSize;
    private int shadowAlpha = 255;
    private float shadowXRatio;
    private float shadowYRatio;
    private float textureScaleX = 1;
    private float textureScaleY = 1;
    private float textureTranslateX;
    private float textureTranslateY;

    private float previewPictRectWidth;
    private float previewPictRectHeight;

    /**
     * Carried in parcels but not in JSON or equals; loadFromJson assigns textureId directly, so it
     * does not refresh this path.
     */
    private PhotoPath customTexturePath;

    /**
     * Field initializers run before loadFromJson, so fields it does not read (uuid, xfermodeIndex,
     * maskAlgorithmCookie, animation, customTexturePath) keep their initial values.
     */
    public SvgCookies(JSONObject jsonObject) {
        loadFromJson(jsonObject);
    }

    public int getResId() {
        return resId;
    }

    public void setNewColor(int newColor) {
        this.newColor = newColor;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setPreviewPictRectHeight(float previewPictRectHeight) {
        this.previewPictRectHeight = previewPictRectHeight;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setPreviewPictRectWidth(float previewPictRectWidth) {
        this.previewPictRectWidth = previewPictRectWidth;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowXRatio() {
        return shadowXRatio;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public float getShadowYRatio() {
        return shadowYRatio;
    }

    public void setShadowXRatio(float shadowXRatio) {
        this.shadowXRatio = shadowXRatio;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setShadowYRatio(float shadowYRatio) {
        this.shadowYRatio = shadowYRatio;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public float getTextureScaleX() {
        return textureScaleX;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
        // The lookup runs on every call, so the path tracks the id; code that assigns textureId
        // directly must repeat it, as copyFields does.
        customTexturePath = TextureManager.getCustomPhotoPath(textureId);
    }

    public float getTextureScaleY() {
        return textureScaleY;
    }

    public void setTextureScaleX(float textureScaleX) {
        this.textureScaleX = textureScaleX;
    }

    public float getTextureTranslateX() {
        return textureTranslateX;
    }

    public void setTextureScaleY(float textureScaleY) {
        this.textureScaleY = textureScaleY;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTextureTranslateX(float textureTranslateX) {
        this.textureTranslateX = textureTranslateX;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setTextureTranslateY(float textureTranslateY) {
        this.textureTranslateY = textureTranslateY;
    }

    public float getTextureTranslateY() {
        return textureTranslateY;
    }

    public Uri getUri() {
        return uri;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getX() {
        return mX;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getXfermodeIndex() {
        return xfermodeIndex;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public boolean hasShadow() {
        return hasShadow;
    }

    /**
     * Adds the delta without wrapping to a range: an angle of 350 followed by rotateBy(20) gives
     * 370. setAngle replaces the value instead.
     */
    public void rotateBy(float degree) {
        mAngle += degree;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /**
     * Writes each field under the key that loadFromJson reads. maskAlgorithmCookie, xfermodeIndex,
     * uuid, animation and customTexturePath are not written. JSONObject.put with a null value
     * removes the key, so a null filePath, uri or uniqueId leaves that key absent.
     */
    public JSONObject toJson() {
        JSONObject outputJson = new JSONObject();

        // put throws JSONException for a NaN or infinite number; the catch below then returns an
        // object holding only the keys written before the failing one.
        try {
            // loadFromJson does not read this key.
            outputJson.put("cookie_type", "sticker");
            outputJson.put("topOffset", topOffset);
            outputJson.put("leftOffset", leftOffset);
            outputJson.put("mScaleX", mScaleX);
            outputJson.put("mScaleY", mScaleY);
            outputJson.put("mAngle", mAngle);
            outputJson.put("newColor", newColor);
            outputJson.put("textureId", textureId);
            outputJson.put("alpha", alpha);
            outputJson.put("isRotateRight", rotateRight);
            outputJson.put("isRotateLeft", rotateLeft);
            outputJson.put("isFlipHorizontal", flipHorizontal);
            outputJson.put("isFlipVertical", flipVertical);
            outputJson.put("borderColor", borderColor);
            outputJson.put("borderSize", borderSize);
            outputJson.put("filePath", filePath);
            outputJson.put("resId", resId);
            outputJson.put("id", id);
            outputJson.put("mX", mX);
            outputJson.put("mY", mY);
            outputJson.put("mGlowAlpha", mGlowAlpha);
            outputJson.put("mGlowSize", mGlowSize);
            // The Uri object is stored as is; it renders as its string form, which optString in
            // loadFromJson returns and Uri.parse turns back into a Uri.
            outputJson.put("uri", uri);
            outputJson.put("mGlowColor", mGlowColor);
            outputJson.put("isPng", png);
            outputJson.put("isDecor", decor);
            outputJson.put("diff", diff);
            // Stored as a UUID object; loadFromJson reads it back through its string form with
            // UUID.fromString.
            outputJson.put("uniqueId", uniqueId);
            outputJson.put("hasShadow", hasShadow);
            outputJson.put("shadowSize", shadowSize);
            outputJson.put("shadowAlpha", shadowAlpha);
            outputJson.put("shadowXRatio", shadowXRatio);
            outputJson.put("shadowYRatio", shadowYRatio);
            outputJson.put("textureScaleX", textureScaleX);
            outputJson.put("textureScaleY", textureScaleY);
            outputJson.put("textureTranslateX", textureTranslateX);
            outputJson.put("textureTranslateY", textureTranslateY);
            outputJson.put("previewPictRectWidth", previewPictRectWidth);
            outputJson.put("previewPictRectHeight", previewPictRectHeight);
        } catch (JSONException ignored) {
        }

        return outputJson;
    }

    @Override
    public SvgCookies copy() {
        // The copy constructor copies id plus everything copyAll copies; the copy gets its own
        // random uuid and an xfermodeIndex of -1.
        return new SvgCookies(this);
    }

    /**
     * Overwrites every listed field. Float keys have explicit defaults (scale 1, the rest 0), int
     * and boolean keys fall back to 0 and false, and filePath falls back to an empty string.
     * Example: {"mScaleX":2} gives mScaleX 2, mScaleY 1, alpha 0, textureId 0 and shadowSize 0.
     */
    public void loadFromJson(JSONObject jsonObject) {
        topOffset = (float) jsonObject.optDouble("topOffset", 0.0);
        leftOffset = (float) jsonObject.optDouble("leftOffset", 0.0);
        mScaleX = (float) jsonObject.optDouble("mScaleX", 1.0);
        mScaleY = (float) jsonObject.optDouble("mScaleY", 1.0);
        mAngle = (float) jsonObject.optDouble("mAngle", 0.0);
        newColor = jsonObject.optInt("newColor");
        textureId = jsonObject.optInt("textureId");
        alpha = jsonObject.optInt("alpha");
        rotateRight = jsonObject.optBoolean("isRotateRight");
        rotateLeft = jsonObject.optBoolean("isRotateLeft");
        flipHorizontal = jsonObject.optBoolean("isFlipHorizontal");
        flipVertical = jsonObject.optBoolean("isFlipVertical");
        borderColor = jsonObject.optInt("borderColor");
        borderSize = jsonObject.optInt("borderSize");
        filePath = jsonObject.optString("filePath", "");
        resId = jsonObject.optInt("resId");
        id = jsonObject.optInt("id");
        mX = (float) jsonObject.optDouble("mX", 0.0);
        mY = (float) jsonObject.optDouble("mY", 0.0);
        mGlowAlpha = jsonObject.optInt("mGlowAlpha");
        mGlowSize = (float) jsonObject.optDouble("mGlowSize", 0.0);
        mGlowColor = jsonObject.optInt("mGlowColor");
        // optString returns an empty string rather than null for a missing key, so an empty string
        // is read back as no uri.
        String tempUri = jsonObject.optString("uri");
        uri = !tempUri.isEmpty() ? Uri.parse(tempUri) : null;
        png = jsonObject.optBoolean("isPng");
        decor = jsonObject.optBoolean("isDecor");
        // A missing "diff" key falls back to the initial value 1.
        diff = (float) jsonObject.optDouble("diff", 1.0);
        try {
            // A missing key makes optString return an empty string, and that value or a malformed
            // string makes fromString throw IllegalArgumentException. In that case a fresh random
            // id is assigned, so loading the same JSON twice then yields two cookies that are not
            // equal.
            uniqueId = UUID.fromString(jsonObject.optString("uniqueId"));
        } catch (IllegalArgumentException e) {
            uniqueId = UUID.randomUUID();
        }
        hasShadow = jsonObject.optBoolean("hasShadow");
        shadowSize = jsonObject.optInt("shadowSize");
        shadowAlpha = jsonObject.optInt("shadowAlpha");
        shadowXRatio = (float) jsonObject.optDouble("shadowXRatio", 0.0);
        shadowYRatio = (float) jsonObject.optDouble("shadowYRatio", 0.0);
        textureScaleX = (float) jsonObject.optDouble("textureScaleX", 0.0);
        textureScaleY = (float) jsonObject.optDouble("textureScaleY", 0.0);
        textureTranslateX = (float) jsonObject.optDouble("textureTranslateX", 0.0);
        textureTranslateY = (float) jsonObject.optDouble("textureTranslateY", 0.0);
        previewPictRectWidth = (float) jsonObject.optDouble("previewPictRectWidth", 0.0);
        previewPictRectHeight = (float) jsonObject.optDouble("previewPictRectHeight", 0.0);
    }

    /**
     * Copies position and scale too, because savePosition is false.
     */
    public void copyAll(SvgCookies cookie) {
        copyFields(cookie, false);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * When savePosition is true, this cookie keeps its own offsets, scale, angle and x/y and takes
     * everything else from cookie. id, xfermodeIndex and uuid are never copied. uri and animation
     * are assigned by reference, so both cookies then point at the same objects.
     */
    public void copyFields(SvgCookies cookie, boolean savePosition) {
        if (!savePosition) {
            topOffset = cookie.getTopOffset();
            leftOffset = cookie.getLeftOffset();
            mScaleX = cookie.getScaleX();
            mScaleY = cookie.getScaleY();
            mAngle = cookie.getAngle();
            mX = cookie.getX();
            mY = cookie.getY();
        }
        newColor = cookie.getNewColor();
        textureId = cookie.getTextureId();
        alpha = cookie.getAlpha();
        rotateRight = cookie.rotateRight;
        rotateLeft = cookie.rotateLeft;
        borderColor = cookie.getBorderColor();
        borderSize = cookie.getBorderSize();
        png = cookie.png;
        decor = cookie.decor;
        filePath = cookie.getFilePath();
        uri = cookie.getUri();
        resId = cookie.getResId();
        diff = cookie.getDiff();
        mGlowAlpha = cookie.getGlowAlpha();
        mGlowSize = cookie.getGlowSize();
        mGlowColor = cookie.getGlowColor();
        uniqueId = cookie.getUniqueId();
        animation = cookie.animation;
        flipHorizontal = cookie.isFlipHorizontal();
        flipVertical = cookie.isFlipVertical();
        hasShadow = cookie.hasShadow();
        shadowSize = cookie.getShadowSize();
        shadowAlpha = cookie.getShadowAlpha();
        shadowXRatio = cookie.getShadowXRatio();
        shadowYRatio = cookie.getShadowYRatio();
        textureScaleX = cookie.getTextureScaleX();
        textureScaleY = cookie.getTextureScaleY();
        textureTranslateX = cookie.getTextureTranslateX();
        textureTranslateY = cookie.getTextureTranslateY();
        previewPictRectWidth = cookie.getPreviewPictRectWidth();
        previewPictRectHeight = cookie.getPreviewPictRectHeight();
        // A new MaskAlgorithmCookie is built from the source's mask. When the source has no mask,
        // this cookie keeps whatever mask it already had rather than clearing it.
        if (cookie.getMaskAlgorithmCookie() != null) {
            maskAlgorithmCookie = new MaskAlgorithmCookie(cookie.getMaskAlgorithmCookie());
        }
        // Recomputed here because textureId was assigned directly above rather than through
        // setTextureId.
        customTexturePath = TextureManager.getCustomPhotoPath(textureId);
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void toggleFlipHorizontal() {
        flipHorizontal = !flipHorizontal;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Floats are compared with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
     * animation is compared by reference. Cookies that differ only in uuid or customTexturePath
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SvgCookies that = (SvgCookies) o;

        if (Float.compare(that.getTopOffset(), getTopOffset()) != 0) return false;
        if (Float.compare(that.getLeftOffset(), getLeftOffset()) != 0) return false;
        if (Float.compare(that.mScaleX, mScaleX) != 0) return false;
        if (Float.compare(that.mScaleY, mScaleY) != 0) return false;
        if (Float.compare(that.mAngle, mAngle) != 0) return false;
        if (getNewColor() != that.getNewColor()) return false;
        if (getTextureId() != that.getTextureId()) return false;
        if (getAlpha() != that.getAlpha()) return false;
        if (rotateRight != that.rotateRight) return false;
        if (rotateLeft != that.rotateLeft) return false;
        if (isFlipHorizontal() != that.isFlipHorizontal()) return false;
        if (isFlipVertical() != that.isFlipVertical()) return false;
        if (getBorderColor() != that.getBorderColor()) return false;
        if (getBorderSize() != that.getBorderSize()) return false;
        if (png != that.png) return false;
        if (decor != that.decor) return false;
        if (getResId() != that.getResId()) return false;
        if (getId() != that.getId()) return false;
        if (Float.compare(that.mX, mX) != 0) return false;
        if (Float.compare(that.mY, mY) != 0) return false;
        if (Float.compare(that.getDiff(), getDiff()) != 0) return false;
        if (mGlowAlpha != that.mGlowAlpha) return false;
        if (Float.compare(that.mGlowSize, mGlowSize) != 0) return false;
        if (mGlowColor != that.mGlowColor) return false;
        if (animation != that.animation) return false;
        if (getXfermodeIndex() != that.getXfermodeIndex()) return false;
        if (getFilePath() != null ? !getFilePath().equals(that.getFilePath()) : that.getFilePath() != null)
            return false;
        if (getUri() != null ? !getUri().equals(that.getUri()) : that.getUri() != null)
            return false;
        if (getUniqueId() != null ? !getUniqueId().equals(that.getUniqueId()) : that.getUniqueId() != null)
            return false;
        if (hasShadow != that.hasShadow)
            return false;
        if (shadowSize != that.shadowSize)
            return false;
        if (shadowAlpha != that.shadowAlpha)
            return false;
        if (Float.compare(that.shadowXRatio, shadowXRatio) != 0)
            return false;
        if (Float.compare(that.shadowYRatio, shadowYRatio) != 0)
            return false;
        if (Float.compare(that.textureScaleX, textureScaleX) != 0)
            return false;
        if (Float.compare(that.textureScaleY, textureScaleY) != 0)
            return false;
        if (Float.compare(that.textureTranslateX, textureTranslateX) != 0)
            return false;
        if (Float.compare(that.textureTranslateY, textureTranslateY) != 0)
            return false;
        if (Float.compare(that.previewPictRectWidth, previewPictRectWidth) != 0)
            return false;
        if (Float.compare(that.previewPictRectHeight, previewPictRectHeight) != 0)
            return false;

        // Both masks being null counts as equal; otherwise MaskAlgorithmCookie.equals decides.
        return getMaskAlgorithmCookie() != null 
               ? getMaskAlgorithmCookie().equals(that.getMaskAlgorithmCookie())
               : that.getMaskAlgorithmCookie() == null;
    }

    public void setBorder(int color, int size) {
        borderColor = color;
        borderSize = size;
    }

    public void toggleFlipVertical() {
        flipVertical = !flipVertical;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Combines the fields equals checks with the usual multiply-by-31 chain, and int overflow
     * simply wraps. A float equal to +0.0f contributes 0; -0.0f == +0.0f is also true, so both
     * zeros hash alike. equals tells them apart, but equal cookies still get equal hashes. A
     * cookie whose fields are all zero, false or null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = (getTopOffset() != +0.0f ? Float.floatToIntBits(getTopOffset()) : 0);
        result = 31 * result + (getLeftOffset() != +0.0f ? Float.floatToIntBits(getLeftOffset()) : 0);
        result = 31 * result + (mScaleX != +0.0f ? Float.floatToIntBits(mScaleX) : 0);
        result = 31 * result + (mScaleY != +0.0f ? Float.floatToIntBits(mScaleY) : 0);
        result = 31 * result + (mAngle != +0.0f ? Float.floatToIntBits(mAngle) : 0);
        result = 31 * result + getNewColor();
        result = 31 * result + getTextureId();
        result = 31 * result + getAlpha();
        result = 31 * result + (rotateRight ? 1 : 0);
        result = 31 * result + (rotateLeft ? 1 : 0);
        result = 31 * result + (isFlipHorizontal() ? 1 : 0);
        result = 31 * result + (isFlipVertical() ? 1 : 0);
        result = 31 * result + getBorderColor();
        result = 31 * result + getBorderSize();
        result = 31 * result + (png ? 1 : 0);
        result = 31 * result + (decor ? 1 : 0);
        result = 31 * result + (getFilePath() != null ? getFilePath().hashCode() : 0);
        result = 31 * result + (getUri() != null ? getUri().hashCode() : 0);
        result = 31 * result + getResId();
        result = 31 * result + getId();
        result = 31 * result + (mX != +0.0f ? Float.floatToIntBits(mX) : 0);
        result = 31 * result + (mY != +0.0f ? Float.floatToIntBits(mY) : 0);
        result = 31 * result + (getDiff() != 0.0f ? Float.floatToIntBits(getDiff()) : 0);
        result = 31 * result + (getUniqueId() != null ? getUniqueId().hashCode() : 0);
        result = 31 * result + mGlowAlpha;
        result = 31 * result + (mGlowSize != +0.0f ? Float.floatToIntBits(mGlowSize) : 0);
        result = 31 * result + mGlowColor;
        result = 31 * result + (getMaskAlgorithmCookie() != null ? getMaskAlgorithmCookie().hashCode() : 0);
        result = 31 * result + getXfermodeIndex();
        result = 31 * result + (animation != null ? animation.hashCode() : 0);
        result = 31 * result + (hasShadow ? 1 : 0);
        result = 31 * result + shadowSize;
        result = 31 * result + shadowAlpha;
        result = 31 * result + (shadowXRatio != +0.0f ? Float.floatToIntBits(shadowXRatio) : 0);
        result = 31 * result + (shadowYRatio != +0.0f ? Float.floatToIntBits(shadowYRatio) : 0);
        result = 31 * result + (textureScaleX != +0.0f ? Float.floatToIntBits(textureScaleX) : 0);
        result = 31 * result + (textureScaleY != +0.0f ? Float.floatToIntBits(textureScaleY) : 0);
        result = 31 * result + (textureTranslateX!= +0.0f ? Float.floatToIntBits(textureTranslateX) : 0);
        result = 31 * result + (textureTranslateY!= +0.0f ? Float.floatToIntBits(textureTranslateY) : 0);
        result = 31 * result + (previewPictRectWidth != +0.0f ? Float.floatToIntBits(previewPictRectWidth) : 0);
        result = 31 * result + (previewPictRectHeight != +0.0f ? Float.floatToIntBits(previewPictRectHeight) : 0);
        return result;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public float getDiff() {
        return diff;
    }

    public void setGlowAlpha(int glowAlpha) {
        mGlowAlpha = glowAlpha;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getGlowAlpha() {
        return mGlowAlpha;
    }

    public int getGlowColor() {
        return mGlowColor;
    }

    public void setGlowColor(int glowColor) {
        mGlowColor = glowColor;
    }

    public float getGlowSize() {
        return mGlowSize;
    }

    public int getId() {
        return id;
    }

    public void setGlowSize(float glowSize) {
        mGlowSize = glowSize;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public MaskAlgorithmCookie getMaskAlgorithmCookie() {
        return maskAlgorithmCookie;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * No file descriptors are written, so the CONTENTS_FILE_DESCRIPTOR bit is not set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in exactly this order. Adding, removing or
     * reordering a write without the matching read shifts every later value. Booleans go as bytes
     * 1/0; the mask and both UUIDs go through writeSerializable, and uri, animation and
     * customTexturePath through writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(topOffset);
        dest.writeFloat(leftOffset);
        dest.writeFloat(mScaleX);
        dest.writeFloat(mScaleY);
        dest.writeFloat(mAngle);
        dest.writeInt(newColor);
        dest.writeInt(textureId);
        dest.writeInt(alpha);
        dest.writeByte((byte) (rotateRight ? 1 : 0));
        dest.writeByte((byte) (rotateLeft ? 1 : 0));
        dest.writeByte((byte) (flipHorizontal ? 1 : 0));
        dest.writeByte((byte) (flipVertical ? 1 : 0));
        dest.writeInt(borderColor);
        dest.writeInt(borderSize);
        dest.writeString(filePath);
        dest.writeInt(resId);
        dest.writeInt(id);
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeInt(mGlowAlpha);
        dest.writeFloat(mGlowSize);
        dest.writeParcelable(uri, flags);
        dest.writeInt(mGlowColor);
        dest.writeByte((byte) (png ? 1 : 0));
        dest.writeByte((byte) (decor ? 1 : 0));
        dest.writeFloat(diff);

        dest.writeSerializable(maskAlgorithmCookie);
        dest.writeInt(xfermodeIndex);
        dest.writeSerializable(uniqueId);
        dest.writeSerializable(uuid);
        dest.writeParcelable(animation, flags);
        dest.writeByte((byte) (hasShadow ? 1 : 0));
        dest.writeInt(shadowSize);
        dest.writeInt(shadowAlpha);
        dest.writeFloat(shadowXRatio);
        dest.writeFloat(shadowYRatio);
        dest.writeFloat(textureScaleX);
        dest.writeFloat(textureScaleY);
        dest.writeFloat(textureTranslateX);
        dest.writeFloat(textureTranslateY);
        dest.writeFloat(previewPictRectWidth);
        dest.writeFloat(previewPictRectHeight);
        dest.writeParcelable(customTexturePath, flags);
    }

    /**
     * Sets a neutral placement (angle 0, scale 1, zero offsets, no flips) and a fresh random
     * uniqueId; the zero and false assignments repeat Java's defaults. Other fields keep their
     * initializers: textureId -1, alpha 255, glow -1, diff 1, shadowSize from defaultShadowSize.
     */
    public SvgCookies(int id) {
        mAngle = 0;
        mScaleX = 1;
        mScaleY = 1;

        topOffset = 0;
        leftOffset = 0;
        newColor = 0;

        flipHorizontal = false;
        flipVertical = false;

        this.id = id;
        uniqueId = UUID.randomUUID();
    }

    /**
     * id is copied here because copyAll does not copy it; the field initializers have already
     * given this instance a new uuid and an xfermodeIndex of -1.
     */
    public SvgCookies(SvgCookies cookie) {
        id = cookie.getId();
        copyAll(cookie);
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<SvgCookies> CREATOR
            = new Parcelable.Creator<SvgCookies>() {
        @Override
        public SvgCookies createFromParcel(Parcel in) {
            return new SvgCookies(in);
        }

        @Override
        public SvgCookies[] newArray(int size) {
            return new SvgCookies[size];
        }
    };

    /**
     * Reads in writeToParcel's order. Only a byte of exactly 1 becomes true. The uri is loaded
     * with the app context's class loader, while the animation and texture path use their own
     * classes' loaders.
     */
    public SvgCookies(Parcel in) {
        topOffset = in.readFloat();
        leftOffset = in.readFloat();
        mScaleX = in.readFloat();
        mScaleY = in.readFloat();
        mAngle = in.readFloat();
        newColor = in.readInt();
        textureId = in.readInt();
        alpha = in.readInt();
        rotateRight = (in.readByte() == 1) ? true : false;
        rotateLeft = (in.readByte() == 1) ? true : false;
        flipHorizontal = (in.readByte() == 1) ? true : false;
        flipVertical = (in.readByte() == 1) ? true : false;
        borderColor = in.readInt();
        borderSize = in.readInt();
        filePath = in.readString();
        resId = in.readInt();
        id = in.readInt();
        mX = in.readFloat();
        mY = in.readFloat();
        mGlowAlpha = in.readInt();
        mGlowSize = in.readFloat();
        uri = in.readParcelable(Lib.getAppContext().getClassLoader());
        mGlowColor = in.readInt();
        png = in.readByte() == 1;
        decor = in.readByte() == 1;
        diff = in.readFloat();

        maskAlgorithmCookie = (MaskAlgorithmCookie) in.readSerializable();
        xfermodeIndex = in.readInt();
        uniqueId = (UUID) in.readSerializable();
        uuid = (UUID) in.readSerializable();
        animation = in.readParcelable(Animation.class.getClassLoader());
        hasShadow = in.readByte() == 1;
        shadowSize = in.readInt();
        shadowAlpha = in.readInt();
        shadowXRatio = in.readFloat();
        shadowYRatio = in.readFloat();
        textureScaleX = in.readFloat();
        textureScaleY = in.readFloat();
        textureTranslateX = in.readFloat();
        textureTranslateY = in.readFloat();
        previewPictRectWidth = in.readFloat();
        previewPictRectHeight = in.readFloat();
        customTexturePath = in.readParcelable(PhotoPath.class.getClassLoader());
    }

    /** Uri is not Serializable, so Java serialization carries it as its string. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject writes the non-transient fields first and the uri string follows;
        // readObject must read them in that same order.
        out.defaultWriteObject();
        out.writeObject(uri != null ? uri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uriString = (String) in.readObject();
        // A null written for a missing uri is restored as null instead of being parsed.
        uri = uriString != null ? Uri.parse(uriString) : null;
    }

    /**
     * Builds as the id-only constructor does, then uses the one color for both fill and glow.
     */
    public SvgCookies(int id, int newColor) {
        this(id);
        this.newColor = newColor;

        mGlowColor = newColor;
    }

    public int getNewColor() {
        return newColor;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getPreviewPictRectHeight() {
        return previewPictRectHeight;
    }

    public float getPreviewPictRectWidth() {
        return previewPictRectWidth;
    }

}
