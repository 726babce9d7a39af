/*
 * Base for objects that receive an activity's result callback arguments.
 */
package com.ixlevia.photostudio.utils;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityResultHandler {

    public abstract void handleResult(Activity activity, int requestCode, int resultCode, Intent data);
}
