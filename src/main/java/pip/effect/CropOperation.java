package pip.effect;

import app.talletor.BitmapTask;
import app.talletor.TaskListener;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.valrivex.data.CropCookie;

/**
 * Cuts the crop window of a CropCookie out of the pixel array. The array is the full-size photo,
 * already turned and flipped as on screen; the window is scaled from the working bitmap to it.
 */
public class CropOperation extends BitmapTask {
	private final Photo photo;
	private final CropCookie cookie;

	public CropOperation(int[] pixels, Photo photo, TaskListener listener, int width, int height, CropCookie cookie) {
		super(pixels, listener, width, height);
		this.photo = photo;
		this.cookie = cookie;
	}

	@Override
	public void run() {
		try {
			// an odd number of quarter turns swaps the working bitmap's sides
			boolean swapped = cookie.getRotation() % 2 == 1;
			float sourceWidth = swapped ? cookie.getHeight() : cookie.getWidth();
			float sourceHeight = swapped ? cookie.getWidth() : cookie.getHeight();
			float sx = width / sourceWidth;
			float sy = height / sourceHeight;

			float[] p = cookie.getPoints();
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (int i = 0; i + 1 < p.length; i += 2) {
				minX = Math.min(minX, p[i]);
				maxX = Math.max(maxX, p[i]);
				minY = Math.min(minY, p[i + 1]);
				maxY = Math.max(maxY, p[i + 1]);
			}
			int left = Math.max(0, Math.min(width - 1, Math.round(minX * sx)));
			int top = Math.max(0, Math.min(height - 1, Math.round(minY * sy)));
			int right = Math.max(left + 1, Math.min(width, Math.round(maxX * sx)));
			int bottom = Math.max(top + 1, Math.min(height, Math.round(maxY * sy)));
			int newWidth = right - left;
			int newHeight = bottom - top;

			int[] result = new int[newWidth * newHeight];
			for (int y = 0; y < newHeight; y++) {
				System.arraycopy(pixels, (top + y) * width + left, result, y * newWidth, newWidth);
			}

			if (photo != null) {
				photo.setWidth(newWidth);
				photo.setHeight(newHeight);
			}
			listener.onDone(result, newWidth, newHeight);
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
