/*
 * Schedules local reminder notifications with the Android AlarmManager. setReminder and
 * setBirthdayReminder both build a broadcast intent that carries the display text. Each uses its
 * own action and passes the intent to setAlarm. setAlarm shifts the time earlier by minutesBefore
 * and registers a PendingIntent, using the reminder id as its request code. Because the id and
 * action together identify the alarm, setting the same id again replaces the earlier alarm, and
 * cancelReminder can find it.
 */
package com.quavilor.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavilor.enums.REMINDERTIME;

import java.util.Calendar;

/**
 * Sets and cancels the alarms of reminders and birthday reminders. The alarm goes off ahead of
 * the given time by the reminding preference ({@link REMINDERTIME}; -1 or none means at the
 * time itself) and makes {@link ReminderReceiver} show the notification.
 */
public class ReminderManager {

    /**
     * The two actions keep a reminder and a birthday reminder with the same id apart, since a
     * PendingIntent is matched by action and request code.
     */
    static final String ACTION_REMINDER = "com.quavilor.reminders.REMINDER";
    static final String ACTION_BIRTHDAY_REMINDER = "com.quavilor.reminders.BIRTHDAY_REMINDER";
    /**
     * These keys are shared with ReminderReceiver, which reads the title, message and id back
     * under the same names.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_SCHOOL_ID = "schoolId";
    static final String EXTRA_KID_ID = "kidId";

    private final Context context;
    private final AlarmManager alarmManager;

    public ReminderManager(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Unboxes id directly, so callers must pass a non-null id. The school id travels with the
     * alarm but is not read by ReminderReceiver.
     */
    public void setReminder(Integer id, Calendar when, String title, String schoolId, String message, Integer remindingPreference) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION_REMINDER);
        intent.putExtra(EXTRA_ID, id.intValue());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_SCHOOL_ID, schoolId);
        setAlarm(id, intent, when, remindingPreference);
    }

    /**
     * The int preference is boxed on the way to setAlarm, so a birthday reminder never takes the
     * null branch of minutesBefore.
     */
    public void setBirthdayReminder(int id, Calendar when, String title, String kidId, String message, int remindingPreference) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION_BIRTHDAY_REMINDER);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_KID_ID, kidId);
        setAlarm(id, intent, when, remindingPreference);
    }

    /** Cancels the alarm of the reminder with the given id, if one is set. */
    public void cancelReminder(int id) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION_REMINDER);
        // FLAG_NO_CREATE returns null rather than creating a new PendingIntent when none exists
        // for this id and action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well stops a later FLAG_NO_CREATE lookup from
            // finding a stale one.
            pendingIntent.cancel();
        }
    }

    private void setAlarm(int id, Intent intent, Calendar when, Integer remindingPreference) {
        // Cloned so the caller's Calendar is not moved. For example, when at 10:00 with the
        // one-hour preference subtracts 60 minutes and fires at 09:00.
        Calendar alarmTime = (Calendar) when.clone();
        alarmTime.add(Calendar.MINUTE, -minutesBefore(remindingPreference));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id
        // and action, so the new title and message are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set is not exact, so the system
        // may deliver the alarm somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Returns 0 for null or any preference without a case, which places the alarm at the given
     * time itself. For example, RemindingTime2Days gives 2 * 24 * 60 = 2880 minutes.
     */
    private static int minutesBefore(Integer remindingPreference) {
        if (remindingPreference == null) {
            return 0;
        }
        switch (REMINDERTIME.fromInt(remindingPreference)) {
            case RemindingTime5Mins:
                return 5;
            case RemindingTime15Mins:
                return 15;
            case RemindingTime30Mins:
                return 30;
            case RemindingTime1Hour:
                return 60;
            case RemindingTime2Hour:
                return 2 * 60;
            case RemindingTime6Hour:
                return 6 * 60;
            case RemindingTime1Day:
                return 24 * 60;
            case RemindingTime2Days:
                return 2 * 24 * 60;
            default:
                return 0;
        }
    }
}
