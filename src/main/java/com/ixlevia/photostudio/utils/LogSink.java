/*
 * Receives log messages, errors and keyed boolean, int and string values.
 */
package com.ixlevia.photostudio.utils;

public interface LogSink {
    void onMessage(String m);
    void onError(Throwable t);
    void onBoolean(String key, boolean v);
    void onInt(String key, int v);
    void onPair(String key, String v);
}
