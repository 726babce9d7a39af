/*
 * Keeps a pan-and-zoom transform for one bitmap inside a rectangle, and draws the bitmap with it
 * either once or as a repeating texture. Touch input feeds the transform: one-finger drags change
 * offsetX and offsetY, and a ScaleGestureDetector changes scale. Drags and reset also refresh the
 * percent offsets, so a transform can be reapplied after the bounds change. draw and getMatrix
 * each rebuild their matrix from scale, the fit scale and the offsets. The callback hears
 * onBeforeTransform before each rebuild and onTransformChanged after touch input.
 */
package com.ixlevia.photostudio.visual.components.texturetransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.core.Lib;

public class ImageTransformer {
	public static final int MODE_IMAGE = 0;
	public static final int MODE_TEXTURE = 1;
	
	public interface TransformCallback {
		public void onBeforeTransform();
		
		public void onTransformChanged();
	}
	
	private Bitmap bitmap;
	private BitmapShader shader;
	private Paint paint;

	private Matrix touchMatrix = new Matrix();
	private Matrix resultMatrix = new Matrix();
	private Matrix tileMatrix = new Matrix();

	private float scale = 1;
	private float offsetX;
	private float offsetY;

	/**
	 * The same offsets as percentages of the bounds size, kept in step by updatePercentOffset and
	 * read back by applyPercentOffset.
	 */
	private float offsetPercentX;
	private float offsetPercentY;

	/**
	 * Upper limit for pinch zoom; texture mode overwrites it on every computeFitScale.
	 */
	private float maxScale = 3f;

	private RectF bounds = new RectF();

	private float lastX;
	private float lastY;

	/**
	 * Set once a second pointer appears, and cleared only on ACTION_UP, so the finger left over
	 * from a pinch does not drag the picture.
	 */
	private boolean pinching;

	private int mode = MODE_IMAGE;

	private ScaleGestureDetector scaleDetector;

	private TransformCallback callback;

	public ImageTransformer(TransformCallback callback) {
		this.callback = callback;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(200);
	}
	
	/**
	 * Image mode takes the larger ratio so the bitmap covers the bounds; texture mode takes the
	 * smaller so it fits inside, and caps zoom at 1/fit so scale*fit never passes 1. Example:
	 * bounds 1000x500 and bitmap 2000x1000 give both ratios 0.5 and maxScale 2.
	 */
	private float computeFitScale() {
		float w = bounds.width();
		float h = bounds.height();
		float iw = bitmap.getWidth();
		float ih = bitmap.getHeight();

		float scaleX = w / iw;
		float scaleY = h / ih;

		if (mode == MODE_IMAGE) {
			return Math.max(scaleX, scaleY);
		} else {
			float scale = Math.min(scaleX, scaleY);
			maxScale = 1f / scale;
			return scale;
		}
	}
	
	/**
	 * Adds the movement since the last point to the offsets, then makes this point the new
	 * reference.
	 */
	private void moveBy(float[] points) {
		offsetX += points[0] - lastX;
		offsetY += points[1] - lastY;
		lastX = points[0];
		lastY = points[1];
		updatePercentOffset();
	}
	
	private void updateMatrix(Matrix matrix, boolean includeBounds, int dx, int dy) {
		callback.onBeforeTransform();
		
		bounds.set(bounds.left + dx, bounds.top + dy, bounds.right + dx, bounds.bottom + dy);
		matrix.reset();
		float fitScale = computeFitScale();

		// Zooms about the bitmap centre first, then applies the fit scale, then the offset. With a
		// 200x200 bitmap and scale 2, corner (0,0) maps to (-100,-100) before fitting, so zoom
		// grows the picture evenly around its middle.
		matrix.preScale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		matrix.postScale(fitScale, fitScale);

		// Without bounds, the result is relative to the bounds origin.
		matrix.postTranslate(offsetX + (includeBounds ? bounds.left : 0), offsetY + (includeBounds ? bounds.top : 0));
	}
	
	/**
	 * Example: offsetPercentX 25 on bounds 400 wide gives offsetX 100.
	 */
	public void applyPercentOffset() {
		offsetX = offsetPercentX / 100 * bounds.width();
		offsetY = offsetPercentY / 100 * bounds.height();
	}
	
	public void updatePercentOffset() {
		offsetPercentX = (offsetX / bounds.width() * 100);
		offsetPercentY = (offsetY / bounds.height() * 100);
	}
	
	public void draw(Canvas canvas, int dx, int dy, boolean flipX, boolean flipY, float angle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		updateMatrix(tileMatrix, true, dx, dy);

		canvas.save();

		float sx = flipX ? -1 : 1;
		float sy = flipY ? -1 : 1;

		canvas.scale(sx, sy, bounds.centerX(), bounds.centerY());
		// The rotation sign flips once per mirror axis, so the picture turns the same way on
		// screen whether flipped or not.
		canvas.rotate(angle * (flipX ? -1 : 1) * (flipY ? -1 : 1), bounds.centerX(), bounds.centerY());

		// Image mode draws the bitmap once. Texture mode fills the clipped bounds with the
		// repeating shader, which setBitmap created for any bitmap that passed the check above.
		if (mode == MODE_IMAGE) {
			canvas.drawBitmap(bitmap, tileMatrix, paint);			
		} else {
			shader.setLocalMatrix(tileMatrix);
			paint.setShader(shader);
			
			canvas.save();
			canvas.clipRect(bounds);
			canvas.drawPaint(paint);
			canvas.restore();
		}

		canvas.restore();
	}
	
	public float getScale() {
		return scale;
	}
	
	public float getOffsetX() {
		return offsetX;
	}
	
	public float getOffsetPercentX() {
		return offsetPercentX;
	}
	
	public float getOffsetY() {
		return offsetY;
	}
	
	public float getOffsetPercentY() {
		return offsetPercentY;
	}

	/**
	 * Returns the shared resultMatrix, which is rebuilt on every call, so a kept reference changes
	 * with later calls.
	 */
	public Matrix getMatrix(boolean includeBounds) {
		updateMatrix(resultMatrix, includeBounds, 0, 0);
		return resultMatrix;
	}

	public boolean onTouchEvent(MotionEvent event, boolean flipX, boolean flipY, float angle) {
		// The detector is made on the first touch, using the application context from Lib.
		if (scaleDetector == null) {
			scaleDetector = new ScaleGestureDetector(Lib.getAppContext(), new ScaleListener());
		}
		scaleDetector.onTouchEvent(event);

		// Any multi-pointer event is left to the scale detector.
		if (event.getPointerCount() > 1) {
			pinching = true;
			callback.onTransformChanged();
			return true;
		}
	    	        
		final float[] points = new float[] { event.getX(), event.getY() };
		
		// This matrix is the exact inverse of the flip and rotation that draw puts on the canvas,
		// so drag deltas are measured in the picture's own axes and the picture follows the finger
		// on screen.
		touchMatrix.reset();
		touchMatrix.postRotate(-angle, bounds.centerX(), bounds.centerY());
		touchMatrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1, bounds.centerX(), bounds.centerY());
		touchMatrix.mapPoints(points);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = points[0];
				lastY = points[1];
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pinching) {
					moveBy(points);
					callback.onTransformChanged();
				}

				break;
			case MotionEvent.ACTION_UP:
				if (!pinching) {
					moveBy(points);
				}
				// ACTION_UP ends any gesture, so the next ACTION_DOWN starts a plain drag.
				pinching = false;
				callback.onTransformChanged();
				break;
		}

		return true;
	}

	/**
	 * Alpha changes only on a real mode change: 200 for image mode and opaque 255 for textures.
	 */
	public void setMode(int mode) {
		if (this.mode != mode) {
			if (mode == MODE_IMAGE) {
				paint.setAlpha(200);
			} else {
				paint.setAlpha(255);
			}
		}
		this.mode = mode;
	}

	public void setBounds(RectF bounds) {
		this.bounds.set(bounds);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;

		if (bitmap != null && !bitmap.isRecycled()) {
			shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	/**
	 * Centres the fitted bitmap. With bounds 1000x500 and a 200x200 bitmap in image mode, fit is 5
	 * and the offsets are (0, -125), cropping 125 px top and bottom. Bounds and bitmap must be set
	 * first.
	 */
	public void reset() {
		scale = 1;
		
		callback.onBeforeTransform();
		
		float fitScale = computeFitScale();

		float deltaX = bounds.width() - bitmap.getWidth() * fitScale;
		float deltaY = bounds.height() - bitmap.getHeight() * fitScale;

		offsetX = deltaX / 2;
		offsetY = deltaY / 2;
		updatePercentOffset();
	}
	
	/**
	 * Reapplies a stored transform against the current bounds, so setBounds must come before this
	 * call.
	 */
	public void setTransform(float scale, float offsetPercentX, float offsetPercentY) {
		this.scale = scale;
		
		this.offsetPercentX = offsetPercentX;
		this.offsetPercentY = offsetPercentY;
		applyPercentOffset();		
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Keeps the product within [0.4, maxScale].
			scale *= detector.getScaleFactor();

			if (scale < 0.4f) {
				scale = 0.4f;
			} else if (scale > maxScale) {
				scale = maxScale;
			}
			return true;
		}
	}

}
