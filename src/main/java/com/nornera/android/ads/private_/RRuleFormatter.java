/*
 * Builds RRULE text from a RecurrenceRule by appending one NAME=value part for each property that
 * is set, separated by semicolons. It also formats dates as UTC timestamps, which ExDateFormatter
 * uses too.
 */
package com.nornera.android.ads.private_;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a RecurrenceRule as an iCalendar (RFC 5545) RRULE value, e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
 */
final class RRuleFormatter {

    /**
     * Indexed by day number with 0 as Sunday, so a daysInWeek entry of 1 writes MO; a value
     * outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private RRuleFormatter() {
    }

    /**
     * Parts come in a fixed order, and unset or empty properties are skipped. Frequency daily with
     * daysInMonth 1 and 15 gives FREQ=DAILY;BYMONTHDAY=1,15, and a rule with nothing set gives an
     * empty string.
     */
    static String format(RecurrenceRule rule) {
        StringBuilder builder = new StringBuilder();
        if (rule.getFrequency() != null) {
            builder.append("FREQ=").append(rule.getFrequency().toUpperCase(Locale.US));
        }
        if (rule.getInterval() != null) {
            append(builder, "INTERVAL", String.valueOf(rule.getInterval()));
        }
        if (rule.getExpires() != null) {
            append(builder, "UNTIL", formatUtc(rule.getExpires()));
        }
        if (rule.getDaysInWeek() != null && !rule.getDaysInWeek().isEmpty()) {
            StringBuilder days = new StringBuilder();
            for (Integer day : rule.getDaysInWeek()) {
                if (days.length() > 0) {
                    days.append(',');
                }
                days.append(DAYS[day]);
            }
            append(builder, "BYDAY", days.toString());
        }
        appendList(builder, "BYMONTHDAY", rule.getDaysInMonth());
        appendList(builder, "BYYEARDAY", rule.getDaysInYear());
        appendList(builder, "BYMONTH", rule.getMonthsInYear());
        return builder.toString();
    }

    static String formatUtc(java.util.Date date) {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // is not safe to share between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void appendList(StringBuilder builder, String name, List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        StringBuilder list = new StringBuilder();
        for (Integer value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(value);
        }
        append(builder, name, list.toString());
    }

    private static void append(StringBuilder builder, String name, String value) {
        // Only the first part goes in without a leading semicolon, even when FREQ is absent.
        if (builder.length() > 0) {
            builder.append(';');
        }
        builder.append(name).append('=').append(value);
    }
}
