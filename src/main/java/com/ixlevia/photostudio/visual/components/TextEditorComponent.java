package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.MotionEvent;

import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.data.FontItem;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.posters.ui.layer.BaseTextComponent;

import java.util.LinkedHashMap;
import java.util.UUID;

import app.core.Lib;
import app.texture.PathItem;
import callbacks.ClickListener;
import callbacks.FragmentCallbacks;
import callbacks.LineCountListener;
import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.vdurmont.emoji.EmojiParser;
import app.talletor.TalleTorRenderer;

/**
 * One editable text item on the photo: its text and style (held in a TextCookie, the form the
 * renderer and the saved operation read), its place inside the photo's bounds (top-left origin,
 * size, box width and rotation around the origin, as TalleTorRenderer reads them) and the touches
 * that move, scale and rotate it. Drawing hands the cookie to TalleTorRenderer, the renderer that
 * also draws the saved texts onto the photo, so the editor shows what will be saved. Observers are
 * told of every change.
 */
public class TextEditorComponent extends BaseTextComponent<TextCookie> {
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_TRANSFORM = 2;

    private final Context context;
    private final Rect bounds = new Rect();
    private TextCookie style = new TextCookie();
    private UUID uuid = UUID.randomUUID();
    private String text = "";
    private Typeface typeface;
    private float originX, originY, angle, textSize, boxWidth;
    private LinkedHashMap<Integer, Integer> colorMap;
    private TextPathDetails.TextPathCookie pathCookie;

    private boolean active, editable, selected, maskMode, curveMode, backgroundEnabled = true;
    private boolean frameVisible = true, controlsVisible = true, touchEnabled = true, moveAllowed = true;
    private boolean doubleClickEnabled = true;
    private float maxZoom = Float.MAX_VALUE;
    private boolean keyboardShown, shadowVisible = true, multiColorMode, singleLine;
    private TextPathDetails pathDetails;
    private int previousMaskId = -1;
    private ClickListener editorListener;
    private LineCountListener layoutListener;
    private FragmentCallbacks textChangeListener, cookieListener;
    private Bitmap maskBitmap;

    private int touchMode = MODE_NONE;
    private float lastX, lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextEditorComponent(Context context, int index) {
        this(context, 0, 0, 0, 0);
    }

    /**
     * A text over a bitmap of bitmapWidth by bitmapHeight on a page of pageWidth by pageHeight
     * (the poster page's text layers).
     */
    public TextEditorComponent(Context context, int bitmapWidth, int bitmapHeight, int pageWidth, int pageHeight) {
        super(context, bitmapWidth, bitmapHeight, pageWidth, pageHeight);
        this.context = context;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
    }

    /**
     * Puts an alpha of 0 to 255 into the colour, replacing the colour's own alpha.
     */
    public static int combineColor(int alpha, int color) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    // ---- text and layout

    public void setText(String text) {
        setText(text, true);
    }

    /**
     * Sets the text; with fit, the box width grows to the longest line.
     */
    public void setText(String text, boolean fit) {
        storeText(text == null ? "" : text);
        if (fit || boxWidth <= 0) {
            boxWidth = measureWidth();
        }
        notifyChanged();
    }

    /** The new text keeps the place and size; the box takes the longest line. */
    public void updateText(String text) {
        setText(text, true);
    }

    /** The text, also kept where BaseTextComponent.getText reads it. */
    private void storeText(String text) {
        boolean changed = !text.equals(this.text);
        this.text = text;
        textBuffer.replace(0, textBuffer.length(), text);
        if (changed && textChangeListener != null) {
            textChangeListener.onTextChanged();
        }
    }

    /**
     * Character index to colour; a null map leaves every character in the fill colour.
     */
    public void setColorMap(LinkedHashMap<Integer, Integer> colorMap) {
        this.colorMap = colorMap;
        notifyChanged();
    }

    private TextPaint paint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface());
        paint.setTextSize(Math.max(textSize, 1f));
        paint.setLetterSpacing(style.getLetterSpacingMultiplier());
        paint.setTextScaleX(style.getScaleX());
        return paint;
    }

    private float measureWidth() {
        TextPaint paint = paint();
        float max = 0;
        for (String line : text.split("\n", -1)) {
            max = Math.max(max, paint.measureText(line));
        }
        return (float) Math.ceil(max) + 1;
    }

    private StaticLayout textLayout() {
        String shown = text.isEmpty() ? " " : text;
        int width = (int) Math.max(boxWidth, 1);
        return StaticLayout.Builder.obtain(shown, 0, shown.length(), paint(), width)
                .setAlignment(style.getFontAlign() == null ? Layout.Alignment.ALIGN_CENTER : style.getFontAlign())
                .setLineSpacing(0, style.getLineSpacingMultiplier())
                .setIncludePad(false)
                .build();
    }

    /** Rebuilds the box for the current text and style. */
    public void updateTextLayout() {
        if (boxWidth <= 0) {
            boxWidth = measureWidth();
        }
        notifyChanged();
    }

    public void recalculateBounds() {
        boxWidth = measureWidth();
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = style.getTypeface();
        }
        if (typeface == null) {
            AbstractPhotoList fonts = Lib.getFontManager();
            FontItem font = fonts.getPhoto(style.getFontId());
            if (font == null) {
                font = fonts.getPhoto(AbstractPhotoList.maxCount);
            }
            typeface = font == null ? Typeface.DEFAULT : font.getTypeface();
        }
        return typeface;
    }

    public int getFontId() {
        return style.getFontId();
    }

    public void setFontAndId(Typeface typeface, int fontId) {
        this.typeface = typeface;
        style.setFontId(fontId);
        boxWidth = measureWidth();
        notifyChanged();
    }

    public int getFontSize() {
        return Math.round(textSize);
    }

    /** The text size in pixels; the box scales with it. */
    public void setFontSize(int size) {
        if (textSize > 0) {
            boxWidth *= size / textSize;
        }
        textSize = size;
        notifyChanged();
    }

    /** Fixes the box width before a size change, so the lines stay as they are. */
    public void prepareResize() {
        boxWidth = Math.max(boxWidth, measureWidth());
    }

    /** Lays the lines out in a box of the given width; with keepCenter the box keeps its centre. */
    public void setLayoutWidth(int width, boolean keepCenter) {
        if (keepCenter) {
            originX += (Math.max(boxWidth, 1) - Math.max(width, 1)) / 2f;
        }
        boxWidth = width;
    }

    public void setLetterSpacing(float spacing) {
        style.setLetterSpacingMultiplier(spacing);
        boxWidth = measureWidth();
        notifyChanged();
    }

    public void setTextColor(int color) {
        style.setColor(color);
        notifyChanged();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        notifyChanged();
    }

    // ---- style (held in the cookie)

    /** The fill texture id, -1 for none. */
    public int getFillTextureId() {
        return style.getTextureId();
    }

    public void setTexture(int textureId) {
        style.setTextureId(textureId);
        notifyChanged();
    }

    /** The background texture id, -1 for none. */
    public int getBackgroundTextureId() {
        return style.getBackgroundTextureId();
    }

    /** Sets the background texture; an id of 0 or less takes it off. */
    public void setBackgroundTextureId(int textureId) {
        style.setBackgroundTextureId(textureId > 0 ? textureId : -1);
        notifyChanged();
    }

    /** The border texture id, -1 for none. */
    public int getCursorPosition() {
        return style.getBorderTextureId();
    }

    /** Sets the border texture; an id of 0 or less takes it off. */
    public void setBorderTextureId(int textureId) {
        style.setBorderTextureId(textureId > 0 ? textureId : -1);
        notifyChanged();
    }

    public void setGlowAlpha(int glowAlpha) {
        style.setGlowAlpha(glowAlpha);
        notifyChanged();
    }

    public void setVerticalMode(boolean vertical, boolean forEntireText) {
        style.setVertical(vertical);
        notifyChanged();
    }

    public boolean isVerticalOrientation() {
        return style.isVertical();
    }

    public void clearTextures() {
        style.setTextureId(-1);
        style.setBorderTextureId(-1);
        style.setBackgroundTextureId(-1);
        style.setGradientId(-1);
        style.setBorderGradientId(-1);
    }

    public void resetShadow() {
        style.setShadowRadius(0);
        style.setShadowDistance(0);
    }

    public void resetCurve() {
        pathCookie = null;
        pathDetails = null;
        notifyChanged();
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public void setFitOptions(boolean fitWidth, boolean fitHeight) {
        if (fitWidth || fitHeight) {
            fitToBounds();
        }
    }

    public void updateBackground() {
        notifyChanged();
    }

    public void updateBorder() {
        notifyChanged();
    }

    public void updateShadow() {
        notifyChanged();
    }

    public void updateTextures() {
        notifyChanged();
    }

    // ---- the text options panel

    /** The watcher of the edit field the text is typed into: the text follows what is typed. */
    public TextWatcher getTextWatcher() {
        if (watcher == null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setText(s.toString());
                }
            };
        }
        return watcher;
    }

    public void setEditorListener(ClickListener listener) {
        editorListener = listener;
    }

    public void setLayoutListener(LineCountListener listener) {
        layoutListener = listener;
    }

    public void setTextChangeListener(FragmentCallbacks listener) {
        textChangeListener = listener;
    }

    /** Told when a touch changes the text's size or state. */
    public void setCookieListener(FragmentCallbacks listener) {
        cookieListener = listener;
    }

    public int getTextColor() {
        return style.getColor();
    }

    public int getTextureId() {
        return style.getTextureId();
    }

    public int getGradientId() {
        return style.getGradientId();
    }

    public float getStrokeWidth() {
        return style.getBorderSize();
    }

    public DrawFigureBgHelper.DrawType getDrawType() {
        return style.getDrawType();
    }

    public int getLineCount() {
        return textLayout().getLineCount();
    }

    public boolean isMultiLine() {
        return !singleLine && getLineCount() > 1;
    }

    public boolean isEmojiOnly() {
        return isEmojiOnlyText(text);
    }

    /** A text of emojis (and spaces) only. */
    public static boolean isEmojiOnlyText(String s) {
        return s != null && !s.trim().isEmpty() && EmojiParser.removeAllEmojis(s).trim().isEmpty();
    }

    /** The case the register button gives next: lower, then Capitalized, then UPPER. */
    public boolean isUpperCaseMode() {
        return text.length() > 1 && isCapitalized();
    }

    public boolean isCapitalizeMode() {
        return !text.isEmpty() && text.equals(text.toLowerCase());
    }

    private boolean isCapitalized() {
        String rest = text.substring(1);
        return text.substring(0, 1).equals(text.substring(0, 1).toUpperCase()) && rest.equals(rest.toLowerCase())
                && !text.equals(text.toLowerCase());
    }

    public boolean isVertical() {
        return style.isVertical();
    }

    public void setVertical(boolean vertical) {
        setVerticalMode(vertical, true);
        refresh();
    }

    public boolean isFlipHorizontal() {
        return style.isFlipHorizontal();
    }

    public void setFlipHorizontal(boolean flip) {
        style.setFlipHorizontal(flip);
        notifyChanged();
    }

    public boolean isFlipVertical() {
        return style.isFlipVertical();
    }

    public void setFlipVertical(boolean flip) {
        style.setFlipVertical(flip);
        notifyChanged();
    }

    public boolean isMaskFlipHorizontal() {
        return style.isMaskFlipH();
    }

    public void setMaskFlipHorizontal(boolean flip) {
        style.setMaskFlipH(flip);
        notifyChanged();
    }

    public boolean isMaskFlipVertical() {
        return style.isMaskFlipV();
    }

    public void setMaskFlipVertical(boolean flip) {
        style.setMaskFlipV(flip);
        notifyChanged();
    }

    /** The mask (background shape) id; -1 for none. */
    public void setMask(int maskId, boolean update) {
        style.setMaskId(maskId);
        if (update) {
            notifyChanged();
        }
    }

    public void setPreviousMaskId(int maskId) {
        previousMaskId = maskId;
    }

    /** In mask mode the text fills the photo, a mask cut out of it. */
    public void setMaskMode(boolean maskMode) {
        this.maskMode = maskMode;
        if (maskMode) {
            adjustForMask();
        }
    }

    public void adjustForMask() {
        fitToBounds();
    }

    /** Touches may move, scale and rotate the text. */
    public void setTransformEnabled(boolean enabled) {
        moveAllowed = enabled;
        controlsVisible = enabled;
    }

    /** 0 left, 1 centre, 2 right, the order of the alignment dialog's items. */
    public void setAlignment(int which) {
        Layout.Alignment[] all = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
        style.setFontAlign(all[Math.max(0, Math.min(which, 2))]);
        notifyChanged();
    }

    public void centerHorizontally() {
        originX = (bounds.width() - getTextBounds().width()) / 2f;
        notifyChanged();
    }

    public void centerVertically() {
        originY = (bounds.height() - getTextBounds().height()) / 2f;
        notifyChanged();
    }

    public void resetAngle() {
        setAngle(0);
    }

    /** Turns the text to the nearest quarter turn. */
    public void straightenAngle() {
        setAngle(Math.round(angle / 90f) * 90f);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        setFontSize(Math.round(size));
    }

    /** A new text's size: one twelfth of the photo's height. */
    public float getBaseSize() {
        return Math.max(bounds.height(), 1) / 12f;
    }

    public void setScaleFactor(float scaleFactor) {
        style.setScaleFactor(scaleFactor);
        notifyChanged();
    }

    public void setLineSpacing(float multiplier, boolean update) {
        style.setLineSpacingMultiplier(multiplier);
        if (update) {
            refresh();
        }
    }

    public void setLetterSpacing(float spacing, boolean update) {
        setLetterSpacing(spacing);
    }

    /** Lays the box out again for the current style. */
    public void refresh() {
        boxWidth = measureWidth();
        notifyChanged();
    }

    public void prepareAnimation() {
        recalculateBounds();
    }

    public void restoreCookie(TextCookie cookie, boolean reset) {
        restoreFromCookie(cookie, reset, false, false);
    }

    public TextPathDetails textPathDetails() {
        return getPathDetails();
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected);
    }

    public void setHighlighted(boolean highlighted) {
        setGuideEnabled(highlighted);
    }

    public void setCursorVisible(boolean visible) {
        setEditing(visible);
    }

    /** Ends a touch gesture in progress. */
    public void resetState() {
        touchMode = MODE_NONE;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardHeight(int height) {
        keyboardShown = height > 0;
    }

    public void stopTextInput() {
        keyboardShown = false;
        setEditing(false);
    }

    /** The cross button emptied the text. */
    public void onTextCleared() {
        setText("");
    }

    // ---- the shadow and colour panels

    /** Whether the shadow is drawn; its settings stay either way. */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        notifyChanged();
    }

    public void setShadowBlur(int radius) {
        style.setShadowRadius(radius);
        notifyChanged();
    }

    /** The shadow's opacity, 0 to 255. */
    public void setShadowAlpha(int alpha) {
        style.setShadowAlpha(alpha);
        notifyChanged();
    }

    public void setShadowColor(int color) {
        style.setShadowColor(color);
        notifyChanged();
    }

    /** While a colour is picked from the photo (the picker's circle), the text's frame is hidden. */
    public void setCircleMode(boolean circleMode) {
        setGuideEnabled(!circleMode);
    }

    // ---- kept clear of an options panel (view coordinates)

    /** The left edge of the text's outer box. */
    public float getHandleLeft() {
        return getBounds().left;
    }

    /** The right edge of the text's outer box. */
    public float getHandleRight() {
        return getBounds().right;
    }

    /** The lower edge of the text's outer box. */
    public float getHandleBottom() {
        return getBounds().bottom;
    }

    /** Moves the text so its right edge comes to x. */
    public void moveRightEdgeTo(float x) {
        moveBy(x - getHandleRight(), 0);
    }

    /** Moves the text so its left edge comes to x (right-to-left screens, the panel on the left). */
    public void moveLeftEdgeTo(float x) {
        moveBy(x - getHandleLeft(), 0);
    }

    /** Moves the text so its lower edge comes to y. */
    public void moveBottomEdgeTo(float y) {
        moveBy(0, y - getHandleBottom());
    }

    // ---- the border panel

    public float getOutlineSize() {
        return style.getBorderSize();
    }

    public void setOutlineSize(float size) {
        style.setBorderSize(size);
        notifyChanged();
    }

    /** The border colour's alpha, 0 to 255. */
    public int getBorderColorAlpha() {
        return style.getBorderColorAlpha();
    }

    public void setBorderColorAlpha(int alpha) {
        style.setBorderColorAlpha(alpha);
        notifyChanged();
    }

    /** The border colour; a colour takes the place of a border texture or gradient. */
    public int getBorderColor() {
        return style.getBorderColor();
    }

    public void setBorderColor(int color) {
        style.setBorderColor(color);
        style.setBorderTextureId(-1);
        style.setBorderGradientId(-1);
        notifyChanged();
    }

    /** The border texture id, -1 for none. */
    public int getBorderTextureId() {
        return style.getBorderTextureId();
    }

    /** The border gradient id, -1 for none. */
    public int getBorderGradientId() {
        return style.getBorderGradientId();
    }

    /** Sets the border gradient; an id of 0 or less takes it off. */
    public void setBorderGradientId(int gradientId) {
        style.setBorderGradientId(gradientId > 0 ? gradientId : -1);
        if (gradientId > 0) {
            style.setBorderTextureId(-1);
        }
        notifyChanged();
    }

    // ---- the fill panel

    public int getColorAlpha() {
        return style.getFontAlpha();
    }

    public void setColorAlpha(int alpha) {
        style.setColorAlpha(alpha);
        notifyChanged();
    }

    public void setTextureId(int textureId) {
        setTexture(textureId);
    }

    public void setTextureAlpha(int alpha) {
        style.setTextureAlpha(alpha);
        notifyChanged();
    }

    public void setGradientId(int gradientId) {
        style.setGradientId(gradientId);
        notifyChanged();
    }

    public void setGradientAlpha(int alpha) {
        style.setGradientAlpha(alpha);
        notifyChanged();
    }

    /** Takes off texture, gradient and the characters' own colours: the plain fill colour. */
    public void resetFill() {
        style.setTextureId(-1);
        style.setGradientId(-1);
        colorMap = null;
        notifyChanged();
    }

    /** In multi-colour mode a colour goes to the characters (their own colours) instead of the fill. */
    public boolean isMultiColorMode() {
        return multiColorMode;
    }

    public void setMultiColorMode(boolean multiColorMode) {
        this.multiColorMode = multiColorMode;
    }

    public boolean hasColorSpans() {
        return colorMap != null && !colorMap.isEmpty();
    }

    /** Character index to colour, null for none. */
    public LinkedHashMap<Integer, Integer> getColorSpans() {
        return colorMap;
    }

    /** Colours every character of the text (no selection is kept: all characters are selected). */
    public void setSelectedCharsColor(int color) {
        LinkedHashMap<Integer, Integer> colors = new LinkedHashMap<>();
        for (int i = 0; i < text.length(); i++) {
            colors.put(i, color);
        }
        setColorMap(colors);
    }

    /** The fill texture's scale and offsets (edited while the texture is moved on the text). */
    public float getShaderScale() {
        return style.getShaderScale();
    }

    public float getShaderXOffset() {
        return style.getShaderXOffset();
    }

    public float getShaderYOffset() {
        return style.getShaderYOffset();
    }

    public void setShaderScale(float scale) {
        style.setShaderScale(scale);
        notifyChanged();
    }

    /** The texture's x offset as a share of the photo's width, given in text-box widths. */
    public void setPanXRatio(float ratio) {
        style.setShaderXOffset(ratio * getImageWidth() / Math.max(getBounds2().width(), 1));
        notifyChanged();
    }

    public void setPanYRatio(float ratio) {
        style.setShaderYOffset(ratio * getImageHeight() / Math.max(getBounds2().height(), 1));
        notifyChanged();
    }

    public RectF getBounds2() {
        return getTextBounds();
    }

    public int getImageWidth() {
        return Math.max(bounds.width(), 1);
    }

    public int getImageHeight() {
        return Math.max(bounds.height(), 1);
    }

    // ---- the mirror panel

    /** The mirror image under the text, on or off. */
    public void setMirrorMode(boolean mirror) {
        style.setMirrorMode(mirror);
        notifyChanged();
    }

    public void setMirrorAlpha(int alpha) {
        style.setMirrorAlpha(alpha);
    }

    /** How far the mirror image fades, 0 to 255. */
    public void setMirrorLevel(int level) {
        style.setMirrorLevel(level);
    }

    // ---- the glow panel

    /** The glow's size. */
    public void setGlowSize(int size) {
        style.setGlowSize(size);
        notifyChanged();
    }

    /** The glow's colour. */
    public void setGlowColor(int color) {
        style.setGlowColor(color);
        notifyChanged();
    }

    // ---- the path panel

    /** The text's path and how the text sits on it; redraw() takes its changes. */
    public TextPathDetails getPathDetails() {
        if (pathDetails == null) {
            pathDetails = new TextPathDetails(pathCookie);
        }
        return pathDetails;
    }

    public void redraw() {
        if (pathDetails != null && pathDetails.getTextPath() != null) {
            pathCookie = pathDetails.toCookie();
        }
        notifyChanged();
    }

    /** Puts the text on the path, or off any path for null. */
    public void setPathShapeWithRefresh(PathItem path) {
        if (path == null) {
            pathCookie = null;
        } else {
            TextPathDetails.TextPathCookie cookie = pathCookie != null
                    ? new TextPathDetails.TextPathCookie(pathCookie) : new TextPathDetails((TextPathDetails.TextPathCookie) null).toCookie();
            cookie.setTextPathId(path.getId());
            pathCookie = cookie;
        }
        pathDetails = null;
        notifyChanged();
    }

    /** Text on a path is one line: line spacing and alignment are not offered. */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    // ---- the background panels

    /** How the background is filled: colour, image (texture), blur of the photo, or an SVG shape. */
    public void setDrawType(DrawFigureBgHelper.DrawType drawType) {
        style.setDrawType(drawType);
        notifyChanged();
    }

    /** The background's opacity, 0 to 255. */
    public void setBackgroundOpacity(int opacity) {
        style.setBackgroundOpacity(opacity);
    }

    /** The blur radius of a blurred background. */
    public void setBackgroundBlurRadius(int radius) {
        style.setBackgroundBlurRadius(radius);
    }

    /** The background colour. */
    public void setBackgroundColor(int color) {
        style.setBackgroundColor(color);
        notifyChanged();
    }

    /** The background's thickness (how far it reaches past the text). */
    public float getThickness() {
        return style.getThickness();
    }

    public void setThickness(float thickness) {
        style.setThickness(thickness);
        notifyChanged();
    }

    /** The bubble (SVG background) id, -1 for none. */
    public int getBubbleId() {
        return style.getBubbleId();
    }

    public void setBubbleId(int bubbleId) {
        style.setBubbleId(bubbleId);
        notifyChanged();
    }

    // The bubble's fill, border, glow and flips, kept on the cookie the renderer draws.
    public int getBubbleColorAlpha() { return style.getBubbleColorAlpha(); }
    public float getBubbleBorderSize() { return style.getBubbleBorderSize(); }
    public int getBubbleGlowAlpha() { return style.getBubbleGlowAlpha(); }
    public float getBubbleGlowSize() { return style.getBubbleGlowSize(); }
    public boolean isBubbleFlipHorizontal() { return style.isBubbleFlipHorizontal(); }
    public boolean isBubbleFlipVertical() { return style.isBubbleFlipVertical(); }

    public void setBubbleColor(int color) { style.setBubbleColor(color); notifyChanged(); }
    public void setBubbleColorAlpha(int alpha) { style.setBubbleColorAlpha(alpha); notifyChanged(); }
    public void setBubbleBorderColor(int color) { style.setBubbleBorderColor(color); notifyChanged(); }
    public void setBubbleBorderSize(float size) { style.setBubbleBorderSize(size); notifyChanged(); }
    public void setBubbleGlowColor(int color) { style.setBubbleGlowColor(color); notifyChanged(); }
    public void setBubbleGlowAlpha(int alpha) { style.setBubbleGlowAlpha(alpha); notifyChanged(); }
    public void setBubbleGlowSize(float size) { style.setBubbleGlowSize(size); notifyChanged(); }
    public void setBubbleFlipHorizontal(boolean flip) { style.setBubbleFlipHorizontal(flip); }
    public void setBubbleFlipVertical(boolean flip) { style.setBubbleFlipVertical(flip); }
    public void flipBubbleHorizontal() { setBubbleFlipHorizontal(!isBubbleFlipHorizontal()); notifyChanged(); }
    public void flipBubbleVertical() { setBubbleFlipVertical(!isBubbleFlipVertical()); notifyChanged(); }

    public void setShapeType(DrawFigureBgHelper.ShapeType shapeType, boolean update) {
        style.setShapeType(shapeType);
        if (update) {
            notifyChanged();
        }
    }

    // ---- place inside the photo

    public void setBounds(Rect bounds) {
        if (bounds != null) {
            this.bounds.set(bounds);
        }
    }

    public void setViewBounds(Rect bounds) {
        setBounds(bounds);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
    }

    /** The photo under the text is replaced (a filter) and the text takes the cookie's state. */
    public void applyFilter(Bitmap bitmap, int[] pixels, TextCookie cookie) {
        if (bitmap != null) {
            maskBitmap = bitmap;
        }
        restoreFromCookie(cookie, true, false, false);
    }

    /** A new text: one twelfth of the photo's height, centred. */
    public void fitToView() {
        textSize = Math.max(bounds.height(), 1) / 12f;
        boxWidth = measureWidth();
        angle = 0;
        centerText();
    }

    /** Scales the text so its box fits inside the bounds with a margin, keeping it centred. */
    public void fitToBounds() {
        if (textSize <= 0) {
            textSize = Math.max(bounds.height(), 1) / 12f;
        }
        boxWidth = measureWidth();
        RectF box = getTextBounds();
        float scale = Math.min(bounds.width() * 0.9f / Math.max(box.width(), 1), bounds.height() * 0.9f / Math.max(box.height(), 1));
        textSize *= scale;
        boxWidth = measureWidth();
        centerText();
    }

    public void centerText() {
        RectF box = getTextBounds();
        originX = (bounds.width() - box.width()) / 2f;
        originY = (bounds.height() - box.height()) / 2f;
        notifyChanged();
    }

    public void moveBy(float dx, float dy) {
        originX += dx;
        originY += dy;
        notifyChanged();
    }

    /** The text box before rotation, in the photo's bounds. */
    public RectF getTextBounds() {
        StaticLayout layout = textLayout();
        return new RectF(originX, originY, originX + Math.max(boxWidth, layout.getWidth()), originY + layout.getHeight());
    }

    private Matrix rotation() {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, originX, originY);
        matrix.postTranslate(bounds.left, bounds.top);
        return matrix;
    }

    /** The rotated text box's outer rectangle, in view coordinates. */
    public RectF getBounds() {
        RectF rect = getTextBounds();
        rotation().mapRect(rect);
        return rect;
    }

    public RectF getFrameRect() {
        return getBounds();
    }

    public boolean hasTextOrRotation() {
        return !text.isEmpty() || angle != 0;
    }

    // ---- states

    public UUID getUuid() {
        return uuid;
    }

    /** The active (selected) text of the editor. */
    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        notifyChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isInEditMode() {
        return editing;
    }

    public boolean isMaskEditing() {
        return maskMode;
    }

    public void setMaskEditing(boolean maskMode) {
        this.maskMode = maskMode;
    }

    public boolean isCurveMode() {
        return curveMode;
    }

    public void setEditingCurve(boolean curveMode) {
        this.curveMode = curveMode;
        notifyChanged();
    }

    public void setGuideEnabled(boolean visible) {
        frameVisible = visible;
        notifyChanged();
    }

    public void setFrameVisible(boolean visible) {
        setGuideEnabled(visible);
    }

    public boolean isFrameVisible() {
        return frameVisible;
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMoveAllowed(boolean moveAllowed) {
        this.moveAllowed = moveAllowed;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        this.doubleClickEnabled = doubleClickEnabled;
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
        if (layoutListener != null) {
            boolean lines = isMultiLine();
            layoutListener.setLineSpacingAvailable(lines || isVertical());
            layoutListener.setAlignmentAvailable(lines && !isVertical());
        }
    }

    // ---- cookie

    /**
     * The text as a cookie: placement relative to the bounds (size and y over the height, x and
     * width over the width, as TalleTorRenderer reads them) with the style it holds.
     */
    public TextCookie getCookie() {
        float w = Math.max(bounds.width(), 1), h = Math.max(bounds.height(), 1);
        StaticLayout layout = textLayout();
        TextCookie s = style;
        TextCookie c = new TextCookie(textSize / h, originX / w, originY / h, angle, text,
                Math.max(boxWidth, 1) / w, layout.getHeight() / h, layout.getLineCount(), getTypeface(),
                s.getColor(), s.getFontAlign(), s.getBorderSize(), s.getBorderColor(),
                s.getTextureId(), s.getTextureAlpha(), s.getGradientId(), s.getGradientAlpha(),
                s.getShadowAngle(), s.getShadowDistance(), shadowVisible ? s.getShadowRadius() : 0, s.getShadowAlpha(), s.getShadowColor(),
                s.getShapeType(), s.getDrawType(),
                s.getBackgroundTextureId(), s.getBackgroundBlurRadius(), s.getBackgroundColor(), s.getBackgroundOpacity(),
                s.getThickness(), s.getBackgroundPadding(),
                s.getTextLeft(), s.getTextTop(), 0, 0, s.getFontAlpha(), s.getBorderColorAlpha(),
                s.getGlowSize(), s.getGlowAlpha(), s.getGlowColor(), s.getLineSpacingMultiplier(),
                s.getBubbleId(), s.getBubbleColor(), s.getBubbleColorAlpha(), s.getBubbleBorderColor(), s.getBubbleBorderSize(),
                s.getBubbleGlowColor(), s.getBubbleGlowAlpha(), s.getBubbleGlowSize(),
                s.isBubbleFlipHorizontal(), s.isBubbleFlipVertical(),
                pathCookie,
                (int) h, (int) w,
                s.getBorderTextureId(), s.getBorderGradientId(),
                s.getShaderXOffset(), s.getShaderYOffset(), s.getShaderScale(), s.getScaleFactor());
        c.setFontId(s.getFontId());
        c.setId(s.getId());
        c.setLetterSpacingMultiplier(s.getLetterSpacingMultiplier());
        c.setCharColors(colorMap != null ? colorMap : s.getCharColors());
        c.setMultiColorType(s.getMultiColorType());
        c.setVertical(s.isVertical());
        c.setScaleX(s.getScaleX());
        c.setFlipHorizontal(s.isFlipHorizontal());
        c.setFlipVertical(s.isFlipVertical());
        c.setMaskId(s.getMaskId());
        c.setMaskFlipH(s.isMaskFlipH());
        c.setMaskFlipV(s.isMaskFlipV());
        c.setMaskXOffset(s.getMaskXOffset());
        c.setMaskYOffset(s.getMaskYOffset());
        c.setMaskScale(s.getMaskScale());
        c.setMaskSide(s.getMaskSide());
        c.setMirrorMode(s.isMirrorMode());
        c.setMirrorAlpha(s.getMirrorAlpha());
        c.setMirrorY(s.getMirrorY());
        c.setMirrorLevel(s.getMirrorLevel());
        c.setUniqueId(uuid);
        return c;
    }

    /**
     * Takes the cookie's style, and with reset its text too (a saved or a ready text; a style
     * picked from the list keeps the typed text). A cookie with a placement (a saved text) also
     * gives the place, size and id; a style-only cookie (a template, a saved style) keeps them.
     */
    public void restoreFromCookie(TextCookie cookie, boolean reset, boolean unique, boolean fontChanged) {
        if (cookie == null) {
            return;
        }
        style = new TextCookie(cookie);
        typeface = cookie.getTypeface();
        colorMap = cookie.getCharColors();
        pathCookie = cookie.getTextPathCookie();
        pathDetails = null;
        if (cookie.getFontSize() > 0) {
            float w = Math.max(bounds.width(), 1), h = Math.max(bounds.height(), 1);
            textSize = cookie.getFontSize() * h;
            originX = cookie.getCx() * w;
            originY = cookie.getCy() * h;
            angle = cookie.getRotateAngle();
            boxWidth = cookie.getWidth() * w;
            if (cookie.getUniqueId() != null) {
                uuid = cookie.getUniqueId();
            }
        }
        if (reset && cookie.getText() != null && !cookie.getText().isEmpty()) {
            storeText(cookie.getText());
        }
        if (cookie.getFontSize() <= 0 || boxWidth <= 0) {
            boxWidth = measureWidth();
        }
        notifyChanged();
    }

    /** A template's style; multiline templates also bring their text. */
    public void applyCookie(TextCookie cookie, boolean multiline) {
        restoreFromCookie(cookie, multiline, false, true);
        boxWidth = measureWidth();
    }

    /** A cookie with its placement (a saved or a style's text) gives the text, place and size. */
    @Override
    public void applyCookie(TextCookie cookie) {
        restoreFromCookie(cookie, true, false, false);
    }

    @Override
    public void layout() {
        updateTextLayout();
    }

    @Override
    public void measure() {
        recalculateBounds();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        keyboardShown = true;
    }

    @Override
    public void onKeyboardHidden() {
        keyboardShown = false;
        setEditing(false);
    }

    @Override
    public boolean isArabic() {
        return text.codePoints().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC);
    }

    @Override
    public boolean isCyrillic() {
        return text.chars().anyMatch(c -> c >= 0x400 && c <= 0x4ff);
    }

    // ---- touches (view coordinates, as the editor maps them)

    private float[] toBox(MotionEvent event) {
        Matrix inverse = new Matrix();
        rotation().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        return point;
    }

    private float slop() {
        return 24 * context.getResources().getDisplayMetrics().density;
    }

    /** The handle at the box's lower right corner, outside the box itself. */
    private boolean hitsHandle(MotionEvent event) {
        if (!controlsVisible || !active) {
            return false;
        }
        RectF box = getTextBounds();
        float[] p = toBox(event);
        return !box.contains(p[0], p[1]) && Math.hypot(p[0] - box.right, p[1] - box.bottom) <= slop();
    }

    /** Whether the touch falls on the text's box. */
    public boolean onTouchDown(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        RectF box = getTextBounds();
        box.inset(-slop() / 2, -slop() / 2);
        float[] p = toBox(event);
        return box.contains(p[0], p[1]);
    }

    /** Whether the touch falls on the active text's box or its scale-and-rotate handle. */
    public boolean onTouchMove(MotionEvent event) {
        return hitsHandle(event) || onTouchDown(event);
    }

    /**
     * Follows one gesture: a down on the box moves the text, a down on the handle scales and
     * rotates it around the box centre. True while the gesture is this text's.
     */
    public boolean onTouchUp(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hitsHandle(event) ? MODE_TRANSFORM : onTouchDown(event) ? MODE_MOVE : MODE_NONE;
                lastX = event.getX();
                lastY = event.getY();
                return touchMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_MOVE && moveAllowed) {
                    moveBy(event.getX() - lastX, event.getY() - lastY);
                } else if (touchMode == MODE_TRANSFORM) {
                    transformBy(event.getX(), event.getY());
                }
                lastX = event.getX();
                lastY = event.getY();
                return touchMode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean had = touchMode != MODE_NONE;
                touchMode = MODE_NONE;
                return had;
            default:
                return touchMode != MODE_NONE;
        }
    }

    private void transformBy(float x, float y) {
        RectF box = getBounds();
        float cx = box.centerX(), cy = box.centerY();
        double before = Math.hypot(lastX - cx, lastY - cy), after = Math.hypot(x - cx, y - cy);
        if (before < 1) {
            return;
        }
        float scale = (float) (after / before);
        float startSize = textSize;
        textSize = Math.max(1, Math.min(textSize * scale, bounds.height() * maxZoom));
        scale = textSize / startSize;
        boxWidth *= scale;
        float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
        // Scale and turn around the box centre: move the origin with it.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, cx - bounds.left, cy - bounds.top);
        matrix.postRotate(turn, cx - bounds.left, cy - bounds.top);
        float[] origin = {originX, originY};
        matrix.mapPoints(origin);
        originX = origin[0];
        originY = origin[1];
        angle += turn;
        notifyChanged();
        if (cookieListener != null) {
            cookieListener.onScrollBarValueChanged(textSize / getBaseSize(), textSize);
        }
    }

    // ---- drawing

    /** Draws the text as the renderer draws it on the photo, then the frame of the active text. */
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (!text.trim().isEmpty() && bounds.width() > 0 && bounds.height() > 0) {
            new TalleTorRenderer(null, null, bounds.width(), bounds.height(), getCookie()).drawText(canvas);
        }
        if (active && frameVisible) {
            canvas.rotate(angle, originX, originY);
            RectF box = getTextBounds();
            canvas.drawRect(box, framePaint);
            if (controlsVisible) {
                canvas.drawCircle(box.right, box.bottom, slop() / 3, framePaint);
            }
        }
        canvas.restoreToCount(save);
    }

    public static boolean containsCyrillic(String text) {
        return text != null && text.chars().anyMatch(c -> c >= 0x400 && c <= 0x4ff);
    }
}
