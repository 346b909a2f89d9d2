/*
 * Shows the diaries that have records on a selected day for the current school, and lets the user
 * step through days or pick a date. The static calendar holds the selected day. Each date control
 * changes it, rewrites the header and starts getDiaryListForTheDay, which turns the day's
 * DiaryRecord rows into distinct Diary objects for the adapter. RefreshSessionsAndRecords and
 * getDiaryFromParse pull data through DBUtil and then chain into that same list load, as does a
 * local "DiaryHistory" broadcast. The flags isRefreshing, isMessageUpdate and optionMarking
 * coordinate the swipe spinner, the new-entry button and the status text between these tasks.
 */
package com.quavilor.activity.diary;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiaryHistoryListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.DiarySession;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class JuniorDiaryHistoryListActivity extends JuniorBaseActivity {
    /**
     * Shown during the first load and by getDiaryFromParse; dismissed when a list load finishes or
     * a refresh fails.
     */
    MyCustomProgressDialog progressDialog;

    DiaryHistoryListAdapter diaryHistoryListAdapter;
    /**
     * Diaries currently bound to the list view; item clicks index straight into it, so it must be
     * the same list the adapter was built from.
     */
    private List<Diary> diaryHistoryList;

    private TextView today;
    private TextView messageUpdateTv;
    private ListView diaryHistoryListView;
    /**
     * Static, so it is shared by every instance and reset in onCreate; background tasks read it
     * when they run rather than when they are started, and it is also handed to the adapter and to
     * the session screen.
     */
    private static Calendar calendar;
    private ImageButton previousImageButton;
    private ImageButton nextImageButton;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Static guard that stops a swipe from starting a second refresh while a refresh or list load
     * is running.
     */
    private static boolean isRefreshing = false;
    private PowerMenu dialogMenu;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January.
     */
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    Diary selectedDiary;
    /**
     * Stays true until the new-entry screen is opened, so onResume does not repeat the load that
     * onCreate already started.
     */
    boolean isFirst = true;
    /**
     * True while a list load runs; rightButtonClicked refuses to open the new-entry screen during
     * that time.
     */
    boolean isMessageUpdate = false;
    /**
     * Set when leaving to record an entry; the next list load shows a sending note and, on
     * success, the timed hint, then clears it.
     */
    boolean optionMarking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_diary_list);

        // Each new instance resets the shared selected day to the current moment.
        calendar = Calendar.getInstance();
        today = (TextView) this.findViewById(R.id.day);
        messageUpdateTv = (TextView) findViewById(R.id.messageUpdateTv);
        today.setText("Today");
        nextImageButton = (ImageButton) findViewById(R.id.date_next);
        // The start day is today and later days cannot be reached, so the next button starts
        // hidden.
        nextImageButton.setVisibility(View.INVISIBLE);
        previousImageButton = (ImageButton) findViewById(R.id.date_back);

        diaryHistoryListView = findViewById(R.id.created_diary_list);
        diaryHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes diaryHistoryList directly, relying on the adapter holding the
                // same list in the same order.
                selectedDiary = diaryHistoryList.get(i);
                goToSessionActivity();
            }
        });
        progressDialog = new MyCustomProgressDialog(JuniorDiaryHistoryListActivity.this, "Please wait...");
        try {
            // Makes the dialog window transparent so only its content shows; any failure is
            // printed and ignored.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe needs network; isRefreshing blocks overlapping refreshes, and the
                // thread-pool executor lets the refresh run alongside list loads started with
                // plain execute.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;

                        new RefreshSessionsAndRecords(JuniorDiaryHistoryListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
        // Dismissed by getDiaryListForTheDay.onPostExecute or by a failed refresh.
        showProgressDialog(true);
        try {
            // A null result starts a refresh, which chains into a list load; a non-null list, even
            // an empty one, goes straight to the list task, which syncs empty days itself.
            List<DiaryRecord> diaryRecords = DBUtil.getDiaryRecordForGivenDay(calendar, juniorPreferences.getSchoolID());
            if (diaryRecords == null) {
                new RefreshSessionsAndRecords(this).execute();
            } else {
                new getDiaryListForTheDay().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only when online and no diaries are stored for the school, the diary definitions are
        // downloaded, and their arrival reloads the list.
        if (checkNetworkConnection()) {
            try {
                List<Diary> diaryList = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
                if (diaryList == null || diaryList.size() == 0) {
                    new getDiaryFromParse().execute();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("DiaryHistory"));
    }

    /**
     * Shows when b is true, otherwise dismisses; any exception is logged rather than thrown.
     */
    public void showProgressDialog(boolean b) {
        try {
            if (b)
                progressDialog.show();
            else
                progressDialog.dismiss();
        } catch (Exception exception) {
            Log.e("Progress Dialog :", "" + exception);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume; after returning from the new-entry screen the selected day
        // is reloaded.
        if (!isFirst) {
            new getDiaryListForTheDay().execute();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Passes the chosen diary, the selected calendar and the header text, which is either "Today"
     * or the formatted date.
     */
    public void goToSessionActivity() {
        Intent intent = new Intent(this, JuniorDiarySessionHistoryActivity.class);
        intent.putExtra("DiaryFeatures", selectedDiary);
        intent.putExtra("createdAt", calendar);
        intent.putExtra("date", today.getText().toString());
        startActivity(intent);
    }

    public void leftButtonClicked(View view) {
        finish();
    }

    public void rightButtonClicked(View view) {
        // Opening the new-entry screen needs write permission 7 and no list load in progress; the
        // flags it sets make the return trigger a reload with the sending note.
        if (checkForWritePermission(7)) {
            if(isMessageUpdate){
                Toast.makeText(getApplicationContext(),"Loading.. please wait",Toast.LENGTH_SHORT).show();
            }else {
                isFirst = false;
                optionMarking = true;
                startActivity(new Intent(JuniorDiaryHistoryListActivity.this, JuniorDiaryActivity.class));
            }
        } else {
            readAlertDialog("You don't have permission to record Diary activities, please contact school admin team.");
        }
    }

    /**
     * Builds the header with no space between month and day, e.g. month index 2, day 5 and year Y
     * give "March5 , Y".
     */
    private void displayCalendar() {
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        today.setText(months[month] + day + " , " + year);
    }

    /**
     * Only steps back when online; the next button becomes visible because the selected day is
     * then before today.
     */
    public void onPreviousDay(View view) {
        nextImageButton.setVisibility(View.VISIBLE);
        if (checkNetworkConnection()) {
            calendar.add(Calendar.DATE, -1);
            displayCalendar();
            new getDiaryListForTheDay().execute();
        }
    }

    /**
     * No network check here; on reaching today the next button is hidden and the header reverts to
     * "Today".
     */
    public void onNextDay(View view) {
        calendar.add(Calendar.DATE, 1);
        displayCalendar();
        if (isToday(calendar)) {
            nextImageButton.setVisibility(View.INVISIBLE);
            today.setText("Today");
        }
        new getDiaryListForTheDay().execute();
        RefreshLayout.setRefreshing(true);
    }

    /**
     * Compares year and day of year only, so the time of day is ignored.
     */
    private boolean isToday(Calendar calendar) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && (c.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The picker opens on the current date rather than on the selected day.
     */
    public void getListOfTheDay(View v) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picked day at 00:00:01 local time.
                Date dateSet = getDate(year, month, day, 0, 0, 1);

                // Start from today at 00:00:01 and step back by the number of whole days to the picked date
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 1);

                // Milliseconds of now are not reset, so picking today gives 0 to 999 ms, which
                // rounds to 0 days; a future date gives a negative difference and an error.
                long diff = now.getTime().getTime() - dateSet.getTime();
                if (diff < 0) {
                    errorMessage();
                } else {
                    TimeUnit time = TimeUnit.DAYS;
                    // Rounding absorbs daylight-saving shifts: three days back gives about
                    // 259,200,000 ms, and 71 or 73 hours still round to 3.
                    long diffrence = Math.round((double) diff / time.toMillis(1));
                    // Replaces the shared calendar with today at 00:00:01 and steps back, so a
                    // picked day holds start-of-day time instead of the current time.
                    JuniorDiaryHistoryListActivity.calendar = now;
                    JuniorDiaryHistoryListActivity.calendar.add(Calendar.DATE, -(int) diffrence);
                    displayCalendar();
                    nextImageButton.setVisibility(isToday(JuniorDiaryHistoryListActivity.calendar) ? View.INVISIBLE : View.VISIBLE);
                    new getDiaryListForTheDay().execute();
                }
            }
        };
        DatePickerDialog dpd = new DatePickerDialog(this, myDateListener, year, month, day);
        dpd.show();
    }

    /**
     * Month is zero-based as delivered by DatePicker; milliseconds are zeroed so differences are
     * whole seconds.
     */
    private Date getDate(int year, int month, int date, int hr, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, date);
        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
    }

    /**
     * Prefers the record's own feature id; otherwise loads its session by objectId and uses the
     * session's feature id; returns an empty string when neither exists, and the list task then
     * looks that up like any other id.
     */
    public String getDiaryIdForRecord(DiaryRecord diaryRecord) {
        DiarySession diarySession;
        if (diaryRecord != null && diaryRecord.getParseDiaryRecordFeatureId() != null && diaryRecord.getParseDiaryRecordFeatureId().length() > 0) {
            return diaryRecord.getParseDiaryRecordFeatureId();
        } else {
            if (diaryRecord != null && diaryRecord.getParseDiaryRecordSessionId() != null && diaryRecord.getParseDiaryRecordSessionId().length() > 0) {
                try {
                    diarySession = DBUtil.getDiarySessionFromDB("objectId", diaryRecord.getParseDiaryRecordSessionId());
                    if (diarySession != null) {
                        return diarySession.getParseDiarySessionFeatureId();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }
    
    /**
     * Shows the hint for three seconds and then hides it; onTick does nothing.
     */
    public void countDown(){
        messageUpdateTv.setText("Click on required field to check records");
        messageUpdateTv.setVisibility(View.VISIBLE);
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                messageUpdateTv.setText(" ");
                messageUpdateTv.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Reloads the list at once and starts a parallel refresh, whose success triggers another list
     * load.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new getDiaryListForTheDay().execute();
            new RefreshSessionsAndRecords(JuniorDiaryHistoryListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Builds a one-button dialog: the divider and "no" option are hidden, width is 70 percent of
     * JuniorBaseActivity.getWidth(), and it is centred on the diary_history_list view.
     */
    public void readAlertDialog(String msg) {
        int width = (int) (JuniorBaseActivity.getWidth() * .7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f) // sets the shadow.
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }
        View view = findViewById(R.id.diary_history_list);
        View dialogView = dialogMenu.getFooterView();

        View divider = dialogView.findViewById(R.id.divider_line);
        TextView yes = (TextView) dialogView.findViewById(R.id.textView_yes);
        TextView no = (TextView) dialogView.findViewById(R.id.textView_no);
        TextView message = (TextView) dialogView.findViewById(R.id.dialog_message);

        divider.setVisibility(View.GONE);
        no.setVisibility(View.GONE);
        message.setText(msg);
        yes.setText("OK");

        dialogMenu.showAtCenter(view);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });
    }
    
    /**
     * Syncs the selected day's records and sessions through DBUtil; success hands off to a list
     * load that clears the spinner and dialog, failure clears them directly.
     */
    private class RefreshSessionsAndRecords extends AsyncTask<Void, ParseObject, Boolean> {
        /**
         * The activity argument is not stored; the inner class reaches the activity through its
         * enclosing instance.
         */
        private RefreshSessionsAndRecords(JuniorDiaryHistoryListActivity activity) {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                DBUtil.getDiaryRecordAndSessionsForGivenDay(juniorPreferences.getSchoolID(), calendar);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                isRefreshing = false;
                RefreshLayout.setRefreshing(false);
                new getDiaryListForTheDay().execute();
            } else {
                isRefreshing = false;
                RefreshLayout.setRefreshing(false);
                showProgressDialog(false);
            }
        }
    }

    /**
     * Downloads the school's diaries; a ParseException or SQLException returns false, and the
     * outer catch covers any other exception.
     */
    private class getDiaryFromParse extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                try {
                    DBUtil.getDiaryFromParseAndAddInSQL(juniorPreferences.getSchoolID());
                } catch (ParseException | SQLException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The list is reloaded only after a successful download.
            showProgressDialog(false);
            if (result) {
                new getDiaryListForTheDay().execute();
            }
        }
    }

    /**
     * Loads the selected day's diaries in the background and rebinds the list view on the UI
     * thread.
     */
    private class getDiaryListForTheDay extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Diary> dayList;
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<DiaryRecord> diaryRecords = DBUtil.getDiaryRecordForGivenDay(calendar, juniorPreferences.getSchoolID());
                // When the day has no local records, the day is synced and queried again once.
                if (diaryRecords == null || diaryRecords.size() == 0) {
                    DBUtil.getDiaryRecordAndSessionsForGivenDay(juniorPreferences.getSchoolID(), calendar);
                    diaryRecords = DBUtil.getDiaryRecordForGivenDay(calendar, juniorPreferences.getSchoolID());
                }
                dayList = new ArrayList<>();
                List<String> diaryIds = new ArrayList<>();
                Diary diary = null;
                if (diaryRecords != null && diaryRecords.size() > 0) {
                    // Collect the distinct diary ids of the day's records
                    for (int i = 0; diaryRecords.size() > i; i++) {
                        if (i == 0) {
                            diaryIds.add(getDiaryIdForRecord(diaryRecords.get(0)));
                        } else if (!diaryIds.contains(getDiaryIdForRecord(diaryRecords.get(i)))) {
                            diaryIds.add(getDiaryIdForRecord(diaryRecords.get(i)));
                        }
                    }

                    for (String diaryId : diaryIds) {
                        // Ids with no matching diary are skipped, so dayList can be shorter than
                        // diaryIds.
                        diary = DBUtil.getDiaryFromDB("objectId", diaryId);
                        if (diary != null)
                            dayList.add(diary);
                    }
                }
                // Also true for a day with no records, so the adapter is rebuilt with an empty
                // list and the previous day's entries disappear.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread before the background work, so the flags block new
            // entries and swipes immediately.
            isMessageUpdate = true;

            RefreshLayout.setRefreshing(true);
            isRefreshing = true;

            if(optionMarking){
                messageUpdateTv.setVisibility(View.VISIBLE);
                messageUpdateTv.setText("Send messages..please wait");
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isMessageUpdate = false;

            RefreshLayout.setRefreshing(false);
            isRefreshing = false;

            messageUpdateTv.setVisibility(View.GONE);
            showProgressDialog(false);
            // On failure the previously shown list stays in place.
            if (result) {

                diaryHistoryList = dayList;
                if (diaryHistoryList != null) {
                    diaryHistoryListAdapter = new DiaryHistoryListAdapter(getApplicationContext(), getLayoutInflater(), calendar, diaryHistoryList);
                    diaryHistoryListView.setAdapter(diaryHistoryListAdapter);
                }
                // The hint appears only after a successful load that followed a return from the
                // new-entry screen.
                if(optionMarking){
                    optionMarking = false;
                    countDown();
                }
            }
        }
    }

}
