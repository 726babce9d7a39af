package analytics;

import java.util.Map;

/**
 * Sink for named app events, held by Lib (Lib.trackEvent, Lib.trackEventWithParams).
 */
public interface Analytics {
    void logEvent(String event, Map<String, String> params);
}
