package pip.effect;

import app.talletor.BitmapTask;
import app.talletor.TaskListener;

import effect.PipEffectUtils;

/**
 * Applies the camera colour filter filterId to the pixel array in place and reports it through the
 * listener.
 */
public class EffectTask extends BitmapTask {
	private final int filterId;

	public EffectTask(int[] pixels, TaskListener listener, int width, int height, int filterId) {
		super(pixels, listener, width, height);
		this.filterId = filterId;
	}

	@Override
	public void run() {
		try {
			PipEffectUtils.applyFilter(pixels, filterId);
			if (listener != null) {
				listener.onDone(pixels, width, height);
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
