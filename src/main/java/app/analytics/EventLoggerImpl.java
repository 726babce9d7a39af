/*
 * Forwards each event name and its parameter bundle to the analytics service, always with the same
 * fixed first argument.
 */
package app.analytics;

import android.os.Bundle;

import tracking.AnalyticsService;

public class EventLoggerImpl implements EventSink {
    private final AnalyticsService service;

    public EventLoggerImpl(AnalyticsService service) {
        this.service = service;
    }

    @Override
    public void send(String name, Bundle parameters) {
        service.logEvent("clx", name, parameters);
    }
}
