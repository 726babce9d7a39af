/*
 * Immutable value holding one calendar event; the constructor sets every field once, and the
 * getters only read them afterwards.
 */
package com.nornera.android.ads.private_;

import java.util.Date;

/**
 * A calendar event an ad asks to add: start (required), end, texts, status, transparency
 * ("opaque" or "transparent") and an optional recurrence.
 */
public class CalendarEvent {

    /**
     * Start and end keep the Date objects passed in and return those same objects from the
     * getters, so changing one of those Dates later also changes this event.
     */
    private final Date start;
    private final Date end;
    private final String title;
    private final String description;
    private final String location;
    private final String status;
    private final String transparency;
    /**
     * Stored as given, null included; RRuleFormatter and ExDateFormatter turn a rule into
     * iCalendar RRULE and EXDATE text.
     */
    private final RecurrenceRule recurrence;

    public CalendarEvent(Date start, Date end, String title, String description, String location,
                         String status, String transparency, RecurrenceRule recurrence) {
        this.start = start;
        this.end = end;
        this.title = title;
        this.description = description;
        this.location = location;
        this.status = status;
        this.transparency = transparency;
        this.recurrence = recurrence;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public String getTransparency() {
        return transparency;
    }

    public RecurrenceRule getRecurrence() {
        return recurrence;
    }
}
