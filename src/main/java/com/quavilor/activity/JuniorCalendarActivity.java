/*
 * Shows either the reminders or the kids' birthdays for one calendar day, switching between two
 * parallax lists. A date callback such as updateReminderList clears the shared list and then calls
 * updateReminders, which queries DBUtil for the school branch and appends the results. The
 * birthday path works the same way: it loads every kid of the branch and keeps those whose month
 * and day match. Tapping a reminder opens the edit screen if the user is allowed to edit it. The
 * meeting button either asks the sender to confirm before startMeet, or opens the join screen
 * directly for everyone else.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;
import com.quavilor.adapter.CalenderDayAdapter;
import com.quavilor.adapter.KidBirthdayAdapter;
import com.quavilor.adapter.ReminderListAdapter;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.CalendarView;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.quavilor.listeners.DateChangeListener;
import com.quavilor.model.Kid;
import com.quavilor.model.Reminder;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorCalendarActivity extends JuniorBaseActivity implements DateChangeListener {
    private ParallaxListView reminderListView;
    private ParallaxListView birthdayListView;
    private ReminderListAdapter reminderListAdapter;
    /**
     * Holds the reminders for the selected day; the fill code only appends, so it must be cleared
     * first, otherwise a day with 3 reminders followed by one with 2 would show 5.
     */
    private List<Reminder> reminderGlobalList = new ArrayList<>();
    private KidBirthdayAdapter kidBirthdayAdapter;
    /**
     * Birthday counterpart of reminderGlobalList, with the same rule: clear before refilling.
     */
    private List<Kid> birthdayGlobalList = new ArrayList<>();
    private ButtonGotham addreminder;
    /**
     * Rebuilt by every showDialog call; kept as a field so the Yes and Cancel listeners can
     * dismiss the menu that is currently shown.
     */
    private PowerMenu dialogMenu;
    private CalenderDayAdapter calenderDayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        reminderListView = findViewById(R.id.reminder_list);
        birthdayListView = findViewById(R.id.birthdays_list);
        // The reminder list is the default view; the birthday list and the add button start
        // hidden.
        birthdayListView.setVisibility(View.GONE);
        addreminder = findViewById(R.id.addreminder);
        addreminder.setVisibility(View.GONE);
        // Stores this activity in CalendarView's static field so that code holding that field can
        // reach the DateChangeListener methods below.
        CalendarView.dateChangeListener = this;

        reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Reminder reminder = (Reminder) reminderListAdapter.getItem(position);
                if(reminder != null){
                    // Opens the edit screen with the reminder's id when any of three cases holds:
                    // the sender id matches the current user (compared as a string, ignoring
                    // case), the reminder is marked editable, or the app runs as center head or
                    // director. Otherwise the tap does nothing.
                    if(reminder.getSenderId() != null && reminder.getSenderId().toString().equalsIgnoreCase(getCurrentUserId())){
                        Intent intent = new Intent(JuniorCalendarActivity.this, JuniorReminderEditActivity.class);
                        intent.putExtra("id", reminder.getId());
                        startActivity(intent);
                    }else if(reminder.getIsEditable()){
                        Intent intent = new Intent(JuniorCalendarActivity.this, JuniorReminderEditActivity.class);
                        intent.putExtra("id", reminder.getId());
                        startActivity(intent);
                    }else if(isCenterHeadApplication() || isDirectorApplication()){
                        Intent intent = new Intent(JuniorCalendarActivity.this, JuniorReminderEditActivity.class);
                        intent.putExtra("id", reminder.getId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (CalendarView.dateChangeListener == this) {
            CalendarView.dateChangeListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void finishCalendar(View view) {
        finish();
    }

    public void searchFunction(View view) {
        finish();
    }

    public void addReminder(View view) {
        Intent intent = new Intent(JuniorCalendarActivity.this, JuniorReminderEditActivity.class);
        // Passes id -1 and status true instead of an existing reminder's id.
        intent.putExtra("id", -1);
        intent.putExtra("status", true);
        startActivity(intent);
    }


    /**
     * Each entry built in GetReminders sets exactly one of reminder, kid or attendanceObjects and
     * leaves the other two null.
     */
    public class CalenderDayObject {
        public Reminder reminder;
        public Kid kid;
        public List<ParseObject> attendanceObjects;
    }

    /**
     * Calls the GetReminders method, not the AsyncTask of the same name, so the database query
     * runs synchronously on the calling thread.
     */
    public void updateReminders(Calendar calendar) {
        GetReminders(calendar);
    }

    public void updateKidBirthdays(Calendar calendar) {
        GetBirthdays(calendar);
    }

    private void GetReminders(Calendar calendar) {
        List<ParseObject> attendanceList = new ArrayList<>();
        try {
            // When the query returns null, both list views and the adapter stay as they were.
            List<Reminder> reminders = DBUtil.GetRemindersForParticularDay(calendar, getSuperSchool().getBranchId());
            if (reminders != null) {
                reminderListView.setVisibility(View.VISIBLE);
                birthdayListView.setVisibility(View.GONE);
                reminderGlobalList.addAll(reminders);
                reminderListAdapter = new ReminderListAdapter(getApplicationContext(), getLayoutInflater(), reminderGlobalList);
                reminderListView.setAdapter(reminderListAdapter);
            }
            getApplicationUserType();
            // Section data for a day view; built but not displayed
            List<CalenderDayObject> dayObjects = new ArrayList<>();
            List<Integer> sectionCounts = new ArrayList<>();
            List<String> sectionTitles = new ArrayList<>();
            // Index 0 is a leading zero offset; with 4 reminders the lists become counts [0, 4]
            // and titles ["Events/Holidays"].
            sectionCounts.add(0);
            if (reminders != null && reminders.size() > 0) {
                for (Reminder reminder : reminders) {
                    CalenderDayObject dayObject = new CalenderDayObject();
                    dayObject.reminder = reminder;
                    dayObject.kid = null;
                    dayObject.attendanceObjects = null;
                    dayObjects.add(dayObject);
                }
                sectionCounts.add(reminders.size());
                sectionTitles.add("Events/Holidays");
            }
            if (attendanceList.size() > 0) {
                sectionTitles.add("Attendance");
                CalenderDayObject dayObject = new CalenderDayObject();
                dayObject.reminder = null;
                dayObject.kid = null;
                dayObject.attendanceObjects = attendanceList;
                dayObjects.add(dayObject);
            }
            if (dayObjects.size() > 0) {
                String[] sections = {"Events/Holidays", "Attendance"};
            }
        } catch (SQLException e) {
        }
    }

    private void GetBirthdays(Calendar calendar) {
        List<Kid> birthdayKids = null;
        try {
            // Loads every kid of the branch and filters in memory, because the birthday match is
            // computed here rather than in the query.
            List<Kid> kids = DBUtil.getAllKidsForGivenSchool(getSuperSchool().getBranchId());
            if (kids != null) {
                birthdayKids = new ArrayList<>();
                for (Kid kid : kids) {
                    // Compares only month and day of month, so a birthdate from any year matches;
                    // both values come from Calendar instances in the device's default time zone.
                    if (kid != null && kid.getBirthdate() != null
                            && calendar.get(Calendar.MONTH) == DateToCalendar(kid.getBirthdate()).get(Calendar.MONTH)
                            && calendar.get(Calendar.DAY_OF_MONTH) == DateToCalendar(kid.getBirthdate()).get(Calendar.DAY_OF_MONTH)) {
                        birthdayKids.add(kid);
                    }
                }
            }
            // birthdayKids is non-null whenever the kid query returned non-null, even with no
            // matches, so the birthday list is then shown, possibly empty.
            if (birthdayKids != null) {
                reminderListView.setVisibility(View.GONE);
                birthdayListView.setVisibility(View.VISIBLE);
                birthdayGlobalList.addAll(birthdayKids);
                kidBirthdayAdapter = new KidBirthdayAdapter(getApplicationContext(), getLayoutInflater(), birthdayGlobalList);
                birthdayListView.setAdapter(kidBirthdayAdapter);
            }
        } catch (SQLException e) {
            // On a database failure the lists and adapter are left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Background variant of the reminder load: it queries on a worker thread and touches views
     * only in the UI-thread callbacks.
     */
    private class GetReminders extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Reminder> reminders = null;
        private Calendar calendar;

        public GetReminders(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reminderListView.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                reminders = DBUtil.GetRemindersForParticularDay(calendar,getSuperSchool().getBranchId());
                if (reminders != null)
                    return true;
            } catch (SQLException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread; like the synchronous path, it appends to reminderGlobalList,
            // so callers must clear the list beforehand.
            if (aBoolean && reminders != null) {
                reminderListView.setVisibility(View.VISIBLE);
                birthdayListView.setVisibility(View.GONE);
                reminderGlobalList.addAll(reminders);
                reminderListAdapter = new ReminderListAdapter(getApplicationContext(), getLayoutInflater(), reminderGlobalList);
                reminderListView.setAdapter(reminderListAdapter);
            }
        }
    }

    /**
     * Background variant of the birthday load, with the same month and day filter as the
     * GetBirthdays method.
     */
    private class GetBirthdays extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kidList = null;
        private Calendar calendar;

        public GetBirthdays(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reminderListView.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<Kid> kids = DBUtil.getAllKidsForGivenSchool(getSuperSchool().getBranchId());
                if (kids != null) {
                    kidList = new ArrayList<>();
                    for (Kid kid : kids) {
                        if (kid != null) {
                            if ((kid.getBirthdate() != null)
                                    && ((calendar.get(Calendar.MONTH)) == DateToCalendar(kid.getBirthdate()).get(Calendar.MONTH))
                                    && (calendar.get(Calendar.DAY_OF_MONTH) == DateToCalendar(kid.getBirthdate()).get(Calendar.DAY_OF_MONTH))) {
                                kidList.add(kid);
                            }
                        }
                    }
                }
                // As in the synchronous path, an empty match list still counts as success.
                if (kidList != null)
                    return true;
            } catch (SQLException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && kidList != null) {
                reminderListView.setVisibility(View.GONE);
                birthdayListView.setVisibility(View.VISIBLE);
                birthdayGlobalList.addAll(kidList);
                kidBirthdayAdapter = new KidBirthdayAdapter(getApplicationContext(), getLayoutInflater(), birthdayGlobalList);
                birthdayListView.setAdapter(kidBirthdayAdapter);
            }
        }
    }

    /**
     * Converts through Calendar.getInstance(), so fields such as MONTH and DAY_OF_MONTH follow the
     * device's default time zone and locale.
     */
    public static Calendar DateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public void onClickMeetingButton(View v) {
        // The button's tag must hold the Reminder; the meeting rules below depend on it.
        final Reminder reminder = (Reminder) v.getTag();
        // Only the reminder's sender can start the meeting; the wording of the confirmation
        // depends on whether the scheduled time is still in the future.
        if (reminder.getSenderId().equals(juniorPreferences.getUserID())) {
            if (reminder.getReminder_date_time().after(new Date())) {
                showDialog("Do you want to start online meeting before scheduled time? On Choosing start meeting, respective audience will receive join meet notification" , reminder);
            } else {
                showDialog("On Choosing start meeting, respective audience will receive join meet notification" , reminder);
            }
        } else {
            // Everyone else goes straight to the join screen, keyed by LiveMeetingId.
            Intent intent = new Intent(JuniorCalendarActivity.this, JuniorZoomInitialActivity.class);
            intent.putExtra("LiveMeetingId", reminder.getMeetingId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void showDialog(String message, final Reminder reminder) {
        // Built fresh on each call; the width is 70% of the inherited width, so 1080 px gives
        // (int) 756.0 = 756.
        dialogMenu = new PowerMenu.Builder(JuniorCalendarActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f) // sets the shadow.
                .setWidth((int) (width * 0.7))
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }
        View parentRootView = findViewById(R.id.calender_activity_layout);

        View footerView = dialogMenu.getFooterView();
        View divider_view = footerView.findViewById(R.id.divider_line);
        final TextView yes_view = footerView.findViewById(R.id.textView_yes);
        final TextView no_view = footerView.findViewById(R.id.textView_no);
        final TextView dialog_message = footerView.findViewById(R.id.dialog_message);
        dialog_message.setText(message);
        yes_view.setText("Start Meeting");
        no_view.setText("Cancel");

        // Shown centered over the activity's root layout; the button text and message are filled
        // in before it is shown.
        dialogMenu.showAtCenter(parentRootView);

        yes_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the menu before starting the meeting screen, so it does not stay
                // attached to this activity.
                dialogMenu.dismiss();
                startMeet(reminder);
            }
        });

        no_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });

    }

    public void startMeet(final Reminder reminder) {
        // Uses the extra key LiveMeetingObjectId plus StartMeet true, unlike the join path's
        // LiveMeetingId, so the meeting screen can tell that the host is starting it.
        Intent intent = new Intent(JuniorCalendarActivity.this, JuniorZoomInitialActivity.class);
        intent.putExtra("LiveMeetingObjectId", reminder.getMeetingId());
        intent.putExtra("StartMeet", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    public void updateReminderList(Calendar calendar) {
        // Switches the views before the query, so the reminder list is visible even when the query
        // returns null and nothing is refilled.
        birthdayListView.setVisibility(View.GONE);
        reminderListView.setVisibility(View.VISIBLE);

        if (reminderGlobalList != null) {
            // Clearing and notifying first removes the previous day's rows before updateReminders
            // appends the new day's results.
            reminderGlobalList.clear();
        }
        if (reminderListAdapter != null) {
            reminderListAdapter.notifyDataSetChanged();
        }
        updateReminders(calendar);
    }

    @Override
    public void clearReminderList() {
        // Empties the rows without changing which list is visible.
        if (reminderGlobalList != null) {
            reminderGlobalList.clear();
        }
        if (reminderListAdapter != null) {
            reminderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateKidBirthdaysList(Calendar calendar) {
        // Mirrors updateReminderList for birthdays: show the list, clear it, notify the adapter,
        // then reload for the given day.
        birthdayListView.setVisibility(View.VISIBLE);
        reminderListView.setVisibility(View.GONE);

        if (birthdayGlobalList != null) {
            birthdayGlobalList.clear();
        }
        if (kidBirthdayAdapter != null) {
            kidBirthdayAdapter.notifyDataSetChanged();
        }
        updateKidBirthdays(calendar);
    }

    @Override
    public void clearBirthdaysList() {
        // Empties the birthday rows without changing which list is visible.
        if (birthdayGlobalList != null) {
            birthdayGlobalList.clear();
        }
        if (kidBirthdayAdapter != null) {
            kidBirthdayAdapter.notifyDataSetChanged();
        }
    }
}
