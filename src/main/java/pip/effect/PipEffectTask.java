/*
 * Renders a picture-in-picture composite into a new bitmap. A background is processed and drawn
 * first, then the source photo is drawn clipped into each shape of an SVG mask, and image layers
 * with Porter-Duff blend modes go on top. renderPixels drives this: it sizes the output and builds
 * the matrix that maps mask coordinates onto it. It then calls drawSvgLayers, which pairs cookie
 * placements with shapes from buildPlacements by index, and after that drawImageLayers. run wraps
 * renderPixels for the task framework, copying the rendered bitmap back into the task's pixel
 * buffer and reporting to the listener.
 */
package pip.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SparseArray;

import app.core.Lib;
import app.editor.EffectsRegistry;
import app.shape.LayeredShape;
import app.shape.MatrixContent;
import app.shape.PathElement;
import app.shape.ShapeLayer;
import app.talletor.BitmapTask;
import app.talletor.TaskListener;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.ixlevia.valrivex.data.PreviewCookies;
import com.larvalabs.svgandroid.SVGParser;

import effect.PipEffectUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PipEffectTask extends BitmapTask {
	private Photo photo;
	private PIPEffectCookie cookie;
	private PreviewCookies previewCookies;
	
	/**
	 * Pairs one mask shape with the transform the SVG gives it; matrix is null when no matrix
	 * layer precedes the shape.
	 */
	static class Placement {
		PathElement shape;
		Matrix matrix;
		
		public Placement(PathElement shape, Matrix matrix) {
			this.shape = shape;
			this.matrix = matrix;
		}
	}
	
	public PipEffectTask() {
		super(null);
	}
	
	/**
	 * Caps the photo's size at the larger task dimension times placement.angle, then turns it
	 * upright by its EXIF rotation. Returns null when the placement has no photo of its own, so
	 * the caller falls back to the source bitmap.
	 */
	private Bitmap decodeLayer(PIPEffectCookie.LayerPlacement placement) {
		PhotoPath photo = placement.photo;
		if (photo != null) {
			int size = Math.max(width, height);
			size = (int) (placement.angle * size);
			Bitmap bmp = BitmapUtils.loadBitmap(photo, size);
			return BitmapUtils.rotateBitmap(bmp, OrientationUtils.getRotationDegrees(photo));
		}
		return null;
	}
	
	/**
	 * Draws one copy of a photo per placement, clipped to the mask shape with the same index and
	 * fitted inside that shape's unrotated bounds. bounds maps mask coordinates to canvas
	 * coordinates. Offsets are fractions of the shorter output side.
	 */
	private void drawSvgLayers(Canvas canvas, Bitmap src, Matrix bounds,
	                           Paint paint, PIPEffectCookie cookie, int width, int height) {
		int size = Math.min(width, height);
		
		int xScale = cookie.isFlipHorizontal() ? -1	: 1;
		int yScale = cookie.isFlipVertical()	? -1	: 1;
		
		float offsetX = cookie.getRelativeOffsetX() * size;
		float offsetY = cookie.getRelativeOffsetY() * size;
		
		float[] values = new float[9];
		RectF r = new RectF();
		RectF dstBounds = new RectF();
		Matrix rotateMatrix = new Matrix();
		
		// Shape keys run 0, 1, 2 in SVG order, and the placement loop consumes them in the same
		// order; an empty map leaves every clip path empty.
		Map<Integer, Placement> shapeMap = buildPlacements(cookie);
		
		int shapeIdx = 0;
		for (PIPEffectCookie.LayerPlacement placement : cookie.getPlacements()) {
			Bitmap layerBitmap = decodeLayer(placement);
			Bitmap photoBitmap = layerBitmap;
			
			if (photoBitmap == null) {
				photoBitmap = src;
			}
			
			Path path = new Path();
			
			// With no shape for this index, path stays empty and r keeps the previous bounds;
			// clipping to the empty path then hides this placement.
			Placement place = shapeMap.get(shapeIdx++);
			
			if (place != null) {
				place.shape.getPath().transform(bounds, path);
				path.computeBounds(r, true);
			}
			float centerX = r.centerX();
			float centerY = r.centerY();
			
			float angle = 0.0f;
			if (place != null && place.matrix != null) {
				Matrix matrix = place.matrix;
				
				matrix.getValues(values);
				// Recovers the shape's rotation in degrees. A matrix rotated by 30 degrees has
				// MSCALE_X 0.866 and MSKEW_X -0.5, atan2 gives -30, and the negation yields 30.
				angle = -(float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180.0 / Math.PI));
				rotateMatrix.reset();
				// Rotating a copy back by -angle gives r the axis-aligned bounds of the unrotated
				// shape, while path stays rotated for clipping.
				rotateMatrix.postRotate(-angle, r.centerX(), r.centerY());
				Path p = new Path(path);
				p.transform(rotateMatrix);
				p.computeBounds(r, true);
			}
			
			float scale = cookie.getScale();
			// RectF.set takes left, top, right, bottom, so placement.width and height act as right
			// and bottom fractions. Placement 0.1, 0.1, 0.9, 0.9 on a 1000x800 photo crops (100,
			// 80, 900, 720).
			dstBounds.set((int) (placement.x * photoBitmap.getWidth()),
			              (int) (placement.y * photoBitmap.getHeight()),
			              (int) (placement.width * photoBitmap.getWidth()),
			              (int) (placement.height * photoBitmap.getHeight()));
			// The crop is fitted centered into the unrotated bounds, then turned by angle about
			// centerX and centerY, taken before r was replaced, so it lines up with the rotated
			// clip.
			rotateMatrix.setRectToRect(dstBounds, r, Matrix.ScaleToFit.CENTER);
			rotateMatrix.postRotate(angle, centerX, centerY);
			canvas.save();
			canvas.translate(offsetX, offsetY);
			// A negative factor mirrors; the pivot is the center of src, not of the output.
			canvas.scale(xScale * scale, yScale * scale, src.getWidth() >> 1, src.getHeight() >> 1);
			canvas.clipPath(path);
			canvas.drawBitmap(photoBitmap, rotateMatrix, paint);
			canvas.restore();
			
			// Only bitmaps decoded here are recycled; src is shared by all placements and is
			// recycled by renderPixels.
			if (layerBitmap != null) {
				layerBitmap.recycle();
			}
		}
	}
	
	/**
	 * Draws each overlay layer, loaded from a file path or a resource with maxSize as the size
	 * limit. Each layer is fitted centered into the full output and blended with its Porter-Duff
	 * mode. Each bitmap is recycled after its draw, even when drawing throws.
	 */
	private void drawImageLayers(Canvas canvas, Paint paint, PIPEffectCookie cookie, int width, int height) {
		int maxSize = Math.min(width, height);
		
		int xMultiplier = cookie.isFlipHorizontal() ? -1	: 1;
		int yMultiplier = cookie.isFlipVertical()	? -1	: 1;
		
		float scale = cookie.getScale();
		
		float offsetX = cookie.getRelativeOffsetX() * maxSize;
		float offsetY = cookie.getRelativeOffsetY() * maxSize;
		
		Matrix matrix = new Matrix();
		RectF realBound = new RectF();
		RectF layerBound = new RectF();
		
		for (int i = 0; i < cookie.getLayerCount(); i++) {
			String layerPath = cookie.getLayerPath(i);
			PhotoPath photo = null;
			if (layerPath != null) {
				photo = PhotoPath.create(cookie.getLayerPath(i), null);
			}
			
			Bitmap bmp = null;
			
			try {
				bmp = BitmapUtils.loadFittedBitmap(photo, cookie.getLayerResId(i),
				                                   maxSize, null,
				                                   EffectsRegistry.getPackKey(cookie.getEffectId()));
				
				if (bmp != null) {
					realBound.set(0f, 0f, width, height);
					layerBound.set(0f, 0f, bmp.getWidth(), bmp.getHeight());
					
					matrix.reset();
					// A 500x250 bitmap in a 1000x800 output scales by min(2, 3.2) = 2, so
					// layerBound becomes (0, 150, 1000, 650).
					matrix.setRectToRect(layerBound, realBound, Matrix.ScaleToFit.CENTER);
					matrix.mapRect(layerBound);
					
					int layerMode = cookie.getLayerMode(i);
					// The mode is an index into PorterDuff.Mode.values(). Both branches set the
					// transfer mode because the paint is shared, so a previous layer's mode would
					// otherwise carry over.
					if (layerMode > -1) {
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[layerMode]));
					} else {
						paint.setXfermode(null);
					}
					
					if (cookie.isAnimated()) {
						// Animated layers ignore offset, scale and mirroring; with width 1000 and
						// a 400 px bitmap, left is 300.
						float left = (width - bmp.getWidth()) / 2.0f;
						float top = (height - bmp.getHeight()) / 2.0f;
						canvas.drawBitmap(bmp, left, top, paint);
					} else {
						canvas.save();
						canvas.translate(offsetX, offsetY);
						// Mirroring and scaling pivot on the layer's fitted center, so a flipped
						// layer stays in place.
						canvas.scale(xMultiplier * scale, yMultiplier * scale, layerBound.centerX(), layerBound.centerY());
						canvas.drawBitmap(bmp, null, layerBound, paint);
						canvas.restore();
					}
				}
			} finally {
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
	}
	
	/**
	 * Parses the mask SVG from a file path or a resource id and numbers its path elements 0, 1, 2
	 * in layer order. A matrix layer is stored under the current counter, so it attaches to the
	 * next path that follows; the last such matrix wins, and one after the final path is unused.
	 * Returns an empty map when the SVG does not load.
	 */
	private Map<Integer, Placement> buildPlacements(PIPEffectCookie cookie) {
		int mrid = cookie.getMaskResId();
		String mpath = cookie.getMaskPath();
		
		com.larvalabs.svgandroid.SvgPicture svg = SVGParser.loadSvg(Lib.getAppContext(), mpath, null, mrid);
		
		if (svg == null) {
			return Collections.emptyMap();
		}
		
		LayeredShape root = svg.getShapeGroup();
		
		SparseArray<PathElement> result = new SparseArray<PathElement>();
		SparseArray<Matrix> matrices = new SparseArray<Matrix>();
		
		int idx = 0;
		// Extract shape paths and transformation matrices
		for (ShapeLayer l : root.getLayers()) {
			if (l.getElement() instanceof PathElement) {
				result.put(idx, (PathElement) l.getElement());
				if (matrices.get(idx) == null) {
					matrices.put(idx, null);
				}
				idx++;
			}

			if (l.getElement() instanceof MatrixContent) {
				MatrixContent content = (MatrixContent) l.getElement();
				Matrix m = content.getMatrix();

				if (m != null) {
					matrices.put(idx, content.getMatrix());
				}
			}
		}
		
		// LinkedHashMap keeps the ascending key order of the SparseArray.
		Map<Integer, Placement> placements = new LinkedHashMap<Integer, PipEffectTask.Placement>();
				
		for (int i = 0; i < result.size(); i++) {
			int key = result.keyAt(i);
			placements.put(key, new Placement(result.get(key), matrices.get(key)));
		}
		
		return placements;
	}

	/**
	 * Passes no pixels, so background pixels are read from src or from the cookie's source path.
	 */
	public Bitmap render(Bitmap src, PIPEffectCookie cookie, PreviewCookies cookies) {
		return renderPixels(src, null, cookie, cookies);
	}
	
	/**
	 * Returns a new output bitmap that the caller owns. src is always consumed: it is recycled, or
	 * replaced by a scaled copy that is recycled, on success and failure alike. pixels must hold
	 * src's pixels and are used only when the cookie has no source path.
	 */
	public Bitmap renderPixels(Bitmap src, int[] pixels, PIPEffectCookie cookie, PreviewCookies cookies) {
		int width = src.getWidth();
		int height = src.getHeight();
		int outWidth;
		int outHeight;

		Bitmap bmp = null;
		RatioTask ratioTask = null;
		Bitmap maskBitmap = null;
		Bitmap tmp = src;
		
        try {
            PhotoPath sourcePath = cookie.getSourcePath();
            
            if (sourcePath != null) {
                    // The background's size is capped at the larger source side, then the bitmap
                    // is turned upright by its EXIF rotation.
                    maskBitmap = BitmapUtils.loadBitmap(sourcePath, Math.max(width, height));
                    maskBitmap = BitmapUtils.rotateBitmap(maskBitmap, OrientationUtils.getRotationDegrees(sourcePath));  
                    
                    int mw = maskBitmap.getWidth();
                    int mh = maskBitmap.getHeight();
					// Scale the source down when the mask is smaller
					if (mw < width || mh < height) {
						// Shrinks along the axis with the larger shortfall, keeping aspect. A
						// 2000x1500 source with a 1000x800 background has shortfalls 1000 and 700,
						// so width wins and the source becomes 1000x750.
						if (mw < width && width - mw > height - mh) {
							height = (int) (mw / ((float) width / height));
							width = mw;
						} else if (mh < height) {
							width = (int) (mh / ((float) height / width));
							height = mh;
						}
						
						bmp = Bitmap.createScaledBitmap(src, width, height, true);
						// The scaled copy becomes tmp, and bmp is cleared so the finally block
						// does not free the bitmap now in use.
						if (bmp != null && bmp != src) {
							src.recycle();
							tmp = bmp;
							bmp = null;
						}
					}
					
                	if (cookie.getFilterId() != 0) {
                		pixels = BitmapUtils.getPixels(maskBitmap);
                		PipEffectUtils.applyFilter(pixels, cookie.getFilterId());
                	} else {
                		pixels = BitmapUtils.getPixels(maskBitmap);
                	}
                	
                	maskBitmap.recycle();
                	maskBitmap = null;
                	
                	// The output keeps the possibly shrunk source size, while the pixel work below
                	// runs at the background's own size.
                	outWidth = width;
                	outHeight = height;
                	width = mw;
                	height = mh;
            } else {
                if (pixels == null) {
                    pixels = BitmapUtils.getPixels(src);
                }
                outWidth = width;
                outHeight = height;
            }
            
            // Processes the pixels with the cookie's blur radius; release frees the task before
            // any drawing.
            ratioTask = new RatioTask(pixels, null, width, height, cookie.getBlurRadius());                   
            ratioTask.run();
            result = ratioTask.getPixels();
            ratioTask.release();
            ratioTask = null;
            
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            bmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            
            // Modified preview cookies place the background by their own scale and offset.
            // Otherwise it is drawn 1:1, centered and cropped on any axis where it exceeds the
            // output.
            if (cookies != null && cookies.isModified()) {
            	Bitmap maskedImage = Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
            	PreviewDrawer.draw(maskedImage, canvas, cookies);
            	maskedImage.recycle();
            } else {
            	// A 1000x800 background over a 1000x750 output gives dx 0 and dy -25, trimming 25
            	// px at top and bottom.
            	float dx = (width > outWidth) ? (outWidth - width) / 2f : 0f;
            	float dy = (height > outHeight) ? (outHeight - height) / 2f	: 0f;
            	canvas.save();
            	canvas.translate(dx, dy);
            	canvas.drawBitmap(result, 0, width, 0, 0, width, height, true, paint);
            	canvas.restore();
            }
            result = null;
 
            Matrix matrix = new Matrix();
            RectF realBound = new RectF();
            RectF layerBound = new RectF();
            RectF maskBound = new RectF();
            
            int maxSize = Math.min(outWidth, outHeight);
            
            // Each pass fits a layer's scaled size centered into the output, but only the last
            // layer's rectangle is left in realBound. With no layers realBound stays empty and
            // both scales below are zero.
            for (int i = 0; i < cookie.getLayerCount(); i++) {
            	PhotoPath photo = null;
            	if (cookie.getLayerPath(i) != null) {
            		photo = PhotoPath.create(cookie.getLayerPath(i), null);
            	}
            	
            	int[] layerSize = BitmapUtils.getScaledImageSize(photo,
            	                                                 cookie.getLayerResId(i), 
            	                                                 maxSize);
            	
            	matrix.reset();
            	layerBound.set(0f, 0f, layerSize[0], layerSize[1]);
            	maskBound.set(0f, 0f, outWidth, outHeight);
            	matrix.setRectToRect(layerBound, maskBound, Matrix.ScaleToFit.CENTER);            	
            	realBound.set(0f, 0f, layerSize[0], layerSize[1]);
            	
            	matrix.mapRect(realBound);
            }

            // A 500-unit mask over realBound (125, 0, 875, 750) scales by 1.5, so mask point (100,
            // 100) lands at (275, 150).
            float xScale = realBound.width() / cookie.getMaskWidth();
            float yScale = realBound.height() / cookie.getMaskHeight();
            
            matrix.reset();
            matrix.preScale(xScale, yScale);
            matrix.postTranslate(realBound.left, realBound.top);

            // Shapes are drawn before image layers so the layers' blend modes apply over them.
            drawSvgLayers(canvas, tmp, matrix, paint, cookie, outWidth, outHeight);
            drawImageLayers(canvas, paint, cookie, outWidth, outHeight);
            
            tmp.recycle();
            tmp = null;

            // Clearing bmp hands the bitmap to the caller, because the finally block frees only
            // what is still set.
            Bitmap result = bmp;
            bmp = null;
            return result;
        } finally {
			// After success tmp and bmp are already null; after a failure each live bitmap and the
			// RatioTask are freed here.
			if (tmp != null) {
				tmp.recycle();
			}
			
			if (bmp != null) {
				bmp.recycle();
			}
			
			if (maskBitmap != null) {
				maskBitmap.recycle();
			}
			
			if (ratioTask != null) {
				ratioTask.release();
			}
        }
    }
	
	/**
	 * Reallocates the buffer and updates width and height only when the pixel count changes;
	 * otherwise the output is copied into the same array. The photo's size follows the output. Any
	 * Throwable, including out-of-memory, goes to onError.
	 */
	@Override
	public void run() {
		Bitmap result = null;
		
		try {
			result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			// renderPixels recycles the bitmap built above; passing pixels lets it skip reading
			// them back when there is no source path.
			result = renderPixels(result, pixels, cookie, previewCookies);
			
			if (pixels.length != result.getWidth() * result.getHeight()) {
				width = result.getWidth();
				height = result.getHeight();
				pixels = new int[width * height];
			}
			
			result.getPixels(pixels, 0, width, 0, 0, width, height);
			result.recycle();
			result = null;
			
			if (photo != null) {
				photo.setWidth(width);
				photo.setHeight(height);
			}

			if (listener != null) {
				listener.onDone(pixels, width, height);
			}
		} catch (Throwable e) {
			if (result != null) {
				result.recycle();
				result = null;
			}
			
			if (listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * photo may be null; run only writes the output size into it.
	 */
	public PipEffectTask(int[] pixels, Photo photo, TaskListener listener,
	                     int width, int height, PIPEffectCookie cookie, PreviewCookies previewCookies) {
		super(pixels, listener, width, height);
		this.photo = photo;
		this.cookie = cookie;
		this.previewCookies = previewCookies;
	}
}
