/*
 * Holds one picture-in-picture effect, described by a cookie, and its on-screen geometry. Loading
 * creates overlay bitmaps (from resource ids or file paths), whose fitted size sets the effect
 * bounds, then parses the SVG mask into PipImageEditor photo layers. Gravity can then rescale and
 * shift the result to a view edge. Drawing translates by the effect and user offsets and scales
 * about the bounds centre (negative for flips), painting photo layers first and overlay bitmaps on
 * top. Touches either go to the layer under the finger or drag and pinch the whole effect, and
 * buildCookie writes the layout back out. setEffect or setEffectFromCookie must run first, since
 * they create the lists and bounds every other method reads.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SvgPicture;

import app.shape.LayeredShape;
import app.shape.MatrixContent;
import app.shape.PathElement;
import app.shape.ShapeLayer;

import app.core.Lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import listeners.PipListener;

import analytics.AnalyticsLogger;

import app.editor.EffectsRegistry;
import app.editor.Vec2;

final class PipEffectState {
    
    // gravity bits of an effect
    private static final int ALIGN_LEFT = 1;
    /**
     * Gravity is a bit set of these flags. Having both LEFT and RIGHT means fit horizontally, TOP
     * and BOTTOM means fit vertically, and all four means no alignment at all.
     */
    private static final int ALIGN_RIGHT = 2;
    private static final int ALIGN_TOP = 4;
    private static final int ALIGN_BOTTOM = 8;
    
    /**
     * Uniform zoom applied about the bounds centre. Pinch gestures keep it within [0.25, 2), and
     * buildCookie stores it.
     */
    private float scale = 1f;
    /**
     * Set when a gesture starts outside the transformed bounds, so the moves and extra pointers of
     * that gesture are refused.
     */
    private boolean touchOutside = false;
    private boolean multiTouch;
    private float lastX, lastY;
    private float secondX, secondY;
    /**
     * Effect translation in pixels. It starts as the cookie's relative offset times the shorter
     * view side, then changes through drags and gravity alignment.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Extra translation set from outside. It is added when drawing and hit-testing but is not
     * written into the cookie.
     */
    private float userOffsetX;
    private float userOffsetY;
    /**
     * Set when a pointer lifts so the next single-finger move re-bases lastX and lastY, instead of
     * jumping by the distance to whichever finger remains.
     */
    private boolean pendingFirstMove;
    
    /**
     * Bounds after the current zoom and offsets. Touch hit-tests use it.
     */
    private final RectF transformedRect = new RectF();
    private final Matrix transform = new Matrix();
    private final Path touchPath = new Path();
    private final Region touchRegion = new Region();
    
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean svg;
    private int viewWidth;
    private int viewHeight;
    private boolean touchEnabled;
    
    private int gravity;
    
    private Vec2 curVector, prevVector;
    
    private Paint bitmapPaint;
    
    private int svgDetail;
    private List<Integer> ids;
    private String svgSource;
    private List<String> paths;
    private List<Bitmap> bitmaps;
    private List<PipImageEditor> layers;
    private RectF bounds;
    private PIPEffectCookie cookie;
    private PipListener listener;
    private int layerCount;
    
    private float anchorX;
    private float anchorY;
    
    private long lastTapTime;
    private long lastDownTime;
    
    /**
     * Scales bounds about their own centre, then shifts by both offsets. For example, bounds
     * (0,0,100,100) at scale 2 with offsetX 10 map to (-40,-50,160,150).
     */
    private void updateMatrix() {
        transformedRect.set(bounds);
        transform.reset();
        transform.preScale(scale, scale, bounds.centerX(), bounds.centerY());
        transform.postTranslate(offsetX + userOffsetX, offsetY + userOffsetY);
        transform.mapRect(transformedRect);
    }
    
    /**
     * For a fit gravity, the scale becomes the largest that keeps the bounds inside the view. In a
     * portrait view with vertical fit, or a landscape view with horizontal fit, nothing else
     * changes. Otherwise only the cross-axis bits are kept and the scaled bounds are pinned to
     * that edge. Example: view 1920x1080, bounds (420,0,1500,1080), gravity TOP|BOTTOM|LEFT gives
     * scale min(1.78,1)=1, keeps LEFT, tdx=0 and offsetX=-420, which moves the left edge to x=0.
     * Without a fit pair, the scale is left as is and all bits apply.
     */
    private void alignToBounds() {
        if (isFullyAligned()) return;

        RectF translatedBounds;
        int alignment = gravity;

        if (isFitVertical() || isFitVerticalWithHorizontal()) {
            float scaleX = viewWidth / bounds.width();
            float scaleY = viewHeight / bounds.height();
            scale = Math.min(scaleX, scaleY);

            if (viewHeight > viewWidth) return;

            alignment &= (ALIGN_LEFT | ALIGN_RIGHT);
        } else if (isFitHorizontal() || isFitHorizontalWithVertical()) {
            float scaleX = viewWidth / bounds.width();
            float scaleY = viewHeight / bounds.height();
            scale = Math.min(scaleX, scaleY);

            if (viewWidth > viewHeight) return;

            alignment &= (ALIGN_TOP | ALIGN_BOTTOM);
        }
        
        translatedBounds = new RectF(bounds);
        Matrix t = new Matrix();
        t.preScale(scale, scale, bounds.centerX(), bounds.centerY());
        t.mapRect(translatedBounds);

        if (alignment == 0) return;
        
        int alignTop = alignment & ALIGN_TOP;
        int alignBottom = alignment & ALIGN_BOTTOM;
        int alignLeft = alignment & ALIGN_LEFT;
        int alignRight = alignment & ALIGN_RIGHT;
        
        // tdy and tdx are how far the scaled edge moved from the unscaled one. Top and left are
        // checked first, so they win when both bits of a pair remain.
        float tdy = translatedBounds.top - bounds.top;
        if (alignTop == ALIGN_TOP) {
            offsetY = -bounds.top - tdy;
        } else if (alignBottom == ALIGN_BOTTOM) {
            offsetY = bounds.top + tdy;
        }
        
        float tdx = translatedBounds.left - bounds.left;
        if (alignLeft == ALIGN_LEFT) {
            offsetX = -bounds.left - tdx;
        } else if (alignRight == ALIGN_RIGHT) {
            offsetX = bounds.left + tdx;
        }
    }
    
    private void drawLayers(Canvas canvas, Bitmap inpColorBitmap) {
        for (PipImageEditor layer : layers) {
            if (layer == null) {
                continue;
            }

            layer.draw(canvas, inpColorBitmap);
        }
    }
    
    private void drawBitmaps(Canvas canvas) {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if ((null != bitmap) && !bitmap.isRecycled()) {
                // A non-negative mode from the cookie is used as an index into
                // PorterDuff.Mode.values() for that overlay. -1 draws with no transfer mode. Each
                // bitmap is stretched into bounds.
                int mode = cookie.getLayerMode(i);
                if (mode > -1) {
                    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[mode]));
                } else {
                    bitmapPaint.setXfermode(null);
                }
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            }
        }
    }

    /**
     * On ACTION_DOWN, each layer is enabled only if the touch falls inside its clip path, mapped
     * by the current transform and clipped to the transformed bounds. The first enabled layer
     * receives the event and the loop stops there. The method returns true whenever such a layer
     * exists, even if the layer did not consume the event, which keeps whole-effect dragging from
     * starting.
     */
    private boolean handleLayerTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis();
        }

        boolean drawn = false;
        for (int i = 0; i < layers.size(); i++) {
            PipImageEditor layer = layers.get(i);
            if (layer == null) continue;
            
            updateMatrix();
            touchPath.reset();
            touchPath.addPath(layer.getClipPath(), transform);
            touchRegion.setPath(touchPath, new Region((int) transformedRect.left, (int) transformedRect.top,
                (int) transformedRect.right, (int) transformedRect.bottom));

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                layer.setEnabled(touchRegion.contains((int) event.getX(), (int) event.getY()));
            }

            if (!layer.isEnabled()) continue;

            if (layer.onTouchEvent(event)) {
                // A layer click is reported on an up that comes within the double-tap timeout of
                // the down. Another click is reported only once a full timeout has passed since
                // the last one.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && System.currentTimeMillis() - lastDownTime < ViewConfiguration.getDoubleTapTimeout()
                        && System.currentTimeMillis() - lastTapTime > ViewConfiguration.getDoubleTapTimeout() && listener != null) {
                    listener.onLayerClick(i);
                    lastTapTime = System.currentTimeMillis();
                }
            }

            drawn = true;
            break;
        }

        // Every layer is disabled when the finger lifts, so the next gesture hit-tests from
        // scratch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < layers.size(); i++) {
                PipImageEditor layer = layers.get(i);
                if (layer == null)
                    continue;
                layer.setEnabled(false);
            }
        }
        return drawn;
    }
    
    /**
     * Fresh lists are created before release(), so the release here only clears them and nulls the
     * listener. The cookie's ids or paths are then assigned. Bitmaps must load before the SVG
     * layers, because layer bounds copy the bounds the bitmaps produce. Relative offsets scale by
     * the shorter view side, so 0.1 on a 1080x1920 view gives 108 px.
     */
    private void init(boolean forceAlign, PIPEffectCookie cookie, int viewW, int viewH) {
        this.cookie = cookie;
        setGravity(EffectsRegistry.getInstance().getEffectValue(cookie.getEffectId()));
        scale = cookie.getScale();
        viewWidth = viewW;
        viewHeight = viewH;
        
        ids = new ArrayList<>();
        paths = new ArrayList<>();
        bitmaps = new ArrayList<>();
        
        layers = new ArrayList<>();
        bounds = new RectF();
        
        prevVector = new Vec2(0f, 0f);
        curVector = new Vec2(0f, 0f);
        
        svg = cookie.hasMaskResId();
        flipHorizontal = cookie.isFlipHorizontal();
        flipVertical = cookie.isFlipVertical();
        
        offsetX = cookie.getRelativeOffsetX() * Math.min(viewW, viewH);
        offsetY = cookie.getRelativeOffsetY() * Math.min(viewW, viewH);
        release();
        
        if (svg) {
            svgDetail = cookie.getMaskResId();
            ids = cookie.getLayerResIds();
        } else {
            svgSource = cookie.getMaskPath();
            paths = cookie.getLayerPaths();
        }
        
        layerCount = cookie.getLayerCount();
        loadBitmaps();
        // Only fresh id-based loads (setEffect) shift the bounds by the offset and apply gravity.
        // Cookie loads keep their saved geometry.
        if (forceAlign) {
            bounds.offset(-offsetX, -offsetY);
        }
        
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setColor(Color.RED);
        bitmapPaint.setStrokeWidth(3);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        
        loadSvgLayers();
        if (forceAlign && gravity != 0) alignToBounds();
        AnalyticsLogger.log(PipEffectState.class.getSimpleName(), "ID:GRAVITY = " + cookie.getEffectId() + ":" + gravity);
    }
    
    /**
     * Each path element becomes a layer at the next index. A matrix element with a non-null matrix
     * is stored under the index of the path that follows it. For example, the sequence matrix,
     * path, path gives layer 0 that matrix and layer 1 none, because a null placeholder never
     * overwrites an earlier matrix. If parsing returns null, layers stay empty.
     */
    private void loadSvgLayers() {
        final Context ctx = Lib.getAppContext();
        SvgPicture svgPicture = SVGParser.loadSvg(ctx, svgSource, null, svg ? svgDetail : -1);
        if (svgPicture == null) return;
        
        LayeredShape shape = svgPicture.getShapeGroup();
        RectF layerBounds = new RectF(bounds);
        LinkedHashMap<Integer, PipImageEditor> layersMap = new LinkedHashMap<>();
        LinkedHashMap<Integer, MatrixContent> matricesMap = new LinkedHashMap<>();
        int mi = 0;
        for (ShapeLayer shapeLayer : shape.getLayers()) {
            if (shapeLayer.getElement() instanceof PathElement) {
                PipImageEditor layer = new PipImageEditor(svgPicture, shapeLayer, layerBounds);
                layersMap.put(mi++, layer);
                if (matricesMap.get(mi - 1) == null) matricesMap.put(mi - 1, null);
            }
            if (shapeLayer.getElement() instanceof MatrixContent) {
                MatrixContent matrixContent = (MatrixContent) shapeLayer.getElement();
                if (matrixContent.getMatrix() != null) matricesMap.put(mi, matrixContent);
            }
        }
        
        layers.addAll(layersMap.values());
        for (int i = 0; i < layers.size(); i++) {
            PipImageEditor layer = layers.get(i);
            if (layer == null) continue;
            
            MatrixContent matrixContent = matricesMap.get(i);
            if (matrixContent == null) continue;
            
            layer.updateFromMatrix(matrixContent.getMatrix());
        }
        
        // The first layer's base size is saved as the anchor, which buildCookie writes out.
        if (!layers.isEmpty()) {
            PipImageEditor e = layers.get(0);
            anchorX = e.getBaseWidth();
            anchorY = e.getBaseHeight();
        }
    }
    
    /**
     * bounds is rewritten on every pass, so the last overlay decides it. That overlay is fitted
     * and centred in the view, or the full view is used when its bitmap is null. Example: a
     * 500x1000 bitmap in a 1080x1920 view scales by min(2.16, 1.92)=1.92, giving bounds
     * (60,0,1020,1920). With no layers, bounds remain empty.
     */
    private void loadBitmaps() {
        Matrix localMatrix = new Matrix();
        RectF bounds1 = new RectF();
        RectF bounds2 = new RectF();
        
        Bitmap bitmap;
        for (int i = 0; i < layerCount; i++) {
            if (svg) {
                bitmap = BitmapUtils.loadFittedBitmap(null, ids.get(i), Math.min(viewWidth, viewHeight), null);
            } else {
                if (paths == null) return;
                
                bitmap = BitmapUtils.loadFittedBitmap(PhotoPath.create(paths.get(i), null), 0, Math.min(viewWidth, viewHeight), null, EffectsRegistry.getPackKey(cookie.getEffectId()));
            }

            if (bitmap != null) {
                bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
                bounds.set(0, 0, viewWidth, viewHeight);
            }

            bounds1.set(0, 0, bounds.width(), bounds.height());
            bounds2.set(0, 0, viewWidth, viewHeight);

            localMatrix.reset();
            localMatrix.setRectToRect(bounds1, bounds2, Matrix.ScaleToFit.CENTER);
            localMatrix.mapRect(bounds);
            
            bitmaps.add(bitmap);
        }
    }
    
    private boolean isFullyAligned() {
        return (gravity == (ALIGN_TOP | ALIGN_BOTTOM | ALIGN_LEFT | ALIGN_RIGHT));
    }
    
    private boolean isFitHorizontal() {
        int left = gravity & ALIGN_LEFT;
        int right = gravity & ALIGN_RIGHT;
        
        return (left == ALIGN_LEFT) && (right == ALIGN_RIGHT);
    }
    
    private boolean isFitHorizontalWithVertical() {
        return isFitHorizontal() && ((gravity & (ALIGN_TOP | ALIGN_BOTTOM)) != 0);
    }
    
    private boolean isFitVertical() {
        int top = gravity & ALIGN_TOP;
        int bottom = gravity & ALIGN_BOTTOM;
        
        return (top == ALIGN_TOP) && (bottom == ALIGN_BOTTOM);
    }
    
    private boolean isFitVerticalWithHorizontal() {
        return isFitVertical() && ((gravity & (ALIGN_LEFT | ALIGN_RIGHT)) != 0);
    }
    
    void setFlipVerticalFlag(boolean flipV) {
        flipVertical = flipV;
    }
    
    void setFlipHorizontalFlag(boolean flipH) {
        flipHorizontal = flipH;
    }
    
    public void setGravity(int grav) {
        gravity = grav;
    }
    
    void setUserOffset(float userX, float userY) {
        userOffsetX = userX;
        userOffsetY = userY;
    }
    
    public void setListener(PipListener listener) {
        this.listener = listener;
    }
    
    public List<PipImageEditor> getLayers() {
        return layers;
    }
    
    /**
     * Translating first and then scaling about the bounds centre flips the effect in place rather
     * than around the canvas origin.
     */
    void draw(Canvas canvas, Bitmap inpColorBitmap) {
        canvas.save();
        
        canvas.translate(userOffsetX + offsetX, userOffsetY + offsetY);
        canvas.scale(
            scale * (flipHorizontal ? -1 : 1),
            scale * (flipVertical ? -1 : 1),
            bounds.centerX(),
            bounds.centerY());
        
        // Photo layers are drawn before the overlay bitmaps, so the overlays sit on top of the
        // photos.
        drawLayers(canvas, inpColorBitmap);
        drawBitmaps(canvas);
        canvas.restore();
    }
    
    /**
     * Layers are cleared but the list is kept, while ids and paths are nulled. Overlay bitmaps are
     * recycled, so they must not be drawn after this. The listener is also dropped.
     */
    void release() {
        if (layers != null) {
            layers.clear();
        }
        
        if (ids != null) {
            ids.clear();
            ids = null;
        }
        
        if (paths != null) {
            paths.clear();
            paths = null;
        }
        
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) bitmap.recycle();
            }
            bitmaps.clear();
        }
        
        listener = null;
    }
    
    public List<PhotoPath> getPhotoPaths() {
        List<PhotoPath> photoPaths = new ArrayList<>();
        for (PipImageEditor layer : layers) {
            if (layer == null) continue;
            
            photoPaths.add(layer.getPhotoPath());
        }
        
        return photoPaths;
    }
    
    /**
     * Reloads the SVG layers if none exist. Each photo layer gets a ratio of its bitmap's longer
     * side to the view's longer side, for example 3000x2000 in 1080x1920 gives 3000/1920=1.5625.
     * Layers without a photo use 1. The loop's local scale shadows the field, so setScale below
     * writes the effect zoom, not a layer ratio.
     */
    PIPEffectCookie buildCookie() {
        // The shorter view side, matching the divisor used in init.
        float shorterSide = Math.min(viewWidth, viewHeight);
        PIPEffectCookie outputCookie = cookie != null ? PIPEffectCookie.create(cookie.getEffectId()) : null;
        if (outputCookie == null) return null;
        if (layers == null || layers.isEmpty()) loadSvgLayers();
        
        for (PipImageEditor layer : layers) {
            if (layer == null) continue;
            
            float scale = 1f;
            if (layer.getPhotoPath() != null) {
                Bitmap bitmap = layer.getBitmap();
                scale = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / Math.max(viewWidth, viewHeight);
            }
            outputCookie.addPlacement(layer.createCookie(shorterSide, scale));
        }
        
        outputCookie.setScale(scale);
        // Dividing by the shorter side reverses the scaling in init, so a reload on a view of
        // another size keeps the same proportional position.
        outputCookie.setRelativeOffsetX(offsetX / shorterSide);
        outputCookie.setRelativeOffsetY(offsetY / shorterSide);
        outputCookie.setAnchorX(anchorX);
        outputCookie.setAnchorY(anchorY);
        outputCookie.setFlipHorizontal(flipHorizontal);
        outputCookie.setFlipVertical(flipVertical);
        
        return outputCookie;
    }
    
    int getEffectId() {
        return cookie == null ? -1 : cookie.getEffectId();
    }
    
    void setEffect(int effectId, int viewW, int viewH) {
        init(true, PIPEffectCookie.create(effectId), viewW, viewH);
    }
    
    void setEffectFromCookie(PIPEffectCookie cookie, int viewW, int viewH) {
        init(false, cookie, viewW, viewH);
    }
    
    boolean isFlipHorizontal() {
        return flipHorizontal;
    }
    
    boolean isFlipVertical() {
        return flipVertical;
    }
    
    boolean onTouchEvent(MotionEvent event) {
        // With layer touch enabled, a touch that lands on a layer never reaches the whole-effect
        // drag and pinch below.
        if (touchEnabled && handleLayerTouch(event)) return true;
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                updateMatrix();
                // A gesture may only start strictly inside the transformed bounds. Otherwise, the
                // rest of that gesture is refused.
                if (event.getX() > transformedRect.left && event.getX() < transformedRect.right
                        && event.getY() > transformedRect.top && event.getY() < transformedRect.bottom) {
                    touchOutside = false;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    return !touchOutside;
                }
                touchOutside = true;
                return false;
            }
                
            case MotionEvent.ACTION_MOVE: {
                if (touchOutside) return false;
                
                if (multiTouch && event.getPointerCount() == 2) {
                    float newX = event.getX(0);
                    float newY = event.getY(0);
                    float newX2 = event.getX(1);
                    float newY2 = event.getY(1);
                    
                    prevVector.x = lastX - secondX;
                    prevVector.y = lastY - secondY;
                    curVector.x = newX - newX2;
                    curVector.y = newY - newY2;
                    
                    // The zoom changes by half the relative change in finger distance. For
                    // example, a spread from 100 to 120 px gives ratio 1.2 and adds 0.1. Results
                    // outside [0.25, 2) are dropped, although the finger positions still update.
                    float ratio = (float) (curVector.length() / prevVector.length());
                    float newScale = scale + (ratio - 1) / 2f;
                    
                    if (newScale >= 0.25 && newScale < 2) {
                        scale = newScale;
                    }

                    lastX = newX;
                    lastY = newY;
                    secondX = newX2;
                    secondY = newY2;
                } else {
                    float newX = event.getX(0);
                    float newY = event.getY(0);
                    
                    // restart dragging from the current point after a pointer was lifted
                    if (pendingFirstMove) {
                        pendingFirstMove = false;
                        lastX = newX;
                        lastY = newY;
                    }
                    
                    float dx = newX - lastX;
                    float dy = newY - lastY;
                    
                    offsetX += dx;
                    offsetY += dy;
                    
                    lastX = newX;
                    lastY = newY;
                }
                return true;
                
            }
                
            // With the masked action, this constant matches any non-primary pointer lifting.
            // Pinching stops, and the next move re-bases the drag.
            case MotionEvent.ACTION_POINTER_1_UP: {
                multiTouch = false;
                pendingFirstMove = true;
                return !touchOutside;
            }
                
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (touchOutside) return false;
                
                // The second pointer's start point is the base for the first pinch ratio.
                if (event.getPointerCount() > 1) {
                    multiTouch = true;
                    secondX = event.getX(1);
                    secondY = event.getY(1);
                }
                
                return true;
            }
                
            // ACTION_UP falls here, so the end of a drag is reported as unhandled.
            default:
                return false;
        }
        
    }
    
    /**
     * Out-of-range indexes are ignored. The photo is decoded with its longer side capped at
     * maxViewDimension and rotated by its orientation metadata before it replaces the layer's path
     * and bitmap.
     */
    public void replacePhoto(int index, PhotoPath filePath, int maxViewDimension) {
        if ((index < 0) || (index >= layers.size())) return;
        
        PipImageEditor editor = layers.get(index);
        
        final Bitmap rawBmp = BitmapUtils.loadBitmap(filePath, maxViewDimension);
        final int rotationDegrees = OrientationUtils.getRotationDegrees(filePath);
        Bitmap bpmNew = BitmapUtils.rotateBitmap(rawBmp, rotationDegrees);

        editor.setPhotoPath(filePath);
        editor.setBitmap(bpmNew);
    }
    
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
