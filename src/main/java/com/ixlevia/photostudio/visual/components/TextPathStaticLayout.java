/*
 * A StaticLayout that, when its TextPathDetails holds a path, draws the text along that path and
 * reports the path's scaled height instead of the laid-out height; without a path it behaves as a
 * plain StaticLayout.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextPathStaticLayout extends StaticLayout {
	private final TextPathDetails pathDetails;
	private final boolean alignToPath;
	private int fixedHeight;
	/**
	 * Passed to the path drawing only; the plain layout path ignores it.
	 */
	public boolean singleLine = true;

	public TextPathStaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad, TextPathDetails pathDetails, boolean alignToPath) {
		super(source, paint, width, align, spacingmult, spacingadd, includepad);
		this.pathDetails = pathDetails;
		this.alignToPath = alignToPath;
	}

	private boolean hasPathDetails() {
		// pathDetails itself must be non-null; only the path inside it may be absent.
		return pathDetails.getTextPath() != null;
	}

	public TextPathDetails getPathDetails() {
		return pathDetails;
	}
	
	public void setFixedHeight(float height) {
		// Rounded up, so 12.2 becomes 13.
		this.fixedHeight = (int) Math.ceil(height);
	}
	
	@Override
	public void draw(Canvas canvas, Path highlight, Paint highlightpaint, int cursorOffsetVertical) {
		if (hasPathDetails()) {
			pathDetails.drawText(canvas, getText().toString(), getWidth(), getHeight(), getPaint(), alignToPath, fixedHeight, singleLine);
		} else {
			super.draw(canvas, highlight, highlightpaint, cursorOffsetVertical);
		}
	}

	@Override
	public int getHeight() {
		if (hasPathDetails()) {
			return pathDetails.getScaledHeight(getWidth());
		}
		return super.getHeight();
	}
}
