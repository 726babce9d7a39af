/*
 * Keeps the shared state of an on-page text element that subclasses draw, measure and move by
 * touch: its text buffer, bounds, colors, outline, shadow, background and font size, plus canvas
 * and page sizes held apart from bounds. It is an Observable, and setText reaches observers
 * through notifyChanged. Static helpers convert between a slider progress, a scale, a 0 to 100
 * size percentage, a font size and an integer step. getCookie and applyCookie pass settings in the
 * subclass's BaseTextCookie type.
 */
package com.ixlevia.posters.ui.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.MotionEvent;

import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.ixlevia.photostudio.utils.KeyboardVisibilityDetector;
import com.ixlevia.posters.data.cookie.BaseTextCookie;

import app.texture.TransformPolygon;

import java.util.Observable;

import callbacks.Confirmable;

public abstract class BaseTextComponent<C extends BaseTextCookie> extends Observable implements
        KeyboardVisibilityDetector.KeyboardVisibilityListener {

    protected DrawFigureBgHelper.ShapeType shapeType;

    /**
     * Only doubleClickEnabled starts true; fixed and hasLamp start false.
     */
    protected boolean fixed, hasLamp, doubleClickEnabled = true;

    protected boolean lampVisible, editable = false;

    protected boolean autoSize = true, editing, selected = false;

    protected float skew;

    private int canvasWidth;

    private int canvasHeight;

    protected int strokeColor;

    private int pageWidth;

    private int pageHeight;

    protected float shadowYRatio;

    protected float shadowXRatio;

    protected final RectF bounds;

    /**
     * Starts at -1, and no setter is declared here, so only subclasses change it.
     */
    protected int fillTextureId = -1;

    protected int opacity = 255;

    protected float centerX;

    protected float centerY;

    protected boolean active;

    protected float parkedLampAngle;

    protected float parkedLampDistance;

    protected float endX;

    protected Layout.Alignment alignment;

    protected final Context context;

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    protected int cursorPosition = -1;

    protected int textColor;

    protected int textAlpha;

    protected int outlineColor;

    protected int outlineAlpha;


    protected float lineSpacing;

    protected int backgroundColor = 0;

    protected int shadowRadius;

    protected int backgroundAlpha;

    protected int shadowColor;

    protected int shadowAlpha;

    protected float scale = 1.0f, strokeRatio;

    /**
     * Upper end of the font-size range: isSizeValid accepts sizes up to it, and toFontSize(100)
     * reaches it.
     */
    protected float maxFontSize = 600.0f;

    protected float fontSize;

    /**
     * Final, so setText rewrites its content in place, and getText returns a fresh String copy on
     * each call.
     */
    protected final StringBuffer textBuffer;

    protected TextWatcher watcher;

    protected final TransformPolygon textModel;

    protected PointF touchPoint = new PointF(-1.0f, -1.0f);

    protected Matrix matrix = new Matrix();

    protected Confirmable listener;


    public TransformPolygon getTextModel() {
        return textModel;
    }

    public abstract boolean onTouchDown(MotionEvent event);

    public abstract boolean onTouchUp(MotionEvent event);

    public abstract boolean onTouchMove(MotionEvent event);

    public abstract void layout();

    public abstract void measure();

    public abstract void draw(Canvas canvas);

    public abstract C getCookie();

    /**
     * Accepts sizes from 30 to maxFontSize inclusive, the same span that scaleToFontSize yields
     * for inputs from 0 to 100.
     */
    public boolean isSizeValid(float size) {
        return size >= 30.0f && size <= maxFontSize;
    }

    public abstract void applyCookie(C cookie);

    /**
     * The constructor sets opaque white text and outline, a background alpha of 128, an opaque
     * black shadow, and line spacing 1.0.
     */
    public BaseTextComponent(final Context context, final int canvasWidth,
                             final int canvasHeight, final int pageWidth, final int pageHeight) {
        this.context = context;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        textBuffer = new StringBuffer();
        bounds = new RectF();
        textModel = new TransformPolygon();
        textColor = 0xFFFFFFFF;
        backgroundAlpha = 128;
        // Starts below the 30 minimum that isSizeValid checks, so a subclass must set a real size
        // before that check passes.
        fontSize = 1.0f;
        shapeType = DrawFigureBgHelper.ShapeType.NONE;
        alignment = Layout.Alignment.ALIGN_NORMAL;
        lineSpacing = 1.0f;
        outlineColor = 0xFFFFFFFF;
        outlineAlpha = 0xFF;
        textAlpha = 0xFF;
        shadowRadius = 0;
        shadowColor = 0xFF000000;
        shadowAlpha = 254;
    }


    public enum CaseState {
        ALL_BIG, ALL_SMALL, FIRST_BIG
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    protected int offsetX;

    protected int offsetY;

    @Override
    public abstract void onKeyboardHidden();

    public int getCursorPosition() {
        return cursorPosition;
    }

    /** The panel told when this text asks for the keyboard or lets it go; null for none. */
    protected callbacks.FragmentCallbacks keyboardListener;

    public void setKeyboardListener(callbacks.FragmentCallbacks keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public final int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * Returns the stored height from the constructor or setPageHeight, not the height of bounds.
     */
    public final int getPageHeight() {
        return pageHeight;
    }

    public final int getPageWidth() {
        return pageWidth;
    }

    public abstract boolean isArabic();

    public abstract boolean isCyrillic();

    public DrawFigureBgHelper.ShapeType getShapeType() {
        return shapeType;
    }

    public final String getText() {
        return textBuffer.toString();
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    /**
     * Reads progress as a 0 to 100 percentage of the 30 to maxFontSize range; with the default of
     * 600, 50 gives 315.
     */
    public float toFontSize(final float progress) {
        return scaleToFontSize(progress, maxFontSize);
    }

    /**
     * Inverse of toFontSize for the same maxFontSize: 315 gives 50, and sizes outside the range
     * give values below 0 or above 100.
     */
    public float toProgress(final float size) {
        return sizeToScale(size, maxFontSize);
    }

    /**
     * Arabic is checked first, so its sample wins when isArabic and isCyrillic are both true;
     * AaBbCc is the fallback.
     */
    public String getSampleText() {
        if (isArabic()) {
            return "\u0621\u0622\u0623\u0624\u0625\u0626";
        }
        return isCyrillic() ? "\u0410\u0430\u0411\u0431\u0412\u0432" : "AaBbCc";
    }

    public int getFillTextureId() {
        return fillTextureId;
    }

    public final int getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * setChanged must run first, because Observable.notifyObservers does nothing unless the
     * changed flag is set, and it clears the flag afterwards.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Casts bounds.left to int, which truncates toward zero, so 12.9 gives 12 and -0.5 gives 0.
     */
    public int getStartX() {
        return (int) bounds.left;
    }

    public boolean isDoubleClickEnabled() {
        return doubleClickEnabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public int getStartY() {
        return (int) bounds.top;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        this.doubleClickEnabled = doubleClickEnabled;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public void setAutoSize(final boolean autoSize) {
        this.autoSize = autoSize;
    }

    public final void setCanvasHeight(final int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setListener(final Confirmable listener) {
        this.listener = listener;
    }

    public final void setPageHeight(final int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public final void setPageWidth(final int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Replaces the whole content, so an empty string clears the buffer; observers are told even
     * when the text is unchanged.
     */
    public void setText(final String text) {
        textBuffer.replace(0, textBuffer.length(), text);
        notifyChanged();
    }

    public void setEditing(final boolean editing) {
        this.editing = editing;
    }

    public float getSkew() {
        return skew;
    }

    public final void setCanvasWidth(final int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * centerX and centerY are cached copies, so they stay stale after bounds change until this
     * runs again.
     */
    public void updateCenter() {
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    public float getStrokeRatio() {
        return strokeRatio;
    }

    /**
     * Draws nothing by default; a subclass may override it to paint over the text.
     */
    public void drawOverlay(Canvas canvas) {
    }

    /**
     * Maps progress to scale in two linear pieces that meet at 1.0 for progress 0: 50 gives 1.3,
     * -50 gives 0.30, and -25 gives 0.30 + 0.014 * 25 = 0.65.
     */
    public static float progressToScale(final int progress) {
        return progress > 0 ? 1.0f + 0.005999999f * (progress - 0.0f)
                : 0.30f + 0.0139999995f * (progress - -50.0f);
    }

    /**
     * Maps scale onto 0 to 100 with 1.0 at 50: 0.30 gives 0, 0.65 gives about 25, and 1.3 gives
     * about 100. The int cast truncates, so a result just under a whole number drops by one.
     */
    public static int scaleToProgress(final float scale) {
        return (int) (scale > 1.0f ? (scale - 1.0f) * 50.0f / 0.29999995f + 50.0f
                : (scale - 0.30f) * 50.0f / 0.70f + 0.0f);
    }

    /**
     * Treats scale as a 0 to 100 percentage: with maxFontSize 600, 0 gives 30, 50 gives 30 + 50 *
     * 570 / 100 = 315, and 100 gives 600.
     */
    public static float scaleToFontSize(final float scale, final float maxFontSize) {
        return 30.0f + scale * (maxFontSize - 30.0f) / 100.0f;
    }

    public static float sizeToScale(final float size, final float maxFontSize) {
        return 100.0f * (size - 30.0f) / (maxFontSize - 30.0f);
    }

    /**
     * Counts whole steps of 0.0015 in scale and truncates, so 0.3 gives about 200 and 0.001 gives
     * 0.
     */
    public static int toStep(final float scale) {
        return (int) (scale / 0.0015f);
    }

    /**
     * Turns a step count back into a scale, so 200 gives 0.3; a round trip through toStep can lose
     * the truncated remainder.
     */
    public static float fromStep(final int step) {
        return step * 0.0015f;
    }

}
