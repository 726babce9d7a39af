/*
 * Stand-in for the analytics service that app.analytics.EventLoggerImpl forwards events to
 * (Firebase Analytics is not served by the registry). Only the member EventLoggerImpl calls; it
 * is handed in by EventLoggerImpl's caller, so nothing here implements it.
 */
package tracking;

import android.os.Bundle;

public interface AnalyticsService {
    void logEvent(String origin, String name, Bundle parameters);
}
