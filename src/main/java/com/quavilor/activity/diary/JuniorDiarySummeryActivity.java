/*
 * Shows one child's diary for a selected day: the school's diary routines, the records made
 * against them, and a pair of check-in and check-out rows. RefrashSessionsAndRecords first copies
 * the day's DiaryRecord objects from Parse into the local database. setListToAdapter then reloads
 * attendance, routines and records and rebuilds the rows behind the list view. For user type 2 on
 * today's date, tapping a row leads to a check-in/out dialog, a nap start/end dialog or the
 * records screen. Each write goes to Parse and then rebuilds the list. The state they share is the
 * static calendar (the selected day), diarySummeryObject (the tapped row) and the
 * checkInTime/checkOutTime values that the attendance tasks use up.
 */
package com.quavilor.activity.diary;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiarySummeryAdapter;
import com.quavilor.adapter.DiarySummeryObject;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.JuniorUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity state is shared by plain fields: the async tasks fill the lists in doInBackground, and
 * the dialogs and click handlers read them later on the UI thread.
 */
public class JuniorDiarySummeryActivity extends JuniorBaseActivity {
    private ProgressBar progress;
    /**
     * Attendance objects from Parse for the kid on the selected day, loaded by
     * KidAttendanceUpdate. Check-in and check-out logic reads only element 0.
     */
    List<ParseObject> kidAttendanceObject;
    /**
     * Times picked in inAndOutTimePicker. The attendance tasks write them and reset them to null,
     * so a later "NOW" action stamps the current time instead of an old pick.
     */
    Date checkInTime, checkOutTime;
    DiarySummeryAdapter diarySummaryAdapter;
    MyCustomProgressDialog progressDialog;
    /**
     * Rows behind the list view, rebuilt from scratch on each setListToAdapter run. The footer is
     * the only view added to the list, so a click position indexes this list directly.
     */
    List<DiarySummeryObject> diarySummeryObjectList;
    /**
     * Row tapped last. The dialogs, the time pickers and both attendance tasks read its
     * checkIn/checkOut/kidDaycare flags and its attendance objects.
     */
    DiarySummeryObject diarySummeryObject;
    private TextViewGotham nameTv, errorTv;
    /**
     * The day's records from the local database, filled by getRecordsForThaDay. They are grouped
     * into rows by setListToAdapter and scanned by ApproveAll.
     */
    List<DiaryRecord> diaryRecords;
    private TextViewGotham dateTv;
    /**
     * Blocks a second RefrashSessionsAndRecords from being started by swipe or date pick while one
     * runs. It is static, so all instances of this activity share it, and it is cleared in that
     * task's onPostExecute.
     */
    private static boolean isRefreshing;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * DaycareTimeSheet objects for the selected day. They are loaded only for daycare children;
     * otherwise the field keeps whatever it held before.
     */
    List<ParseObject> kidDaycareAttendance;
    Kid kid;
    ListView dairySummaryListView;
    List<Diary> diaryList;
    int selectedPosition = 0;
    private Button footer;
    private String schoolId;
    private PowerMenu dialogMenu;
    /**
     * Searched by checkAndGetDiaryRecord, matching on diary feature id.
     */
    List<DiaryRecord> newDiaryRecords = new ArrayList<>();
    /**
     * The selected day. It starts at the current moment in onCreate, and a past-date pick moves it
     * back whole days while keeping the time of day. It is static, so instances share it.
     */
    private static Calendar calendar;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 gives "Jan" and index 8 gives
     * "Sept".
     */
    private final String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
    /**
     * Lets onResume tell the first resume after creation from later returns to this screen.
     */
    private boolean isFirst = true;

    /*
     *
     * Overridden methods
     * */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junior_diary_summery);
        // One dialog instance is reused for all loading states. showProgressDialog and the Parse
        // save callbacks show and dismiss it.
        progressDialog = new MyCustomProgressDialog(JuniorDiarySummeryActivity.this, "Please wait...");

        try {
            // Any failure while styling the window is logged and ignored so the screen still
            // builds.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get Current date
        calendar = Calendar.getInstance();

        // These views are looked up once here; the async tasks and dialogs use them later.
        dairySummaryListView = (ListView) findViewById(R.id.diary_summary_list);
        dateTv = (TextViewGotham) findViewById(R.id.dateTv);
        nameTv = (TextViewGotham) findViewById(R.id.nameTv);
        errorTv = (TextViewGotham) findViewById(R.id.errorTv);


        // The child comes from the "kidobject" extra. When that extra is absent, getSuperKid
        // supplies the child, and the code after this point assumes kid is non-null.
        Serializable activityData = getIntent().getExtras().getSerializable("kidobject");
        if (activityData != null) {
            kid = (Kid) activityData;
        }
        if (kid == null) {
            kid = getSuperKid();
        }
        nameTv.setText("(" + kid.getName() + ")");

        // School id order of preference: the stored preference, then the kid's school, then the
        // branch id of getSuperSchool. If any step throws, schoolId keeps its previous value.
        try {
            if (juniorPreferences.getSchoolID() != null) {
                schoolId = juniorPreferences.getSchoolID();
            } else if (kid.getParseKidSchoolId() != null) {
                schoolId = kid.getParseKidSchoolId();
            } else {
                schoolId = getSuperSchool().getBranchId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inf1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The approve button lives in a footer view added below the rows. It starts hidden, and
        // only setListToAdapter's onPostExecute shows it.
        View v = inf1.inflate(R.layout.message_footer, null, false);
        dairySummaryListView.addFooterView(v);
        footer = (Button) v.findViewById(R.id.loadMoreMessage);
        footer.setText("Approve?");
        footer.setVisibility(View.GONE);

        // The load_progress bar is taken from the inflated footer view and held in the progress
        // field.
        progress = (ProgressBar) v.findViewById(R.id.load_progress);

        // Row taps are handled only on today's date and only for user type 2. Other users and past
        // days get no reaction.
        dairySummaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                try {

                    if (juniorPreferences.getApplicationUserType() == 2 && JuniorUtil.isToday(calendar)) {
                        // The write-permission check runs only after the user type and date tests
                        // pass. A refusal shows a one-button alert instead of acting.
                        if (JuniorBaseActivity.checkForWritePermission(2)) {
                            // arg2 is the tapped position. No header view is added, so it indexes
                            // diarySummeryObjectList directly; the footer has its own click
                            // listener.
                            selectedPosition = arg2;
                            diarySummeryObject = diarySummeryObjectList.get(arg2);
                            // Check-in and check-out rows share routing. Daycare rows are checked
                            // against the timesheet, the others against the Attendance object.
                            if (diarySummeryObject.checkIn) {
                                if (diarySummeryObject.kidDaycare) {
                                    // check for kid attendenace if kid is daycare student
                                    checkAndConformDaycareAttendance();
                                } else {
                                    // check the conditions and the show an dialogue
                                    checkAndConform();
                                }
                            } else if (diarySummeryObject.checkOut) {
                                if (diarySummeryObject.kidDaycare) {
                                    // check for kid attendenace if kid is daycare student
                                    checkAndConformDaycareAttendance();
                                } else {
                                    // check the conditions and the show an dialogue
                                    checkAndConform();
                                }
                            } else {
                                // type 21 is the nap time routine
                                if (diarySummeryObject.diary != null && diarySummeryObject.diary.getType() == 21) {
                                    // Nap routines get start/end dialogs on this screen instead of
                                    // the records screen.
                                    napTimeRecording();
                                } else {
                                    goToRecordsActivity();
                                }
                            }
                        } else {
                            readAlertDialog("You don't have permission to record Diary activities, please contact school admin team.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);
        // Pull-to-refresh starts a Parse reload only when online and no reload is running.
        // Offline, the spinner is stopped at once and a toast is shown.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                boolean netWorkAvailable = checkNetworkConnection();
                if (netWorkAvailable) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new RefrashSessionsAndRecords().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        // Starts the first load. It syncs the day's records from Parse and then builds the list
        // through setListToAdapter.
        new RefrashSessionsAndRecords().execute();

        // The footer button approves every unapproved record of the day in one batch.
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApproveAll();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation syncs from Parse. Later resumes, for example returning
        // from JuniorDiaryGetRecordsActivity, only rebuild the rows from local data and the day's
        // attendance.
        if (isFirst) {
            isFirst = false;
            new RefrashSessionsAndRecords().execute();
        } else {
            new setListToAdapter().execute();
        }
    }


    /**
     * Show or dismiss failures, such as a window that is already gone, are logged instead of
     * crashing the activity.
     */
    public void showProgressDialog(boolean show) {
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Progress Dialog :", e + "");
        }
    }

    /***
     * Lets the user pick the day whose diary is shown
     */
    public void getAttendanceOfTheDay(View v) {

        // The picker opens on the current date.
        Calendar c = Calendar.getInstance();
        int YY = c.get(Calendar.YEAR);
        int MM = c.get(Calendar.MONTH);
        int DD = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked day and the current day are both set to 00:00:01 before comparing, so
                // the difference is a whole number of days.
                Date attendanceDateToGet = getDate(year, monthOfYear, dayOfMonth, 0, 0, 1);

                Calendar calendarNow = Calendar.getInstance();
                calendarNow.set(Calendar.HOUR_OF_DAY, 0);
                calendarNow.set(Calendar.MINUTE, 0);
                calendarNow.set(Calendar.SECOND, 1);

                // A negative difference means a future date. It gets the error toast, and calendar
                // stays unchanged.
                long difference = calendarNow.getTime().getTime() - attendanceDateToGet.getTime();
                if (difference < 0) {
                    errorMessage();
                } else {
                    // Rounding lets a 23- or 25-hour gap, as across a daylight-saving change,
                    // count as one day. For example, three days back gives 259,200,000 ms, then
                    // 3.0, so calendar becomes now minus 3 days, keeping the current time of day.
                    long differenceInDays = Math.round(difference / (1000.0 * 60 * 60 * 24));
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -(int) differenceInDays);
                    setDateTv();
                }

                // The reload below runs after both branches. After a future-date pick it reloads
                // the unchanged day. Offline, nothing is reloaded and no message is shown.
                boolean isNetworkAvailable = checkNetworkConnection();
                if (isNetworkAvailable && !isRefreshing) {
                    RefreshLayout.setRefreshing(true);
                    isRefreshing = true;
                    // The dialog shown here is dismissed by setListToAdapter, or by
                    // RefrashSessionsAndRecords when the sync fails.
                    progressDialog.show();
                    new RefrashSessionsAndRecords().execute();
                }
            }
        };
        DatePickerDialog dateDlg = new DatePickerDialog(
                JuniorDiarySummeryActivity.this, dateListener, YY, MM, DD);
        dateDlg.show();
    }


    /**
     * Shows "Today" for the current day, otherwise a month abbreviation and day number such as
     * "Sept 5".
     */
    public void setDateTv() {
        if (JuniorUtil.isToday(calendar)) {
            dateTv.setText("Today");
        } else {
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            dateTv.setText(months[month] + " " + date);
        }
    }

    public void goToRecordsActivity() {

        // For a routine of type 11 that already has records on this row, a toast is shown instead
        // of opening the records screen.
        if (diarySummeryObject.diaryRecord != null && diarySummeryObject.diary.getType() == 11) {
            Toast.makeText(getApplicationContext(), diarySummeryObject.diary.getRoutineName() + " already recorded", Toast.LENGTH_SHORT).show();
        } else {
            // The records screen gets the routine under "DIARY" and the child under "kidobject".
            // On return, onResume rebuilds the rows.
            Intent intent = new Intent(this, JuniorDiaryGetRecordsActivity.class);
            intent.putExtra("DIARY", diarySummeryObject.diary);
            intent.putExtra("kidobject", kid);
            startActivity(intent);
        }

    }

    /**
     * Returns the first entry of newDiaryRecords whose feature id equals the selected routine's
     * object id, or null when none match. The selected row must have a non-null diary.
     */
    public DiaryRecord checkAndGetDiaryRecord() {
        if (newDiaryRecords.size() > 0) {
            for (DiaryRecord dr : newDiaryRecords) {
                if (diarySummeryObject.diary.getDiaryObjectId().equals((dr.getParseDiaryRecordFeatureId()))) {
                    return dr;
                }
            }
        }
        return null;
    }

    public void goBack(View v) {
        finish();
    }


    /**
     * Fills diaryList with the school's routines from the local database, keeping only the first
     * routine for each object id. For example, ids A, B, A give A, B.
     */
    public void getDiary() {
        try {
            List<Diary> tempList = DBUtil.getDiaryForGivenSchoolId(schoolId);
            diaryList = new ArrayList<>();


            // A null local result means no routines are stored for the school. The local copy is
            // cleared, Parse is fetched into the database, and the query is run again.
            if (tempList != null) {

                List<String> objectIdList = new ArrayList<>();
                for (int i = 0; i < tempList.size(); i++) {
                    if (!objectIdList.contains(tempList.get(i).getDiaryObjectId())) {
                        objectIdList.add(tempList.get(i).getDiaryObjectId());
                        diaryList.add(tempList.get(i));
                    }
                }
            } else {
                try {
                    // The deletion uses the kid's school id, while the additional items and the
                    // Parse fetch use schoolId. Items are deleted before their diary.
                    List<Diary> dBdiaryList = DBUtil.getDiaryForGivenSchoolId(kid.getParseKidSchoolId());
                    if (dBdiaryList != null && dBdiaryList.size() > 0) {
                        for (Diary diary : dBdiaryList) {
                            List<DiaryItems> diaryItemsList = DBUtil.getDiaryItemsForGivenDiaryObject(diary.getDiaryObjectId());
                            if (diaryItemsList != null && diaryItemsList.size() > 0) {
                                for (DiaryItems diaryItems : diaryItemsList) {
                                    DBUtil.deleteDiaryItem(diaryItems);
                                }
                            }
                            DBUtil.deleteDiary(diary);
                        }

                    }
                    List<DiaryItemsAdditional> dbDiaryItemsAdditionalList = DBUtil.getDiaryItemsAdditionalForSchool(schoolId);
                    if (dbDiaryItemsAdditionalList != null && dbDiaryItemsAdditionalList.size() > 0) {
                        for (DiaryItemsAdditional diAdd : dbDiaryItemsAdditionalList) {
                            DBUtil.deleteDiaryItemsAdditional(diAdd);
                        }
                    }

                    // if data is not in db get from parse
                    DBUtil.getDiaryFromParseAndAddInSQL(schoolId);
                } catch (ParseException | SQLException e) {
                    e.printStackTrace();
                }

                // The re-read list is taken as it comes, without the object-id filter used above.
                try {
                    tempList = DBUtil.getDiaryForGivenSchoolId(schoolId);
                    diaryList = new ArrayList<>();

                    if (tempList != null) {
                        diaryList.addAll(tempList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the day's records by the receiverId column, matched against kid.getObjectId(). An
     * SQLException leaves diaryRecords unchanged.
     */
    public void getRecordsForThaDay() {
        try {
            diaryRecords = DBUtil.getDiaryRecordForDay(calendar, "receiverId", kid.getObjectId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on setListToAdapter's background thread, because both queries are blocking Parse calls
     * for the selected day, keyed by the kid's kid id.
     */
    public void KidAttendanceUpdate() {
        String kidId = kid.getKidId();

        try {
            kidAttendanceObject = ParseUtil.getParseObjectsForGivenDay("Attendance", "Kid", kidId, calendar);
            // The timesheet is loaded only for daycare children. A ParseException keeps both lists
            // as they were.
            if (kid.getIsDaycareChild() == 1 || isKidFromDayCareClass())
                kidDaycareAttendance = ParseUtil.getParseObjectsForGivenDay("DaycareTimeSheet", "kidId", kidId, calendar);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the classroom from the database before reading its type, so the type is current. It
     * returns false when there is no classroom or the query fails.
     */
    public boolean isKidFromDayCareClass() {
        try {
            Classroom classroom = kid.getClassroom();
            if (classroom != null) {
                DBUtil.refreshClassroom(classroom);
                if (classroom.getClassroomType() == 2) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Replaces the adapter only when rows exist; an empty or null list leaves the current adapter
     * in place.
     */
    public void callListView() {
        if (diarySummeryObjectList != null && diarySummeryObjectList.size() > 0) {

            diarySummaryAdapter = new DiarySummeryAdapter(getApplicationContext(), getLayoutInflater(), diarySummeryObjectList, 1, JuniorUtil.isToday(calendar));
            dairySummaryListView.setAdapter(diarySummaryAdapter);
        }

    }

    /**
     * Check-in is offered when there is no Attendance object or the first one has no
     * ReachedSchoolAt time. Check-out needs ReachedSchoolAt set and LeftSchoolAt still empty. Each
     * other case ends in a toast.
     */
    public void checkAndConform() {
        if (diarySummeryObject != null && diarySummeryObject.checkIn) {
            //  check  reach school or left school

            if (kidAttendanceObject != null && kidAttendanceObject.size() != 0) {
                if (kidAttendanceObject.get(0).getDate("ReachedSchoolAt") == null) {
                    // confrim school reached
                    confirmationDialog("check-in now or with different time");
                } else {
                    Toast.makeText(getApplicationContext(), kid.getName() + " already checked-In ", Toast.LENGTH_SHORT).show();
                }

            } else {
                // confrim school reached
                confirmationDialog("check-in now or with different time");
            }

        } else if (diarySummeryObject != null && diarySummeryObject.checkOut) {
            // The check-out dialog is reached only with at least one Attendance object.
            // inAndOutTimePicker and AttendanceUpdateAsynchtask rely on this when they read
            // kidAttendanceObject.get(0) and the row's attendanceObject.
            if (kidAttendanceObject != null && kidAttendanceObject.size() != 0) {
                if (kidAttendanceObject.get(0).getDate("ReachedSchoolAt") == null) {
                    Toast.makeText(getApplicationContext(), "Please check-in to check-out", Toast.LENGTH_SHORT).show();
                } else if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") != null) {
                    Toast.makeText(getApplicationContext(), kid.getName() + " already left school ", Toast.LENGTH_SHORT).show();
                } else {
                    if (kidAttendanceObject.get(0) != null) {
                        // confirm school left
                        confirmationDialog("check-out now or with different time");
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please check-in to check-out", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same rules as checkAndConform, but against DaycareTimeSheet fields. Check-in looks at the
     * first timesheet object, while check-out looks at the object stored on the tapped row.
     */
    public void checkAndConformDaycareAttendance() {
        if (diarySummeryObject != null && diarySummeryObject.checkIn) {
            //  check  check in time or  check out time
            if (kidDaycareAttendance != null && kidDaycareAttendance.size() != 0) {

                if (kidDaycareAttendance.get(0).getDate("checkInTime") == null) {
                    // confrim check in
                    confirmationDialog("check-in now or with different time");
                } else {
                    Toast.makeText(getApplicationContext(), kid.getName() + " already checked-In ", Toast.LENGTH_SHORT).show();
                }

            } else {
                // confrim kid check in
                confirmationDialog("check-in now or with different time");

            }

        } else if (diarySummeryObject != null && diarySummeryObject.checkOut) {
            if (kidDaycareAttendance != null && kidDaycareAttendance.size() != 0) {

                // The row's timesheet object is the one setListToAdapter chose: the last one
                // without a checkOutTime, or the first when none is open.
                if (diarySummeryObject.daycareAttendanceObject.getDate("checkInTime") == null) {
                    Toast.makeText(getApplicationContext(), "Please check-in to check-out", Toast.LENGTH_SHORT).show();
                } else if (diarySummeryObject.daycareAttendanceObject.getDate("checkOutTime") != null) {
                    Toast.makeText(getApplicationContext(), kid.getName() + " already left school ", Toast.LENGTH_SHORT).show();
                } else {

                    if (kidDaycareAttendance.get(0) != null) {
                        // confirm school left
                        confirmationDialog("check-out now or with different time");
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please check-in to check-out", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * A new menu 70% of the screen width is built on each call. Its buttons read "NOW" and "SET
     * TIME", and the message names the pending action.
     */
    public void confirmationDialog(String TextToShow) {
        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {

            View v = findViewById(R.id.diary_summary_layout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);

            TextView tvTextYes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView tvTextNo = (TextView) footerView.findViewById(R.id.textView_no);
            TextView tvMessage = (TextView) footerView.findViewById(R.id.dialog_message);

            tvMessage.setText(TextToShow);
            tvTextYes.setText("NOW");
            tvTextNo.setText("SET TIME");

            dialogMenu.showAtCenter(v);


            tvTextNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "SET TIME" needs a network connection. Offline, the dialog stays open with a
                    // toast; online, it closes and the time picker opens.
                    if (!checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    } else {
                        dialogMenu.dismiss();
                        inAndOutTimePicker();
                    }
                }
            });

            tvTextYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "NOW" starts the matching attendance task with checkInTime/checkOutTime
                    // still null, so the task stamps the current time.
                    if (!checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    } else {
                        if (diarySummeryObject.kidDaycare) {
                            new DaycareAttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new AttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        dialogMenu.dismiss();
                    }
                }
            });

        }
    }

    /**
     * The local calendar here hides the static field. Picks use the current date, which matches
     * the selected day because row taps are handled only for today. The picker runs in 12-hour
     * mode.
     */
    private void inAndOutTimePicker() {
        final Calendar calendar = Calendar.getInstance();
        final int YY = calendar.get(Calendar.YEAR);
        final int MM = calendar.get(Calendar.MONTH);
        final int DD = calendar.get(Calendar.DAY_OF_MONTH);
        final int HOURS = calendar.get(Calendar.HOUR_OF_DAY);
        final int MINUTES = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the time for the pending action is set. The task that runs next reads it
                // and resets it to null.
                if (diarySummeryObject.checkIn) {
                    checkInTime = getDate(YY, MM, DD, hourOfDay, minute, 0);
                } else if (diarySummeryObject.checkOut) {
                    checkOutTime = getDate(YY, MM, DD, hourOfDay, minute, 0);
                }
                if (diarySummeryObject.kidDaycare) {
                    // Check-out must be later than the stored check-in time. For example, with
                    // check-in at 09:30, picking 09:00 shows the error toast and saves nothing,
                    // while 15:00 starts the task. Check-in has no such test.
                    if (diarySummeryObject.checkOut && diarySummeryObject.daycareAttendanceObject.getDate("checkInTime") != null) {
                        if (checkOutTime.after(diarySummeryObject.daycareAttendanceObject.getDate("checkInTime"))) {
                            new DaycareAttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            errorMessage();
                        }
                    }
                    if (diarySummeryObject.checkIn) {
                        new DaycareAttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else {
                    // kidAttendanceObject.get(0) exists here because checkAndConform opens the
                    // check-out dialog only when that list is non-empty.
                    if (diarySummeryObject.checkOut && kidAttendanceObject.get(0).getDate("ReachedSchoolAt") != null) {
                        if (checkOutTime.after(kidAttendanceObject.get(0).getDate("ReachedSchoolAt"))) {
                            new AttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            errorMessage();
                        }
                    }
                    if (diarySummeryObject.checkIn) {
                        new AttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        };

        new TimePickerDialog(JuniorDiarySummeryActivity.this, timeListener, HOURS, MINUTES, false).show();
    }

    /**
     * One toast serves both a future date in the day picker and a check-out time not after
     * check-in.
     */
    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please set proper time", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a Date in the device's default time zone with milliseconds zeroed. month is
     * zero-based as in Calendar, so 0 is January.
     */
    private Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * With no records, offers a new nap. Otherwise it offers to end the first record without an
     * end time. Only when every record has ended is a new nap offered.
     */
    public void napTimeRecording() {
        if (diarySummeryObject.diaryRecord == null || diarySummeryObject.diaryRecord.size() == 0) {
            // no nap recorded yet, offer to start one
            napTimeConfirmation("Do you want to start Nap Time?", null);
        } else {
            if (diarySummeryObject.diaryRecord != null && diarySummeryObject.diaryRecord.size() > 0) {
                boolean isOneRecordWorking = false;
                // The flag's final value comes from the last pass only. For example, records
                // [ended, open] set it true and then false at the open record, so only the end
                // dialog shows; [ended, ended] leave it true, so a start is offered.
                for (int i = 0; i < diarySummeryObject.diaryRecord.size(); i++) {
                    if (diarySummeryObject.diaryRecord.get(i).getParseDiaryRecordEndTime() == null) {
                        napTimeConfirmation("Do you want to End Nap Time?", diarySummeryObject.diaryRecord.get(i));
                        isOneRecordWorking = false;
                        break;
                    } else {
                        isOneRecordWorking = true;
                    }
                }
                if (isOneRecordWorking) {
                    napTimeConfirmation("Do you want to start Nap Time    ?", null);
                }
            }
        }
    }

    /**
     * A null record means a new nap is started. A non-null record is the open nap that gets an end
     * time. Both buttons pass that choice on unchanged.
     */
    public void napTimeConfirmation(String message, final DiaryRecord diaryRecord) {
        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {


            View v = findViewById(R.id.diary_summary_layout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);

            TextView tvTextYes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView tvTextNo = (TextView) footerView.findViewById(R.id.textView_no);
            TextView tvMessage = (TextView) footerView.findViewById(R.id.dialog_message);

            tvMessage.setText(message);
            if (diaryRecord == null) {
                tvTextYes.setText("Start Now");
            } else {
                tvTextYes.setText("End Now");
            }

            tvTextNo.setText("Set Time");

            dialogMenu.showAtCenter(v);


            // "Set Time" makes no network check here. A failed save shows up only in the save
            // callback, which then skips the local update.
            tvTextNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    napTimeTimePicker(diaryRecord);
                }
            });

            tvTextYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (diaryRecord == null) {
                        saveRecordInParse(new Date());
                    } else {
                        SaveSleepForGivenRecord(diaryRecord, new Date());
                    }
                    dialogMenu.dismiss();
                }
            });

        }
    }

    /**
     * The picked time falls on the current date and becomes the start of a new record, or the end
     * of the given one. The start and end times are not compared here.
     */
    private void napTimeTimePicker(final DiaryRecord diaryRecord) {
        final Calendar calendar = Calendar.getInstance();
        final int YY = calendar.get(Calendar.YEAR);
        final int MM = calendar.get(Calendar.MONTH);
        final int DD = calendar.get(Calendar.DAY_OF_MONTH);
        final int HOURS = calendar.get(Calendar.HOUR_OF_DAY);
        final int MINUTES = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Date startTime = getDate(YY, MM, DD, hourOfDay, minute, 0);
                if (diaryRecord == null) {
                    saveRecordInParse(startTime);
                } else {
                    SaveSleepForGivenRecord(diaryRecord, startTime);
                }
            }
        };

        new TimePickerDialog(JuniorDiarySummeryActivity.this, timeListener, HOURS, MINUTES, false).show();
    }

    /**
     * Creates a new DiaryRecord in Parse for the tapped routine. The routine name is upper-cased,
     * and setListToAdapter matches it back with equalsIgnoreCase, so the record still lands on its
     * row.
     */
    public void saveRecordInParse(Date date) {
        final ParseObject diaryRecordObject = new ParseObject("DiaryRecord");
        diaryRecordObject.put("receiverId", kid.getKidId());
        diaryRecordObject.put("routine", diarySummeryObject.diary.getRoutineName().toUpperCase());
        diaryRecordObject.put("type", diarySummeryObject.diary.getType());
        diaryRecordObject.put("diaryFeaturesId", diarySummeryObject.diary.getDiaryObjectId());
        diaryRecordObject.put("createdBy", juniorPreferences.getUserID());
        diaryRecordObject.put("schoolId", juniorPreferences.getSchoolID());
        diaryRecordObject.put("startDateTime", date);

        // When diary approval is on, new records start unapproved, which can make the approve
        // footer appear for approvers.
        if (juniorPreferences.getDiaryApproval() == 1) {
            diaryRecordObject.put("isApproved", 0);
        }

        progressDialog.show();
        // Only after a successful save is the object copied into the local database and the list
        // rebuilt. On failure, the progress dialog is dismissed and nothing else happens.
        diaryRecordObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    try {
                        DBUtil.createDiaryRecordsFromParse(diaryRecordObject);
                        new setListToAdapter().execute();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Updates the existing Parse record by object id with only the end time, author and duration
     * rating, without fetching it first. The rating text comes from getRatingTime.
     */
    public void SaveSleepForGivenRecord(final DiaryRecord diaryRecord, Date date) {
        final ParseObject diaryRecordObject = new ParseObject("DiaryRecord");
        diaryRecordObject.setObjectId(diaryRecord.getParseDiaryRecordObjectId());
        diaryRecordObject.put("endDateTime", date);
        diaryRecordObject.put("createdBy", juniorPreferences.getUserID());
        diaryRecordObject.put("rating", getRatingTime(diaryRecord.getParseDiaryRecordStartTime(), date));
        // The in-memory record changes before the save. The database copy is written only when the
        // save succeeds.
        diaryRecord.setParseDiaryRecordEndTime(date);
        diaryRecord.setParseDiaryRecordCreatedBy(juniorPreferences.getUserID());
        diaryRecord.setParseDiaryRecordRating(getRatingTime(diaryRecord.getParseDiaryRecordStartTime(), date));

        if (juniorPreferences.getDiaryApproval() == 1) {
            diaryRecordObject.put("isApproved", 0);
        }


        progressDialog.show();
        diaryRecordObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    try {
                        DBUtil.updateDiaryRecord(diaryRecord);
                        new setListToAdapter().execute();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Collects the day's records with isApproved 0, builds Parse objects with only the approval
     * fields, and marks the local objects approved in memory. It then saves all of them in one
     * batch.
     */
    public void ApproveAll() {

        List<ParseObject> parseRecordsToApprove = new ArrayList<>();
        List<DiaryRecord> diaryRecordsToApprove = new ArrayList<>();
        for (DiaryRecord dr : diaryRecords) {
            if (dr.getIsApproved() == 0) {
                ParseObject parseObj = new ParseObject("DiaryRecord");
                parseObj.setObjectId(dr.getParseDiaryRecordObjectId());
                parseObj.put("isApproved", 1);
                parseObj.put("approvedBy", juniorPreferences.getUserID());

                if (dr != null) {
                    dr.setIsApproved(1);
                    dr.setApprovedBy(juniorPreferences.getUserID());
                    diaryRecordsToApprove.add(dr);

                }

                parseRecordsToApprove.add(parseObj);
            }
        }

        // With nothing to approve, no dialog is shown and no request is made.
        if (parseRecordsToApprove.size() > 0) {

            progressDialog.show();
            ParseObject.saveAllInBackground(parseRecordsToApprove, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Database updates run only after the whole batch saves. One failing update is
                    // logged and does not stop the rest. The list is rebuilt whether or not the
                    // batch succeeded, and that rebuild dismisses the progress dialog.
                    if (e == null) {
                        for (DiaryRecord approvedDiaryrecord : diaryRecordsToApprove) {
                            try {
                                DBUtil.updateDiaryRecord(approvedDiaryrecord);
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    new setListToAdapter().execute();

                }
            });
        }
    }


    /**
     * Formats the span between two dates as hours and minutes, with each part padded to two
     * digits. For example, 5,700,000 ms is 95 minutes, which gives "01hrs:35mins", and 45 minutes
     * gives "45mins". A null start counts as zero, giving "00mins". Hours are not wrapped, so 26
     * hours stays "26hrs".
     */
    public String getRatingTime(Date sDate, Date endDate) {
        long diff = sDate == null ? 0 : endDate.getTime() - sDate.getTime();
        int diffMinutes = (int) ((diff / (60 * 1000)) % 60);
        int diffhours = (int) ((diff / (60 * 60 * 1000)));
        diffMinutes = diffMinutes % 60;
        if (diffhours == 0) {

            return String.format("%02d", diffMinutes) + "mins";
        } else {
            return String.format("%02d", diffhours) + "hrs" + ":" + String.format("%02d", diffMinutes) + "mins";
        }

    }

    /**
     * The selection is posted so it runs on the UI thread after pending layout. The adapter count
     * leaves out the footer, so count - 1 is the last routine row.
     */
    private void scrollMyListViewToBottom() {
        dairySummaryListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                dairySummaryListView.setSelection(diarySummaryAdapter.getCount() - 1);
            }
        });
    }

    /**
     * A one-button variant of the dialog: the divider and the second button are hidden, and "OK"
     * only closes it.
     */
    public void readAlertDialog(String TextToShow) {
        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {


            View v = findViewById(R.id.diary_summary_layout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);
            TextView tvTextYes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView tvTextNo = (TextView) footerView.findViewById(R.id.textView_no);
            TextView tvMessage = (TextView) footerView.findViewById(R.id.dialog_message);
            divider.setVisibility(View.GONE);
            tvTextNo.setVisibility(View.GONE);

            tvMessage.setText(TextToShow);
            tvTextYes.setText("OK");

            dialogMenu.showAtCenter(v);

            tvTextYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });

        }
    }


    /**
     * Refresh the kid records and sessions
     */
    private class RefrashSessionsAndRecords extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Fetches the kid's DiaryRecord objects for the selected day from Parse and stores
                // each one locally. Any routine they point to that is missing locally is fetched
                // and stored too.
                List<ParseObject> result = ParseUtil.getParseObjectsForGivenDay("DiaryRecord", "receiverId", kid.getKidId(), calendar);

                if (result != null) {
                    for (ParseObject pbj : result) {
                        try {
                            DBUtil.createDiaryRecordsFromParse(pbj);
                            if (pbj.get("diaryFeaturesId") != null) {
                                String diaryFeaturesId = pbj.getString("diaryFeaturesId");
                                Diary dFeatures = DBUtil.getDiaryFromDB("objectId", diaryFeaturesId);
                                if (dFeatures == null) {
                                    ParseObject diaryFeatureObj = ParseUtil.getFirstParseObject("DiaryFeatures", "objectId", diaryFeaturesId);
                                    if (diaryFeatureObj != null) {
                                        // A routine marked isDeleted in Parse is not stored, so
                                        // its records match no row.
                                        if (diaryFeatureObj.get("isDeleted") != null && diaryFeatureObj.getBoolean("isDeleted")) {

                                        } else {
                                            DBUtil.createDiaryFromParse(diaryFeatureObj);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
                // Returns false only when the outer Parse query throws.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The refresh flag and spinner are cleared before the list rebuild starts. On failure,
            // the progress dialog shown by a date pick is dismissed here instead of by
            // setListToAdapter.
            isRefreshing = false;
            RefreshLayout.setRefreshing(false);
            if (result) {
                new setListToAdapter().execute();
            } else {
                showProgressDialog(false);
            }
        }

    }

    /**
     * Writes the daycare timesheet for the tapped row with blocking saves on a pool thread.
     * Check-in always creates a new DaycareTimeSheet object; check-out updates the one stored on
     * the row.
     */
    public class DaycareAttendanceUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            if (kid != null) {
                try {

                    if (diarySummeryObject.checkIn) {

                        ParseObject attendanceParseObj = new ParseObject("DaycareTimeSheet");
                        // A picked time is used once and then cleared; without one, the current
                        // time is stored.
                        if (checkInTime != null) {
                            attendanceParseObj.put("checkInTime", checkInTime);
                            checkInTime = null;
                        } else {
                            attendanceParseObj.put("checkInTime", new Date());
                        }
                        attendanceParseObj.put("kidId", kid.getKidId());
                        attendanceParseObj.put("schoolId", kid.getParseKidSchoolId());
                        attendanceParseObj.put("checkedInBy", juniorPreferences.getUserID());
                        attendanceParseObj.put("checkInType", "daycareSummary");
                        attendanceParseObj.save();

                    } else if (diarySummeryObject.checkOut) {
                        ParseObject attendanceParseObj = diarySummeryObject.daycareAttendanceObject;

                        if (checkOutTime != null) {
                            attendanceParseObj.put("checkOutTime", checkOutTime);
                            checkOutTime = null;
                        } else {
                            attendanceParseObj.put("checkOutTime", new Date());
                        }
                        attendanceParseObj.put("checkedOutBy", juniorPreferences.getUserID());
                        attendanceParseObj.put("checkOutType", "daycareSummary");
                        attendanceParseObj.save();


                    }
                    // Any exception, including a failed save, falls through to false, and
                    // onPostExecute then shows the retry toast.
                    return true;
                } catch (Exception e) {
                }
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
            showProgressDialog(false);
            if (result) {
                new setListToAdapter().execute();
                scrollMyListViewToBottom();
            } else {
                Toast.makeText(getApplicationContext(), "Attendance not recorded, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes check-in or check-out on the Attendance object. Check-in reuses the row's object when
     * present, otherwise it creates one. After a save, the kid's locally stored attendance status
     * is updated.
     */
    public class AttendanceUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            if (kid != null) {
                try {

                    if (diarySummeryObject.checkIn) {

                        ParseObject attendanceParseObj;
                        if (diarySummeryObject.attendanceObject == null) {
                            attendanceParseObj = new ParseObject("Attendance");
                        } else {
                            attendanceParseObj = diarySummeryObject.attendanceObject;
                        }
                        if (checkInTime != null) {
                            attendanceParseObj.put("ReachedSchoolAt", checkInTime);
                            checkInTime = null;
                        } else {
                            attendanceParseObj.put("ReachedSchoolAt", new Date());
                        }
                        attendanceParseObj.put("Kid", kid.getKidId());
                        attendanceParseObj.put("Class", kid.getKidClassroomId());
                        attendanceParseObj.put("School", kid.getParseKidSchoolId());
                        attendanceParseObj.put("checkedInBy", juniorPreferences.getUserID());
                        attendanceParseObj.put("checkInType", "daycareSummary");
                        attendanceParseObj.save();

                        // The local kid is updated only after the Parse save returns, so a failed
                        // save leaves the stored status unchanged.
                        kid.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                        DBUtil.updateKid(kid);
                    } else if (diarySummeryObject.checkOut) {
                        // Check-out needs an existing Attendance object; checkAndConform offers
                        // check-out only when one exists.
                        ParseObject attendanceParseObj = diarySummeryObject.attendanceObject;

                        if (checkOutTime != null) {
                            attendanceParseObj.put("LeftSchoolAt", checkOutTime);
                            checkOutTime = null;
                        } else {
                            attendanceParseObj.put("LeftSchoolAt", new Date());
                        }
                        attendanceParseObj.put("checkedOutBy", juniorPreferences.getUserID());
                        attendanceParseObj.put("checkOutType", "daycareSummary");
                        attendanceParseObj.save();

                        kid.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                        DBUtil.updateKid(kid);

                    }
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);

        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            showProgressDialog(false);
            if (data) {
                new setListToAdapter().execute();
                scrollMyListViewToBottom();
            } else {
                Toast.makeText(getApplicationContext(), "Attendance not recorded, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Async method to set result data  to adapter view
     */
    private class setListToAdapter extends AsyncTask<Void, ParseObject, Boolean> {
        /**
         * Set during doInBackground when user type 2 sees any record not yet approved.
         * onPostExecute reads it to show the footer, and each run starts with a new task, so it
         * starts false.
         */
        boolean approveButton = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Attendance, routines and records must all be loaded before the rows are built; all
            // three calls block on the database or Parse.
            KidAttendanceUpdate();
            getDiary();
            getRecordsForThaDay();

            diarySummeryObjectList = new ArrayList<>();
            for (Diary diary : diaryList) {
                DiarySummeryObject diarySummeryObjectObj = new DiarySummeryObject();
                diarySummeryObjectObj.checkIn = false;
                diarySummeryObjectObj.checkOut = false;
                diarySummeryObjectObj.kidDaycare = false;
                diarySummeryObjectObj.diary = diary;
                List<DiaryRecord> diaryRecordList = new ArrayList<>();
                for (DiaryRecord diaryRecord : diaryRecords) {
                    // A record belongs to a routine when the names match ignoring case. User type
                    // 1 with approval on sees only approved records; others see all.
                    if (diaryRecord.getParseDiaryRecordRoutine().equalsIgnoreCase(diary.getRoutineName())) {
                        if (getApplicationUserType() == 1 && juniorPreferences.getDiaryApproval() == 1) {
                            if (diaryRecord.getIsApproved() == 1) {
                                diaryRecordList.add(diaryRecord);

                            }
                        } else {
                            diaryRecordList.add(diaryRecord);
                            if (getApplicationUserType() == 2 && juniorPreferences.getDiaryApproval() == 1 && diaryRecord.getIsApproved() != 1) {
                                approveButton = true;
                            }
                        }
                    }
                }

                // Routines with records are listed, except those of feature type 1 for user type
                // 1. Routines without records are listed only for user type 2, so they can be
                // recorded.
                if (diaryRecordList.size() > 0) {
                    diarySummeryObjectObj.diaryRecord = diaryRecordList;
                    if (getApplicationUserType() == 1) {
                        if (diary.getFeatureType() != 1) {
                            diarySummeryObjectList.add(diarySummeryObjectObj);
                        }
                    } else {
                        diarySummeryObjectList.add(diarySummeryObjectObj);
                    }
                } else {
                    if (getApplicationUserType() == 2) {
                        diarySummeryObjectList.add(diarySummeryObjectObj);
                    }
                }

            }

            // Daycare children get timesheet rows only when the custom diary feature is on.
            // Otherwise they fall back to the Attendance rows below.
            if ((kid.getIsDaycareChild() == 1 || isKidFromDayCareClass()) && juniorPreferences.getfeatureCustomDiary() >= 1) {
                if (kidDaycareAttendance != null && kidDaycareAttendance.size() != 0) {
                    int i = 0;
                    // With several timesheet objects, the last one without a checkOutTime is used;
                    // if none is open, index 0 stays. For example, three objects with only index 1
                    // open give i = 1.
                    if (kidDaycareAttendance.size() > 1) {
                        for (int j = 0; j < kidDaycareAttendance.size(); j++) {
                            if (kidDaycareAttendance.get(j).getDate("checkOutTime") == null)
                                i = j;
                        }
                    }
                    // Check-in and check-out rows always come as a pair after the routine rows.
                    // The two rows share the same attendance object, so one update shows on both.
                    DiarySummeryObject diarySummeryObjectCheckIn = new DiarySummeryObject();
                    diarySummeryObjectCheckIn.daycareAttendanceObject = kidDaycareAttendance.get(i);

                    DiarySummeryObject diarySummeryObjectCheckOut = new DiarySummeryObject();
                    diarySummeryObjectCheckOut.daycareAttendanceObject = kidDaycareAttendance.get(i);
                    diarySummeryObjectCheckOut.checkOut = true;
                    diarySummeryObjectCheckIn.checkIn = true;
                    diarySummeryObjectCheckOut.checkIn = false;
                    diarySummeryObjectCheckIn.checkOut = false;
                    diarySummeryObjectCheckIn.kidDaycare = true;
                    diarySummeryObjectCheckOut.kidDaycare = true;

                    diarySummeryObjectList.add(diarySummeryObjectCheckIn);
                    diarySummeryObjectList.add(diarySummeryObjectCheckOut);

                } else {
                    DiarySummeryObject diarySummeryObjectCheckIn = new DiarySummeryObject();
                    diarySummeryObjectCheckIn.daycareAttendanceObject = null;

                    DiarySummeryObject diarySummeryObjectCheckOut = new DiarySummeryObject();
                    diarySummeryObjectCheckOut.daycareAttendanceObject = null;
                    diarySummeryObjectCheckOut.checkOut = true;
                    diarySummeryObjectCheckIn.checkIn = true;
                    diarySummeryObjectCheckOut.checkIn = false;
                    diarySummeryObjectCheckIn.checkOut = false;
                    diarySummeryObjectCheckIn.kidDaycare = true;
                    diarySummeryObjectCheckOut.kidDaycare = true;

                    // With no attendance yet, the empty check-in/out pair is listed only for user
                    // type 2, who can record it.
                    if (getApplicationUserType() == 2) {
                        diarySummeryObjectList.add(diarySummeryObjectCheckIn);
                        diarySummeryObjectList.add(diarySummeryObjectCheckOut);
                    }
                }

            } else {
                // The non-daycare pair uses the first Attendance object of the day for both rows.
                if (kidAttendanceObject != null && kidAttendanceObject.size() != 0) {
                    DiarySummeryObject diarySummeryObjectCheckIn = new DiarySummeryObject();
                    diarySummeryObjectCheckIn.attendanceObject = kidAttendanceObject.get(0);

                    DiarySummeryObject diarySummeryObjectCheckOut = new DiarySummeryObject();
                    diarySummeryObjectCheckOut.attendanceObject = kidAttendanceObject.get(0);
                    diarySummeryObjectCheckOut.checkOut = true;
                    diarySummeryObjectCheckIn.checkIn = true;
                    diarySummeryObjectCheckOut.checkIn = false;
                    diarySummeryObjectCheckIn.checkOut = false;
                    diarySummeryObjectCheckIn.kidDaycare = false;
                    diarySummeryObjectCheckOut.kidDaycare = false;


                    diarySummeryObjectList.add(diarySummeryObjectCheckIn);
                    diarySummeryObjectList.add(diarySummeryObjectCheckOut);

                } else {
                    DiarySummeryObject diarySummeryObjectCheckIn = new DiarySummeryObject();
                    diarySummeryObjectCheckIn.attendanceObject = null;

                    DiarySummeryObject diarySummeryObjectCheckOut = new DiarySummeryObject();
                    diarySummeryObjectCheckOut.attendanceObject = null;
                    diarySummeryObjectCheckOut.checkOut = true;
                    diarySummeryObjectCheckIn.checkIn = true;
                    diarySummeryObjectCheckOut.checkIn = false;
                    diarySummeryObjectCheckIn.checkOut = false;
                    diarySummeryObjectCheckIn.kidDaycare = false;
                    diarySummeryObjectCheckOut.kidDaycare = false;


                    if (getApplicationUserType() == 2) {
                        diarySummeryObjectList.add(diarySummeryObjectCheckIn);
                        diarySummeryObjectList.add(diarySummeryObjectCheckOut);
                    }
                }

            }
            // Always returns true, so onPostExecute always dismisses the progress dialog and
            // applies the rows.
            return true;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty-state text is hidden before each rebuild and shown again only if the new
            // rows are empty.
            errorTv.setVisibility(View.GONE);
            showProgressDialog(true);

        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            if (data) {
                showProgressDialog(false);
                if (diarySummeryObjectList != null && diarySummeryObjectList.size() > 0) {
                    dairySummaryListView.setVisibility(View.VISIBLE);
                    // A new adapter is set on each rebuild, and it is told whether the selected
                    // day is today.
                    diarySummaryAdapter = new DiarySummeryAdapter(getApplicationContext(), getLayoutInflater(), diarySummeryObjectList, JuniorUtil.isToday(calendar));

                    dairySummaryListView.setAdapter(diarySummaryAdapter);
                    // The approve footer shows only when approval is on, the day is today, the app
                    // is the center-head or director app, and some listed record is unapproved.
                    if (juniorPreferences.getDiaryApproval() == 1 && JuniorUtil.isToday(calendar) && (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication())) {
                        if (approveButton) {
                            footer.setVisibility(View.VISIBLE);
                        } else {
                            footer.setVisibility(View.GONE);
                        }
                    } else {
                        footer.setVisibility(View.GONE);
                    }

                } else {
                    // An empty result shows a message only to user type 1: "today" for the current
                    // day, otherwise the month abbreviation and day number. For other users, the
                    // list view is left as it was.
                    if (getApplicationUserType() == 1) {
                        if (JuniorUtil.isToday(calendar)) {
                            errorTv.setText("Nothing has been recorded today at school");
                            dairySummaryListView.setVisibility(View.GONE);
                        } else {
                            int date = calendar.get(Calendar.DATE);
                            int month = calendar.get(Calendar.MONTH);
                            int year = calendar.get(Calendar.YEAR);
                            errorTv.setText("Nothing has been recorded on " + months[month] + " " + date + " at school");
                            dairySummaryListView.setVisibility(View.GONE);
                        }
                        errorTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }
}
