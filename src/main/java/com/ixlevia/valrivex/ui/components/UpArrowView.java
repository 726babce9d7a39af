/*
 * Draws a triangle pointing up, with its tip at the top edge and its base on a bar along the
 * bottom edge, both filled with the help view background colour. setArrowXPoint rebuilds the
 * triangle around a given x using the current height and invalidates. onDraw then fills the path
 * and draws the bar.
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

public class UpArrowView extends View {
	private int arrowSize;
	
	private int strokeWidth;
	private Paint fillPaint;
	private Paint shadowPaint;
	private Path arrowPath;
	
	public UpArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	private void setUp() {
		// The 2 dp stroke only sets the thickness of the bottom bar.
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(getResources().getColor(R.color.help_view_bg_color));

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Style.FILL);
		shadowPaint.setStrokeWidth(strokeWidth);
		int blurDelta = getResources().getDimensionPixelSize(R.dimen.one_dp) * 4;
		shadowPaint.setMaskFilter(new BlurMaskFilter(blurDelta, Blur.OUTER));
		
		arrowPath = new Path();
		arrowSize = getResources().getDimensionPixelSize(R.dimen.arrow_help_size);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(arrowPath, fillPaint);
		// The bar is centred on y = getHeight(), the line the triangle's base lies on.
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), fillPaint);
	}
	
	/**
	 * Must run after layout because it reads getHeight(). For x = 50, arrowSize = 8 and height 12,
	 * the corners are (50,0), (42,12) and (58,12).
	 */
	public void setArrowXPoint(int x) {
		arrowPath.reset();
		arrowPath.moveTo(x, 0);
		arrowPath.lineTo(x - arrowSize, getHeight());
		arrowPath.lineTo(x + arrowSize, getHeight());
		arrowPath.close();
		invalidate();
	}

	public UpArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp();
	}

}
