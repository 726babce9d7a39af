/*
 * Renders a sticker's fill as either a positioned bitmap texture or a size-matched gradient
 * shader, keeping the editor state's cookies and shape group in step with that choice. Touch
 * events go to an ImageTransformer, which calls back here before transforming so that bounds come
 * from the cookies and the latest canvas size. It calls back again after changing so the sticker
 * view redraws. setTexture and setTextureAndFlags route an id to the reset, gradient or bitmap
 * path, and each path ends by writing scale, offsets and the preview rectangle back into the
 * cookies.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import gradient.BitmapFactoryHelper;
import gradient.GradientSettings;
import app.texture.RotationInfo;
import app.component.ComponentParams;
import app.transform.TransformCache;

import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.GradientManager;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.visual.components.texturetransform.ImageTransformer;

/**
 * Id convention: -1 means none. currentId holds a bitmap texture and gradientId holds a gradient.
 * Every apply path resets the other one to -1, so at most one is active.
 */
public class TextureRenderer implements ImageTransformer.TransformCallback {
    private final ImageTransformer transformView;
    private final TransformCache transformCache;
    private final int drawFlags;

    private ComponentParams editorState;
    private RectF bounds = new RectF();
    private Bitmap previewBitmap;
    private int canvasWidth;
    private int canvasHeight;
    private int currentId = -1;
    private Shader shader;
    private int shaderWidth, shaderHeight;
    private int gradientId = -1;
    private StickerView stickerView;

    public TextureRenderer(ComponentParams state, int canvasWidth, int canvasHeight) {
        this.editorState = state;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        transformView = new ImageTransformer(this);
        transformCache = new TransformCache(transformView);
        drawFlags = 49;
    }

    @Override
    public void onBeforeTransform() {
        // Recomputes bounds from the cookies' scale and the last known canvas size, then hands
        // them to the transformer before it acts.
        SvgCookies cookies = editorState.cookies;
        StickerGeometry.computeBounds(cookies, editorState.ratioX, editorState.ratioY,
                cookies.getScaleX(), cookies.getScaleY(),
                canvasWidth, canvasHeight, bounds);
        transformView.setBounds(bounds);
    }

    @Override
    public void onTransformChanged() {
        // stickerView is set only by onTouchEvent, so this reaches the view that delivered the
        // most recent touch.
        stickerView.notifyChanged();
    }

    public void draw(Canvas canvas, int x, int y, int w, int h) {
        // Storing the drawn size makes later bounds computations use the size of the last draw.
        canvasWidth = w;
        canvasHeight = h;
        SvgCookies cookies = editorState.cookies;
        // The transformer draws before the vector sticker, so the sticker is drawn over its
        // output.
        transformView.draw(canvas, x, y, cookies.flipHorizontal, cookies.flipVertical, cookies.getAngle());
        StickerDrawer.drawVectorSticker(canvas, x, y, w, h, editorState, drawFlags);
    }

    /**
     * A second call does nothing because the field is nulled after recycling.
     */
    public void releaseBitmap() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    public boolean onTouchEvent(StickerView stickerView, MotionEvent event) {
        // Remembers the view so onTransformChanged can ask it to redraw; the flips and angle let
        // the transformer account for the sticker's orientation.
        this.stickerView = stickerView;
        SvgCookies c = editorState.cookies;
        return transformView.onTouchEvent(event, c.flipHorizontal, c.flipVertical, c.getAngle());
    }

    /**
     * With both ids at -1, updateTransformMatrix writes unit scale, zero offsets and a zero
     * preview rectangle.
     */
    public void reset() {
        gradientId = -1;
        currentId = -1;
        setPreviewBitmap(null);
        editorState.cookies.setTextureId(-1);
        editorState.svgPicture.getShapeGroup().setShader(null);
        updateTransformMatrix();
    }

    private void applyGradient(int id) {
        // Only a different gradient id drops the bitmap and rebuilds the shader; reapplying the
        // same id just rewrites the cookies.
        boolean changed = gradientId != id;
        gradientId = id;
        currentId = -1;
        if (changed) {
            setPreviewBitmap(null);
            updateShader();
        }
        // Written after updateShader, which resets gradientId to -1 on failure, so a failed build
        // stores -1.
        editorState.cookies.setTextureId(gradientId);
        updateTransformMatrix();
    }

    private void applySvgTexture(int id, SvgCookies cookies) {
        // changed is measured against the requested id, before the fallback below.
        boolean changed = currentId != id;
        currentId = id;
        gradientId = -1;

        if (!TextureManager.isAvailable(currentId)) {
            // An unavailable id falls back to the first custom texture id.
            currentId = TextureManager.getCustomIds()[0];
        }

        if (changed) {
            setPreviewBitmap(TextureManager.getInstance().getBitmap(currentId));
            // Custom textures come from photos, so the bitmap is rotated by the photo's
            // orientation angle; setPreviewBitmap recycles the unrotated bitmap when rotation
            // returns a new one.
            if (TextureManager.isCustomTexture(currentId)) {
                RotationInfo info = OrientationUtils.getOrientationInfo(TextureManager.getInstance().getTexture(currentId).getPhotoPath());
                setPreviewBitmap(BitmapUtils.rotateBitmap(previewBitmap, info.getAngle()));
            }
        }

        // Only real textures get the bitmap plus the stored scale and offsets; other ids just get
        // their bounds recomputed.
        if (TextureManager.isAnyTexture(currentId)) {
            transformView.setBitmap(previewBitmap);
            applyCookies(cookies);
        } else {
            applyCookiesTransform(cookies);
        }

        // The passed cookies are copied into the editor state before refreshLayer reads them.
        editorState.cookies.copyAll(cookies);
        refreshLayer();
    }

    /**
     * Differs from applySvgTexture by decoding at canvas size and in cookie handling: skipCookies
     * leaves the transformer untouched, preserveCookies reapplies the editor state's stored
     * transform, and otherwise the transformer is reset.
     */
    private void applyTextureChoice(int id, boolean preserveCookies, boolean skipCookies) {
        boolean changed = currentId != id;
        currentId = id;
        gradientId = -1;

        if (!TextureManager.isAvailable(currentId)) {
            currentId = TextureManager.getCustomIds()[0];
        }

        if (changed) {
            setPreviewBitmap(TextureManager.getInstance().decodeBitmap(currentId, canvasWidth, canvasHeight));
            if (TextureManager.isCustomTexture(currentId)) {
                RotationInfo info = OrientationUtils.getOrientationInfo(TextureManager.getInstance().getTexture(currentId).getPhotoPath());
                setPreviewBitmap(BitmapUtils.rotateBitmap(previewBitmap, info.getAngle()));
            }
        }

        if (TextureManager.isAnyTexture(currentId)) {
            transformView.setBitmap(previewBitmap);
            if (!skipCookies) {
                if (preserveCookies) {
                    applyCookies(editorState.cookies);
                } else {
                    releaseTransform();
                }
            }
        } else {
            applyCookiesTransform(editorState.cookies);
        }

        editorState.cookies.setTextureId(currentId);
        refreshLayer();
    }

    private void setCanvasSize(int touchWidth, int touchHeight) {
        canvasWidth = touchWidth;
        canvasHeight = touchHeight;
    }

    /**
     * Same dispatch as setTexture, but bitmap ids go to applyTextureChoice, which keeps the editor
     * state's cookies instead of copying new ones in.
     */
    private void selectTexture(int textureId, boolean preserveCookies, boolean skipCookies) {
        if (textureId == -1) {
            reset();
        } else if (GradientManager.isGradientId(textureId)) {
            applyGradient(textureId);
        } else {
            applyTextureChoice(textureId, preserveCookies, skipCookies);
        }
    }

    private void applyCookiesTransform(SvgCookies cookies) {
        StickerGeometry.computeBounds(cookies, editorState.ratioX, editorState.ratioY,
                cookies.getScaleX(), cookies.getScaleY(),
                canvasWidth, canvasHeight, bounds);
        transformView.setBounds(bounds);
    }

    private Matrix getTransformMatrix() {
        // Null unless the current id is a real texture.
        return TextureManager.isAnyTexture(currentId) ? transformView.getMatrix(false) : null;
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        // A null argument always passes, so setPreviewBitmap(null) releases the old bitmap.
        // Passing the current bitmap again is a no-op, so it is not recycled while in use.
        // Clearing shader forces updateShader to rebuild it.
        if (bitmap == null || !bitmap.equals(previewBitmap)) {
            if (previewBitmap != null) previewBitmap.recycle();
            previewBitmap = bitmap;
            shader = null;
        }
    }

    private void releaseTransform() {
        transformView.reset();
    }

    private void applyCookies(SvgCookies cookies) {
        applyCookiesTransform(cookies);
        transformView.setTransform(cookies.getTextureScaleX(), cookies.getTextureTranslateX(), cookies.getTextureTranslateY());
    }

    private void updateShader() {
        if (gradientId == -1) return;
        try {
            applyCookiesTransform(editorState.cookies);
            // Float bounds are truncated: 300.7 by 200.2 gives a 300 by 200 shader.
            int w = (int) bounds.width();
            int h = (int) bounds.height();
            // Rebuilt only when missing or when the truncated size changed, so repeated layout
            // passes at one size reuse it.
            if (shader == null || shaderWidth != w || shaderHeight != h) {
                GradientSettings gs = GradientManager.getInstance().getGradient(gradientId).getGradient();
                shader = BitmapFactoryHelper.createGradientShader(w, h, gs.getColors(), gs.getPositions());
                editorState.svgPicture.getShapeGroup().setShader(shader);
                shaderWidth = w;
                shaderHeight = h;
            }
        } catch (Exception | OutOfMemoryError e) {
            // Any exception or out-of-memory error drops the preview bitmap and turns the gradient
            // off.
            setPreviewBitmap(null);
            gradientId = -1;
        }
    }

    private void updateTransformMatrix() {
        float w = bounds.width(), h = bounds.height();
        applyMatrix(w, h);
    }

    private void applyMatrix(float w, float h) {
        // Id 0 and non-texture ids get the identity values: scale 1 and zero offsets.
        if (currentId > 0 && TextureManager.isAnyTexture(currentId)) {
            editorState.cookies.setTextureScaleX(transformView.getScale());
            editorState.cookies.setTextureScaleY(transformView.getScale());
            editorState.cookies.setTextureTranslateX(transformView.getOffsetPercentX());
            editorState.cookies.setTextureTranslateY(transformView.getOffsetPercentY());
        } else {
            editorState.cookies.setTextureScaleX(1f);
            editorState.cookies.setTextureScaleY(1f);
            editorState.cookies.setTextureTranslateX(0f);
            editorState.cookies.setTextureTranslateY(0f);
        }

        // The preview rectangle stays zero unless some fill is active.
        if (currentId > 0 || gradientId > 0) {
            editorState.cookies.setPreviewPictRectWidth(w);
            editorState.cookies.setPreviewPictRectHeight(h);
        } else {
            editorState.cookies.setPreviewPictRectWidth(0f);
            editorState.cookies.setPreviewPictRectHeight(0f);
        }
    }

    public void setTexture(int textureId, SvgCookies cookies) {
        if (textureId == -1) {
            reset();
        } else if (GradientManager.isGradientId(textureId)) {
            applyGradient(textureId);
        } else {
            applySvgTexture(textureId, cookies);
        }
    }

    public void setTextureAndFlags(int textureId, boolean preserveCookies) {
        selectTexture(textureId, preserveCookies, false);
    }

    public void commitTransform(boolean commit) {
        // When not committing, the current bitmap and matrix are pushed to the shape group again.
        if (commit) {
            transformCache.apply();
        } else {
            refreshLayer();
        }
    }

    public void onBoundsChanged(RectF bounds, int canvasWidth, int canvasHeight) {
        // Canvas size is stored first so the bounds recomputed below use it. Only the passed
        // rectangle's width and height are read, not its position.
        setCanvasSize(canvasWidth, canvasHeight);
        applyMatrix(bounds.width(), bounds.height());
        updateTextureLayer();
        updateShader();
    }

    private void refreshLayer() {
        editorState.svgPicture.getShapeGroup().setBitmapWithMatrix(previewBitmap, getTransformMatrix());
        updateTransformMatrix();
    }

    public void updateTextureLayer() {
        // Bitmap textures refit their shader matrix to fresh bounds; gradients get a shader
        // rebuilt only if the size changed.
        if (currentId > 0) {
            applyCookiesTransform(editorState.cookies);
            transformView.applyPercentOffset();
            editorState.svgPicture.getShapeGroup().setShaderMatrix(getTransformMatrix());
        } else if (gradientId > 0) {
            updateShader();
        }
    }
}
