package app.talletor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.text.Layout.Alignment;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixlevia.photostudio.algorithm.NDKBridge;
import com.ixlevia.photostudio.data.FontItem;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.BubbleTemplateManager;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.ixlevia.photostudio.utils.GradientManager;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.photostudio.utils.TextMaskRegistry;
import com.ixlevia.photostudio.utils.TextMeasureUtils;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.visual.components.TextPathDetails;
import com.ixlevia.photostudio.visual.components.TextPathStaticLayout;
import com.larvalabs.svgandroid.SvgPicture;
import com.larvalabs.svgandroid.SVGParser;
import com.vdurmont.emoji.EmojiParser;

import app.core.Lib;
import gradient.BitmapFactoryHelper;
import gradient.GradientSettings;
import app.texture.SizedItem;
import app.texture.TransformPolygon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task that renders styled text over a pixel buffer
 * and reports the result to a listener.
 */
public class TalleTorRenderer extends BitmapTask {
	/**
	 * Paint for drawing
	 */
	private Paint drawPaint;

	/**
	 * List of bitmaps to recycle
	 */
	private List<Bitmap> bitmapsToRecycle;
	private int fontAlpha;
	private HashMap<Integer, Integer> colorSpanMap;
	private float originY;
	private float originX;
	private float textSize;
	private String text;
	private float maxTextWidth;
	private int maxLineCount;
	private Alignment textAlignment;
	private float strokeWidthRatio;
	private int fillColor;
	private int strokeColor;
	private Shader fillShader;
	private Shader strokeShader;
	private int fillTextureId;
	private int gradientId;
	private int fillAlpha;
	private float shadowAngle;
	private float shadowDistance;
	private float shadowBlurRadius;
	private int shadowColor;
	private int shadowColorAlpha;
	private float shadowOffsetX;
	private float shadowOffsetY;
	private int backgroundTextureId;
	private Bitmap backgroundBitmap;
	private DrawFigureBgHelper.ShapeType shapeType;
	private DrawFigureBgHelper.DrawType drawType;
	private float outlineWidth;
	private int outlineAlpha;
	private int outlineColor;
	private int svgId;
	private int svgColor;
	private float lineSpacing;
	private int typefaceId;
	private Typeface typeface;
	private int svgAlpha;
	private int svgBorderColor;
	private float svgBorderSize;
	private int svgGlowColor;
	private int svgGlowAlpha;
	private float svgGlowSize;
	private boolean svgFlipHorizontal;
	private boolean svgFlipVertical;
	private int strokeTextureRefId;
	private int strokeGradientId;
	private int strokeAlpha;
	private boolean verticalText;
	private int backgroundBlurRadius;
	private int backgroundColor;
	private int backgroundAlpha;
	private int canvasWidth;
	private int canvasHeight;
	private float letterSpacing;
	private int textureWidth;
	private int textureHeight;
	private float textureScale;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private int maskTextureId;
	private boolean maskFlipHorizontal;
	private boolean maskFlipVertical;
	private float maskOffsetX;
	private float maskOffsetY;
	private float maskScale;
	private boolean hasReflection;
	private float reflectionOffset;
	private int reflectionAlpha;
	private int reflectionFadeStart;
	private float backgroundStrokeWidth;
	private float backgroundOutset;
	private float shaderOffsetX;
	private float shaderOffsetY;
	private float rotationAngle;
	private Bitmap layerBitmap;
	private Canvas layerCanvas;
	private final TextPathDetails.TextPathCookie textPathCookie;
	private Bitmap reflectionMask;
	private Matrix reflectionMatrix;
	private float textScaleX;
	private int sourceWidth;
	private int maskSourceWidth;

	private Bitmap renderTiledMask(int parentMaskWidth, int parentMaskHeight) {
		int w = Math.min(parentMaskWidth, parentMaskHeight);
		final int maskId = TextMaskRegistry.getMaskResource(maskTextureId);
		final boolean isTiled = TextMaskRegistry.getInstance().getMask(maskTextureId).isEnabled();
		Bitmap resultBitmap = null;
		if (isTiled) {
			Bitmap tileBitmap = null;
			// The tiles keep their size relative to the image width the mask was authored for. For
			// example, a mask side of 1000 on a 2000 px image doubles each tile.
			final float scale = (float) parentMaskWidth / maskSourceWidth;
			final int[] maskSize = BitmapUtils.getImageSize(null, maskId);
			final int tileWidth = (int) (maskSize[0] * scale);
			final int tileHeight = (int) (maskSize[1] * scale);
			tileBitmap = BitmapUtils.loadScaledBitmap(null, maskId, tileWidth, tileHeight, false);
			if (tileBitmap != null) {
				bitmapsToRecycle.add(tileBitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				// The result is always a square, sized to the shorter image side.
				resultBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				// Tile the mask bitmap
				for (int y = 0; y < w; y += tileBitmap.getHeight()) {
					for (int x = 0; x < w; x += tileBitmap.getWidth()) {
						canvas.drawBitmap(tileBitmap, x, y, paint);
						if (x + tileBitmap.getWidth() >= w) {
							break;
						}
					}
				}
			}
		}
		else {
			resultBitmap = BitmapUtils.loadScaledBitmap(null, maskId, w, w, false);
		}
		if (resultBitmap != null) {
			int[] maskPixels = new int[resultBitmap.getWidth() * resultBitmap.getHeight()];
			// The pixels are rewritten by NDKBridge before the bitmap is used as a DST_IN mask.
			// The bitmap is tracked so run() can free it.
			new NDKBridge().setJPEGMaskToAlphaMask(resultBitmap, maskPixels, resultBitmap.getWidth(), resultBitmap.getHeight(), false);
			resultBitmap.setPixels(maskPixels, 0, resultBitmap.getWidth(), 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
			bitmapsToRecycle.add(resultBitmap);
		}
		return resultBitmap;
	}

	/**
	 * Returns the scaled width of a capital 'T' glyph at the given stroke ratio.
	 */
	private static float measureCharWidthScaled(Paint paint, float strokeRatio) {
		// This is used as the stroke padding. For example, a 'T' 60 px wide at a ratio of 0.1
		// gives 6 px.
		return paint.measureText("T") * strokeRatio;
	}

	/**
	 * Constructs a spannable string from the text,
	 * optionally overlaying per-character color spans.
	 */
	private SpannableString buildSpannableText() {
		SpannableString spannableText = new SpannableString(text.subSequence(0, text.length()));
		final List<EmojiParser.UnicodeCandidate> emojiMatches = new ArrayList<>();
		EmojiParser.parseFromUnicode(spannableText.toString(), candidate -> { emojiMatches.add(candidate); return ""; });

		if (verticalText) {
			Set<Integer> emojiStartIndices = new HashSet<>();
			Set<Integer> emojiEndIndices = new HashSet<>();

			for (EmojiParser.UnicodeCandidate emojiMatch : emojiMatches) {
				for (int i = emojiMatch.getEmojiStartIndex(); i < emojiMatch.getFitzpatrickEndIndex() - 1; i++) {
					emojiStartIndices.add(i);
				}
				emojiEndIndices.add(emojiMatch.getFitzpatrickEndIndex() - 1);
			}

			char[] textChars = text.toCharArray();
			int currentEmojiStart = -1;
			int colorSpanIndex = 0;

			for (int i = 0; i < text.length(); i++) {
				// In vertical mode, a newline uses no color index. A newline followed by another,
				// unless it falls in the last two characters, advances the index by one.
				if (textChars[i] == '\n') {
					if (i < textChars.length - 2 && textChars[i + 1] == '\n') {
						colorSpanIndex++;
					}
					continue;
				}
				if (emojiStartIndices.contains(i) && currentEmojiStart == -1) {
					currentEmojiStart = i;
				}
				else if (emojiEndIndices.contains(i)) {
					if (currentEmojiStart == -1) currentEmojiStart = i;
					// The whole emoji sequence gets a single black span, so per-character colors
					// never split it.
					spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), currentEmojiStart, i + 1, 0);
					currentEmojiStart = -1;
				}
				else if (colorSpanMap != null && colorSpanMap.containsKey(colorSpanIndex)) {
					spannableText.setSpan(
							new ForegroundColorSpan(packArgbColor(fontAlpha, colorSpanMap.get(colorSpanIndex))),
							i, i + 1, 0);
				}
				colorSpanIndex++;
			}
		}
		else {
			if (colorSpanMap != null) {
				for (Integer spanIndex : colorSpanMap.keySet()) {
					// Color keys at or past the text length are ignored.
					if (spanIndex < spannableText.length()) {
						spannableText.setSpan(
								new ForegroundColorSpan(packArgbColor(fontAlpha, colorSpanMap.get(spanIndex))),
								spanIndex, spanIndex + 1, 0);
					}
				}
			}
			if (!emojiMatches.isEmpty()) {
				for (EmojiParser.UnicodeCandidate emojiMatch : emojiMatches) {
					spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), emojiMatch.getEmojiStartIndex(), emojiMatch.getFitzpatrickEndIndex(), 0);
				}
			}
		}

		return spannableText;
	}

	/**
	 * Returns 1.5 times the tallest bounds height of the given lines, divided by the given value.
	 */
	private float measureLinesHeight(Paint paint, String[] lines, float strokeRatio) {
		float maxLineHeight = 0;
		Rect bounds = new Rect();
		for (String line : lines) {
			paint.getTextBounds(line, 0, line.length(), bounds);
			maxLineHeight = Math.max(maxLineHeight, bounds.height());
		}
		return (maxLineHeight * 1.5f) / strokeRatio;
	}

	/**
	 * Copies the source pixels into the provided bitmap.
	 *
	 * @param targetBitmap the bitmap to write into
	 * @param left         x offset in the pixel buffer
	 * @param top          y offset in the pixel buffer
	 * @param right        width of the copied area, also used as the row stride
	 * @param bottom       height of the copied area
	 */
	private void applyBackgroundPixels(Bitmap targetBitmap, int left, int top, int right, int bottom) {
		setBackgroundPixels(targetBitmap, left, top, right, bottom);
	}

	/**
	 * Copies the source pixels row by row into the provided bitmap,
	 * clipped to the canvas size. Does nothing without a pixel buffer.
	 *
	 * @param targetBitmap the bitmap to write into
	 * @param left         x offset in the pixel buffer
	 * @param top          y offset in the pixel buffer
	 * @param right        width of the copied area, also used as the row stride
	 * @param bottom       height of the copied area
	 */
	private void setBackgroundPixels(Bitmap targetBitmap, int left, int top, int right, int bottom) {
		// Without a source pixel buffer, the bitmap is left as it was, transparent for a new one.
		if (pixels == null) {
			return;
		}
		// Rows and width are clipped to the canvas. The source stride stays right, which equals
		// the canvas width in every call here.
		int boundedBottom = Math.min(bottom, canvasHeight - top);
		int boundedRight = Math.min(right, canvasWidth - left);
		for (int y = 0; y < boundedBottom; y++) {
			final int index = (y + top) * canvasWidth + left;
			targetBitmap.setPixels(pixels, index, right, 0, y, boundedRight, 1);
		}
	}

	/**
	 * Captures the pixels of the provided bitmap into pixels[].
	 *
	 * @param targetBitmap the bitmap to read from
	 * @param left         x offset in the pixel buffer
	 * @param top          y offset in the pixel buffer
	 * @param right        width of the copied area, also used as the row stride
	 * @param bottom       height of the copied area
	 */
	private void captureBackgroundPixels(Bitmap targetBitmap, int left, int top, int right, int bottom) {
		readBackgroundPixels(targetBitmap, left, top, right, bottom);
	}

	/**
	 * Reads the pixels of the provided bitmap row by row into pixels[],
	 * clipped to the canvas size.
	 *
	 * @param targetBitmap the bitmap to read from
	 * @param left         x offset in the pixel buffer
	 * @param top          y offset in the pixel buffer
	 * @param right        width of the copied area, also used as the row stride
	 * @param bottom       height of the copied area
	 */
	private void readBackgroundPixels(Bitmap targetBitmap, int left, int top, int right, int bottom) {
		if (pixels == null) {
			return;
		}
		int boundedBottom = Math.min(bottom, canvasHeight - top);
		int boundedRight = Math.min(right, canvasWidth - left);
		for (int y = 0; y < boundedBottom; y++) {
			final int index = (y + top) * canvasWidth + left;
			targetBitmap.getPixels(pixels, index, right, 0, y, boundedRight, 1);
		}
	}

	/**
	 * Loads a texture to be used as a background
	 */
	private void loadBackgroundTexture() {
		// An id that is not available falls back to the first custom texture id.
		if (!TextureManager.isAvailable(backgroundTextureId)) {
			backgroundTextureId = TextureManager.getCustomIds()[0];
		}

		backgroundBitmap = TextureManager.getInstance().getBitmap(backgroundTextureId);
		// If no bitmap can be loaded, the background falls back to a plain color shape.
		if (backgroundBitmap == null) {
			drawType = DrawFigureBgHelper.DrawType.COLOR;
		}
		else {
			float kw = (float) canvasWidth / sourceWidth;

			if (kw != 1.0f) {
				int w = (int) (backgroundBitmap.getWidth() * kw);
				int h = (int) (backgroundBitmap.getHeight() * kw);
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(backgroundBitmap, w, h, true);
				// createScaledBitmap can return the source when the size does not change. The
				// check keeps the only copy from being recycled.
				if (scaledBitmap != backgroundBitmap) {
					backgroundBitmap.recycle();
					backgroundBitmap = scaledBitmap;
				}
			}

			bitmapsToRecycle.add(backgroundBitmap);
		}
	}

	/**
	 * Creates the gradient shader used for the text stroke.
	 *
	 * @param fillLayout The main {@link StaticLayout} for the text, used when the text follows a path.
	 * @param textWidth The width of the rendered text.
	 * @param heightRatio The height to width ratio of the gradient bitmap.
	 */
	private void createStrokeGradientShader(StaticLayout fillLayout, float textWidth, float heightRatio) {
		final GradientSettings gradientSettings = GradientManager.getInstance().getGradient(strokeGradientId).getGradient();
		if (textPathCookie == null || textPathCookie.getTextPathId() == -1) {
			// The gradient width is the text width plus one stroke width on each side. Its height
			// is that width times heightRatio. For example, 400 + 2*100*0.1 gives 420, and a
			// ratio of 0.5 gives 210.
			final Bitmap textureBitmap = BitmapFactoryHelper.createGradientBitmap((int) (textWidth + 2 * textSize * strokeWidthRatio), (int) ((textWidth + 2 * textSize * strokeWidthRatio) * heightRatio), gradientSettings, null);
			if (textureBitmap != null) {
				strokeShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bitmapsToRecycle.add(textureBitmap);
			}
		}
		else {
			strokeShader = BitmapFactoryHelper.createLayoutShader(fillLayout, gradientSettings.getStart(), gradientSettings.getEnd());
		}
	}

	private void loadStrokeTexture() {
		if (!TextureManager.isAvailable(strokeTextureRefId)) {
			strokeTextureRefId = TextureManager.getCustomIds()[0];
		}

		Bitmap textureBitmap = TextureManager.getInstance().getBitmap(strokeTextureRefId);

		float kw = (float) canvasWidth / sourceWidth;

		if (kw != 1.0f && textureBitmap != null) {
			int w = (int) (textureBitmap.getWidth() * kw);
			int h = (int) (textureBitmap.getHeight() * kw);
			textureBitmap = Bitmap.createScaledBitmap(textureBitmap, w, h, true);
		}

		if (textureBitmap != null) {
			strokeShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmapsToRecycle.add(textureBitmap);
		}
	}

	private StaticLayout createHiddenLayout(StaticLayout layout) {
		final TextPathDetails pathCookie = new TextPathDetails(textPathCookie);
		pathCookie.setCharColors(null);
		TextPaint paint = new TextPaint(layout.getPaint());
		// This uses a copy of the fill paint with alpha 0 and no per-character colors. The fill
		// layout's paint is left untouched.
		paint.setAlpha(0);

		return new TextPathStaticLayout(layout.getText(), paint, layout.getEllipsizedWidth(), layout.getAlignment(), lineSpacing, 0.0f, false, pathCookie, false);
	}

	/**
	 * Creates the gradient shader used for filling the text.
	 * The first value is the text width, the second the text height
	 * and the third the height to width ratio of the gradient bitmap.
	 */
	private void createFillGradientShader(float textWidth, float textHeight, float heightRatio) {
		final GradientSettings gradientSettings = GradientManager.getInstance().getGradient(gradientId).getGradient();

		if (textPathCookie == null || textPathCookie.getTextPathId() == -1) {
			float w = textWidth;

			// A bitmap is made only when both sides are positive. Zero or negative text sizes
			// leave fillShader as it was.
			if (w > 0) {
				float h = heightRatio * w;

				if (h > 0) {
					final Bitmap textureBitmap = BitmapFactoryHelper.createGradientBitmap(
							(int) w, (int) h, gradientSettings, null);

					if (textureBitmap != null) {
						fillShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						bitmapsToRecycle.add(textureBitmap);
					}
				}
			}
		}
		else {
			float w = textWidth;
			// For text on a path, h = ratio * w works out to twice the second argument.
			float ratio = (textHeight * 2) / textWidth;

			if (w > 0) {
				float h = ratio * w;
				if (h > 0) {
					final Bitmap textureBitmap = BitmapFactoryHelper.createGradientBitmap((int) w, (int) h, gradientSettings, null);
					if (textureBitmap != null) {
						fillShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						bitmapsToRecycle.add(textureBitmap);
					}
				}
			}
		}
	}

	/**
	 * Loads a texture out of available textures for the
	 * text fill which will be used for coloring it.
	 */
	private void loadFillTexture() {
		if (!TextureManager.isAvailable(fillTextureId)) {
			fillTextureId = TextureManager.getCustomIds()[0];
		}

		Bitmap textureBitmap = TextureManager.getInstance().getBitmap(fillTextureId);
		if (TextureManager.isCustomTexture(fillTextureId)) {
			textureBitmap = BitmapUtils.rotateBitmap(textureBitmap, OrientationUtils.getRotationDegrees(TextureManager.getInstance().getTexture(fillTextureId).getPhotoPath()));
		}
		if (textureBitmap != null) {
			textureWidth = textureBitmap.getWidth();
			textureHeight = textureBitmap.getHeight();
			fillShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmapsToRecycle.add(textureBitmap);
		}
	}

	/**
	 * Draws the shape or SVG bubble behind the text.
	 *
	 * @param canvas The {@link Canvas} to draw onto.
	 * @param layoutTotalTextWidth width of the text area
	 * @param layoutTotalTextHeight height of the text area
	 * @param strokeHeightCorrection extra height added at the bottom
	 */
	private void drawBackgroundShape(Canvas canvas, float layoutTotalTextWidth, float layoutTotalTextHeight, float strokeHeightCorrection) {
		Canvas targetCanvas = canvas;
		if (shapeType != DrawFigureBgHelper.ShapeType.NONE || drawType == DrawFigureBgHelper.DrawType.SVG) {
			Bitmap rotatedBitmap = null;
			if (pixels != null) {
				// When a source image exists, the shape is drawn into a full-size copy of that
				// image, rotated about the text origin, and then composited onto the canvas.
				rotatedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
				bitmapsToRecycle.add(rotatedBitmap);
				targetCanvas = new Canvas(rotatedBitmap);
				targetCanvas.rotate(rotationAngle, originX, originY);
				applyBackgroundPixels(rotatedBitmap, 0, 0, canvasWidth, canvasHeight);
			} else {
				canvas.save();
				canvas.rotate(rotationAngle, originX, originY);
			}

			// The outset scales with the text height. For example, 0.1 at a height of 200 adds 20
			// px on each side.
			float dx = backgroundOutset * layoutTotalTextHeight;

			// SVG
			if (drawType == DrawFigureBgHelper.DrawType.SVG) {
				try {
					final SizedItem svgItem = BubbleTemplateManager.getInstance().getBubble(svgId);
					if (svgItem != null) {
						SvgCookies cookies = new SvgCookies(0, svgColor);
						cookies.setAlpha(svgAlpha);
						cookies.setBorder(svgBorderColor, (int) svgBorderSize);
						cookies.setGlowColor(svgGlowColor);
						cookies.setGlowAlpha(svgGlowAlpha);
						cookies.setGlowSize(svgGlowSize);
						SvgPicture svg = SVGParser.getSVGFromResource(Lib.getAppContext().getResources(), svgItem.getHeight());
						svg.applyCookies(cookies);
						SvgPicture maskSvg = SVGParser.getSVGFromResource(Lib.getAppContext().getResources(), svgItem.getWidth());
						DrawFigureBgHelper.drawFlippedPicture(targetCanvas,
								new RectF(
										originX, originY, originX + layoutTotalTextWidth,
										originY + layoutTotalTextHeight + strokeHeightCorrection
								),
								svg.getPicture(),
								maskSvg,
								svgFlipHorizontal,
								svgFlipVertical
						);
					}
				} catch (Resources.NotFoundException e) {
					// Switching to COLOR lets the shape block below draw a plain shape instead.
					// That check must stay after this try.
					drawType = DrawFigureBgHelper.DrawType.COLOR; // Fallback to default shape drawing
				}
			}

			if (drawType != DrawFigureBgHelper.DrawType.SVG) {
				DrawFigureBgHelper.drawFigure(
						targetCanvas, shapeType, rotatedBitmap,
						new RectF(originX - dx, originY - dx,
								originX + layoutTotalTextWidth + dx,
								originY + layoutTotalTextHeight + dx +  strokeHeightCorrection),
						new Rect(0, 0, canvasWidth, canvasHeight),
						rotationAngle, originX, originY, drawType,
						backgroundBitmap, backgroundBlurRadius, backgroundColor, backgroundAlpha, backgroundStrokeWidth,  verticalText
				);
			}

			if (backgroundBitmap != null) {
				// Recycled here, right after use. run() skips bitmaps that are already recycled,
				// so the tracked entry does no harm.
				backgroundBitmap.recycle();
			}

			if (pixels != null && rotatedBitmap != null) {
				canvas.drawBitmap(rotatedBitmap, 0.0f, 0.0f, drawPaint);
				rotatedBitmap.recycle();
			} else {
				targetCanvas.restore();
			}
		}
	}

	/**
	 * Draws the text layout together with its stroke layout on a canvas.
	 *
	 * @param canvas the target canvas to draw the layout on
	 * @param layout the static layout containing the text to draw
	 * @param strokeLayout the stroke layout to render over the fill layout
	 * @param renderOverscan the overscan size, used to offset the stroke shader when {@code enableHwWorkaround} is true
	 * @param enableHwWorkaround draw the stroke line by line, adjusting the shader for each line
	 * @param emojiLayer the bitmap used for emoji layer rendering
	 * @param emojiCanvas the canvas used for emoji layer rendering
	 * @param isPathText flag indicating if the text is drawn along a path
	 * @param enableOuterGlow draw the emoji layer after the first text pass
	 */
	public static void drawShadowedLayout(final Canvas canvas, final StaticLayout layout,
                                        final StaticLayout strokeLayout, final int renderOverscan,
                                        final boolean enableHwWorkaround, final Bitmap emojiLayer,
                                        final Canvas emojiCanvas, final boolean isPathText,
                                        final boolean enableOuterGlow) {
		final String textContent = layout.getText().toString();
		final boolean hasEmoji = !EmojiParser.extractEmojis(textContent).isEmpty();
		final TextPaint layoutPaint = layout.getPaint();
		// The emoji pass below zeroes the alpha of the paint the fill layout shares. Color and
		// alpha are saved here so they can be restored before the stroke is drawn.
		final int savedColor = layoutPaint.getColor();
		final int savedAlpha = layoutPaint.getAlpha();

		// Draw main text fill layer
		layout.draw(canvas);

		// Render emoji
		if (hasEmoji && enableOuterGlow) {
			layoutPaint.setAlpha(0);
			drawEmojiLayer(canvas, layout, emojiLayer, emojiCanvas, isPathText);
		}

		// Neutralize shadow: wipe shadow layers, restore color and alpha
		layoutPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		layoutPaint.setColor(savedColor);
		layoutPaint.setAlpha(savedAlpha);

		// Draw stroke layer
		if (strokeLayout.getPaint().getStrokeWidth() > 0) {
			// On API 19 to 21, the stroke is drawn as text paths, one line at a time.
			if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21) {
				// Draw the stroke as text paths on v4.4 - v5.0
				Path emojiPath = new Path();
				float originalTextSize = strokeLayout.getPaint().getTextSize();
				float originalAscent = strokeLayout.getPaint().getFontMetrics().ascent;
				// getTextPath puts the baseline at y = textSize. Shifting by -(textSize + ascent)
				// moves it to where the layout would place the first line. The shift is undone
				// after the loop.
				canvas.translate(0.0f, -(originalTextSize + originalAscent));
				String[] multiLineArr = textContent.split("\n");

				final Paint.FontMetrics fontMetrics = strokeLayout.getPaint().getFontMetrics();

				float textHeight = fontMetrics.descent - fontMetrics.ascent;
				float posX;
				float posY;

				for (int j = 0; j < multiLineArr.length; j++) {
					if (!TextUtils.isEmpty(multiLineArr[j].trim())) {
						posX = strokeLayout.getLineLeft(j);
						posY = j * textHeight * strokeLayout.getSpacingMultiplier();

						canvas.translate(posX, posY);
						strokeLayout.getPaint().getTextPath(multiLineArr[j], 0, multiLineArr[j].length(), 0, strokeLayout.getPaint().getTextSize(), emojiPath);
						emojiPath.close();
						canvas.drawPath(emojiPath, strokeLayout.getPaint());
						canvas.translate(-posX, -posY);
					}
				}

				canvas.translate(0.0f, originalTextSize + originalAscent);
			}
			else if (enableHwWorkaround) {
				// Draw each line separately with the shader scaled to that line
				try {
					final Matrix matrix = new Matrix();
					final Shader shader = strokeLayout.getPaint().getShader();
					shader.getLocalMatrix(matrix);
					matrix.postTranslate(-renderOverscan, -renderOverscan);

					// Layout.drawText(Canvas, int, int) is looked up by reflection. If the lookup
					// or the call fails, the catch falls back to drawing the whole stroke layout
					// in one pass with the shader left as it is.
					final Method drawTextMethod = Class.forName("android.text.Layout").getMethod("drawText", Canvas.class, int.class, int.class);
					final int padding = layout.getHeight() / layout.getLineCount();
					final float scale = (float) (layout.getWidth() + padding) / layout.getWidth();

					for (int i = 0; i < strokeLayout.getLineCount(); i++) {
						// Each pass pre-scales and post-translates for one line, and the two calls
						// after invoke apply the inverse of both. The matrix is back to its
						// starting value before the next line, so the per-line changes never add
						// up.
						matrix.preScale(scale + 0.1f, scale + 0.1f);
						matrix.postTranslate(-padding * 0.5f, strokeLayout.getLineTop(i));
						shader.setLocalMatrix(matrix);
						drawTextMethod.invoke(strokeLayout, canvas, i, i);
						matrix.preScale(1.0f / (scale + 0.1f), 1.0f / (scale + 0.1f));
						matrix.postTranslate(padding * 0.5f, -strokeLayout.getLineTop(i));
					}
				} catch (final Exception ex) {
					strokeLayout.draw(canvas);
				}
			}
			else {
				strokeLayout.draw(canvas);
			}
		}

		final TextPaint paint = layout.getPaint();
		final Xfermode savedXfermode = paint.getXfermode();
		// The fill is drawn again with CLEAR so the glyph interiors are cut out of the stroke just
		// drawn. Only the outer stroke ring and the shadow stay in the layer, and the real fill is
		// drawn later on top of it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		if (hasEmoji) {
			Path emojiPath = new Path();
			float emojiBaseSize = layout.getPaint().getTextSize();
			float emojiAscent = layout.getPaint().getFontMetrics().ascent;
			canvas.translate(0.0f, -(emojiBaseSize + emojiAscent));
			String[] multiLineText = textContent.split("\n");

			final Paint.FontMetrics fontMetrics = layout.getPaint().getFontMetrics();

			float lineHeight = fontMetrics.descent - fontMetrics.ascent;
			float lineX;
			float lineY;

			for (int i = 0; i < multiLineText.length; i++) {
				if (!TextUtils.isEmpty(multiLineText[i].trim())) {
					lineX = layout.getLineLeft(i);
					lineY = i * lineHeight * layout.getSpacingMultiplier();

					canvas.translate(lineX, lineY);
					layout.getPaint().getTextPath(multiLineText[i], 0, multiLineText[i].length(), 0, layout.getPaint().getTextSize(), emojiPath);
					emojiPath.close();
					canvas.drawPath(emojiPath, layout.getPaint());
					canvas.translate(-lineX, -lineY);
				}
			}
		}
		else {
			layout.draw(canvas);
		}

		// Restore Xfermode to prevent layer clearing
		paint.setXfermode(savedXfermode);
	}

	/**
	 * Draws the outlined text.
	 *
	 * @param canvas the {@link Canvas} to draw onto.
	 * @param textLayout the {@link TextPathStaticLayout} to use for measuring text and width.
	 * @param outlineMultiplier the thickness of the outline.
	 * @param opacity the opacity of the outline, from 0 to 100.
	 * @param glowColor the color of the outline diffused shadow.
	 * @param padding the padding used, to undo translation.
	 * @param emojiLayer the full-sized Bitmap to render emoji layers.
	 * @param emojiCanvas the Canvas to render the emoji layer.
	 * @param isPathText true if text is rendered along a path.
	 */
	public static void drawOutlineGlow(final Canvas canvas, final TextPathStaticLayout textLayout, final float outlineMultiplier, final int opacity,
                                     final int glowColor, final float padding, final Bitmap emojiLayer, final Canvas emojiCanvas, final boolean isPathText) {
		canvas.translate(padding, padding);

		final TextPaint paint = textLayout.getPaint();
		float strokeWidth = computeStrokeWidth(outlineMultiplier, paint);
		int colorAlpha = opacity;

		final TextPaint outlinePaint = new TextPaint();
		outlinePaint.set(paint);
		// On API 19 the glow is a blurred fill only. Elsewhere it is FILL_AND_STROKE with half the
		// width, since a stroke spreads to both sides of the glyph edge.
		if (Build.VERSION.SDK_INT == 19) {
			outlinePaint.setStyle(Paint.Style.FILL);
		}
		else {
			outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokeWidth /= 2;
			// Here opacity is taken as a percentage and cut by 1.25 before the conversion. For
			// example, 100 becomes 80, and 80 * 2.55 gives alpha 204.
			colorAlpha = (int) (opacity / 1.25f);
		}
		outlinePaint.setColor(glowColor);
		// Convert the opacity percentage to an alpha value
		outlinePaint.setAlpha(Math.round(colorAlpha * 2.55f));
		outlinePaint.setStrokeWidth(strokeWidth);

		// The blur radius follows the stroke width, at a third of it.
		outlinePaint.setMaskFilter(new BlurMaskFilter(strokeWidth / 3, BlurMaskFilter.Blur.NORMAL));

		final TextPathStaticLayout outlineLayout = new TextPathStaticLayout(
				textLayout.getText().toString(), outlinePaint, textLayout.getEllipsizedWidth(),
				textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd(), false,
				textLayout.getPathDetails(), false);

		// The outline layout shares the path details, spacing and alignment of the text layout, so
		// the glow lines up with the glyphs.
		outlineLayout.singleLine = false;
		outlineLayout.setFixedHeight(Math.round(padding));
		outlineLayout.draw(canvas);

		if (!EmojiParser.extractEmojis(textLayout.getText().toString()).isEmpty()) {
			drawEmojiLayer(canvas, outlineLayout, emojiLayer, emojiCanvas, isPathText);
		}

		canvas.translate(-padding, -padding);
	}

	/**
	 * Draws a layout containing emoji. Large text is rendered through a
	 * downscaled offscreen layer that is then scaled back onto the canvas.
	 * @param canvas the {@link Canvas} to draw the layout onto.
	 * @param emojiLayout the {@link StaticLayout} containing emoji to draw.
	 * @param emojiLayer the full-sized Bitmap to render emoji layers.
	 * @param emojiCanvas the Canvas to render the emoji layer.
	 * @param isPathText true if text is rendered along a path.
	 */
	public static void drawEmojiLayer(final Canvas canvas, final StaticLayout emojiLayout, Bitmap emojiLayer, Canvas emojiCanvas, final boolean isPathText) {
		float textSize = emojiLayout.getPaint().getTextSize();
		if (isPathText) {
			textSize = Math.max(textSize, Math.min(emojiLayout.getWidth(), emojiLayout.getHeight()));
		}

		// Text taller than 240 px, or any text on a path, is drawn through a layer scaled to 240
		// px. For example, at textSize 480 and scaleX 1, the factor is 0.5 and padding is
		// 480*0.5/2 = 120, so the layer is half the layout size plus 240 px in each direction.
		if (Math.max(emojiLayout.getPaint().getTextScaleX(), 1.0f) * textSize > 240.0f || isPathText) {
			final float scaleFactorEmoji = 240.0f / (Math.max(emojiLayout.getPaint().getTextScaleX(), 1.0f) * textSize);
			float padding = textSize * scaleFactorEmoji / 2.0f;
			if (isPathText) {
				padding *= 1.5f;
			}

			final int width = (int) (emojiLayout.getWidth() * scaleFactorEmoji + padding * 2.0f);
			final int height = (int) (emojiLayout.getHeight() * scaleFactorEmoji + padding * 2.0f);
			// The given layer is reused only if it is at least width x height. Otherwise a new
			// bitmap and canvas are made for this call.
			if (emojiLayer == null || emojiLayer.getWidth() < width || emojiLayer.getHeight() < height) {
				emojiLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				emojiCanvas = new Canvas(emojiLayer);
			}

			if (DebugFlags.enabled) {
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2.0f);
				emojiCanvas.drawRect(0, 0, width, height, paint);
			}

			emojiCanvas.save();
			emojiCanvas.translate(padding, padding);
			emojiCanvas.scale(scaleFactorEmoji, scaleFactorEmoji);
			emojiLayout.draw(emojiCanvas);
			emojiCanvas.restore();

			final int saveCount = canvas.save();
			final float inverseScale = 1.0f / scaleFactorEmoji;
			canvas.scale(inverseScale, inverseScale);
			// This undoes the offscreen mapping. In the layer, a layout point p is at padding +
			// p*f. Drawn at -padding under a scale of 1/f, it lands at (padding + p*f - padding)/f
			// = p, where f is scaleFactorEmoji.
			canvas.drawBitmap(emojiLayer, -padding, -padding, null);
			canvas.restoreToCount(saveCount);
		}
		else {
			emojiLayout.draw(canvas);
		}
	}

	/**
	 * Mirrors a text alignment value horizontally if necessary.
	 *
	 * @param input The original text alignment value.
	 * @param mirror true if alignment needs to be mirrored.
	 *
	 * @return Return the mirrored or straight alignment value, depending on the attribute.
	 */
	public static Alignment mirrorAlignment(final Alignment input, final boolean mirror) {
		Alignment alignment = input;

		// Only NORMAL and OPPOSITE swap. CENTER is returned unchanged.
		if (alignment == Alignment.ALIGN_NORMAL) {
			if (mirror) {
				alignment = Alignment.ALIGN_OPPOSITE;
			}
		}
		else if (alignment == Alignment.ALIGN_OPPOSITE) {
			if (mirror) {
				alignment = Alignment.ALIGN_NORMAL;
			}
		}

		return alignment;
	}

	/**
	 * Returns a lower center offset for text lines in older Android versions.
	 *
	 * @param fillLayout the {@link StaticLayout} used to render the text.
	 * @param lineSpacing the line spacing value.
	 *
	 * @return Downward center offset to apply on canvas.
	 */
	public static float computeDescentCorrection(final StaticLayout fillLayout, final float lineSpacing) {
		float descentCorrection = 0.0f;

		if (Build.VERSION.SDK_INT <= 19) {
			if (lineSpacing < 1.0f) {
				// This applies only on API 19 and below, with spacing under 1. For example, a
				// first line 120 px tall at spacing 0.8 gives 120/0.8*0.2 = 30 px.
				descentCorrection = ((fillLayout.getLineDescent(0) - fillLayout.getLineAscent(0)) / lineSpacing) * (1.0f - lineSpacing);
				// 0/0 gives NaN, which is treated as no correction.
				if (Float.isNaN(descentCorrection)) {
					descentCorrection = 0.0f;
				}
			}
		}

		return descentCorrection;
	}

	private void drawTextWithEffects(Canvas canvas, StaticLayout fillLayout, StaticLayout strokeLayout, int renderOverscan, boolean enableOuterGlow) {
		final boolean hasEmoji = !EmojiParser.extractEmojis(fillLayout.getText().toString()).isEmpty();
		final StaticLayout emojiLayout = hasEmoji ? createHiddenLayout(fillLayout) : null;

		canvas.translate(renderOverscan, renderOverscan);

		// Offset the layout to vertically compensate for the lack of "bottom" offset in StaticLayout
		final Rect textBounds = new Rect();
		fillLayout.getPaint().getTextBounds(fillLayout.getText().toString(), 0, fillLayout.getText().length(), textBounds);
		// This is how far the text bounds reach below the last line's descent, and never less than
		// 0. The text is lifted by this amount and put back at the end of the method.
		int normalizationOffset = Math.max(textBounds.bottom - fillLayout.getLineDescent(fillLayout.getLineCount() - 1), 0);
		fillLayout.getLineBounds(0, textBounds);
		canvas.translate(-0, -normalizationOffset);

		final TextPaint fillLayoutPaint = fillLayout.getPaint();
		final int fillPaintAlpha = fillLayoutPaint.getAlpha();

		// Draw stroke layer
		if (strokeLayout != null && strokeWidthRatio > 0.0f && strokeAlpha > 0) {
			// The stroke is drawn into its own layer because drawShadowedLayout ends by drawing
			// the fill with CLEAR. Without this layer, that pass would also erase the image and
			// background shape under the glyphs, not just the inside of the stroke.
			canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

			// Draw the stroke line by line when it has a gradient and the text does not follow a path
			final boolean lineByLineStroke = strokeGradientId != -1 && (textPathCookie == null || textPathCookie.getTextPathId() == -1);

			drawShadowedLayout(canvas, fillLayout, strokeLayout, renderOverscan, lineByLineStroke, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1, enableOuterGlow);
			canvas.restore();
		}

		// Without a shader, the fill is drawn only when its color is not fully transparent or
		// per-character colors exist, since spans can color text whose paint is clear.
		if (fillShader == null) {
			// Draw text (fill with transparent color or contains char spans)
			if (Color.alpha(fillLayoutPaint.getColor()) != 0 || colorSpanMap != null) {
				fillLayout.draw(canvas);
			}

			// Render emoji
			if (hasEmoji) {
				drawEmojiLayer(canvas, emojiLayout, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
				bitmapsToRecycle.add(layerBitmap);
			}
		}
		else {
			if (TextureManager.isCustomTexture(fillTextureId) || TextureManager.isSourceTexture(fillTextureId) || TextureManager.isPackTexture(fillTextureId)) {
				// Rescale texture and center to the layout
				final Matrix matrix = new Matrix();
				matrix.preScale(textureScale, textureScale, textureWidth / 2f, textureHeight / 2f);

				// The texture is scaled to cover the layout. For example, a 600x200 layout over a
				// 300x300 texture uses max(2, 0.67) = 2. The textureScale zoom is applied first,
				// about the texture center.
				final float scaleFactor = Math.max((float) fillLayout.getWidth() / textureWidth, (float) fillLayout.getHeight() / textureHeight);
				matrix.postScale(scaleFactor, scaleFactor);

				matrix.postTranslate(shaderOffsetX, shaderOffsetY);
				fillShader.setLocalMatrix(matrix);
			}
			else {
				if (TextureManager.isLegacyRange(fillTextureId)) {
					Matrix matrix = new Matrix();
					float dx;
					dx = canvasWidth;
					// Textures in the legacy range scale with output width over source width. For
					// example, a source width of 1000 rendered at 2000 doubles the texture.
					float kx = dx / sourceWidth;
					matrix.preScale(kx, kx);
					fillShader.setLocalMatrix(matrix);
				}
			}

			// Draw text with colored texture
			final Shader textShader = fillLayoutPaint.getShader();
			fillLayoutPaint.setAlpha(fillAlpha);

			// With a shadow, the text is drawn once before the shader is set, so the plain paint
			// casts the shadow. The shadow is then cleared so the textured pass below does not
			// cast a second one. This must stay before setShader.
			if (shadowBlurRadius != 0.0f) {
				fillLayout.draw(canvas);
				fillLayoutPaint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
			}

			fillLayoutPaint.setShader(fillShader);

			if (gradientId != -1 && (textPathCookie == null || textPathCookie.getTextPathId() == -1)) {
				try {
					final Matrix matrix = new Matrix();
					final Method drawTextMethod = Class.forName("android.text.Layout").getMethod("drawText", Canvas.class, int.class, int.class);
					final int padding = fillLayout.getHeight() / fillLayout.getLineCount();
					final float scale = (float) (fillLayout.getWidth() + padding) / fillLayout.getWidth();

					for (int i = 0; i < fillLayout.getLineCount(); i++) {
						matrix.preScale(scale + 0.2f, scale + 0.2f);
						matrix.postTranslate(-padding * 0.5f, fillLayout.getLineTop(i) - padding * 0.25f);
						fillShader.setLocalMatrix(matrix);
						drawTextMethod.invoke(fillLayout, canvas, i, i);
						matrix.preScale(1.0f / (scale + 0.2f), 1.0f / (scale + 0.2f));
						matrix.postTranslate(padding * 0.5f, -fillLayout.getLineTop(i) + padding * 0.25f);
					}

					// Render emoji
					if (hasEmoji) {
						drawEmojiLayer(canvas, emojiLayout, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
						bitmapsToRecycle.add(layerBitmap);
					}
				} catch (final Exception ex) {
					fillLayout.draw(canvas);

					if (hasEmoji) {
						drawEmojiLayer(canvas, emojiLayout, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
						bitmapsToRecycle.add(layerBitmap);
					}
				}
			}
			else {
				if (gradientId != -1) {
					final Matrix matrix = new Matrix();
					// For text on a path, the gradient is doubled in size and shifted by half the
					// layout width and a full layout height.
					matrix.postScale(2.0f, 2.0f);
					matrix.postTranslate(-fillLayout.getWidth() * 0.5f, -fillLayout.getHeight());
					fillShader.setLocalMatrix(matrix);
				}

				fillLayout.draw(canvas);

				// Render emoji
				if (hasEmoji) {
					drawEmojiLayer(canvas, emojiLayout, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
					bitmapsToRecycle.add(layerBitmap);
				}
			}

			fillLayoutPaint.setShader(textShader);
		}

		// Restore stored values
		fillLayoutPaint.setAlpha(fillPaintAlpha);
		canvas.translate(0, normalizationOffset);
	}

	/**
	 * Computes the stroke width for path rendering.
	 *
	 * @param widthRatio the relative ratio for the stroke width.
	 * @param paint the Paint object with the appropriate typeface and text size.
	 *
	 * @return Return the stroke width as defined by the styling option and the text size.
	 */
	private static float computeStrokeWidth(final float widthRatio, final Paint paint) {
		// The ratio is per 200 of text size. For example, 20 at 100 px gives a 10 px stroke.
		return widthRatio * paint.getTextSize() / 200.0f;
	}

	public void renderToBitmap() {
		System.currentTimeMillis();
		Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		bitmapsToRecycle.add(result);
		Canvas canvas;

		if (result == null) {
			throw new OutOfMemoryError("Impossible to allocate bitmap");
		}

		// The image is copied in, the text drawn over it, and the result copied back. The listener
		// therefore receives the same pixels array, now changed.
		applyBackgroundPixels(result, 0, 0, canvasWidth, canvasHeight);
		canvas = new Canvas(result);
		drawText(canvas);
		captureBackgroundPixels(result, 0, 0, canvasWidth, canvasHeight);

		if (listener != null) {
			listener.onDone(pixels, width, height);
		}
	}

	public void drawText(Canvas canvas) {
		if (typeface == null) {
			FontItem fontItem = Lib.getFontManager().getPhoto(typefaceId);
			if (fontItem == null) {
				// When the font id is unknown, the font for AbstractPhotoList.maxCount is used.
				// The typeface is resolved only when the cookie gave none.
				fontItem = Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount);
			}
			typeface = fontItem.getTypeface();
		}

		TextPaint textPaint;

		// Create paint to draw the text.
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(fillColor);
		textPaint.setTypeface(typeface);

		if (Build.VERSION.SDK_INT >= 21) {
			// Letter spacing exists on Paint from API 21 only, so it is skipped on older versions.
			textPaint.setLetterSpacing(letterSpacing);
		}
		textPaint.setTextScaleX(textScaleX);

		// The stroke paint is copied before the size search below, so it keeps the starting text
		// size. Its size is set again after the loop.
		final TextPaint textPaintStroke = new TextPaint(textPaint);
		textPaintStroke.setAntiAlias(true);
		textPaintStroke.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaintStroke.setStrokeJoin(Paint.Join.ROUND);

		TextPathStaticLayout fillLayout;
		TextPathStaticLayout strokeLayout = null;

		// Polygons that hold the vertices after transforms
		final TransformPolygon polyFill = new TransformPolygon();
		final TransformPolygon polyStroke = new TransformPolygon();

		// Change size of the text until it has the requested number of lines
		do {
			SpannableString strSpan = buildSpannableText();

			final TextPathDetails pathCookie = new TextPathDetails(textPathCookie);
			pathCookie.setCharColors(colorSpanMap);
			fillLayout = new TextPathStaticLayout(strSpan,
					textPaint, (int) maxTextWidth, mirrorAlignment(textAlignment, flipHorizontal), lineSpacing, 0.0f, false, pathCookie, false);

			// A maxLineCount of 0 turns the search off. Otherwise the loop ends only when the
			// layout has exactly maxLineCount lines.
			if (maxLineCount == 0 || fillLayout.getLineCount() == maxLineCount) {
				break;
			}

			// The size moves in steps of 0.25 px and the layout is rebuilt each pass. For example,
			// with 3 lines wanted and 4 produced, a 50 px text is retried at 49.75 px.
			textSize += (fillLayout.getLineCount() > maxLineCount) ? -0.25f : 0.25f;
			textPaint.setTextSize(textSize);
		} while (true);

		// Configure the stroke paint
		if (strokeWidthRatio > 0) {
			// Do not apply the stroke color if a shader is used instead
			if (strokeTextureRefId == -1 && strokeGradientId == -1) {
				// A stroke texture or gradient supplies the color through the shader instead.
				textPaintStroke.setColor(strokeColor);
			}

			// The stroke width is a fraction of the final size. For example, 100 px at 0.1 gives
			// 10 px.
			textPaintStroke.setStrokeWidth(textSize * strokeWidthRatio);
		}
		else {
			textPaintStroke.setStrokeWidth(0.0f);
		}

		textPaintStroke.setTextSize(textSize);
		textPaintStroke.setTextScaleX(textScaleX);

		final TextPathDetails pathCookie = new TextPathDetails(textPathCookie);
		pathCookie.setCharColors(null);
		// The stroke uses the plain text with no spans and no character colors, so the stroke is a
		// single color.
		strokeLayout = new TextPathStaticLayout(text, textPaintStroke, (int) maxTextWidth,
				mirrorAlignment(textAlignment, flipHorizontal), fillLayout.getSpacingMultiplier(), fillLayout.getSpacingAdd(), false, pathCookie, false);

		// Apply texture for stroke
		if (strokeLayout != null) {
			strokeLayout.getPaint().setShader(strokeShader);
			strokeLayout.getPaint().setAlpha(strokeAlpha);
		}

		final float layoutTotalTextWidth;
		final float layoutTotalTextHeight = fillLayout.getHeight();
		final float maximumCharacterHeight;

		// Use the measured text width when it exceeds the maximum width
		final String[] lines = text.split("\n");
		float measuredWidth = TextMeasureUtils.measureMaxLineWidth(text, textPaint);
		layoutTotalTextWidth = measuredWidth > maxTextWidth ? measuredWidth : maxTextWidth;
		maximumCharacterHeight = measureLinesHeight(textPaintStroke, lines, layoutTotalTextWidth);

		// Manually apply a pattern to the stroke if needed
		if (strokeTextureRefId != -1) {
			loadStrokeTexture();
		}
		else if (strokeGradientId != -1) {
			createStrokeGradientShader(fillLayout, layoutTotalTextWidth, maximumCharacterHeight);
		}

		// And again for stroke layout
		if (strokeLayout != null) {
			// This is set again because the stroke shader may have been created just above. The
			// alpha is set after the shader.
			strokeLayout.getPaint().setShader(strokeShader);
			strokeLayout.getPaint().setAlpha(strokeAlpha);
		}

		if (fillTextureId != -1) {
			loadFillTexture();
		}
		else if (gradientId != -1) {
			createFillGradientShader(layoutTotalTextWidth, layoutTotalTextHeight, maximumCharacterHeight);
		}

		// Load the background texture if needed by the shape
		if (backgroundTextureId != -1) {
			loadBackgroundTexture();
		}
		// Compute layout heights and multipliers
		final float strokeWidth = measureCharWidthScaled(textPaint, strokeWidthRatio);

		fillLayout.setFixedHeight(Math.round(strokeWidth));
		if (strokeLayout != null) {
			strokeLayout.setFixedHeight(Math.round(strokeWidth));
		}

		final float offsetCompensationFactor = computeDescentCorrection(fillLayout, lineSpacing);

		// Compute layout widths and offsets
		originX -= strokeWidth;
		originY -= strokeWidth;

		// originX and originY have already been pulled back by strokeWidth, so the box grows by
		// one stroke width on each side.
		final float totalWidth = (layoutTotalTextWidth + 2 * strokeWidth);
		final float totalHeight = (layoutTotalTextHeight + 2.0f * strokeWidth);

		// Calculate render overscan
		if (shadowBlurRadius != 0) {
			// Recompute shadow offset using shadow angle and shadow distance
			final float letterWidth = fillLayout.getPaint().measureText("T");
			final double shadowOffsetX = letterWidth * (shadowDistance / 100.0f) * Math.cos(Math.toRadians(shadowAngle));
			final double shadowOffsetY = letterWidth * (shadowDistance / 100.0f) * Math.sin(Math.toRadians(shadowAngle));
			// The offset is stored as a fraction of the layout size and later multiplied back by
			// the width and height. For example, a 50 px 'T' at distance 100 and angle 0 gives
			// -50*0.1/width, which comes back as a -5 px shadow dx. A negative fraction widens the
			// left overscan, a positive one the right, and each side also adds the blur radius.
			this.shadowOffsetX = -(float) shadowOffsetX * 0.1f / fillLayout.getWidth();
			this.shadowOffsetY = (float) shadowOffsetY * 0.1f / fillLayout.getHeight();
		}

		// Distance to left, top, right and bottom, including the blur radius
		int renderOverscanLeft = (int) (shadowOffsetX < 0.0f ? Math.abs(shadowOffsetX) * totalWidth + shadowBlurRadius : 0.0f);
		int renderOverscanTop = (int) (shadowOffsetY < 0.0f ? Math.abs(shadowOffsetY) * totalHeight + shadowBlurRadius : 0.0f);
		int renderOverscanRight = (int) (shadowOffsetX > 0.0f ? Math.abs(shadowOffsetX) * totalWidth + shadowBlurRadius : 0.0f);
		int renderOverscanBottom = (int) (shadowOffsetY > 0.0f ? Math.abs(shadowOffsetY) * totalHeight + shadowBlurRadius : 0.0f);

		// Factor in the glow outline thickness, if unset, skip this step
		final float outlineThicknessMultiplierFactor = Math.max(computeStrokeWidth(outlineWidth, textPaint) - strokeWidth, 0.0f);
		if (outlineThicknessMultiplierFactor > 0) {
			// Each side takes the larger of the shadow overscan and the part of the glow outline
			// that reaches past the stroke.
			renderOverscanLeft = renderOverscanLeft > outlineThicknessMultiplierFactor ? renderOverscanLeft : (int) outlineThicknessMultiplierFactor;
			renderOverscanTop = renderOverscanTop > outlineThicknessMultiplierFactor ? renderOverscanTop : (int) outlineThicknessMultiplierFactor;
			renderOverscanRight = renderOverscanRight > outlineThicknessMultiplierFactor ? renderOverscanRight : (int) outlineThicknessMultiplierFactor;
			renderOverscanBottom = renderOverscanBottom > outlineThicknessMultiplierFactor ? renderOverscanBottom : (int) outlineThicknessMultiplierFactor;
		}

		// Get the path text bounds, these are critical to get the bounds after translation!
		final Path textPath = new Path();
		// These are the bounds of the whole text as one path, with the baseline at textSize. Their
		// left and top edges extend the box when glyphs overhang the layout origin.
		fillLayout.getPaint().getTextPath(fillLayout.getText().toString(), 0, fillLayout.getText().length(), 0.0f, fillLayout.getPaint().getTextSize(), textPath);
		final RectF pathBounds = new RectF();
		textPath.computeBounds(pathBounds, false);
		final int pathXOffset = (int) (renderOverscanLeft - pathBounds.left);
		final int pathHeight = (int) (renderOverscanBottom + (fillLayout.getLineDescent(fillLayout.getLineCount() - 1) + offsetCompensationFactor * 2));
		final int pathYOffset = (int) (renderOverscanTop + pathBounds.top);

		// Initialize a new Rect with maximum size (width, height) and padding
		polyFill.setRect(originX - pathXOffset, originY - pathYOffset, originX + totalWidth + renderOverscanRight, originY + totalHeight + pathHeight);

		// Rotate around the text origin
		polyFill.setPivot(originX + strokeWidth, originY + strokeWidth);
		polyFill.rotate(rotationAngle);

		// Move so that all the text is in the visible area
		// That is, translate x and y
		int moveX = Math.max(0, Math.round(polyFill.minX));
		int moveY = Math.max(0, Math.round(polyFill.minY));
		// The net shift applied to the canvas below is -polyStroke.minX - addX - moveX, which
		// works out to polyFill.minX - polyStroke.minX. The clamp to zero and the rounding in
		// moveX cancel against addX, so they never change where the text lands.
		float addX = moveX - polyFill.minX;
		float addY = moveY - polyFill.minY;
		// Reset origin so that we can draw onto the target bitmap
		moveX = -moveX;
		moveY = -moveY;

		// Now rotate the whole text. Reuse the Rect with padding for this, considering the origin
		// is now 0, 0.
		polyStroke.setRect(-pathXOffset, -pathYOffset, totalWidth + renderOverscanRight, totalHeight + pathHeight);

		// Rotate around the upper left corner of the padding minus stroke width
		polyStroke.setPivot(strokeWidth, strokeWidth);
		polyStroke.rotate(rotationAngle);

		// A mask id of 0 or less means no mask. The mask is built at the image size, not the
		// layout size.
		final Bitmap maskBitmap = maskTextureId > 0 ? renderTiledMask(this.width, this.height) : null;

		final Matrix maskMatrix;
		Paint maskPaint;

		if (maskBitmap != null) {
			final int w = maskBitmap.getWidth();
			final int h = maskBitmap.getHeight();
			// Prepare the paint and matrix used to apply the mask
			maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			// DST_IN keeps what is already in the layer only where the mask has alpha. The layer
			// opened below confines this to the text.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			maskMatrix = new Matrix();

			// Determine the scale values using the flip state
			final float sx = maskFlipHorizontal ? -1 : 1;
			final float sy = maskFlipVertical ? -1 : 1;

			// First flip and then scale and move

			// Flip if set
			maskMatrix.preScale(sx, sy, w / 2f, h / 2f);
			// Scale the mask by maskScale
			maskMatrix.preScale(maskScale, maskScale, w / 2f, h / 2f);

			// The flip and the user scale are applied first, both about the mask center. Then a
			// cover scale makes the mask span the whole layout. For example, a 512 px mask over a
			// 1024x256 layout uses k = max(2, 0.5) = 2.
			final float kx = (float)fillLayout.getWidth() / w;
			final float ky = (float)fillLayout.getHeight() / h;
			final float k = Math.max(kx, ky);
			maskMatrix.postScale(k, k);

			// Translate the mask by its offsets
			maskMatrix.postTranslate(maskOffsetX, maskOffsetY);
		}
		else {
			maskMatrix = null;
			maskPaint = null;
		}

		drawBackgroundShape(canvas, totalWidth, totalHeight, offsetCompensationFactor);

		// Translate for rendering with all the offsets and the translation for the rotated bounds
		canvas.translate(-polyStroke.minX - addX - moveX, -polyStroke.minY - addY - moveY);

		// Rotate around the stroke width offset
		canvas.rotate(rotationAngle, (strokeWidth), (strokeWidth));

		// Apply mirroring to text only
		canvas.scale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f : 1.0f, fillLayout.getWidth() >> 1, fillLayout.getHeight() >> 1);

		int maskSaveCounter = 0;

		if (hasReflection) {
			maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			maskSaveCounter = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

			//noinspection MagicNumber
			final int reflectionSizeP2 = 256;

			// The ramp bitmap is kept in a field and built only once per renderer.
			if (reflectionMask == null) {
				reflectionMask = Bitmap.createBitmap(reflectionSizeP2, reflectionSizeP2, Bitmap.Config.ARGB_8888);
				int[] pixels = new int[reflectionSizeP2 * reflectionSizeP2];

				for (int i = 0; i < reflectionSizeP2; i++) {
					for (int j = 0; j < reflectionSizeP2; j++) {
						// Rows before reflectionFadeStart are fully transparent. After that, alpha
						// ramps linearly to 255 on the last row. For example, with a start of 128,
						// row 191 gets 63*255/127 = 126.
						pixels[i * reflectionSizeP2 + j] = i < reflectionFadeStart ? Color.argb(0, 255, 255, 255) : Color.argb((i - reflectionFadeStart) * 255 / (reflectionSizeP2 - 1 - reflectionFadeStart), 255, 255, 255);
					}
				}

				reflectionMask.setPixels(pixels, 0, reflectionMask.getWidth(), 0, 0, reflectionMask.getWidth(), reflectionMask.getHeight());
			}

			reflectionMatrix = new Matrix();
			// The ramp is stretched to 1.5 times the layout width and 1.4 times its height. It is
			// then moved left by a quarter of the width and up by a fifth of the height, so it
			// spills past every edge of the text.
			reflectionMatrix.postScale((float) fillLayout.getWidth() / reflectionMask.getWidth() * 1.5f, (float) fillLayout.getHeight() / reflectionMask.getHeight() * 1.4f);
			reflectionMatrix.postTranslate(-0.25f * fillLayout.getWidth(), -0.2f * fillLayout.getHeight());

			// This mirrors the text vertically about the layout center and then moves it up one
			// layout height. reflectionOffset is a fraction of that height.
			canvas.scale(1.0f, -1.0f, fillLayout.getWidth() >> 1, fillLayout.getHeight() >> 1);
			canvas.translate(0, -fillLayout.getHeight());

			canvas.translate(0, (reflectionOffset * fillLayout.getHeight()));

			// Draw text and effects
			if (outlineWidth > 0.0f) {
				drawOutlineGlow(canvas, fillLayout, outlineWidth, outlineAlpha, outlineColor, strokeWidth, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
			}

			if (shadowBlurRadius != 0.0f) {
				// The blur radius is shadowBlurRadius percent of a tenth of the text size, and
				// never less than 2 px. For example, 50 at 200 px gives 10 px. Only the low 8 bits
				// of shadowColorAlpha survive as the alpha byte.
				textPaint.setShadowLayer(Math.max(shadowBlurRadius / 100.0f * 0.1f * textPaint.getTextSize(), 2.0f), shadowOffsetX * fillLayout.getWidth(), shadowOffsetY * fillLayout.getHeight(), (shadowColor & 0xFFFFFF) | shadowColorAlpha << 24);
			}

			drawTextWithEffects(canvas, fillLayout, strokeLayout, Math.round(strokeWidth), shadowBlurRadius != 0.0f);

			// Draw
			maskPaint.setAlpha(reflectionAlpha);
			if (maskBitmap != null) {
				canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);
			}

			canvas.drawBitmap(reflectionMask, reflectionMatrix, maskPaint);
			maskPaint.setAlpha(0);
			canvas.translate(0, -fillLayout.getHeight() * (1.4f));
			// Drawn with alpha 0 under DST_IN, this copy clears every pixel of the reflection
			// layer it covers, 1.4 layout heights above the first copy.
			canvas.drawBitmap(reflectionMask, reflectionMatrix, maskPaint);
			maskPaint.setAlpha(255);

			// The saveLayer also saved the matrix, so this call undoes the vertical flip and
			// offsets made for the reflection. It also composites the masked reflection onto the
			// canvas.
			canvas.restoreToCount(maskSaveCounter);

			// Clear the shadow
			textPaint.clearShadowLayer();
		}

		if (maskBitmap != null) {
			maskSaveCounter = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		}

		if (outlineWidth > 0.0f) {
			final Rect textBounds = new Rect();
			fillLayout.getPaint().getTextBounds(fillLayout.getText().toString(), 0, fillLayout.getText().length(), textBounds);
			int normalizationOffset = Math.max(textBounds.bottom - fillLayout.getLineDescent(fillLayout.getLineCount() - 1), 0);

			canvas.translate(0, -offsetCompensationFactor - normalizationOffset);
			float outlineThickness = outlineWidth;
			drawOutlineGlow(canvas, fillLayout, outlineThickness, outlineAlpha, outlineColor, strokeWidth, layerBitmap, layerCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
			canvas.translate(0, offsetCompensationFactor + normalizationOffset);
		}

		if (shadowBlurRadius != 0.0f) {
			textPaint.setShadowLayer(Math.max(shadowBlurRadius / 100.0f * 0.1f * textPaint.getTextSize(), 2.0f), shadowOffsetX * fillLayout.getWidth(), shadowOffsetY * fillLayout.getHeight(), (shadowColor & 0xFFFFFF) | (shadowColorAlpha << 24));
		}

		// This shifts by the older-API descent correction computed earlier, and is 0 elsewhere.
		canvas.translate(0, offsetCompensationFactor);

		// Draw objects
		drawTextWithEffects(canvas, fillLayout, strokeLayout, Math.round(strokeWidth), shadowBlurRadius != 0.0f);

		// Apply the maskBitmap, if not null
		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);
			canvas.restoreToCount(maskSaveCounter);
		}
	}

	@Override
	public void run() {
		// Any failure, out-of-memory included, is reported to the listener instead of thrown.
		try {
			renderToBitmap();
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(t);
			}
		} finally {
			// Recycle all bitmaps created during the task
			for (Bitmap bitmap : bitmapsToRecycle) {
				// Every tracked bitmap is freed, even after success, so only the pixels array
				// outlives the task. The isRecycled check tolerates bitmaps already recycled and
				// entries added more than once.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapsToRecycle.clear();
		}
	}

	/**
	 * Constructor for the TalleTorRenderer
	 * @param pixels A pointer to the RAM containing the pixels of the image to work on
	 * @param listener A listener to inform of the task has finished and any error
     * @param width Width of the image
     * @param height Height of the image
     * @param cookie Cookie that holds all the data
     */
	public TalleTorRenderer(int[] pixels, TaskListener listener, int width, int height, final TextCookie cookie) {
		super(pixels, listener, width, height);

		drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmapsToRecycle = new ArrayList<>();
		canvasWidth = width;
		canvasHeight = height;
		sourceWidth = cookie.getBmpWidth();

		// The cookie stores normalized values. Size and y scale with the image height, and x and
		// width with the image width. For example, 0.05 on a 1000 px tall image gives 50 px text.
		textSize = cookie.getFontSize() * height;
		originX = cookie.getCx() * width;
		originY = cookie.getCy() * height;
		rotationAngle = cookie.getRotateAngle();
		text = cookie.getText();
		maxTextWidth = cookie.getWidth() * width;
		maxLineCount = cookie.getLinesCount();

		textAlignment = cookie.getFontAlign();
		fillColor = cookie.getColor2();
		strokeColor = cookie.getBorderColor();
		typefaceId = cookie.getFontId();
		typeface = cookie.getTypeface();

		strokeWidthRatio = Math.max(cookie.getBorderSize(), 0.0f);
		fillTextureId = cookie.getTextureId();
		gradientId = cookie.getGradientId();
		// A gradient id above 0 takes the gradient alpha. Otherwise the texture alpha is used.
		fillAlpha = gradientId > 0 ? cookie.getGradientAlpha() : cookie.getTextureAlpha();
		shadowAngle = cookie.getShadowAngle();
		shadowDistance = cookie.getShadowDistance();
		shadowColorAlpha = cookie.getShadowAlpha();
		shadowBlurRadius = cookie.getShadowRadius();
		shapeType = cookie.getShapeType();
		drawType = cookie.getDrawType();
		backgroundTextureId = cookie.getBackgroundTextureId();
		backgroundBlurRadius = cookie.getBackgroundBlurRadius();
		backgroundColor = cookie.getBackgroundColor();
		backgroundAlpha = cookie.getBackgroundOpacity();
		backgroundStrokeWidth = cookie.getThickness() * Math.min(width, height);
		backgroundOutset = cookie.getBackgroundPadding();
		outlineWidth = cookie.getGlowSize();
		outlineAlpha = cookie.getGlowAlpha();
		outlineColor = cookie.getGlowColor();
		lineSpacing = cookie.getLineSpacingMultiplier();
		svgId = cookie.getBubbleId();
		svgColor = cookie.getBubbleColor();
		svgAlpha = cookie.getBubbleColorAlpha();
		svgBorderColor = cookie.getBubbleBorderColor();
		svgBorderSize = cookie.getBubbleBorderSize();
		svgGlowColor = cookie.getBubbleGlowColor();
		svgGlowAlpha = cookie.getBubbleGlowAlpha();
		svgGlowSize = cookie.getBubbleGlowSize();
		svgFlipHorizontal = cookie.isBubbleFlipHorizontal();
		svgFlipVertical = cookie.isBubbleFlipVertical();

		textPathCookie = cookie.getTextPathCookie();

		strokeTextureRefId = cookie.getBorderTextureId();
		strokeGradientId = cookie.getBorderGradientId();
		strokeAlpha = cookie.getBorderColorAlpha();
		verticalText = cookie.isVertical();
		colorSpanMap = cookie.getCharColors();
		fontAlpha = cookie.getFontAlpha();

		shaderOffsetX = cookie.getShaderXOffset() * canvasWidth;
		shaderOffsetY = cookie.getShaderYOffset() * canvasHeight;
		textureScale = cookie.getShaderScale();

		flipHorizontal = cookie.isFlipHorizontal();
		flipVertical = cookie.isFlipVertical();

		maskTextureId = cookie.getMaskId();
		maskFlipHorizontal = cookie.isMaskFlipH();
		maskFlipVertical = cookie.isMaskFlipV();
		maskOffsetX = cookie.getMaskXOffset() * canvasWidth;
		maskOffsetY = cookie.getMaskYOffset() * canvasHeight;
		maskScale = cookie.getMaskScale();
		maskSourceWidth = cookie.getMaskSide();
		letterSpacing = cookie.getLetterSpacingMultiplier();

		hasReflection = cookie.isMirrorMode();
		reflectionAlpha = cookie.getMirrorAlpha();
		reflectionOffset = cookie.getMirrorY();
		reflectionFadeStart = cookie.getMirrorLevel();
		textScaleX = cookie.getScaleX();
		shadowColor = cookie.getShadowColor();
	}

	/**
	 * Packs together two integers in a single 32bit integer, as an alpha channel value
	 * and an RGB color combined together.
	 *
	 * @param alpha the alpha value to use for the integer numerical value (0-255).
	 * @param color an RGB color value to mask to keep only the needed bits.
	 */
	private int packArgbColor(final int alpha, final int color) {
		// Only the low 24 bits of color are kept, and alpha fills the top byte. For example, alpha
		// 0x80 with 0x12345678 gives 0x80345678. Alpha bits above 8 are shifted out.
		return (alpha << 24) | ((color >> 16) & 0xFF) << 16 | ((color >> 8) & 0xFF) << 8 | (color & 0xFF);
	}
}
