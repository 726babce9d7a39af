package app.editor;

import android.util.Log;

import com.ixlevia.photostudio.utils.LogSink;

/**
 * Crash-report sink of the app: the values logged before an error give its context. No crash
 * service is linked, so everything goes to the system log.
 */
public class CrashlyticsLogger implements LogSink {
    private static final String TAG = "Crashlytics";

    @Override
    public void onMessage(String m) {
        Log.i(TAG, String.valueOf(m));
    }

    @Override
    public void onError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    @Override
    public void onBoolean(String key, boolean v) {
        Log.i(TAG, key + "=" + v);
    }

    @Override
    public void onInt(String key, int v) {
        Log.i(TAG, key + "=" + v);
    }

    @Override
    public void onPair(String key, String v) {
        Log.i(TAG, key + "=" + v);
    }
}
