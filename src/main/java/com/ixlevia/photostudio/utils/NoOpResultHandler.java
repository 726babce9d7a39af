/*
 * Activity result handler whose handleResult does nothing with any result it gets.
 */
package com.ixlevia.photostudio.utils;

import android.app.Activity;
import android.content.Intent;

public class NoOpResultHandler extends ActivityResultHandler {
	@Override
	public void handleResult(Activity activity, int resultCode, int cookie, Intent data) {
	}
}
