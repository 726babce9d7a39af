/*
 * Holds a calendar recurrence: a frequency, an interval, an expiry, exception dates and integer
 * filters on days, weeks and months. fromMap reads a loosely typed map through ValueConverter and
 * sets every field through its setters, so parsed rules get the same validation as hand-built
 * ones. Setters reject an unknown frequency or an out-of-range filter value with
 * InvalidParameterException. equals and hashCode cover all nine fields, so rules built from equal
 * values compare and hash alike.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.DateFormats;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Recurrence rule (frequency, interval and day, week and month filters) built from a map of values.
 */
public class RecurrenceRule {

    /**
     * One of daily, weekly, monthly or yearly, or null; setFrequency enforces this.
     */
    private String frequency;
    /**
     * Starts at 1; fromMap replaces it only when the map has an interval key, and no range check
     * is applied.
     */
    private Integer interval = 1;
    private Date expires;
    private List<Date> exceptionDates;
    /**
     * Each filter list is kept by reference, so the range check covers only the contents it had
     * when its setter ran.
     */
    private List<Integer> daysInWeek;
    private List<Integer> daysInMonth;
    private List<Integer> daysInYear;
    private List<Integer> weeksInMonth;
    private List<Integer> monthsInYear;

    static RecurrenceRule fromMap(Map<String, Object> values) {
        RecurrenceRule recurrenceRule = new RecurrenceRule();
        // An absent key leaves the default of 1 in place.
        if (values.containsKey("interval")) {
            recurrenceRule.setInterval(com.nornera.android.core.util.ValueConverter.asInteger(values.get("interval")));
        }
        recurrenceRule.setExpires(com.nornera.android.core.util.ValueConverter.asDate(values.get("expires"), DateFormats.getDefault()));
        recurrenceRule.setExceptionDates(com.nornera.android.core.util.ValueConverter.asDateList(values.get("exceptionDates"), DateFormats.getDefault()));

        // setFrequency runs before the switch, so an unrecognised string throws there and the
        // switch only ever sees the four valid names.
        String frequency = com.nornera.android.core.util.ValueConverter.asString(values.get("frequency"));
        if (frequency != null) {
            recurrenceRule.setFrequency(frequency);
            // Only the filters that belong to the frequency are read; e.g. a weekly map that also
            // has daysInMonth leaves daysInMonth null, and a daily rule reads no filters.
            switch (frequency) {
                case "daily":
                    break;
                case "weekly":
                    // Converted lists go through the validating setters, so a null or out-of-range
                    // element makes fromMap throw InvalidParameterException.
                    recurrenceRule.setDaysInWeek(com.nornera.android.core.util.ValueConverter.asIntegerList(values.get("daysInWeek")));
                    break;
                case "monthly":
                    recurrenceRule.setDaysInMonth(com.nornera.android.core.util.ValueConverter.asIntegerList(values.get("daysInMonth")));
                    recurrenceRule.setWeeksInMonth(com.nornera.android.core.util.ValueConverter.asIntegerList(values.get("weeksInMonth")));
                    break;
                case "yearly":
                    recurrenceRule.setDaysInYear(com.nornera.android.core.util.ValueConverter.asIntegerList(values.get("daysInYear")));
                    recurrenceRule.setMonthsInYear(com.nornera.android.core.util.ValueConverter.asIntegerList(values.get("monthsInYear")));
                    break;
            }
        }
        return recurrenceRule;
    }

    public String getFrequency() {
        return frequency;
    }

    public Integer getInterval() {
        return interval;
    }

    public List<Date> getExceptionDates() {
        return exceptionDates;
    }

    public List<Integer> getDaysInWeek() {
        return daysInWeek;
    }

    @Override
    public boolean equals(Object o) {
        // Each field is compared with null-safe equals; lists match only with equal elements in
        // the same order, and dates match to the millisecond.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecurrenceRule that = (RecurrenceRule) o;

        if (expires != null ? !expires.equals(that.expires) : that.expires != null) return false;
        if (frequency != null ? !frequency.equals(that.frequency) : that.frequency != null)
            return false;
        if (interval != null ? !interval.equals(that.interval) : that.interval != null)
            return false;
        if (exceptionDates != null ? !exceptionDates.equals(that.exceptionDates) : that.exceptionDates != null)
            return false;
        if (daysInWeek != null ? !daysInWeek.equals(that.daysInWeek) : that.daysInWeek != null)
            return false;
        if (daysInMonth != null ? !daysInMonth.equals(that.daysInMonth) : that.daysInMonth != null)
            return false;
        if (daysInYear != null ? !daysInYear.equals(that.daysInYear) : that.daysInYear != null)
            return false;
        if (weeksInMonth != null ? !weeksInMonth.equals(that.weeksInMonth) : that.weeksInMonth != null)
            return false;
        return monthsInYear != null ? monthsInYear.equals(that.monthsInYear) : that.monthsInYear == null;

    }

    public List<Integer> getDaysInMonth() {
        return daysInMonth;
    }

    public List<Integer> getDaysInYear() {
        return daysInYear;
    }

    public List<Integer> getMonthsInYear() {
        return monthsInYear;
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, combined by multiplying by 31 at each step.
        // Example: a rule whose only non-null field is interval 1 reaches 1 after the interval
        // step, then is multiplied by 31 six more times, giving 887503681.
        int result = expires != null ? expires.hashCode() : 0;
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (exceptionDates != null ? exceptionDates.hashCode() : 0);
        result = 31 * result + (daysInWeek != null ? daysInWeek.hashCode() : 0);
        result = 31 * result + (daysInMonth != null ? daysInMonth.hashCode() : 0);
        result = 31 * result + (daysInYear != null ? daysInYear.hashCode() : 0);
        result = 31 * result + (weeksInMonth != null ? weeksInMonth.hashCode() : 0);
        result = 31 * result + (monthsInYear != null ? monthsInYear.hashCode() : 0);
        return result;
    }

    public void setDaysInWeek(List<Integer> daysInWeek) {
        // A null list is accepted and clears the filter. A null or out-of-range element throws
        // before the field is assigned, so the previous list stays. Days of week run from 0 to 6.
        if (daysInWeek != null) {
            for (Integer dayInWeek : daysInWeek) {
                if (dayInWeek == null || dayInWeek < 0 || dayInWeek > 6) {
                    throw new InvalidParameterException("Invalid parameter for dayInWeek: " + dayInWeek + ". The valid values are [0..6].");
                }
            }
        }
        this.daysInWeek = daysInWeek;
    }

    public void setDaysInMonth(List<Integer> daysInMonth) {
        // Accepts -30 through 31; e.g. 0 and -30 pass, while 32 and -31 throw.
        if (daysInMonth != null) {
            for (Integer dayInMonth : daysInMonth) {
                if (dayInMonth == null || dayInMonth < -30 || dayInMonth > 31) {
                    throw new InvalidParameterException("Invalid parameter for dayInMonth: " + dayInMonth + ". The valid values are [-30..31].");
                }
            }
        }
        this.daysInMonth = daysInMonth;
    }

    public void setDaysInYear(List<Integer> daysInYear) {
        // Accepts -364 through 365, checked element by element like the other filters.
        if (daysInYear != null) {
            for (Integer dayInYear : daysInYear) {
                if (dayInYear == null || dayInYear < -364 || dayInYear > 365) {
                    throw new InvalidParameterException("Invalid parameter for dayInYear: " + dayInYear + ". The valid values are [-364..365].");
                }
            }
        }
        this.daysInYear = daysInYear;
    }

    public void setWeeksInMonth(List<Integer> weeksInMonth) {
        // Accepts -3 through 4.
        if (weeksInMonth != null) {
            for (Integer weekInMonth : weeksInMonth) {
                if (weekInMonth == null || weekInMonth < -3 || weekInMonth > 4) {
                    throw new InvalidParameterException("Invalid parameter for weeksInYear: " + weekInMonth + ". The valid values are [-3..4].");
                }
            }
        }
        this.weeksInMonth = weeksInMonth;
    }

    public void setMonthsInYear(List<Integer> monthsInYear) {
        // Accepts 1 through 12, so months start at 1 while days of week start at 0.
        if(monthsInYear != null) {
            for (Integer monthInYear : monthsInYear) {
                if (monthInYear == null || monthInYear < 1 || monthInYear > 12) {
                    throw new InvalidParameterException("Invalid parameter for monthInYear: " + monthInYear + ". The valid values are [1..12].");
                }
            }
        }
        this.monthsInYear = monthsInYear;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public void setFrequency(String frequency) {
        // Null is allowed and clears the frequency; matching is exact and case-sensitive, so
        // "Weekly" throws.
        if(frequency != null && !frequency.equals("daily") && !frequency.equals("weekly") && !frequency.equals("monthly") && !frequency.equals("yearly")) {
            throw new InvalidParameterException("Invalid parameter: " + frequency + ". Expected values: 'daily', 'weekly', 'monthly' or 'yearly'.");
        }
        this.frequency = frequency;
    }

    /**
     * The interval is stored without any check, unlike the filter setters.
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public void setExceptionDates(List<Date> exceptionDates) {
        this.exceptionDates = exceptionDates;
    }
}
