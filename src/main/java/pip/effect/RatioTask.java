package pip.effect;

import app.talletor.BitmapTask;
import app.talletor.TaskListener;

/**
 * Blurs the pixel array in place with the given radius (three box-blur passes, close to a Gaussian
 * blur) and reports it through the listener, if one is set.
 */
public class RatioTask extends BitmapTask {
	private final float radius;

	public RatioTask(int[] pixels, TaskListener listener, int width, int height, float radius) {
		super(pixels, listener, width, height);
		this.radius = radius;
	}

	@Override
	public void run() {
		int r = Math.round(radius / 3f);
		if (r > 0 && width > 0 && height > 0) {
			int[] tmp = new int[pixels.length];
			for (int pass = 0; pass < 3; pass++) {
				boxBlur(pixels, tmp, width, height, r);
				boxBlur(tmp, pixels, height, width, r);
			}
		}
		if (listener != null) {
			listener.onDone(pixels, width, height);
		}
	}

	/**
	 * Blurs each row of src (w x h) with a box of 2r+1 pixels and writes it transposed into dst
	 * (h x w), so two calls blur both directions.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r) {
		float scale = 1f / (2 * r + 1);
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, rs = 0, gs = 0, bs = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[row + Math.min(w - 1, Math.max(0, i))];
				a += c >>> 24;
				rs += (c >> 16) & 0xFF;
				gs += (c >> 8) & 0xFF;
				bs += c & 0xFF;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (Math.round(a * scale) << 24) | (Math.round(rs * scale) << 16)
						| (Math.round(gs * scale) << 8) | Math.round(bs * scale);
				int out = src[row + Math.max(0, x - r)];
				int in = src[row + Math.min(w - 1, x + r + 1)];
				a += (in >>> 24) - (out >>> 24);
				rs += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
				gs += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
				bs += (in & 0xFF) - (out & 0xFF);
			}
		}
	}
}
