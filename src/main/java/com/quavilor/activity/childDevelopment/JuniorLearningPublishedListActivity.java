/*
 * Shows the published learning sessions for one day at the user's school, and lets the user step
 * between days, pick a date, pull to refresh, open a session or start recording a new one. On
 * creation, LearningSessionsFromParseForDay loads learning details from Parse into SQL when no
 * learning category is stored locally for the school, then chains into LearningSessionsForList.
 * That task fetches the day's sessions, backfills missing category and activity records, and keeps
 * only sessions whose records both exist locally. updateList then sorts the result newest first
 * and rebuilds the adapter. The static calendar holds the displayed day and is shared by the date
 * navigation methods and the list task, while the publish flag makes onResume reload once after a
 * child screen closes.
 */
package com.quavilor.activity.childDevelopment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningActivityListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.OnlineLearningSession;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorLearningPublishedListActivity extends JuniorBaseActivity {
    /**
     * Day whose sessions are listed. It is reset to the current moment in onCreate, moved by the
     * day buttons, replaced by the date picker and read by each list task.
     */
    private static Calendar calendar;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Set while a list load runs and cleared when it ends or fails to start. The swipe handler
     * starts no second load while it is true.
     */
    private static boolean isRefreshing = false;
    private List<LearningSessionListDetails> learningSessionListDetails;
    private PowerMenu dialogMenu;
    private LearningActivityListAdapter learningListAdapter;
    private List<OnlineLearningSession> onlineLearningSessions;
    private TextView addActivityButton, today;
    private ListView listView;
    private MyCustomProgressDialog progressDialog;
    private ImageButton previousImageButton, nextImageButton;
    /**
     * Indexed by Calendar.MONTH, which counts from zero, so index 0 is January and index 11 is
     * December.
     */
    private final String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Set before launching the add or session screen, so onResume reloads the list once when the
     * user comes back.
     */
    private boolean publish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_published_list);

        today = findViewById(R.id.day);
        nextImageButton = findViewById(R.id.date_next);
        previousImageButton = findViewById(R.id.date_back);
        addActivityButton = findViewById(R.id.addActivityButton);
        listView = findViewById(R.id.activity_list);
        progressDialog = new MyCustomProgressDialog(this, "Loading...");

        // Failures while making the dialog background transparent are only printed, so onCreate
        // carries on either way.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }


        listView.setOnItemClickListener(new listItemClickListener());

        // The screen opens on the current day, so there is no later day to move to yet.
        nextImageButton.setVisibility(View.INVISIBLE);
        today.setText("Today");

        calendar = Calendar.getInstance();


        // RefreshLayout is assigned only after this call, but the chained task's callbacks that
        // touch it run later on the main thread, after onCreate has returned.
        checkDataForList();

        RefreshLayout = findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh loads only with a network connection; otherwise it shows a toast
                // and stops the spinner at once.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        new LearningSessionsForList().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);

                }
            }
        });


    }

    public void checkDataForList() {
        progressDialog.show();
        // Runs on the thread pool executor, while each LearningSessionsForList runs through
        // execute(), which uses the serial executor.
        new JuniorLearningPublishedListActivity.LearningSessionsFromParseForDay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first makes each return from a child screen trigger exactly one
        // reload.
        if (publish) {
            publish = false;
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;
            new LearningSessionsForList().execute();
        }
    }

    private class LearningSessionsFromParseForDay extends AsyncTask<Void, ParseObject, Boolean> {
        protected Boolean doInBackground(Void... params) {


            try {

                School school;

                // Category data is fetched only when none is found locally for the school, so
                // later launches skip this network step.
                if (LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID()) == null) {


                    // curriculum id of the school, if it is stored locally
                    school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                    // Stays null when the school is not in the local database, and is passed on as
                    // null.
                    String curriculumId = null;

                    if (school != null) {
                        curriculumId = school.getCurriculumId();
                    }

                    LearningUtil.getLearningDetailsFromParseAndAddInSQl(juniorPreferences.getSchoolID(), curriculumId);
                }


                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            // The dialog is dismissed only when isAnimating reports true.
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();

            }


            // On success, the day's list loads through a separate task.
            if (o) {
                isRefreshing = false;
                RefreshLayout.setRefreshing(false);
                new LearningSessionsForList().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Loading failure", Toast.LENGTH_SHORT).show();
            }


        }
    }

    public void goToSkillRatingActivity(LearningSessionListDetails learningSessionListDetails) {
        Intent skillMatrixIntent = new Intent(this, JuniorLearningPublishedSessionActivity.class);
        // The session is passed as an extra, and publish is set so the list reloads when the user
        // returns.
        skillMatrixIntent.putExtra("OnlineLearningSession", learningSessionListDetails.getOnlineLearningSession());
        publish = true;
        startActivity(skillMatrixIntent);
    }

    public void leftButtonClicked(View view) {
        finish();
    }

    public void rightButtonClicked(View view) {
        publishActivity();

    }

    public void onClickPublishActivity(View view) {
        publishActivity();
    }

    public void publishActivity() {
        // When the write check fails, the user gets the OK-only message dialog instead of the
        // filters screen.
        if (checkForWritePermission(0)) {
            publish = true;
            Intent addActivity = new Intent(this, JuniorLearningFiltersActivity.class);
            startActivity(addActivity);
        } else readAlertDialog("You don't have permission to record Child Development activities, please contact school admin team.");
    }

    private void displayCalendar() {
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The output has a space before the comma: month index 2 and date 5 give "March 5 , "
        // followed by the year.
        today.setText(months[month] + " " + date + " " + "," + " " + year);
    }

    /**
     * The move back happens only with a network connection. Any earlier day has a later one, so
     * the next button is shown.
     */
    public void onPreviousDay(View v) {
        if (checkNetworkConnection()) {
            nextImageButton.setVisibility(View.VISIBLE);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            displayCalendar();
            new LearningSessionsForList().execute();
        }
    }

    public void onNextDay(View v) {
        calendar.add(Calendar.DAY_OF_MONTH, +1);
        displayCalendar();
        // After moving forward, reaching the current day hides the next button and replaces the
        // formatted date with "Today".
        if (isToday(calendar)) {
            nextImageButton.setVisibility(View.INVISIBLE);
            today.setText("Today");
        }

        new LearningSessionsForList().execute();
    }

    /**
     * Compares only the year and the day of the year, so the time of day has no effect.
     */
    private boolean isToday(Calendar calendar1) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR);
    }

    public void getListOfTheDay(View v) {

        // The picker opens on the current date, not on the day being shown.
        final Calendar mcurrentDate = Calendar.getInstance();
        int year = mcurrentDate.get(Calendar.YEAR);
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // The picked day is built at 00:00:01, the same time of day as now is set to
                // below, so the difference is close to whole days.
                Date date = getDate(year, month, dayOfMonth, 00, 00, 01);
                // Picking the day already shown does nothing.
                if (!isSameDay(date)) {
                    Calendar now = Calendar.getInstance();
                    now.set(Calendar.HOUR_OF_DAY, 0);
                    now.set(Calendar.MINUTE, 0);
                    now.set(Calendar.SECOND, 1);


                    long diff = now.getTime().getTime() - date.getTime();
                    // A negative difference means a future day, and the list is not changed.
                    if (diff < 0) {
                        errorMessage();
                    } else {
                        long seconds = diff / 1000;
                        long minutes = seconds / 60;
                        long hours = minutes / 60;
                        // Adding 12 hours rounds to the nearest day. Three days back usually gives
                        // 72 hours, and (72+12)/24 = 3; a 71-hour gap still gives 83/24 = 3.
                        long days = (hours + 12) / 24;
                        // The shared calendar becomes today at 00:00:01 and is then moved back by
                        // the day count.
                        calendar = now;

                        calendar.add(Calendar.DATE, -(int) days);
                        selectedDayList();
                    }

                }
            }
        };

        DatePickerDialog pickerDialog = new DatePickerDialog(JuniorLearningPublishedListActivity.this, datePickerListener,
                year, month, day);

        pickerDialog.show();
    }

    private Date getDate(int year, int month, int day, int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
    }

    public void selectedDayList() {
        // Checked before displayCalendar so that "Today" can overwrite the formatted date
        // afterwards.
        boolean isToday = isToday(calendar);
        displayCalendar();
        if (isToday) {
            nextImageButton.setVisibility(View.INVISIBLE);
            today.setText("Today");
        } else {
            nextImageButton.setVisibility(View.VISIBLE);
        }

        new LearningSessionsForList().execute();
    }

    boolean isSameDay(Date date) {
        Calendar cal1 = DateToCalendar(date);
        // Reads the static calendar, meaning the day currently displayed.
        Calendar cal2 = this.calendar;
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public class LearningSessionsForList extends AsyncTask<ParseObject, ParseObject, Boolean> {
        /**
         * Cloned when the task is created, so the background query keeps that day even if the user
         * navigates again before it finishes.
         */
        private final Calendar dayCalendar = (Calendar) calendar.clone();


        protected void onPreExecute() {
            super.onPreExecute();

            // Empties the visible list straight away so stale rows from the previous day are not
            // shown during loading.
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;
            if (learningListAdapter != null) {
                learningSessionListDetails.clear();
                learningListAdapter.notifyDataSetChanged();
            }

            // New activities can be added only on the current day. This check reads the shared
            // calendar rather than dayCalendar.
            if (isToday(calendar)) {

                addActivityButton.setVisibility(View.VISIBLE);

            } else {

                addActivityButton.setVisibility(View.GONE);
            }
        }


        @Override
        protected Boolean doInBackground(ParseObject... params) {


            try {

                if (!isCenterHeadApplication()) {
                    isDirectorApplication();
                }

                // Fetches the day's OnlineLearningSession records for the school from Parse. The
                // list itself then comes from getOnlineLearningSessionForGivenDay, called with the
                // same day and school.
                LearningUtil.getLearningSessionAndTrackingFromParseForGivenIdAndDay("OnlineLearningSession", dayCalendar, "schoolId", juniorPreferences.getSchoolID());

                if (isCenterHeadApplication() || isDirectorApplication()) {
                    onlineLearningSessions = LearningUtil.getOnlineLearningSessionForGivenDay(dayCalendar, juniorPreferences.getSchoolID());

                } else {
                    onlineLearningSessions = LearningUtil.getOnlineLearningSessionForGivenDay(dayCalendar, juniorPreferences.getSchoolID());
                }

                List<String> categoryId = new ArrayList<>();
                List<String> activityId = new ArrayList<>();

                List<String> ids = new ArrayList<>();

                // Collects the ids of categories and activities that the local database lacks, so
                // they can be fetched in one query per class below.
                for (OnlineLearningSession onlineLearningSession :
                        onlineLearningSessions) {

                    if (onlineLearningSession.getCategoryId() != null) {
                        if (LearningUtil.getLearningCategoryFromDB("objectId", onlineLearningSession.getCategoryId()) == null) {
                            categoryId.add(onlineLearningSession.getCategoryId());
                            ids.add(onlineLearningSession.getObjectId());
                        }

                    }
                    if (onlineLearningSession.getActivityId() != null) {
                        if (LearningUtil.getLearningActivityFromDB(onlineLearningSession.getActivityId()) == null) {
                            activityId.add(onlineLearningSession.getActivityId());
                            ids.add(onlineLearningSession.getObjectId());
                        }
                    }

                }

                // Each fetched category is stored through createLearningCategoryFromParse, so the
                // lookups in the filtering loop can find it.
                if (categoryId.size() > 0) {
                    List<ParseObject> LearningCategoryDetailsList = ParseUtil.getListOfParseObjects("LearningCategory", "objectId", categoryId, "isDeleted");
                    if (LearningCategoryDetailsList != null) {
                        for (ParseObject learningObject : LearningCategoryDetailsList
                                ) {
                            LearningUtil.createLearningCategoryFromParse(learningObject);
                        }
                    }
                }

                if (activityId.size() > 0) {
                    List<ParseObject> LearningActivityDetails = ParseUtil.getListOfParseObjects("LearningActivity", "objectId", activityId, "isDeleted");
                    if (LearningActivityDetails != null) {
                        for (ParseObject learningObject : LearningActivityDetails
                                ) {
                            LearningUtil.createLearningActivityFromParse(learningObject);
                        }
                    }
                }

                // Keeps only sessions that have both ids and whose category and activity now exist
                // locally. Sessions whose records could not be fetched are left out of the list.
                List<OnlineLearningSession> finalList = new ArrayList<>();

                for (OnlineLearningSession onlineLearningSession :
                        onlineLearningSessions) {
                    if (onlineLearningSession.getCategoryId() != null && onlineLearningSession.getActivityId() != null) {
                        LearningCategory learningCategory = LearningUtil.getLearningCategoryFromDB("objectId", onlineLearningSession.getCategoryId());
                        LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(onlineLearningSession.getActivityId());
                        if (learningCategory != null && learningActivity != null) {
                            finalList.add(onlineLearningSession);
                        }
                    }
                }

                onlineLearningSessions = finalList;

            } catch (ParseException | SQLException e) {

                e.printStackTrace();
                onlineLearningSessions = null;
            }

            // Always returns true; a failure shows up only as a null list.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            // Stops the spinner and clears the flag whether or not the load succeeded.
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;
            updateList();
        }

    }

    public void updateList() {
        try {

            if (onlineLearningSessions != null) {
                // Bubble sort in place by createdAt, newest first: a pair is swapped when the
                // earlier item was created before the later one. Creation times 1,3,2 become
                // 3,2,1.
                for (int i = 0; i < onlineLearningSessions.size() - 1; i++) {
                    for (int j = 0; j < onlineLearningSessions.size() - 1; j++) {
                        if (onlineLearningSessions.get(j).getCreatedAt().before(onlineLearningSessions.get(j + 1).getCreatedAt())) {
                            OnlineLearningSession temp = onlineLearningSessions.get(j);
                            onlineLearningSessions.set(j, onlineLearningSessions.get(j + 1));
                            onlineLearningSessions.set(j + 1, temp);
                        }
                    }
                }
            }


            // A fresh list is built on each load. The list cleared in the task's onPreExecute
            // belongs to the previous adapter.
            learningSessionListDetails = new ArrayList<>();

            if (onlineLearningSessions != null) {


                for (OnlineLearningSession onlineLearningSession :
                        onlineLearningSessions) {

                    LearningSessionListDetails learningSessionListDetailList = new LearningSessionListDetails();
                    learningSessionListDetailList.setOnlineLearningSession(onlineLearningSession);
                    // Each row starts with its state set to false.
                    learningSessionListDetailList.setLearningSessionState(false);
                    learningSessionListDetails.add(learningSessionListDetailList);
                }
            }


            if (learningSessionListDetails != null) {
                // A new adapter is set on every load, so click positions refer to this list.
                learningListAdapter = new LearningActivityListAdapter(getApplicationContext(), getLayoutInflater(),
                        learningSessionListDetails
                );
                listView.setAdapter(learningListAdapter);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Shows a message with a single OK button, built from the PowerMenu footer layout. The width
     * field comes from the base activity.
     */
    public void readAlertDialog(String message) {

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // Sets the corner radius.
                .setMenuShadow(10f) // Sets the shadow.
                .setWidth(width - 100) // sets the width.
                .setSelectedEffect(false)
                .build();


        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {

            final View mView = findViewById(R.id.learning_list_layout);
            View footer = dialogMenu.getFooterView();
            View divider_line = footer.findViewById(R.id.divider_line);
            TextView textView_yes = footer.findViewById(R.id.textView_yes);
            TextView textView_no = footer.findViewById(R.id.textView_no);
            TextView dialog_message = footer.findViewById(R.id.dialog_message);

            // Hides the second button and its divider so that only the OK button remains.
            divider_line.setVisibility(View.GONE);
            textView_no.setVisibility(View.GONE);

            dialog_message.setText(message);
            textView_yes.setText("OK");

            // Centered over the learning_list_layout view.
            dialogMenu.showAtCenter(mView);

            textView_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });

        }
    }


    /**
     * Maps a tapped row to its adapter item and opens that session's screen.
     */
    public class listItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the adapter set by the most recent updateList.
            LearningSessionListDetails learningSessionListDetails = learningListAdapter.getItem(position);
            goToSkillRatingActivity(learningSessionListDetails);
        }
    }

}
