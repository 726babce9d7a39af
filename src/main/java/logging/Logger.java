/*
 * Static helpers that write under one fixed tag: the message variants log at debug, info or error
 * level, the Throwable variants at error level with the stack trace, and warning at warn level.
 * Tagged, handed out by tag and forTag, writes under its own tag.
 */
package logging;

import android.util.Log;

import java.util.Locale;

/**
 * Debug log: writes to the Android log. Messages with arguments are formatted with
 * String.format; a message without arguments is written as it is.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void log(Throwable t) {
        // The message is the throwable's toString, its class name and message, followed by the
        // stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * The formatted text becomes the message, with the throwable's trace attached.
     */
    public static void error(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    public static void errorMessage(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void warning(Throwable t, String message) {
        Log.w(TAG, String.valueOf(message), t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // Without arguments the text is logged as it is, so debug("100%") logs "100%" instead of
        // failing in String.format.
        if (args == null || args.length == 0) {
            return format;
        }
        // Locale.US keeps numbers alike on every device: "%.1f" with 1.5 gives "1.5", never "1,5".
        return String.format(Locale.US, format, args);
    }

    /**
     * Writes under the given tag instead of the default one.
     */
    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            Log.d(tag, String.valueOf(message));
        }

        public void error(Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }
    }
}
