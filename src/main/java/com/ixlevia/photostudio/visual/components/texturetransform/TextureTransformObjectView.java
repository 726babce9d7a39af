/*
 * Shows an ImageTransformer in texture mode as a View. Touches go straight to it with no flip or
 * rotation, and each change it reports triggers a redraw through invalidate.
 */
package com.ixlevia.photostudio.visual.components.texturetransform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TextureTransformObjectView extends View implements ImageTransformer.TransformCallback {
	private boolean hidden;
	private Paint borderPaint;

	private ImageTransformer transformer;
	
	private RectF frame;

	public TextureTransformObjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextureTransformObjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		transformer = new ImageTransformer(this);
		// Texture mode keeps the whole bitmap inside the bounds, tiles it and makes the paint
		// opaque.
		transformer.setMode(ImageTransformer.MODE_TEXTURE);
	}
	
	@Override
	public void onBeforeTransform() {
	}
	
	@Override
	public void onTransformChanged() {
		invalidate();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		if (!hidden) {
			transformer.draw(canvas, 0, 0, false, false, 0);
			if (frame != null && borderPaint != null) {
				canvas.drawRect(frame, borderPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the event, because the transformer always returns true.
		return transformer.onTouchEvent(event, false, false, 0);
	}
}
