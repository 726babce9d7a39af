// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's error log; each error goes
// to android.util.Log under its tag with its category (any object naming where it arose).
package com.nornera.android.core.log;

import android.util.Log;

public class Logger {
    /** Reports an error; critical ones are also marked so in the log. */
    public void reportError(String tag, Throwable error, Object category, boolean critical) {
        Log.e(tag, "[" + category + (critical ? ", critical" : "") + "] " + error, error);
    }

    /** Starts sending critical errors; here they stay in the log. */
    public void start() {
    }

    public void log(String tag, Throwable error, Object level) {
        reportError(tag, error, level, false);
    }

    public void logError(String tag, Throwable error, Object category) {
        reportError(tag, error, category, false);
    }
}
