package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's ContextCompat (com.android.support:support-compat), which
 * LeakCanary 1.6.3 calls to start its heap analysis service. The version its pom names is not
 * served, and the served one repeats classes AndroidX core holds; this hands on to AndroidX's
 * ContextCompat, with the one member LeakCanary calls.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }
}
