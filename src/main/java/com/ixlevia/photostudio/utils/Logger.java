/*
 * Static front that forwards each log call to one settable LogSink, which is replaceable at any
 * time; while no sink is set, calls are silently dropped.
 */
package com.ixlevia.photostudio.utils;

public class Logger {
    private static LogSink sink;

    public static void setSink(LogSink s) {
        sink = s;
    }

    public static void debug(String m) {
        if (sink != null) {
            sink.onMessage(m);
        }
    }

    public static void error(Throwable t) {
        if (sink != null) {
            sink.onError(t);
        }
    }

    public static void logBoolean(String k, boolean v) {
        if (sink != null) {
            sink.onBoolean(k, v);
        }
    }

    public static void logInt(String k, int v) {
        if (sink != null) {
            sink.onInt(k, v);
        }
    }

    public static void logPair(String k, String v) {
        if (sink != null) {
            // Null values are forwarded as the text "null", so sinks always receive a non-null
            // string.
            sink.onPair(k, v != null ? v : "null");
        }
    }
}
