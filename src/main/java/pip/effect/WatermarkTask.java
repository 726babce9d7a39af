/*
 * Stamps a watermark on a pixel buffer: the pixels are wrapped in a bitmap, passed to
 * WatermarkUtils, and read back into the same array before onDone.
 */
package pip.effect;

import android.graphics.Bitmap;
import android.util.Log;

import app.editor.WatermarkUtils;
import app.talletor.BitmapTask;
import app.talletor.TaskListener;

public class WatermarkTask extends BitmapTask {
	
	@Override
	public void run() {
		Bitmap watermarked = null;
		
		try {
			watermarked = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);			
			watermarked = WatermarkUtils.addWatermark(watermarked, 0);
			// The returned bitmap must be at least width by height, since its pixels overwrite the
			// input array in place.
			watermarked.getPixels(pixels, 0, width, 0, 0, width, height);
			
			if (listener != null) {
				listener.onDone(pixels, width, height);
			}
		} catch (Throwable e) {
			// Failures are logged under the WATERMARK tag and sent to the listener; the bitmap is
			// recycled either way.
			Log.e("WATERMARK", null, e);
			
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			if (watermarked != null) {
				watermarked.recycle();
			}
		}
	}	

	public WatermarkTask(int[] pixels, TaskListener listener, int width, int height) {
		super(pixels, listener, width, height);
	}
}
