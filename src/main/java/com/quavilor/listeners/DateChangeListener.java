package com.quavilor.listeners;

import java.util.Calendar;

/**
 * Callbacks of the calendar view when the selected date or month changes.
 */
public interface DateChangeListener {

    void updateReminderList(Calendar calendar);

    void updateKidBirthdaysList(Calendar calendar);

    void clearReminderList();

    void clearBirthdaysList();
}
