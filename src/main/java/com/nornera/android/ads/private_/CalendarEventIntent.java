/*
 * Builds an intent that opens the calendar's insert screen with the event's details prefilled.
 */
package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Simple class to help fire intents for the scheduling of a calendar event
 */
public final class CalendarEventIntent {

    @TargetApi(14)
    public static Intent createInsertIntent(CalendarEvent calendarEvent) {
        // NEW_TASK allows starting the intent from a non-activity context, and NO_HISTORY keeps
        // the calendar screen out of the back stack once left.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null event yields a bare insert intent with no extras.
        if (calendarEvent != null) {
            // The begin time is always added when an event is given, while every other field below
            // is added only when non-null.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarEvent.getStart().getTime());

            if (calendarEvent.getEnd() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarEvent.getEnd().getTime());
            }

            if (calendarEvent.getTitle() != null) {
                intent.putExtra(CalendarContract.Events.TITLE, calendarEvent.getTitle());
            }

            if (calendarEvent.getDescription() != null) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, calendarEvent.getDescription());
            }

            if (calendarEvent.getLocation() != null) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarEvent.getLocation());
            }

            if (calendarEvent.getStatus() != null) {
                intent.putExtra(CalendarContract.Events.STATUS, calendarEvent.getStatus());
            }

            if (calendarEvent.getTransparency() != null) {
                // "opaque" maps to 0, which is CalendarContract's busy availability; any other
                // transparency value maps to 1, which is free.
                intent.putExtra(CalendarContract.Events.AVAILABILITY,
                        !calendarEvent.getTransparency().equals("opaque") ? 1 : 0);
            }

            // The same recurrence produces both the repeat rule and the excluded dates through
            // separate formatters.
            if (calendarEvent.getRecurrence() != null) {
                intent.putExtra(CalendarContract.Events.RRULE, RRuleFormatter.format(calendarEvent.getRecurrence()));
                intent.putExtra(CalendarContract.Events.EXDATE, ExDateFormatter.format(calendarEvent.getRecurrence()));
            }
        }

        return intent;
    }
}
