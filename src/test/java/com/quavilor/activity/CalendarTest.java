/*
 * Drives the calendar screen end to end against the server. Two reminders are posted through the
 * REST API for the teacher's first class: one late today and one at the start of a neighbouring
 * day in the same month. The test then waits until the signed-in app has stored both in the local
 * database before it opens the month view. It checks that the day list shows only the chosen day's
 * reminders, and that a tap on the other day switches the list. Finally, the edit screen must
 * refuse empty fields and then write the new body back to the server row.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.host.AppHost;
import com.quavilor.model.CalendarItem;
import com.quavilor.model.Reminder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The calendar: reminders that teachers saved on the server reach the month view by day; one is changed on the device. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void serverRemindersShowByDayAndTheSendersChangeReachesTheServer() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar otherDay = (Calendar) today.clone();
        // The other day is tomorrow, unless today is the month's last day; then it is yesterday.
        // Either way both days stay in the month the grid shows: on the 31st of a 31-day month it
        // becomes the 30th.
        otherDay.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : -1);
        // When the other day is tomorrow, 23:00 today and 00:00 tomorrow are only an hour apart,
        // yet each reminder must still be listed under its own day.
        today.set(Calendar.HOUR_OF_DAY, 23);
        otherDay.set(Calendar.HOUR_OF_DAY, 0);
        // The nanoTime suffix makes both texts unique, so lookups by text never match rows left on
        // the server by earlier runs.
        String event = "Puppet show " + System.nanoTime(), holiday = "Founders day " + System.nanoTime();
        // Per saveReminder, event type 1 is saved with the title "Event" and type 2 with
        // "Holiday".
        String eventId = saveReminder(event, 1, today), holidayId = saveReminder(holiday, 2, otherDay);

        AppHost.signIn("+919990000001");
        // Waits until the sync has stored both server ids in the local reminder table; synced
        // turns any database error into false, so the wait simply retries.
        assertTrue(AppHost.idleUntil(() -> synced(eventId) && synced(holidayId), AppHost.WAIT));
        Activity calendar = AppHost.start(new Intent(AppHost.app(), JuniorCalendarActivity.class));
        ListView reminders = calendar.findViewById(R.id.reminder_list);
        // The list opens on today, so the event shows up and the other day's holiday must not.
        assertTrue(AppHost.idleUntil(() -> position(reminders, event) >= 0, AppHost.WAIT));
        assertEquals(-1, position(reminders, holiday));
        GridView month = calendar.findViewById(R.id.calendar_grid);
        for (int i = 0; i < month.getChildCount(); i++)           // each week row keeps room for its days' dots
            assertEquals(month.getChildAt(0).getHeight(), month.getChildAt(i).getHeight());

        // a tap on the other day lists its holiday (tapped again if the month view's first sync, ending, went back to today)
        int day = dayPosition(month, otherDay.get(Calendar.DAY_OF_MONTH));
        // The click sits inside the polled condition. While the holiday is missing, each poll taps
        // the day again; performItemClick returns true when a listener ran, and the negation keeps
        // the wait going. Once the holiday is listed, the short-circuit stops further taps.
        assertTrue(AppHost.idleUntil(() -> position(reminders, holiday) >= 0
                || !month.performItemClick(month.getAdapter().getView(day, null, month), day, day), AppHost.WAIT));
        int holidayRow = position(reminders, holiday);
        assertEquals(-1, position(reminders, event));
        // Scrolls to the holiday's row so its rendered texts can be read, including the class name
        // before the body.
        reminders.setSelection(holidayRow);
        AppHost.idle();
        assertTrue(AppHost.texts(calendar).contains("@Class 1A " + holiday));
        // Tapping the row starts the edit screen; nextStarted takes the intent the calendar
        // launched, and start builds that activity.
        reminders.performItemClick(null, holidayRow, holidayRow);
        Activity edit = AppHost.start(AppHost.nextStarted(calendar));
        // The body field is filled after the screen opens, so the test waits for it instead of
        // reading it at once.
        assertTrue(AppHost.idleUntil(() -> ((EditText) edit.findViewById(R.id.reminder_body_value)).getText().toString()
                .equals(holiday), AppHost.WAIT));
        ((EditText) edit.findViewById(R.id.reminder_title_value)).setText("");
        ((EditText) edit.findViewById(R.id.reminder_body_value)).setText("");
        edit.findViewById(R.id.reminder_save).performClick();
        // With title and body both empty, save is refused with this toast and nothing is written.
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.reminder_title_value)).setText("Holiday");
        ((EditText) edit.findViewById(R.id.reminder_body_value)).setText(holiday + " (school closed)");
        edit.findViewById(R.id.reminder_save).performClick();
        // A valid save finishes the edit screen. Only then is the server row read back, and its
        // message field must hold the new body.
        assertTrue(AppHost.idleUntil(edit::isFinishing, AppHost.WAIT));
        assertEquals(holiday + " (school closed)",
                AppHost.api("GET", "classes/Reminder/" + holidayId, null).getString("message"));
    }

    /** A class reminder as the composer saves it (the server announces it in the class's feed). */
    private static String saveReminder(String text, int eventType, Calendar time) throws Exception {
        // Finds the seed teacher by phone; the reminder names that teacher as sender and the
        // teacher's first ClassRooms entry as the class.
        JSONObject teacher = AppHost.api("GET", "classes/Teacher?where=" + AppHost.where("PhoneNumber", "+919990000001"), null)
                .getJSONArray("results").getJSONObject(0);
        // A date in the REST form: a Date-typed object holding Instant's ISO-8601 UTC string.
        JSONObject when = new JSONObject().put("__type", "Date").put("iso", time.toInstant().toString());
        // Returns the objectId of the new Reminder row; the test later uses it for the local sync
        // check and the final server read.
        return AppHost.api("POST", "classes/Reminder", new JSONObject().put("message", text).put("title", eventType == 2 ? "Holiday" : "Event")
                .put("eventType", eventType).put("reminderTime", when).put("status", true).put("senderId", teacher.getString("objectId"))
                .put("classId", teacher.getJSONArray("ClassRooms").getString(0)).put("type", 5)).getString("objectId");
    }

    private static boolean synced(String reminderId) {
        try {
            return !DatabaseHelper.getHelper(AppHost.app()).getReminderDao().queryForEq("reminderId", reminderId).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The row of the day's reminder list that shows the text, or -1. */
    private static int position(ListView list, String text) {
        // An adapter may not exist until the day's data loads; a missing adapter counts as not
        // found rather than as an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (text.equals(((Reminder) list.getAdapter().getItem(i)).getBody()))
                return i;
        return -1;
    }

    private static int dayPosition(GridView month, int day) {
        // Cells without a CalendarItem are skipped. If the month has no cell for the day, the test
        // fails with an AssertionError instead of tapping a wrong position.
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            CalendarItem item = (CalendarItem) month.getAdapter().getItem(i);
            if (item != null && item.day == day)
                return i;
        }
        throw new AssertionError("no day " + day);
    }
}
