/*
 * Draws a white triangle pointing down from a bar along the view's top edge, with a soft glow
 * around both. setUp builds the two paints and the path once per instance. setArrowXPoint moves
 * the triangle to a given x and triggers a redraw, and onDraw paints the glow pass first and the
 * solid white pass over it.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.valrivex.R;

public class ArrowView extends View {
	private int arrowSize;
	
	private int strokeWidth;
	private Paint whitePaint;
	private Paint blurPaint;
	private Path arrowPath;
	
	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	private void setUp() {
		// Both paints use this 2 dp stroke width, which only affects the drawLine calls; the
		// triangle itself is filled.
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
		
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setStyle(Style.FILL);
		whitePaint.setStrokeWidth(strokeWidth);
		whitePaint.setColor(getResources().getColor(android.R.color.white));

		blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurPaint.setStyle(Style.FILL);
		blurPaint.setStrokeWidth(strokeWidth);
		int blurDelta = getResources().getDimensionPixelSize(R.dimen.one_dp) * 4;
		// Blur.OUTER draws the blur only outside the shape, giving a 4 dp glow around the triangle
		// and the bar.
		blurPaint.setMaskFilter(new BlurMaskFilter(blurDelta, Blur.OUTER));
		
		arrowPath = new Path();
		arrowSize = getResources().getDimensionPixelSize(R.dimen.arrow_size);

		// BlurMaskFilter is not applied under hardware acceleration, so the view renders in
		// software for the glow to appear.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, 0, getWidth(), 0, blurPaint);
		canvas.drawPath(arrowPath, blurPaint);
		
		canvas.drawPath(arrowPath, whitePaint);
		canvas.drawLine(0, 0, getWidth(), 0, whitePaint);
	}
	
	/**
	 * Reads the current height, so call it after layout. For x = 100, arrowSize = 10 and height
	 * 20, the corners are (100,16), (90,0) and (110,0).
	 */
	public void setArrowXPoint(int x) {
		arrowPath.reset();
		arrowPath.moveTo(x, getHeight() * 0.8f);
		arrowPath.lineTo(x - arrowSize, 0);
		arrowPath.lineTo(x + arrowSize, 0);
		arrowPath.close();
		invalidate();
	}

	public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp();
	}

}
