// Stand-in for the location/ads SDK core (outside code, served by no registry): intents the SDK opens.
package com.nornera.android.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentFactory {
    private IntentFactory() {
    }

    /** Opens the URL in whatever app takes it. */
    public static Intent createIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the picture in an app that shows images. */
    public static Intent createImageIntent(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
