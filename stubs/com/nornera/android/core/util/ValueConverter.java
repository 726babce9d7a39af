// Stand-in for the location/ads SDK core (outside code, served by no registry): reads loosely typed values (from parsed JSON or maps); a value of another shape reads as null.
package com.nornera.android.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ValueConverter {
    private ValueConverter() {
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    public static Integer asInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Date asDate(Object value, DateFormat format) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String) {
            try {
                return format.parse((String) value);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public static List<Integer> asIntegerList(Object value) {
        if (!(value instanceof Iterable)) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (Object item : (Iterable<?>) value) {
            list.add(asInteger(item));
        }
        return list;
    }

    public static List<Date> asDateList(Object value, DateFormat format) {
        if (!(value instanceof Iterable)) {
            return null;
        }
        List<Date> list = new ArrayList<>();
        for (Object item : (Iterable<?>) value) {
            list.add(asDate(item, format));
        }
        return list;
    }
}
