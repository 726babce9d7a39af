/*
 * Renders all text cookies of a MultiTextCookie onto one pixel array, one after another. run gives
 * the first cookie to a TalleTorRenderer together with a ChainedListener at index 0. Each onDone
 * that listener receives starts a renderer for the next cookie on the returned pixels. After the
 * last cookie, it forwards the result and size to the task's listener.
 */
package app.talletor;

import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;

public class MultiTextRenderTask extends BitmapTask {

	private MultiTextCookie textCookies;
	
	public MultiTextRenderTask(int[] pixels, TaskListener listener, int width, int height, MultiTextCookie cookies) {
		super(pixels, listener, width, height);
		textCookies = cookies;
	}
	
	@Override
	public void run() {
		ChainedListener chainedListener = new ChainedListener(textCookies, 0, this.listener);
		// An empty cookie list makes get(0) throw here.
		TextCookie tc = (TextCookie) textCookies.getTextCookies().get(0);
		new TalleTorRenderer(pixels, chainedListener, width, height, tc).run();
	}
	
	static class ChainedListener implements TaskListener {

		private final MultiTextCookie cookies;
		private final int index;
		private final TaskListener next;
		
		ChainedListener(MultiTextCookie cookies, int index, TaskListener next) {
			this.cookies = cookies;
			this.index = index;
			this.next = next;
		}

		@Override
		public void onError(Throwable e) {
			if (next != null) {
				next.onError(e);
			}
		}

		@Override
		public void onDone(int[] result, int width, int height) {
			// After the last cookie the result goes on; otherwise the next cookie is rendered onto it
			if (index == cookies.getTextCookies().size() - 1) {
				if (next != null) {
					next.onDone(result, width, height);
				}
			} else {
				ChainedListener chainedListener = new ChainedListener(cookies, index + 1, next);
				TextCookie tc = (TextCookie) cookies.getTextCookies().get(index + 1);
				new TalleTorRenderer(result, chainedListener, width, height, tc).run();
			}
		}
	}
}
