/*
 * Shows one day's learning sessions, newest first, each flagged complete or not. The user can move
 * between days, pull to refresh, open a session for rating or start a new one. The static calendar
 * holds the selected day and every query reads it. A day change runs LearningSessionsForList to
 * rebuild the list from LearningUtil's local queries, and checkTrackingForTheDayAndLoadList, which
 * starts LearningSessionsFromParseForDay when the day has no local sessions. That Parse task ends
 * by running LearningSessionsForList again. Center-head and director builds query by school id;
 * others query by user id.
 */
package com.quavilor.activity.childDevelopment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.MultiImageActivity;
import com.quavilor.adapter.LearningActivityListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.LearningFilters;
import com.quavilor.model.LearningSession;
import com.quavilor.model.LearningTracking;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The isRefreshing flag, the refresh spinner and the progress dialog are shared by both
 * AsyncTasks, so any new load path must follow the same show, dismiss and flag handling.
 */
public class JuniorLearningListActivity extends JuniorBaseActivity {
    RelativeLayout searchLayout;
    /**
     * Rebuilt on each LearningSessionsForList run in the background and handed to a new adapter in
     * onPostExecute; list view positions index into it through that adapter.
     */
    List<LearningSessionListDetails> learningSessionListDetails;
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so index 0 is January.
     */
    private final String[] months = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
    private TextViewGotham swipeListDeleteHelp;
    TextView today;
    private ImageButton nextImageButton;
    private ImageButton previousImageButton;
    private ListView learningListView;
    /**
     * Reassigned by LearningSessionsForList on its worker thread; onPostExecute treats a null
     * value here as the signal to fetch from Parse.
     */
    private List<LearningSession> learningSessionList;
    LearningActivityListAdapter learningListAdapter;
    MyCustomProgressDialog progressDialog;
    private PowerMenu dialogMenu;
    /**
     * Set when the rating screen is opened and cleared on the next onResume.
     */
    private boolean isFromRating = false;
    /**
     * Filled only by getEndAndStartDates.
     */
    Date endDay, startDay;
    /**
     * Guards pull-to-refresh so a second Parse fetch is not started while one is running; cleared
     * in either outcome of LearningSessionsFromParseForDay. Being static, it is shared by all
     * instances of the activity.
     */
    private static boolean isRefreshing;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * The selected day; static, so shared across instances, and reset to the current time in
     * onCreate. Both tasks read it from their worker threads.
     */
    private static Calendar calendar;
    /**
     * Cleared after the first successful list load, so onResume reloads only on later resumes.
     */
    boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_list);
        today = ((TextView) this.findViewById(R.id.day));
        today.setText("Today");
        nextImageButton = this.findViewById(R.id.date_next);
        // The screen opens on today, and there is no later day to step to.
        nextImageButton.setVisibility(View.INVISIBLE);
        previousImageButton = this.findViewById(R.id.date_back);
        calendar = Calendar.getInstance();
        swipeListDeleteHelp = (TextViewGotham) findViewById(R.id.group_list_delete_help);
        learningListView = findViewById(R.id.activity_list);
        learningListView.setOnItemClickListener(new listItemClickListener());
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            e.printStackTrace();
        }
        RefreshLayout = findViewById(R.id.RefreshLayout);


        /**
         * This method to set a listener for refreshing of the page.
         **/
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()){
                    if (!isRefreshing){
                        // The spinner is turned off again in onPostExecute of the Parse task,
                        // whichever way it ends.
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        Log.d("LEARNING","RefreshLayout");
                        new LearningSessionsFromParseForDay(JuniorLearningListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    // Offline, the spinner the swipe started is stopped at once and no fetch runs.
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        // Initial load; it runs after the refresh layout and progress dialog are bound, because
        // both load paths use them.
        checkDataForList();

        /** Here setting OnClickListener for choosing Custom Date as List**/
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListOfTheDay(view);
            }
        });

    }

   /* *
    * shows the selected day
    **/
    private void displayCalendar() {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Month index 2 and day 5 give "March 5 , " followed by the year; callers overwrite this
        // with "Today" when the day is the current one.
        String displayCal = months[month] + " " + day + " , " + year;

        this.today.setText(displayCal);
    }

    /**  This method is called when previous button is clicked**/
    public void onPreviousDay(View view) {
        // Any earlier day has a later one to go back to.
        nextImageButton.setVisibility(View.VISIBLE);
        // Only the backward step checks the network; with no connection the day does not change.
        if (checkNetworkConnection()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            displayCalendar();
            // The local list load and the empty-day check both read the calendar just moved; the
            // check may add a Parse fetch that reloads the list again when it finishes.
            new LearningSessionsForList().execute();
            checkTrackingForTheDayAndLoadList();
        }
    }

    /** This method is called on next button click **/
    public void onNextDay(View view) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        displayCalendar();
        // Hides the forward button once the current day is reached, so the user cannot step into
        // the future.
        if (isToday(calendar)){
            nextImageButton.setVisibility(View.INVISIBLE);
            today.setText("Today");
        }
        new LearningSessionsForList().execute();
        checkTrackingForTheDayAndLoadList();
    }

    private boolean isToday(Calendar calendar) {

        // Compares year and day of year with the current time, so the hour is ignored and the same
        // date in another year is not today.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
           if( c.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }

        return false;

    }

    /**This method is for choosing a day **/

    public void getListOfTheDay(View view) {
        // The picker always opens on the current date, not on the selected one.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picked day at 00:00:01; the month is 0-based, as DatePicker supplies it.
                Date date = getDate(year,month,day,0,0,1);
                Calendar now = Calendar.getInstance();

                // now keeps its current milliseconds while date has them cleared, so picking today
                // gives a small non-negative diff and is accepted.
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 1);

                Date currentDate = now.getTime();

                long diff = currentDate.getTime() - date.getTime();

                // A negative difference means a future day was picked, which the list does not
                // allow.
                if (diff < 0) {
                    errorMessage();

                } else {

                    // Hours between the two days, plus 12, divided by 24 rounds to the nearest
                    // whole day, so a 23- or 25-hour day across a clock change still counts as
                    // one. Example: three days back gives 72 hours, (72 + 12) / 24 = 3; 71 hours
                    // also gives 3.
                    long differentiate = (((diff / 1000) / 60) / 60 + 12) / 24;
                    // The selected day becomes today at 00:00:01 moved back by that many days,
                    // replacing the shared calendar object.
                    calendar = now;

                    calendar.add(Calendar.DAY_OF_MONTH, -(int) differentiate);
                    selectedDayList();
                }
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dpd, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Fields not set here, such as the time zone, come from Calendar.getInstance().
     */
    private Date getDate(int year, int month, int day,int hour,int miniutes,int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, miniutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
    /**
     * shows a toast asking for a proper date
     **/
    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
    }
    /**
     * Selecting the day
     **/
    public void selectedDayList() {
        boolean isLastDay = isToday(calendar);

        displayCalendar();

        if (isLastDay){
            nextImageButton.setVisibility(View.INVISIBLE);
            today.setText("Today");
        }else {
            nextImageButton.setVisibility(View.VISIBLE);
        }
        new LearningSessionsForList().execute();
        checkTrackingForTheDayAndLoadList();
    }

    /**
     * Marks the return so onResume clears the flag, then passes the session to the rating screen
     * under the "LearningSession" key.
     */
    public void goToSillRatingActivity(LearningSessionListDetails sessionSessionMap) {
        isFromRating = true;
        Intent intent;
            intent = new Intent(this, JuniorLearningSkillRatingActivity.class);
            intent.putExtra("LearningSession",sessionSessionMap.learningSession);
        startActivity(intent);
    }

    /**
     * The view's tag holds the album id; the image screen opens only after both permissions are
     * granted and the id is non-empty.
     */
    public void onAlbumClicked(final View v){
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        String albumId = (String) v.getTag();
                        if (albumId != null && albumId.length() > 0){
                            Intent intent = new Intent(JuniorLearningListActivity.this, MultiImageActivity.class);
                            intent.putExtra("albumId",albumId);
                            intent.putExtra("isGallery",false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        // A denial shows the base class's popup for the denied permission.
                        showPermissionDeniedPopUp(permission);
                    }
                });
    }

    /**
     * Works out a window of about twenty days around the selected day, bounded by today. startDay
     * is the later bound at 00:00:01 and endDay the earlier bound at 23:59:59.
     */
    public void getEndAndStartDates(){
        // c is the shared calendar itself, not a copy, so each set and add below also moves the
        // selected day.
        Calendar c = calendar;
        boolean boo = isToday(calendar);

        if (boo){

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 1);

            startDay = c.getTime();

            // For today, the earlier bound is ten days back.
            c.add(Calendar.DATE,-10);

            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);

            endDay = c.getTime();

        } else {

            Calendar nowC = Calendar.getInstance();

            nowC.set(Calendar.HOUR_OF_DAY, 0);
            nowC.set(Calendar.MINUTE, 0);
            nowC.set(Calendar.SECOND, 1);

            Date dateAll = nowC.getTime();

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 1);

            Date dateToChoose = c.getTime();


            long difference = dateAll.getTime() - dateToChoose.getTime();

            // Whole days between today and the selected day, truncated.
            difference = ((( difference / 1000) / 60) / 60) / 24;

            // Example: a day 4 days back gives startDay today and endDay 14 days back; a day 15
            // days back gives startDay 5 days back and endDay 25 days back.
            if (difference < 10){

                startDay =nowC.getTime();

                c.add(Calendar.DATE,-10);

                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);

                endDay = c.getTime();

            } else {

                c.add(Calendar.DATE,10);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 1);

                startDay = c.getTime();

                c.add(Calendar.DATE,-20);

                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);

                endDay = c.getTime();
            }
        }
    }

    /**
     * Decides the first load; the dialog goes up first and is dismissed by whichever task finishes
     * the load.
     */
    public void checkDataForList(){
        progressDialog.show();

            List<LearningSession> learningSessionList = new ArrayList<>();
            try {
                // Reads all stored sessions of the school for center heads and directors,
                // otherwise only the user's own.
                if(isCenterHeadApplication() || isDirectorApplication())
                    learningSessionList = LearningUtil.getLearningSessionFromDBForGivenSchool(juniorPreferences.getSchoolID());
                else
                learningSessionList = LearningUtil.getLearningSessionFromDBForGivenUserId(juniorPreferences.getUserID());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        // A null result starts the Parse fetch, which then runs the local list load. An
        // SQLException leaves the empty list, so the local load runs instead.
        if (learningSessionList == null) {
                new LearningSessionsFromParseForDay(JuniorLearningListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LearningSessionsForList().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the resume right after onCreate, which has already started a load. Once a
        // load succeeds isFirst is false, and every later resume reloads the list, such as the
        // return from the rating screen.
        if (!isFirst) {
            new LearningSessionsForList().execute();
            isFirst = false;
        }

        if (isFromRating){
            isFromRating = false;
        }
    }


    public void rightButtonClicked(View v) {
        // Without write permission, a one-button alert explains that recording is not allowed.
        if (checkForWritePermission(0)) {
            Class destinationActivity = JuniorLearningCreateNewActivity.class;
            try {
                List<LearningFilters> learningFiltersList = LearningUtil.getLearningFiltersForGivenSchoolId(juniorPreferences.getSchoolID());
                // The create screen depends on the school's filters. With none, or when every
                // filter has order 0, JuniorLearningCreateNewActivity is used; any non-zero order
                // selects JuniorLearningCreateActivity. Example: orders 0, 0 keep the first;
                // orders 0, 2 pick the second.
                if (learningFiltersList != null && learningFiltersList.size() > 0) {
                    boolean isNewVersion = true;
                    for (LearningFilters filter : learningFiltersList) {
                        if (filter.getOrder() != 0) {
                            isNewVersion = false;
                        }
                    }
                    if (isNewVersion)
                        destinationActivity = JuniorLearningCreateNewActivity.class;
                    else
                        destinationActivity = JuniorLearningCreateActivity.class;
                }
            } catch (SQLException e) {
                // On an SQLException the default JuniorLearningCreateNewActivity is kept.
                e.printStackTrace();
            }
            Intent intent = new Intent(this, destinationActivity);
            startActivity(intent);
        } else {
            readAlertDialog("You don't have permission to record Child Development activities, please contact school admin team.");
        }
    }

    /**
     * Runs the day query synchronously on the calling thread; an empty day starts the spinner and
     * a Parse fetch, which ends by reloading the list. Any exception, including from the query, is
     * only logged.
     */
    public void checkTrackingForTheDayAndLoadList(){
        try {
            List<LearningSession> learningSessionList = new ArrayList<>();
            if (isCenterHeadApplication() || isDirectorApplication())
                learningSessionList = LearningUtil.getLearningSessionForGivenDay(calendar, juniorPreferences.getSchoolID());
            else
                learningSessionList = LearningUtil.getLearningSessionForGivenDay(calendar, juniorPreferences.getUserID());
                if (learningSessionList.size() == 0){
                    RefreshLayout.setRefreshing(true);
                    isRefreshing = true;
                    new LearningSessionsFromParseForDay(JuniorLearningListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void leftButtonClicked(View v) {
        finish();
    }

    /**
     * Reuses the yes/no dialog footer as a one-button alert: the divider and No are hidden, the
     * message shows the title, and OK dismisses it. A new menu is built on every call, at the base
     * class's width less 100.
     */
    public void readAlertDialog(String title){
        PowerMenu.Builder builder = new PowerMenu.Builder(this);
        dialogMenu = builder
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width - 100)
                .setSelectedEffect(false)
                .build();

        if(dialogMenu.isShowing()){
            dialogMenu.dismiss();
        }else{
            View anchorView = findViewById(R.id.learning_list_layout);

            View v = dialogMenu.getFooterView();
            final TextView dialogYes = (TextView) v.findViewById(R.id.textView_yes);
            TextView dialogNo = (TextView) v.findViewById(R.id.textView_no);
            TextView dialogMessage = (TextView) v.findViewById(R.id.dialog_message);

            v.findViewById(R.id.divider_line).setVisibility(View.GONE);
            dialogNo.setVisibility(View.GONE);
            dialogMessage.setText(title);
            dialogYes.setText("OK");

            dialogMenu.showAtCenter(anchorView);

            dialogYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });

        }
    }


    /**
     * Pulls the selected day's sessions and tracking from Parse through LearningUtil. If no
     * learning category exists locally for the school, it also fetches the school's learning
     * details. It returns false on an SQLException or ParseException.
     */
    private class LearningSessionsFromParseForDay extends AsyncTask<Void,ParseObject, Boolean> {

        /**
         * The activity argument is not stored; the task reaches the activity through its enclosing
         * instance.
         */
        private LearningSessionsFromParseForDay(JuniorLearningListActivity activity) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.d("LEARNING","getting LearningSession And Tracking From Parse");
                if(isCenterHeadApplication() || isDirectorApplication())
                    LearningUtil.getLearningSessionAndTrackingFromParseForGivenIdAndDay("LearningSession",calendar, "schoolId", juniorPreferences.getSchoolID());
                else{
                    // Non-admin users query by creator and by the classrooms in their class list;
                    // with no class list an empty id list is passed.
                    Set<String> classLists = juniorPreferences.getClassLists();
                    ArrayList<String> classIds = new ArrayList<>();
                    if (classLists != null)
                        classIds = new ArrayList<>(classLists);
                    LearningUtil.getLearningSessionAndTrackingFromParseForGivenIdAndDay("LearningSession",calendar, "createdBy", juniorPreferences.getUserID(),"classroomId",  classIds );
                }


                if(LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID()) == null) {
                    // The curriculum id stays null when the school is not in the local database.
                    String curriculumId = null;
                    final School school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                    if(school != null)
                        curriculumId = school.getCurriculumId();
                    LearningUtil.getLearningDetailsFromParseAndAddInSQl(juniorPreferences.getSchoolID(), curriculumId);
                }
                return true;
            }catch (SQLException | ParseException e){
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Both outcomes clear the refresh flag and stop the spinner; success rebuilds the list
            // from local data, and that load dismisses the dialog.
            if (success) {
                isRefreshing = false;
                RefreshLayout.setRefreshing(false);
                new LearningSessionsForList().execute();
            } else {
                isRefreshing = false;
                RefreshLayout.setRefreshing(false);
                // Dismissed only if it is still animating, since the fetch may have run without
                // the dialog shown.
                if (progressDialog.isAnimating())
                    progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Loading failure", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds the list for the selected day from local data: query, sort newest first, mark
     * completion, then bind to the list view.
     */
    private class LearningSessionsForList extends AsyncTask<Void,ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Writes the activity field, which onPostExecute reads to choose between showing the
            // list and fetching from Parse.
            learningSessionList = new ArrayList<>();
            try {
                if (isCenterHeadApplication() || isDirectorApplication())
                    learningSessionList = LearningUtil.getLearningSessionForGivenDay(calendar, juniorPreferences.getSchoolID());
                else
                    learningSessionList = LearningUtil.getLearningSessionForGivenDay(calendar, juniorPreferences.getUserID());

                if (learningSessionList != null) {
                    // Bubble sort by creation time that swaps when the earlier session comes
                    // first, so the newest ends on top. Example: times t1, t3, t2 with t1 < t2 <
                    // t3 become t3, t1, t2 and then t3, t2, t1 in the first pass.
                    for (int i = 0; i < learningSessionList.size() - 1; i++) {
                        for (int j = 0; j < learningSessionList.size() - 1; j++) {
                            if (learningSessionList.get(j).getLearningSessionCreatedAt().before(learningSessionList.get(j + 1).getLearningSessionCreatedAt())) {
                                LearningSession learningSession = learningSessionList.get(j);
                                learningSessionList.set(j, learningSessionList.get(j + 1));
                                learningSessionList.set(j + 1, learningSession);
                            }
                        }
                    }
                }

                learningSessionListDetails = new ArrayList<>();
                if (learningSessionList != null){
                    for (LearningSession session : learningSessionList){
                        LearningSessionListDetails details = new LearningSessionListDetails();
                        List<LearningCategoryMeasuresMap> measuresMaps = LearningUtil.getLearningCategoryMeasuresFromDBForGivenCategoryId(session.getLearningSessionCategoryId());
                        List<LearningTracking> trackingList = LearningUtil.getLearningTrackingForSessionId(session.getLearningSessionObjectId());
                        // The number of recipients of the session.
                        int no = session.getLearningSessionRecipentIds().length;
                        if (measuresMaps != null && trackingList != null){
                            // Complete when there is at least one tracking row per recipient per
                            // measure of the category. Example: 4 recipients and 3 measures need
                            // 12 or more rows; 11 rows mark it incomplete.
                            if (trackingList.size() >= (no * measuresMaps.size())){
                                details.setLearningSessionObject(session);
                                details.setLearningSessionState(true);
                                learningSessionListDetails.add(details);
                            } else {
                                details.setLearningSessionObject(session);
                                details.setLearningSessionState(false);
                                learningSessionListDetails.add(details);
                            }
                        } else {
                            details.setLearningSessionObject(session);
                            details.setLearningSessionState(false);
                            learningSessionListDetails.add(details);
                        }
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only if it is not already up, since checkDataForList may have shown it.
            if (!progressDialog.isAnimating())
                progressDialog.show();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                progressDialog.dismiss();
                isFirst = false;
                // A null query result here starts a Parse fetch, which runs this task again when
                // it ends.
                if(learningSessionList != null) {
                    // A new adapter is made on each load; item clicks read from
                    // learningListAdapter, so it must match what the list view shows.
                    learningListAdapter = new LearningActivityListAdapter(getApplicationContext(), getLayoutInflater(), learningSessionListDetails);
                    learningListView.setAdapter(learningListAdapter);
                }else {
                    RefreshLayout.setRefreshing(true);
                    isRefreshing = true;
                    new LearningSessionsFromParseForDay(JuniorLearningListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Loading is failure", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Opens the rating screen for the tapped row, taken by position from the current adapter.
     */
    public class listItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            LearningSessionListDetails sessionListDetails = learningListAdapter.getItem(i);
            goToSillRatingActivity(sessionListDetails);
        }
    }

}
