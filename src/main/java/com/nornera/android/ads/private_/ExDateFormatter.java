package com.nornera.android.ads.private_;

import java.util.Date;
import java.util.List;

/**
 * Writes the exception dates of a RecurrenceRule as an iCalendar EXDATE value: UTC times,
 * comma-separated. Null when the rule has none.
 */
final class ExDateFormatter {

    private ExDateFormatter() {
    }

    static String format(RecurrenceRule rule) {
        List<Date> dates = rule.getExceptionDates();
        if (dates == null || dates.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Date date : dates) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(RRuleFormatter.formatUtc(date));
        }
        return builder.toString();
    }
}
