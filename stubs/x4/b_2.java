package x4;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK App starts in initServices (no registry serves it). It sends
 * nothing anywhere; starting a session only logs locally when logging is on. Names are the ones App
 * calls: c_2 is the session builder, b(logEnabled), c(continueSessionMillis), a(context, apiKey).
 */
public final class b_2 {
    private b_2() {
    }

    public static final class c_2 {
        private boolean logEnabled;
        private long continueSessionMillis;

        public c_2 b(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public c_2 c(long continueSessionMillis) {
            this.continueSessionMillis = continueSessionMillis;
            return this;
        }

        public void a(Context context, String apiKey) {
            if (logEnabled) {
                Log.d("x4", "session started for " + context.getPackageName()
                        + ", continues for " + continueSessionMillis + " ms");
            }
        }
    }
}
