/*
 * Provides the screen for creating, viewing, changing and deleting a single stored reminder. The
 * reminder can be an event, a holiday or an online meeting. onCreate binds the views and seeds the
 * shared mCalendar. onResume resolves the row id and, the first time only, loads the stored
 * reminder with GetReminder. The date and time pickers write into mCalendar, which is the one
 * source for the shown labels and the saved time. RemindersSave and ReminderDelete run off the
 * main thread against Parse, the local database via DBUtil and the alarm via ReminderManager, then
 * close the screen on success.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.CalendarView;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.datetimepicker.date.DatePickerDialog;
import com.quavilor.datetimepicker.time.util.RadialPickerLayout;
import com.quavilor.datetimepicker.time.util.TimePickerDialog;
import com.quavilor.model.Reminder;
import com.quavilor.reminders.ReminderManager;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements both picker listener interfaces so the date and time dialogs report back to this
 * activity, which copies each pick into mCalendar.
 */
public class JuniorReminderEditActivity extends JuniorBaseActivity implements com.quavilor.datetimepicker.date.DatePickerDialog.OnDateSetListener, com.quavilor.datetimepicker.time.util.TimePickerDialog.OnTimeSetListener {

    /**
     * Fragment tags under which the date and time dialogs are shown through the support fragment
     * manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    private EditTextGotham mTitleText;
    private EditTextGotham mBodyText;
    private TextViewGotham reminderDate;
    private TextViewGotham reminderTime;
    /**
     * Local database id of the reminder being edited; null means a new reminder that is not stored
     * yet, and the background tasks also treat -1 as having no stored row.
     */
    private Integer mRowId;
    private ButtonGotham saveButton;
    private ButtonGotham deleteReminder;
    private RelativeLayout receiverLayout;
    private TextViewGotham receiverName;
    /**
     * Holds the date and time used by the labels, as the pickers' starting values and as the saved
     * reminder time.
     */
    private Calendar mCalendar;
    private TextViewGotham reminderPageTitle;
    private TextViewGotham closeApp;
    /**
     * Shared by the save and delete tasks: each assigns it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private Dialog progressDialog;
    private RelativeLayout eventTypeLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout buttonLayout;
    private ButtonGotham joinMeetButton;
    private RadioGroup radioGroup;
    private RadioButton eventButton;
    private RadioButton holidayButton;
    private PowerMenu dialogMenu;
    /**
     * Type code written to the local record and to Parse "eventType": 1 for the event radio
     * choice, 2 for holiday and 3 for a loaded online meeting.
     */
    private int eventType = 1;
    /**
     * Makes GetReminder run at most once per activity instance; without it every onResume would
     * reload the stored reminder and overwrite unsaved edits in the form.
     */
    private boolean reminderLoaded;

    /**
     * Set from the "Notification" intent extra; when true, the form is shown read-only and the
     * join or start button can appear.
     */
    boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reminder_activity);
        // Starts at the current moment and may be replaced below by the day last picked in the
        // calendar view.
        mCalendar = Calendar.getInstance();
        mTitleText = (EditTextGotham) findViewById(R.id.reminder_title_value);
        mBodyText = (EditTextGotham) findViewById(R.id.reminder_body_value);
        reminderDate = (TextViewGotham) findViewById(R.id.reminder_date_value);
        reminderTime = (TextViewGotham) findViewById(R.id.reminder_time_value);
        receiverName = (TextViewGotham) findViewById(R.id.reminder_receiver_value);
        saveButton = (ButtonGotham) findViewById(R.id.reminder_save);
        reminderPageTitle = (TextViewGotham) findViewById(R.id.reminder_heading);
        deleteReminder = (ButtonGotham) findViewById(R.id.reminder_delete);
        receiverLayout = (RelativeLayout) findViewById(R.id.reminder_sent_to_row);
        timeLayout = (RelativeLayout) findViewById(R.id.reminder_fifth_row);
        eventTypeLayout = (RelativeLayout) findViewById(R.id.reminder_sixth_row);
        buttonLayout = (RelativeLayout) findViewById(R.id.reminder_seventh_row);
        joinMeetButton = (ButtonGotham) findViewById(R.id.joinMeet);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        eventButton = (RadioButton) findViewById(R.id.eventButton);
        holidayButton = (RadioButton) findViewById(R.id.holidayButton);

        hidekeyboard();
        // An id saved in onSaveInstanceState wins over the intent, because setRowIdFromIntent only
        // reads the intent while mRowId is still null.
        if (savedInstanceState != null && savedInstanceState.containsKey("id")) {
            mRowId = savedInstanceState.getInt("id");
        } else {
            mRowId = null;
        }
        // Copies the time of the static calendar selection so that a new reminder defaults to that
        // day; a loaded reminder overwrites it later in GetReminder.
        if (CalendarView.lastSelectedCalendar != null) {
            mCalendar.setTime(CalendarView.lastSelectedCalendar.getTime());
        }
        Intent i = getIntent();
        fromNotification = i.getBooleanExtra("Notification", false);

        // Fills the date and time labels from mCalendar before any stored reminder is loaded.
        updateDateButtonText();
        updateTimeButtonText();

        closeApp = (TextViewGotham) findViewById(R.id.reminder_btn_back);
        closeApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeThis(v);
            }
        });

        reminderDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchCalendar(v);
            }
        });

        reminderTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchTime(v);
            }
        });

        // At this point eventType is still the default 1, so makeNonEditable keeps the holiday
        // button visible; GetReminder calls it again once the real type is known.
        if (fromNotification) {
            receiverLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            hidekeyboard();
            makeNonEditable();
        }
        // The radio choice only switches eventType and the time row; hiding the row for a holiday
        // leaves mCalendar's hour and minute unchanged, and those are still saved.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if(checkedId == R.id.eventButton) {
                    eventType = 1;
                    timeLayout.setVisibility(View.VISIBLE);
                }
                else if(checkedId == R.id.holidayButton) {
                    eventType = 2;
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });
        hidekeyboard();
    }

    /**
     * this function is for hiding keyboard
     */
    private void hidekeyboard() {
        mTitleText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mTitleText.getWindowToken(), 0);
        }

        hidekeyboardBody();

    }

    /**
     * this function is for hiding keyboard
     */
    private void hidekeyboardBody() {
        mBodyText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mBodyText.getWindowToken(), 0);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    public void closeThis(View v) {
        finish();
    }

    public void launchCalendar(View v) {

        // The year range is limited to mCalendar's year Y and Y+1, so a reminder can only be
        // placed in those two years.
        int year = mCalendar.get(Calendar.YEAR);
        DatePickerDialog dialog = DatePickerDialog.newInstance(this, year, mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), false);
        dialog.setVibrate(false);
        dialog.setYearRange(year, year + 1);
        // A single tap on a day closes the dialog and triggers onDateSet.
        dialog.setCloseOnSingleTapDay(true);
        dialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    public void launchTime(View v) {

        // The picker opens at mCalendar's current hour and minute, so reopening it shows the last
        // chosen time.
        TimePickerDialog dialog = TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE), false, false);
        dialog.setVibrate(false);
        dialog.setCloseOnSingleTapMinute(false);
        dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so any extras bundle gives a non-null id even
     * without an "id" entry; only a null bundle leaves mRowId null.
     */
    private void setRowIdFromIntent() {

        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            mRowId = extras != null ? extras.getInt("id")
                    : null;
        }

    }

    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, but only the first resume with an id starts the load, because of
        // reminderLoaded.
        setRowIdFromIntent();
        if (mRowId != null) {
            // On the first resume eventType is still the default 1, so the heading reads "Event"
            // until GetReminder sets it from the stored type.
            reminderPageTitle.setText("Event");
            if (eventType ==2) {
                reminderPageTitle.setText("Holiday");
            }
            if (eventType == 3) {
                reminderPageTitle.setText("Online Meeting");
            }
            if (!reminderLoaded) {
                reminderLoaded = true;
                new GetReminder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    /*
    for making the page non editable
     */
    private void makeNonEditable() {
        saveButton.setVisibility(View.GONE);
        mTitleText.setEnabled(false);
        mBodyText.setEnabled(false);
        reminderDate.setClickable(false);
        reminderTime.setClickable(false);
        deleteReminder.setVisibility(View.GONE);
        if (eventType == 3) {
            eventTypeLayout.setVisibility(View.GONE);
        }else if(eventType==2){
            holidayButton.setVisibility(View.GONE);
        }else{
            holidayButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateTimeButtonText() {
        // Twelve-hour clock with an AM/PM marker, e.g. hour 14 and minute 5 show as 02:05 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String dateForButton = sdf.format(mCalendar.getTime());
        reminderTime.setText(dateForButton);
    }

    private void updateDateButtonText() {
        // Day first, then month, then four-digit year, each separated by a slash.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateForButton = sdf.format(mCalendar.getTime());
        reminderDate.setText(dateForButton);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRowId != null) {
            outState.putInt("id", mRowId);
        }
    }

    /**
     * Passes when either title or body has text, e.g. a title with an empty body is saved; only
     * both empty shows the toast.
     */
    public void saveReminder(View v) {

        if (mBodyText.getText().toString().length() > 0 || mTitleText.getText().toString().length() > 0) {
            // Arguments arrive in doInBackground as params[0] for the title and params[1] for the
            // body.
            new RemindersSave().execute(mTitleText.getText().toString(), mBodyText.getText().toString());
        } else {
            //alert user and don't forget to return
            Toast.makeText(getApplicationContext(), "Please enter all fields", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Only hour and minute change; the date fields set by onDateSet stay as they are.
     */
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTimeButtonText();

    }

    /*
    When user sets new date
     */
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Calendar.MONTH is zero-based, and launchCalendar passes mCalendar's own MONTH value into
        // the picker, so the value round-trips unchanged.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        updateDateButtonText();
    }

    /*
    DELETE REMINDER
     */
    public void deleteReminder(View v) {
        // The dialog width is 70 percent of the width reported by the base activity.
        int width = (int)(JuniorBaseActivity.getWidth()*0.7);
        // A fresh menu is built on each call, using the shared footer layout that holds the
        // message and the yes and no labels.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if(dialogMenu.isShowing()){
            dialogMenu.dismiss();
        }
        else{
            //Delete Reminder Code comes here
            View rootView=(View) findViewById(R.id.edit_reminder_layout);
            View dialogView = dialogMenu.getFooterView();
            View divider = (View) dialogView.findViewById(R.id.divider_line);
            TextView yes = (TextView) dialogView.findViewById(R.id.textView_yes);
            TextView no = (TextView) dialogView.findViewById(R.id.textView_no);
            TextView message = (TextView) dialogView.findViewById(R.id.dialog_message);
            message.setText("Are you sure you want to delete this event? ");
            // The confirmation is centred on the root layout; yes dismisses it and starts
            // ReminderDelete, and no only dismisses it.
            dialogMenu.showAtCenter(rootView);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // yes

                    dialogMenu.dismiss();
                    new ReminderDelete().execute();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //no

                    dialogMenu.dismiss();

                }
            });
        }



    }


    /**
     * The tag is the Reminder that GetReminder attaches for online meetings. The sender gets a
     * start confirmation, whose text depends on whether the scheduled time is still ahead. Anyone
     * else goes straight to the meeting screen with "LiveMeetingId".
     */
    public void onClickJoinMeet(View v) {
        Reminder selectedReminder = (Reminder) v.getTag();
        if (selectedReminder.getSenderId().equals(juniorPreferences.getUserID())) {
            if (selectedReminder.getReminder_date_time().after(new Date())) {
                showDialog("Do you want to start online meeting before scheduled time? On Choosing start meeting, respective audience will receive join meet notification", selectedReminder);

            } else {
                showDialog("On Choosing start meeting, respective audience will receive join meet notification", selectedReminder);
            }
        } else {
            //launch meet
            Intent intent = new Intent(JuniorReminderEditActivity.this, JuniorZoomInitialActivity.class);
            intent.putExtra("LiveMeetingId", selectedReminder.getMeetingId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


    }

    /**
     * Reuses the confirmation footer layout but relabels the buttons "Start Meeting" and "Cancel";
     * yes passes the same reminder on to startMeet.
     */
    public void showDialog(String message, Reminder selectedReminder) {
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth((int)(width * 0.7))
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View rootView = (View) findViewById(R.id.edit_reminder_layout);
            View dialogView = dialogMenu.getFooterView();
            View divider = (View) dialogView.findViewById(R.id.divider_line);
            TextView yes = (TextView) dialogView.findViewById(R.id.textView_yes);
            TextView no = (TextView) dialogView.findViewById(R.id.textView_no);
            TextView textMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
            textMessage.setText(message);
            yes.setText("Start Meeting");
            no.setText("Cancel");
            dialogMenu.showAtCenter(rootView);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // yes

                    dialogMenu.dismiss();
                    startMeet(selectedReminder);
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //no

                    dialogMenu.dismiss();

                }
            });
        }
    }

    /**
     * The start path sends the meeting id under "LiveMeetingObjectId" with "StartMeet" true,
     * whereas the join path in onClickJoinMeet uses "LiveMeetingId".
     */
    public void startMeet(Reminder selectedReminder) {
        Intent intent = new Intent(JuniorReminderEditActivity.this, JuniorZoomInitialActivity.class);
        intent.putExtra("LiveMeetingObjectId", selectedReminder.getMeetingId());
        intent.putExtra("StartMeet", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Saves the form in the background and returns true on success. An existing row is updated
     * locally and on Parse; a new reminder is inserted locally only.
     */
    private class RemindersSave extends AsyncTask<String, ParseObject, Boolean> {
        private Reminder reminder = null;

        /**
         * Schedules the alarm through ReminderManager with the current mRowId and mCalendar, so it
         * must run after mRowId is known; in the create branch that is after the insert.
         */
        private void addReminder(String title, String message) {
            ReminderManager reminderManager = new ReminderManager(getApplicationContext());
            reminderManager.setReminder(mRowId, mCalendar, title, juniorPreferences.getSchoolID(), message, -1);

        }


        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String title = params[0];
                String message = params[1];

                // An existing row is updated in memory first. If a remote id exists, Parse is
                // updated next, and a Parse failure returns false before the alarm or the local
                // database are touched.
                if (mRowId != null && mRowId != -1) {
                    reminder = DBUtil.getReminderQueryForId(mRowId);

                    if (reminder != null) {
                        reminder.setTitle(title);
                        reminder.setReminder_date_time(mCalendar.getTime());
                        reminder.setBody(message);
                        reminder.setSchoolId(getSuperSchool().getBranchId());
                        reminder.setReminderEventType(eventType);

                        // Update on parse
                        if (reminder.getReminderID() != null) {

                            try {
                                // Setting the existing objectId makes save() update that Parse
                                // record instead of creating a new one. status true keeps it
                                // active, while the delete task sets it to false.
                                ParseObject obj = new ParseObject("Reminder");
                                obj.setObjectId(reminder.getReminderID().toString());
                                obj.put("message", message);
                                obj.put("title", title);
                                obj.put("reminderTime", mCalendar.getTime());
                                obj.put("status", true);
                                obj.put("isBulkUploaded", false);
                                obj.put("eventType", eventType);
                                obj.save();

                            } catch (ParseException e1) {
                                return false;


                            }
                        }

                        // The alarm is rescheduled before the local row is written; if the
                        // reminder was not found, neither step runs and the task still reports
                        // success.
                        addReminder(title, message);

                        DBUtil.updateReminder(reminder);
                    }
                } else {
                    // A new reminder gets the current user as sender; the id returned by the
                    // insert is stored in mRowId so the alarm and any later save use that row.
                    reminder = new Reminder(title, message, mCalendar.getTime(), null);
                    reminder.setSenderId(getCurrentUserId());
                    reminder.setReminderEventType(eventType);
                    reminder.setSchoolId(getSuperSchool().getBranchId());
                    Reminder createdReminder = DBUtil.createReminderIfNotExists(reminder);
                    mRowId = createdReminder.getId();

                    addReminder(title, message);
                }

            } catch (SQLException e) {
                // A database error in either branch ends the task with false, which shows "Save
                // failure" and keeps the screen open.
                return false;
            }

            return true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an indeterminate progress dialog while the task runs; onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(JuniorReminderEditActivity.this, "", "Saving...", true);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On success a toast is shown and the activity finishes; on failure the user stays on
            // the form with the entered values.
            if (result) {
                Toast.makeText(getApplicationContext(), "Data saved successfully", Toast.LENGTH_SHORT).show();
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Runs the delete steps in this order: mark the Parse record inactive, cancel the alarm, then
     * delete the local row. A Parse failure stops it before the alarm or the row are touched.
     */
    private class ReminderDelete extends AsyncTask<Void, ParseObject, Boolean> {


        private Reminder reminder = null;

        public void cancelReminderInAlarmManger() {
            ReminderManager reminderMgr = new ReminderManager(getApplicationContext());
            reminderMgr.cancelReminder(mRowId);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Without a usable id nothing is deleted and false is returned, which shows "Delete
            // failure".
            if (mRowId != null && mRowId != -1) {

                try {

                    reminder = DBUtil.getReminderQueryForId(mRowId);

                    // Mark as deleted on parse
                    if (reminder.getReminderID() != null) {

                        try {
                            ParseObject obj = new ParseObject("Reminder");
                            obj.setObjectId(reminder.getReminderID().toString());
                            obj.put("status", false);
                            obj.put("isBulkUploaded", false);
                            // Records the current user in "deletedBy" alongside status false.
                            obj.put("deletedBy", juniorPreferences.getUserID());
                            obj.save();

                        } catch (ParseException e1) {
                            return false;

                        }
                    }

                    cancelReminderInAlarmManger();

                    DBUtil.deleteReminder(reminder);


                } catch (SQLException e) {
                    return false;
                }


                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same "Saving..." text as the save task.
            progressDialog = ProgressDialog.show(JuniorReminderEditActivity.this, "", "Saving...", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), "Event successfully deleted.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Delete failure", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Loads the reminder for mRowId off the main thread and fills the form. A row that is not
     * found still returns true, but onPostExecute also requires a non-null reminder, so the form
     * is left as it was.
     */
    private class GetReminder extends AsyncTask<Void, ParseObject, Boolean> {
        private Reminder reminder = null;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (mRowId != null && mRowId != -1) {
                    reminder = DBUtil.getReminderQueryForId(mRowId);

                    if (reminder != null) {
                        return true;
                    }


                }
            } catch (SQLException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && reminder != null) {
                mBodyText.setText(reminder.getBody());
                // Clears the title, then appends the stored title instead of setting it directly.
                mTitleText.setText("");
                mTitleText.append(reminder.getTitle());

                // The receiver row appears only when the application user type is 2 and the
                // receiver name is non-empty, shown with an "@" prefix.
                if (getApplicationUserType() == 2 && reminder.getReminderReceiverName() != null && reminder.getReminderReceiverName().length() > 0) {
                    receiverName.setText("@" + reminder.getReminderReceiverName());
                    receiverLayout.setVisibility(View.VISIBLE);
                } else {
                    receiverLayout.setVisibility(View.GONE);
                }

                saveButton.setText("MODIFY");
                deleteReminder.setVisibility(View.VISIBLE);

                // The stored type drives the radio buttons, the time row and the heading. Type 3
                // hides the type selector and tags the join button with the reminder. That button
                // becomes visible only when opened from a notification, and its label depends on
                // whether the current user is the sender.
                if (reminder.getReminderEventType() == 2) {
                    eventType = 2;
                    eventButton.setChecked(false);
                    holidayButton.setChecked(true);
                    timeLayout.setVisibility(View.GONE);
                    reminderPageTitle.setText("Holiday");
                }else if (reminder.getReminderEventType() == 3) {
                    eventType = 3;
                    eventTypeLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    reminderPageTitle.setText("Online Meeting");
                    joinMeetButton.setTag(reminder);
                    if (fromNotification) {
                        joinMeetButton.setVisibility(View.VISIBLE);
                        if (reminder.getSenderId().equals(juniorPreferences.getUserID())) {
                            joinMeetButton.setText("Start Meeting");
                        } else {
                            joinMeetButton.setText("Join Meeting");
                        }
                    }
                }else{
                    eventButton.setChecked(true);
                    holidayButton.setChecked(false);
                    timeLayout.setVisibility(View.VISIBLE);
                    eventType = 1;
                }

                hidekeyboard();

                // If the stored time cannot be applied, the error is logged and the labels keep
                // the previous mCalendar value.
                try {
                    mCalendar.setTime(reminder.getReminder_date_time());
                    updateDateButtonText();
                    updateTimeButtonText();
                } catch (Exception e) {
                    Log.e("ReminderEditActivity", e.getMessage(), e);
                }

                // The form becomes read-only only when all three hold: the reminder has no sender
                // or another sender, it is not editable, and the app is neither the center-head
                // nor the director variant. For example, a non-editable reminder from another user
                // in the director app stays editable.
                if (((reminder.getSenderId() == null || !reminder.getSenderId().toString().equalsIgnoreCase(getCurrentUserId())) && !reminder.getIsEditable()) && (!isCenterHeadApplication() && !isDirectorApplication())) {
                    makeNonEditable();
                }

                // Opened from a notification, the form is always read-only. This call comes after
                // eventType is set from the stored type, so the type row is hidden or trimmed to
                // match it.
                if (fromNotification) {
                    makeNonEditable();
                }
            }
        }
    }

}
