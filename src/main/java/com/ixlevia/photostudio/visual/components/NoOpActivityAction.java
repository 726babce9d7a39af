/*
 * An ActivityLauncher whose launch does nothing, so it starts nothing and never calls the
 * completion listener.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.photostudio.visual.activities.BaseActivity;

public class NoOpActivityAction extends ActivityLauncher {
    @Override
    public void launch(BaseActivity activity, int requestCode, int actionId, ActivityLauncher.OnCompleteListener onCompleteListener) {
        // no-op
    }
}
