/*
 * Identifies one calendar day by year, month and day, so it can be used as a key in hash-based
 * collections.
 */
package com.quavilor.model;

import java.util.Calendar;

/**
 * A day shown in the calendar (month is 0-based as in Calendar).
 */
public class CalendarItem {

    public int year;
    public int month;
    public int day;
    public boolean isHoliday;

    public CalendarItem(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Only the date fields are compared, so two items for the same day are equal even when
        // their isHoliday differs.
        if (!(obj instanceof CalendarItem))
            return false;
        CalendarItem other = (CalendarItem) obj;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // For example, year 2020, month 0, day 1 gives (24240 + 0) * 31 + 1 = 751441; every valid
        // day gets its own value.
        return (year * 12 + month) * 31 + day;
    }
}
