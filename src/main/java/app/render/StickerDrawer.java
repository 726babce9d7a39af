/*
 * Draws stickers onto an Android Canvas, either as raster images or as parsed SVG pictures, with
 * an optional drop shadow, texture or gradient fill, flips, rotation and a selection frame. The
 * render entry points load the sticker that SvgCookies describes and fill a fresh ComponentParams
 * with size ratios and scale. When the cookies ask for a shadow, they then build and draw a
 * blurred shadow bitmap, and finally hand off to drawSticker or drawVectorSticker. Both of those
 * place the rect through StickerGeometry, rotate the canvas about its center and mirror it for
 * flips. The static paints are shared by every call: their alpha is changed for each draw and set
 * back to 0xFF afterwards, and blurShadow reuses one lazily built canvas and paint.
 */
package app.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.algorithm.BlurAlgorithm;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.GradientManager;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.utils.SelectionFrameRenderer;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.posters.utils.ColorUtils;
import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SvgPicture;

import app.shape.ShapeLayer;

import app.core.Lib;

import gradient.BitmapFactoryHelper;
import gradient.GradientSettings;

import logging.Logger;

import java.util.List;

import app.pack.KeyStreamCipher;

import app.component.ComponentParams;

public class StickerDrawer {
    /**
     * Lets renderStickerCallback hand the cookies of a colorable, color-editable SVG to the caller
     * before any texture or cookies are applied.
     */
    public interface StickerCallback {
        void accept(SvgCookies src);
    }
    /**
     * Shared scratch surface for blurShadow, created on first use together with scratchPaint and
     * re-pointed at each target bitmap.
     */
    private static Canvas scratchCanvas;
    /**
     * A transparent fill with SRC_IN keeps destination pixels only where the source has alpha, so
     * drawing it over the sticker rect clears that area to transparent before the sticker is
     * drawn.
     */
    private final static Paint maskPaint = new Paint();
    /**
     * Despite its stroke setup, this paint is the one passed to drawBitmap for stickers and
     * shadows, with its alpha changed per draw; drawWithTexture also reads its color.
     */
    private final static Paint strokePaint;
    private static Paint scratchPaint;

    static {
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Runs at class load, so the application context from Lib must already be available when
        // this class is first touched.
        Resources res = Lib.getAppContext().getResources();
        int color = res.getColor(R.color.selection_color);
        int strokeWidth = res.getDimensionPixelSize(R.dimen.one_dp);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
    }

    /**
     * With faithful set, the full cookies are applied to the picture; otherwise only the base
     * cookies are applied. renderStickerFlags passes its normalizeScale value here.
     */
    private static void applyCookiesToSvg(SvgPicture src, SvgCookies cookies, boolean faithful) {
        if (faithful) {
            src.applyCookies(cookies);
        } else {
            src.applyBaseCookies(cookies);
        }
    }
    
    /**
     * Allocates a canvas 60% of the larger side bigger than the sticker in each direction, so the
     * blurred edge has room. For example, a 200x100 bitmap gets a 320x220 target, and a null
     * bitmap (the vector case) is treated as 500x500, giving 800x800.
     */
    public static Bitmap createShadowBitmap(ComponentParams comp, Bitmap bitmap, int blurRadius) {
        int w = bitmap == null ? 500 : bitmap.getWidth();
        int h = bitmap == null ? 500 : bitmap.getHeight();
        Bitmap bmp = Bitmap.createBitmap((int) (w + Math.max(w, h) * 0.6f), (int) (h + Math.max(w, h) * 0.6f), Bitmap.Config.ARGB_8888);
        return blurShadow(comp, bitmap, bmp, blurRadius);
    }

    public static void drawCookiesBitmap(Canvas canvas, SvgCookies cookies, boolean fill, boolean normalizeScale) {
        drawBitmapSticker(canvas, cookies, fill, normalizeScale, StickersStore.getStickerKeyForCookies(cookies));
    }

    /**
     * Throws instead of returning when the canvas, the cookies or the decoded bitmap is missing.
     * The decoded bitmap is owned here and recycled at the end.
     */
    public static void drawBitmapSticker(Canvas canvas, SvgCookies cookies, boolean fill, boolean normalizeScale, KeyStreamCipher stickerCipher) {
        if (canvas == null || cookies == null){
            throw new NullPointerException();
        }

        Bitmap bitmap = BitmapUtils.loadStreamBitmap(Lib.getAppContext(), cookies.getFilePath(), cookies.getUri(), cookies.getResId(), stickerCipher);
        if (bitmap == null) {
            throw new NullPointerException("Can not open file path! - " + cookies.getFilePath());
        }

        // scaleX and scaleY stay at 1 so drawSticker draws the bitmap at exactly the computed rect
        // size.
        ComponentParams comp = new ComponentParams(0, "", "");

        comp.cookies = cookies;
        comp.scaleX = 1.0f;
        comp.scaleY = 1.0f;
        // An X ratio of exactly 0 means no size is stored, so the ratio is taken from the bitmap
        // against the canvas, with the canvas sides swapped for a 90-degree rotation. For example,
        // a 400x200 bitmap on an 800x800 canvas gives 0.5 and 0.25.
        if (Float.compare(cookies.getX(), 0) == 0) {
            Point canvasSize = new Point(canvas.getWidth(), canvas.getHeight());

            if (!cookies.rotateRight && !cookies.rotateLeft) {
                comp.ratioX = (float) bitmap.getWidth() / canvasSize.x;
                comp.ratioY = (float) bitmap.getHeight() / canvasSize.y;
            } else {
                comp.ratioX = (float) bitmap.getWidth() / canvasSize.y;
                comp.ratioY = (float) bitmap.getHeight() / canvasSize.x;
            }
        } else {
            comp.ratioX = cookies.getX();
            comp.ratioY = cookies.getY();
        }

        if (normalizeScale) {
            StickerGeometry.normalizeScale(comp);
        }
        // Centers the sticker: continuing the example with normalization and a getDiff of 1, the
        // ratios become 1.0 and 0.5, so the offsets are 0 and 0.25.
        if (fill) {
            comp.cookies.setLeftOffset((1.0f - comp.ratioX) / 2.0f);
            comp.cookies.setTopOffset((1.0f - comp.ratioY) / 2.0f);
        }

        // The shadow is drawn first so the sticker lands on top of it. The temporary shadow bitmap
        // is recycled straight after.
        if (comp.cookies.hasShadow()) {
            Bitmap bmp = createShadowBitmap(comp, bitmap, comp.cookies.getShadowSize());
            drawShadow(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), comp, bmp, comp.cookies.getShadowXRatio(), comp.cookies.getShadowYRatio(), false);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        drawSticker(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), comp, bitmap, 0);

        bitmap.recycle();
    }

    /**
     * The flags value is a bit set: 8 clears the rect first, 16 and 64 pick the fill path (16 is
     * checked first), 32 refines path 16, and 1, 2 and 4 control the frame. Does nothing when the
     * canvas is null.
     */
    public static void drawVectorSticker(Canvas canvas, int canvasOriginX, int canvasOriginY, int canvasWidth, int canvasHeight, ComponentParams comp, int flags) {
        if (canvas == null) {
            return;
        }

        RectF rect = StickerGeometry.getStickerRect(comp.cookies, canvasWidth, canvasHeight, comp.ratioX, comp.ratioY);

        // getStickerRect works in canvas-local coordinates, so the origin is added to place the
        // rect inside a larger canvas.
        rect.set(rect.left + canvasOriginX, rect.top + canvasOriginY, rect.right + canvasOriginX, rect.bottom + canvasOriginY);

        canvas.save();

        canvas.rotate(comp.cookies.getAngle(), rect.centerX(), rect.centerY());

        if ((flags & 8) == 8) {
            canvas.drawRect(rect, maskPaint);
        }

        // This inner save scopes only the flip scale. Restoring to it before drawBorders keeps the
        // selection frame rotated with the sticker but never mirrored.
        int saveCount = canvas.save();

        float sx = comp.cookies.isFlipHorizontal() ? -1 : 1;
        float sy = comp.cookies.isFlipVertical() ? -1 : 1;
        canvas.scale(sx, sy, rect.centerX(), rect.centerY());

        // 16: draw through the shape group, 64: draw with texture settings, otherwise the plain picture
        if ((flags & 16) == 16) {
            drawWithTexture(canvas, comp, rect, flags);
        } else if ((flags & 64) == 64) {
            drawPatterned(canvas, comp, rect);
        } else {
            Picture pict = comp.svgPicture.getPicture();
            canvas.drawPicture(pict, rect);
        }

        canvas.restoreToCount(saveCount);

        // 1: selection frame, 2: edge handles, 4: corner handles
        if ((flags & 1) == 1) {
            boolean editable = (flags & 2) == 2;
            boolean showRotate = (flags & 4) == 4;
            drawBorders(canvas, rect, editable, showRotate);
        }

        canvas.restore();
    }

    /**
     * Same placement and frame logic as drawVectorSticker, but for a raster bitmap. A null or
     * recycled bitmap still lets the mask and the frame be drawn.
     */
    public static void drawSticker(Canvas canvas, int canvasOriginX, int canvasOriginY, int canvasWidth, int canvasHeight, ComponentParams comp, Bitmap bitmap, int flags) {
        if (canvas == null || comp == null) {
            return;
        }

        RectF rect = StickerGeometry.getStickerRect(comp.cookies, canvasWidth, canvasHeight, comp.ratioX, comp.ratioY);

        rect.set(rect.left + canvasOriginX, rect.top + canvasOriginY, rect.right + canvasOriginX, rect.bottom + canvasOriginY);

        canvas.save();

        canvas.rotate(comp.cookies.getAngle(), rect.centerX(), rect.centerY());

        if ((flags & 8) == 8) {
            canvas.drawRect(rect, maskPaint);
        }

        int saveCount = canvas.save();

        if (bitmap != null && !bitmap.isRecycled()) {
            Paint paint = strokePaint;
            // Sets the shared paint's alpha to the sticker alpha and resets it to 0xFF right
            // after, so later users of strokePaint start opaque.
            paint.setAlpha(comp.cookies.getAlpha());

            canvas.scale(comp.cookies.isFlipHorizontal() ? -1 : 1, comp.cookies.isFlipVertical() ? -1 : 1, rect.centerX(), rect.centerY());

            // Grows the rect from its left and top edges by the component scale. The rect is
            // changed in place, so the frame below uses the scaled size.
            rect.right = rect.left + rect.width() * comp.scaleX;
            rect.bottom = rect.top + rect.height() * comp.scaleY;
            canvas.drawBitmap(bitmap, null, rect, paint);

            paint.setAlpha(0xFF);
        }

        canvas.restoreToCount(saveCount);

        // 1: selection frame, 2: edge handles, 4: corner handles
        if ((flags & 1) == 1) {
            boolean editable = (flags & 2) == 2;
            boolean showRotate = (flags & 4) == 4;
            drawBorders(canvas, rect, editable, showRotate);
        }

        canvas.restore();
    }

    /**
     * Flag 32 draws the shape group scaled, tinted with the selection color; otherwise it draws at
     * its natural size (the -1 arguments).
     */
    private static void drawWithTexture(Canvas canvas, ComponentParams comp, RectF rect, int flags) {
        if ((flags & 32) == 32) {
            comp.svgPicture.getShapeGroup().drawScaled(canvas, rect, -1, -1, true, strokePaint.getColor());
        } else {
            comp.svgPicture.getShapeGroup().draw(canvas, rect, -1, -1);
        }
    }

    private static void drawPatterned(Canvas canvas, ComponentParams comp, RectF rect) {
        try {
            if (comp.cookies.getTextureId() >= 0) {
                if (TextureManager.isAnyTexture(comp.cookies.getTextureId())) {
                    // Texture translation is stored as a percentage of the sticker size; for
                    // example, 50 on a 300px-wide rect shifts the shader by 150px.
                    float translateX = comp.cookies.getTextureTranslateX() / 100f * rect.width();
                    float translateY = comp.cookies.getTextureTranslateY() / 100f * rect.height();
                    comp.svgPicture.getShapeGroup().setShaderScaleAndOffset(rect.width(), rect.height(), comp.cookies.getTextureScaleX(), comp.cookies.getTextureScaleY(), translateX, translateY);
                } else if (TextureManager.isLegacyRange(comp.cookies.getTextureId())) {
                    // Legacy textures are scaled uniformly by the larger of the two
                    // rect-to-preview ratios. For example, a 600x300 rect over a 200x200 preview
                    // gives a ratio of 3.
                    float max = Math.max(rect.width() / comp.cookies.getPreviewPictRectWidth(), rect.height() / comp.cookies.getPreviewPictRectHeight());
                    comp.svgPicture.getShapeGroup().setShaderScale(max, max);
                }
            }
            comp.svgPicture.getShapeGroup().draw(canvas, rect, comp.cookies.getPreviewPictRectWidth(), comp.cookies.getPreviewPictRectHeight());
        } finally {
            comp.svgPicture.getShapeGroup().releaseBitmap();
        }
    }

    public static void drawBorders(Canvas canvas, RectF rect, boolean canMove, boolean showRotate) {
        SelectionFrameRenderer.INSTANCE.drawBorder(canvas, rect);
        if (canMove) {
            SelectionFrameRenderer.INSTANCE.drawEdgeHandles(canvas, rect);
        }
        if (showRotate) {
            SelectionFrameRenderer.INSTANCE.drawCorners(canvas, rect);
        }
    }

    /**
     * Draws nothing unless the canvas, the component and a live bitmap are all present. The final
     * alpha is the sticker alpha times the shadow alpha over 255; for example, 200 and 128 give
     * 100.
     */
    public static void drawShadow(Canvas canvas, int canvasOriginX, int canvasOriginY, int canvasWidth, int canvasHeight, ComponentParams comp, Bitmap bitmap, float xShift, float yShift, boolean isDrawMask) {
        if (canvas != null && comp != null && bitmap != null && !bitmap.isRecycled()) {
            RectF rect = StickerGeometry.getStickerRect(comp.cookies, canvasWidth, canvasHeight, comp.ratioX, comp.ratioY);
            rect.set(rect.left + canvasOriginX, rect.top + canvasOriginY, rect.right + canvasOriginX, rect.bottom + canvasOriginY);

            canvas.save();

            canvas.rotate(comp.cookies.getAngle(), rect.centerX(), rect.centerY());
            
            if (isDrawMask) {
                canvas.drawRect(rect, maskPaint);
            }

            Paint paint = strokePaint;
            int alpha = comp.cookies.getAlpha();
            int shaderAlpha = comp.cookies.getShadowAlpha();
            paint.setAlpha(alpha * shaderAlpha / 255);

            float sx = comp.cookies.isFlipHorizontal() ? -1 : 1;
            float sy = comp.cookies.isFlipVertical() ? -1 : 1;
            canvas.scale(sx, sy, rect.centerX(), rect.centerY());

            rect.right = rect.left + rect.width() * comp.scaleX;
            rect.bottom = rect.top + rect.height() * comp.scaleY;

            // Scoped so the 15% enlargement and the offset do not leak into the final restore.
            int saveCount = canvas.save();

            float scaleXY = 1.15f;
            canvas.scale(scaleXY, scaleXY, rect.centerX(), rect.centerY());

            // Shadow offset unit is 7% of the sticker diagonal
            float savedPixels = (float) (StickerGeometry.diagonal(rect) / 100.0 * 7.0);

            // Multiplying by sx and sy cancels the mirror applied above, so the shadow moves in
            // the same screen direction whether or not the sticker is flipped.
            canvas.translate(savedPixels * xShift * sx, savedPixels * yShift * sy);
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restoreToCount(saveCount);

            paint.setAlpha(0xFF);

            canvas.restore();
        }
    }

    public static void renderSticker(Canvas canvas, SvgCookies cookies, KeyStreamCipher stickerCipher) {
        renderStickerFlags(canvas, cookies, stickerCipher, true);
    }

    /**
     * PNG stickers skip all SVG handling and are drawn at their own ratios, without fill or
     * normalization.
     */
    public static void renderStickerFlags(Canvas canvas, SvgCookies cookies, KeyStreamCipher stickerCipher, boolean normalizeScale) {
        if (cookies.png) {
            drawBitmapSticker(canvas, cookies, false, false, stickerCipher);
            return;
        }

        SvgPicture svgPicture = SVGParser.loadSvg(Lib.getAppContext(), cookies.getFilePath(), cookies.getUri(), cookies.getResId());

        // Only for an SVG that is missing from the sticker store, is colorable and has no color
        // yet: it takes a color from a layer and stores it in the cookies, so later draws reuse
        // it.
        if (StickersStore.getInstance().getStickerById(cookies.getId()) == null && svgPicture.isColorable() && cookies.getNewColor() == 0) {
            ShapeLayer shape = null;
            List<ShapeLayer> shapes = svgPicture.getShapeGroup().getLayers();

            // Prefer the topmost black layer, otherwise take the topmost layer
            for (int i = shapes.size() - 1; i >= 0; i--) {
                ShapeLayer s = shapes.get(i);
                // The layer list is searched from the end, so a later layer wins over an earlier
                // one of the same color.
                if (s.getPaint().getColor() == -16777216) {
                    shape = s;
                    break;
                }
            }

            if (shape == null) {
                shape = shapes.get(shapes.size() - 1);
            }

            int c = shape.getPaint().getColor();
            // The chosen color is split: the color goes into newColor through withAlpha with 255,
            // and its alpha channel goes to the cookies' alpha.
            cookies.setNewColor(ColorUtils.INSTANCE.withAlpha(c, 255));
            cookies.setAlpha(Color.alpha(c));
        }

        // The texture or gradient is set on the shape group before the cookies are applied and the
        // picture is drawn.
        applyStickerTexture(canvas, svgPicture, cookies, false);

        applyCookiesToSvg(svgPicture, cookies, normalizeScale);

        drawSvgSticker(canvas, svgPicture, cookies, false, normalizeScale);
    }

    public static void renderStickerSimple(Canvas canvas, SvgCookies cookies) {
        renderStickerCallback(canvas, cookies, null);
    }

    /**
     * Unlike renderStickerFlags, a PNG here is centered and normalized, and the SVG path always
     * fills the canvas and never takes the patterned path.
     */
    public static void renderStickerCallback(Canvas canvas, SvgCookies cookies, StickerCallback callback) {
        if (cookies.png) {
            drawCookiesBitmap(canvas, cookies, true, true);
            return;
        }

        SvgPicture svgPicture = SVGParser.loadSvg(Lib.getAppContext(), cookies.getFilePath(), cookies.getUri(), cookies.getResId());

        // The callback runs before the texture and cookies are applied, so any changes it makes to
        // the cookies affect this draw.
        if (svgPicture.isColorable() && svgPicture.isColorEditable() && callback != null) {
            callback.accept(cookies);
        }

        applyStickerTexture(canvas, svgPicture, cookies, true);

        applyCookiesToSvg(svgPicture, cookies, false);

        drawSvgSticker(canvas, svgPicture, cookies, true, false);
    }

    /**
     * The last argument maps to flag 64, which sends drawVectorSticker through drawPatterned;
     * renderStickerFlags passes its normalizeScale value here.
     */
    private static void drawSvgSticker(Canvas canvas, SvgPicture svgPicture, SvgCookies cookies, boolean fill, boolean patterned) {
        if (canvas == null) {
            return;
        }

        ComponentParams comp = new ComponentParams(0, "", "");

        prepareRenderState(comp, canvas, svgPicture, cookies, fill);

        if (cookies.hasShadow()) {
            // A null source bitmap makes blurShadow render the vector picture itself with a blur
            // mask into a 500-based canvas.
            Bitmap bmp = createShadowBitmap(comp, null, cookies.getShadowSize());
            drawShadow(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), comp, bmp, cookies.getShadowXRatio(), cookies.getShadowYRatio(), false);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        int flags = patterned ? 64 : 0;

        drawVectorSticker(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), comp, flags);
    }

    public static Bitmap decodeBitmapFromUri(int resId, String filePath, Uri uri, int width, int height, KeyStreamCipher stickerCipher) {
        String strUri = uri != null ? uri.toString() : null;
        return decodeBitmapFromPath(resId, filePath, strUri, width, height, stickerCipher);
    }

    /**
     * A non-zero resource id takes priority, and the path and URI are then ignored. Otherwise the
     * target width is the smaller requested side, capped at the image's real width. For example, a
     * 1000x800 request gives 800, and a 600px-wide image lowers it to 600, so no upscaling is
     * asked for.
     */
    public static Bitmap decodeBitmapFromPath(int resId, String filePath, String strUri, int width, int height, KeyStreamCipher stickerCipher) {
        if (resId != 0) {
            return BitmapFactory.decodeResource(Lib.getAppContext().getResources(), resId);
        }

        PhotoPath photoPath = PhotoPath.create(filePath, strUri);
        width = Math.min(width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth without allocating pixels.
        options.inJustDecodeBounds = true;
        Photo.decodeWithProgress(photoPath.getPath(), photoPath.getUri(), options, stickerCipher);
        if (options.outWidth < width) {
            width = options.outWidth;
        }
        return BitmapUtils.decodeSampled(photoPath, stickerCipher, width);
    }

    /**
     * Fills the component with the picture, the cookies, the picture-to-bounds scale and the size
     * ratios. fill rescales the ratios through normalizeScale.
     */
    private static void prepareRenderState(ComponentParams comp, Canvas canvas, SvgPicture svgPicture, SvgCookies cookies, boolean fill) {
        comp.svgPicture = svgPicture;
        comp.cookies = cookies;

        Picture pict = svgPicture.getPicture();
        if (svgPicture.hasBounds()) {
            // Picture size over its declared bounds; for example, a 200px picture with 100px
            // bounds gives a scale of 2.
            comp.scaleX = pict.getWidth() / svgPicture.getBounds().width();
            comp.scaleY = pict.getHeight() / svgPicture.getBounds().height();
        } else {
            comp.scaleX = 1.0f;
            comp.scaleY = 1.0f;
        }

        if (Float.compare(cookies.getX(), 0) == 0) {
            if (!cookies.rotateRight && !cookies.rotateLeft) {
                comp.ratioX = (float) pict.getWidth() / canvas.getWidth();
                comp.ratioY = (float) pict.getHeight() / canvas.getHeight();
            } else {
                comp.ratioX = (float) pict.getWidth() / canvas.getHeight();
                comp.ratioY = (float) pict.getHeight() / canvas.getWidth();
            }
        } else {
            comp.ratioX = cookies.getX();
            comp.ratioY = cookies.getY();
        }

        if (fill) {
            StickerGeometry.normalizeScale(comp);
        }
    }

    /**
     * A texture id of -1 means no texture. Gradient ids get a shader sized to the sticker rect,
     * and other ids get a bitmap texture.
     */
    private static void applyStickerTexture(Canvas canvas, SvgPicture svgPicture, SvgCookies cookies, boolean fill) {
        int textureId = cookies.getTextureId();
        if (textureId == -1) {
            return;
        }

        if (GradientManager.isGradientId(textureId)) {
            // A throwaway component is built only to measure the rect the sticker will occupy, so
            // the gradient spans exactly that size.
            ComponentParams comp = new ComponentParams(0, "", "");
            prepareRenderState(comp, canvas, svgPicture, cookies, fill);
            RectF rect = StickerGeometry.getStickerRect(cookies, canvas.getWidth(), canvas.getHeight(), comp.ratioX, comp.ratioY);
            GradientSettings gradientSettings = GradientManager.getInstance().getGradient(textureId).getGradient();
            Shader shader = BitmapFactoryHelper.createGradientShader((int) rect.width(), (int) rect.height(), gradientSettings.getColors(), gradientSettings.getPositions());
            svgPicture.getShapeGroup().setShader(shader);
            if (Lib.isThemeCheckEnabled()) {
                Logger.debug("::::: Sticker set gradient, id = %s", textureId);
            }
        } else {
            // An unavailable texture falls back to the first custom texture id.
            if (!TextureManager.isAvailable(textureId)) {
                textureId = TextureManager.getCustomIds()[0];
            }

            Bitmap bitmap = TextureManager.getInstance().getBitmap(textureId);
            if (TextureManager.isCustomTexture(textureId)) {
                // Custom textures come from photos, so they are rotated by the photo's orientation
                // before use.
                bitmap = BitmapUtils.rotateBitmap(bitmap, OrientationUtils.getOrientationInfo(TextureManager.getInstance().getTexture(textureId).getPhotoPath()).getAngle());
            }

            svgPicture.getShapeGroup().setBitmap(bitmap);
            if (Lib.isThemeCheckEnabled()) {
                Logger.debug("::::: Sticker set texture, id = %s", textureId);
            }
        }
    }

    /**
     * Returns null when the target bitmap is missing or recycled. Otherwise the result may be a
     * new bitmap, in which case the target has been recycled and the caller must use only the
     * return value.
     */
    public static Bitmap blurShadow(ComponentParams comp, Bitmap bitmap, Bitmap blurBitmap, int blurRadius) {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.eraseColor(Color.TRANSPARENT);
            if (scratchCanvas == null) {
                scratchCanvas = new Canvas();
                scratchPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            scratchCanvas.setBitmap(blurBitmap);
            int w = bitmap == null ? 500 : bitmap.getWidth();
            int h = bitmap == null ? 500 : bitmap.getHeight();
            // The shadow area is 40% of the larger side bigger than the sticker and centered in
            // the 60%-larger target. For example, 200x100 gives 280x180 at offset 20,20 inside
            // 320x220.
            int shadowW = (int) (Math.max(w, h) * 0.4f) + w;
            int shadowH = h + (int) (Math.max(w, h) * 0.4f);
            int x = (blurBitmap.getWidth() - shadowW) / 2;
            int y = (blurBitmap.getHeight() - shadowH) / 2;
            Rect rect = new Rect(x, y, x + shadowW, y + shadowH);
            if (bitmap == null) {
                // The blur radius is mapped as radius/10 + 11; for example, 50 gives a 16px mask
                // blur.
                scratchPaint.setMaskFilter(new BlurMaskFilter((blurRadius / 10.0f) + 11.0f, BlurMaskFilter.Blur.NORMAL));
                scratchCanvas.drawPicture(comp.svgPicture.renderPicture(scratchPaint), rect);
            } else {
                scratchCanvas.drawBitmap(bitmap, null, rect, null);
                // SRC_ATOP repaints only pixels that already have alpha, turning the sticker into
                // a solid silhouette that keeps its shape before it is blurred.
                scratchCanvas.drawColor(-16777216, PorterDuff.Mode.SRC_ATOP);
                Bitmap shadowBitmap = BlurAlgorithm.blurBitmap(blurBitmap, blurRadius);
                if (shadowBitmap != blurBitmap) {
                    blurBitmap.recycle();
                    return shadowBitmap;
                }
            }
            return blurBitmap;
        } else {
            return null;
        }
    }
}
