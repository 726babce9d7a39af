/*
 * Draws a triangle pointing down from a horizontal bar along the top edge, filled with the help
 * view background colour and ringed by a blurred shadow. setUp prepares the paints and path once.
 * setArrowXPoint rebuilds the triangle around a given x and invalidates, and onDraw draws the
 * shadow pass under the fill pass.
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

public class DownArrowView extends View {
	private int arrowSize;
	
	private int strokeWidth;
	private Paint fillPaint;
	private Paint shadowPaint;
	private Path arrowPath;
	
	public DownArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	private void setUp() {
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(getResources().getColor(R.color.help_view_bg_color));

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Style.FILL);
		shadowPaint.setStrokeWidth(strokeWidth);
		int blurDelta = getResources().getDimensionPixelSize(R.dimen.one_dp) * 4;
		// Blur.OUTER keeps the 4 dp blur outside the shape, so the fill stays sharp while the
		// shadow spreads around it.
		shadowPaint.setMaskFilter(new BlurMaskFilter(blurDelta, Blur.OUTER));
		
		arrowPath = new Path();
		arrowSize = getResources().getDimensionPixelSize(R.dimen.arrow_help_size);

		// The blur mask filter only takes effect in a software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shadow goes first so the fill is painted on top where the two meet.
		canvas.drawLine(0, 0, getWidth(), 0, shadowPaint);
		canvas.drawPath(arrowPath, shadowPaint);
		
		canvas.drawPath(arrowPath, fillPaint);
		canvas.drawLine(0, 0, getWidth(), 0, fillPaint);
	}
	
	/**
	 * The tip sits at 80% of the current height and the base spans x ± arrowSize along y = 0.
	 * Before layout the height is 0 and the triangle collapses onto the top edge.
	 */
	public void setArrowXPoint(int x) {
		arrowPath.reset();
		arrowPath.moveTo(x, getHeight() * 0.8f);
		arrowPath.lineTo(x - arrowSize, 0);
		arrowPath.lineTo(x + arrowSize, 0);
		arrowPath.close();
		invalidate();
	}

	public DownArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp();
	}

}
