/*
 * Abstract hook for starting a screen from a BaseActivity with a layout and request code,
 * reporting completion through a callback.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.photostudio.visual.activities.BaseActivity;

public abstract class ActivityLauncher {
	public abstract void launch(BaseActivity activity, int layoutId, int requestCode, OnCompleteListener listener);
	
	public interface OnCompleteListener {
		void onComplete();
	}
}
