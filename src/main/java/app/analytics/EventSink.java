/*
 * Declares a one-method contract for sending a named event with a parameter bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface EventSink {
    void send(String event, Bundle parameters);
}
