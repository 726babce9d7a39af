package analytics;

import android.util.Log;

import com.ixlevia.valrivex.data.PIPEffectCookie;

import app.core.Lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports app events and caught exceptions to the analytics sink held by Lib, and to the log.
 */
public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Lib.trackEvent(event, params);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
        Map<String, String> params = new HashMap<>();
        params.put("exception", String.valueOf(e));
        logEvent(tag, params);
    }

    /**
     * One photo made with a PiP effect: the effect, the filter and whether it came from the camera
     * (otherwise from a picked picture).
     */
    public static void logCapture(PIPEffectCookie cookie, int filterId, boolean fromCamera) {
        Map<String, String> params = new HashMap<>();
        params.put("effect", String.valueOf(cookie != null ? cookie.getEffectId() : 0));
        params.put("filter", String.valueOf(filterId));
        params.put("source", fromCamera ? "camera" : "picture");
        logEvent("capture", params);
    }
}
