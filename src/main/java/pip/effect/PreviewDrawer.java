/*
 * Draws a bitmap stretched over the whole canvas, scaled about the canvas center and then shifted
 * by the cookie offset. Normalized cookies are first converted using the canvas's shorter side.
 */
package pip.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixlevia.valrivex.data.PreviewCookies;

public class PreviewDrawer {
	public static void draw(Bitmap bitmap, Canvas canvas, PreviewCookies cookies) {
		if (cookies.isNormalized()) {
			final int minSide = Math.min(canvas.getHeight(), canvas.getWidth());
			cookies = cookies.denormalize(minSide);
		}		
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		RectF realBounds = new RectF();
		realBounds.set(0f, 0f, canvas.getWidth(), canvas.getHeight());
		
		Matrix scaleMatrix = new Matrix();
		// On a 1000x800 canvas with scale 1.5, bounds grow to (-250, -200, 1250, 1000) before the
		// offset moves them.
		scaleMatrix.setScale(cookies.getScale(), cookies.getScale(), 
				canvas.getWidth() >> 1, canvas.getHeight() >> 1);
		scaleMatrix.mapRect(realBounds);
		
		Matrix offsetMatrix = new Matrix();
		offsetMatrix.setTranslate(cookies.getOffsetX(), cookies.getOffsetY());
		
		offsetMatrix.mapRect(realBounds);
		
		canvas.drawBitmap(bitmap, null, realBounds, paint);
	}
}
