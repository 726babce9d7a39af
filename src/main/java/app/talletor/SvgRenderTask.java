/*
 * Draws a list of sticker cookies onto a pixel array through an Android Bitmap. run copies the
 * pixels into an ARGB_8888 bitmap and draws each cookie in order with the key StickersStore
 * returns for its id. It then copies the bitmap back into the same array and passes it to the
 * listener. The static draw helpers catch exceptions and return false, so a sticker that fails
 * does not stop the rest.
 */
package app.talletor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.pack.KeyStreamCipher;
import app.render.StickerDrawer;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.BitmapPool;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.StickersStore;

import java.util.Vector;

public class SvgRenderTask extends BitmapTask {
	private Vector<SvgCookies> svgCookies;

	public SvgRenderTask(int[] pixels, TaskListener listener, int width, int height, Object cookies) {
		super(pixels, listener, width, height);
		// This cast checks only for Vector, so a wrong element type fails later, when an element
		// is read.
		this.svgCookies = (Vector<SvgCookies>) cookies;
	}

	public static boolean drawStickers(Bitmap sticker, SvgCookies sc) {
		return drawStickerOnBitmap(sticker, sc, StickersStore.getStickerKey(sc.getId()));
	}

	public static boolean drawStickerOnBitmap(Bitmap result, SvgCookies sc, KeyStreamCipher kCipher) {
		try {
			Canvas canvas = new Canvas(result);
			return drawStickerOnCanvas(canvas, sc, kCipher);
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean drawStickerOnCanvas(Canvas canvas, SvgCookies sc, KeyStreamCipher kCipher) {
		try {
			StickerDrawer.renderSticker(canvas, sc, kCipher);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void run() {
		Bitmap sticker = null;
		try {
			sticker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			sticker.setPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < svgCookies.size(); i++) {
				KeyStreamCipher kCipher = StickersStore.getStickerKey(svgCookies.elementAt(i).getId());
				drawStickerOnBitmap(sticker, svgCookies.elementAt(i), kCipher);
			}
			// Writes back into the input array, so the caller's pixels are changed in place.
			sticker.getPixels(pixels, 0, width, 0, 0, width, height);
			listener.onDone(pixels, width, height);
		} catch (Throwable e) {
			Logger.error(e);
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			BitmapPool.recycle(sticker);
		}
	}
}
