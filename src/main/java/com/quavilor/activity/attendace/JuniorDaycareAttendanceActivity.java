/*
 * Runs a daycare check-in and check-out screen for one classroom. On each resume, kidRefresh syncs
 * the class's kids from Parse into the local database and loads the day's DaycareTimeSheet rows.
 * It then splits the kids into an Out list and an In list, where In means the kid has a row
 * without checkOutTime. Tapping tiles fills the adapter's changed-kid list, and the bottom buttons
 * (optionally through a time picker and a confirmation dialog) set isLeftSchool and withTime
 * before AttendanceUpdateAsyncTask writes rows. A live-query subscription merges row events into
 * diaryAttendanceObjects and re-partitions the lists, while CURRENT_STATE records which tab is
 * active and drives button labels and adapter mode.
 */
package com.quavilor.activity.attendace;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.AttendanceListAdapter;
import com.quavilor.customview.AttendanceIcon;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.dialog.AttendanceConfirmationDialog;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Inherits juniorPreferences, checkNetworkConnection, checkForWritePermission, getSuperSchool,
 * getSuperClassroom and getWidth from JuniorBaseActivity, and uses them throughout for settings,
 * connectivity, permission checks, school and classroom ids, and sizing.
 */
public class JuniorDaycareAttendanceActivity extends JuniorBaseActivity {

    private GridView attendanceListView;
    private AttendanceListAdapter attendanceListAdapter;
    /**
     * Adapter for whichever list the active tab shows. It is rebuilt on every tab switch, refresh
     * and live event, and it supplies getChangedKidList to both the confirmation dialog and the
     * save task, so it must exist before any mark button is used.
     */
    private AttendanceListAdapter todayAttendanceListAdapter;

    private TextView dateTv;
    private ButtonGotham attendanceEntry;
    private ButtonGotham absentButton;
    private RelativeLayout absentButtonLayout;
    private ButtonGotham scanButton;
    private LinearLayout attendanceBottomButtonLayout;
    private LinearLayout leftSchoolLayout;
    private ButtonGotham leftSchool;
    private TextView kidsOutTv;
    private TextView kidsInTv;

    private TextView CheckedInTv;
    /**
     * Today's date at the hour and minute picked in the time picker; the save task reads it only
     * when withTime is true.
     */
    private Date inAndOutTime;
    private KIDLIST_TYPE kidListState;
    private PowerMenu dialogMenu;

    /**
     * The day's DaycareTimeSheet rows for the school. kidRefresh loads them, live events merge
     * into them by objectId, and the check-out save edits and saves these same objects. A row with
     * no checkOutTime marks its kid as In.
     */
    private List<ParseObject> diaryAttendanceObjects;

    /**
     * Day used by the timesheet and Attendance queries. It is static and shared: onCreate sets it
     * to now, and its time of day is overwritten when the live query is built.
     */
    private static Calendar calendar;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January and index 11 is
     * December.
     */
    private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    private GifImageView progressGifImageView;
    private TextView titleTv;

    private List<Kid> kidsList;

    /**
     * Which tab is active: ABSENT means the Out list and PRESENT the In list. As an int field it
     * starts at 0, which equals ABSENT, so the Out behaviour applies before any tab is chosen.
     */
    private int CURRENT_STATE;
    private int PRESENT = 1;
    private int ABSENT = 0;

    private boolean isTodayAttendance = true;
    /**
     * State of the select-all toggle; clearOptionBar resets it so each rebuilt list starts
     * unselected.
     */
    private boolean isSelected = false;
    /**
     * isLeftSchool and withTime are set by the four mark methods just before the save task starts.
     * isLeftSchool chooses the check-out or check-in branch, and withTime chooses inAndOutTime or
     * the current time.
     */
    private boolean isLeftSchool = false;
    private boolean isMarkAbsent = false;
    private boolean isBackPressed;
    private Classroom classRoom;

    private boolean withTime = false;
    /**
     * Starts true on every new instance, so onCreate subscribes to live updates once, and only
     * when the network check passes at that moment.
     */
    private boolean isFirst = true;

    /**
     * Partitions of kidsList rebuilt by kidRefresh and by each live event. Both are replaced with
     * new list objects rather than cleared, so a list already handed to an adapter is not altered
     * by a rebuild.
     */
    List<Kid> kidsInDaycareList = new ArrayList<>();
    List<Kid> kidsOutDaycareList = new ArrayList<>();

    /**
     * Binds views, picks the classroom, installs tap and long-press handlers and starts the live
     * query; loading the kids and timesheets waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Title removal and the fullscreen flags come before setContentView, because Android
        // rejects window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_junior_diary_attendance);

        calendar = Calendar.getInstance();
        attendanceListView = (GridView) findViewById(R.id.attendance_list);
        dateTv = (TextView) findViewById(R.id.dateTv);
        attendanceEntry = (ButtonGotham) findViewById(R.id.attendance_bottom_button);
        absentButton = (ButtonGotham) findViewById(R.id.attendance_bottom_Absent);
        absentButtonLayout = (RelativeLayout) findViewById(R.id.absentButtonLayout);
        attendanceBottomButtonLayout = (LinearLayout) findViewById(R.id.attendance_bottom_row);
        leftSchoolLayout = (LinearLayout) findViewById(R.id.attendance_left_school_layout);
        leftSchool = (ButtonGotham) findViewById(R.id.attendance_left_school);
        scanButton = (ButtonGotham) findViewById(R.id.attendance_bottom_scan);
        progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);
        // The Out tab is the view with id allTv and the In tab is the one with id CheckedOutTv;
        // onClickOption switches on these same ids.
        kidsOutTv = (TextViewGotham) findViewById(R.id.allTv);
        CheckedInTv = (TextViewGotham) findViewById(R.id.CheckedInTv);
        CheckedInTv.setVisibility(View.GONE);
        kidsInTv = (TextViewGotham) findViewById(R.id.CheckedOutTv);
        // Placeholder label; kidRefresh and updateOnLive overwrite both tab labels with counts
        // such as Out ( 3 ) and In ( 2 ).
        kidsOutTv.setText("Out");

        // Reads the whole loading animation asset into a byte array and hands it to the gif view.
        // Read failures and running out of memory are only logged, so the screen still works
        // without the spinner.
        try {
            InputStream gifStream = getAssets().open("junior_loading_icon.gif");
            int size = gifStream.available();
            byte[] b = new byte[size];
            gifStream.read(b);
            gifStream.close();
            progressGifImageView.setBytes(b);
            progressGifImageView.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The classroom normally arrives as the serializable extra classobject. When that is null,
        // the base activity's current classroom is used, because every query and save below reads
        // classRoom's id.
        Serializable dataObject = getIntent().getExtras().getSerializable("classobject");
        if (dataObject != null) {
            classRoom = (Classroom) dataObject;
        }

        if (classRoom == null) {
            classRoom = getSuperClassroom();
        }

        // Per-creation defaults; isBackPressed false lets showProgress keep toggling the spinner.
        kidListState = KIDLIST_TYPE.Mixed;
        isBackPressed = false;
        isTodayAttendance = true;

        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Both tab labels route to onClickOption, which tells them apart by view id.
        kidsOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        kidsInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        // With the confirmation preference on, check-out goes through the dialog as type 2;
        // otherwise it saves at once with the current time.
        leftSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMarkAbsent = false;
                if (juniorPreferences.getAttendanceConfirmation()) { // true--> Confirm to mark As Attendance status
                    confirmationDialog("Are you sure you want mark Check-Out", "Check-Out", 2, false);
                } else {
                    markLeftSchool();
                }
            }
        });


        // The dialog message follows CURRENT_STATE: Check-In for the Out tab and Absent otherwise.
        // Both use type 1, which saves through modifyAttendance, or through its timed variant when
        // started from the time picker.
        attendanceEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMarkAbsent = false;
                if (juniorPreferences.getAttendanceConfirmation()) { // true--> Confirm to mark As Attendance status
                    if (CURRENT_STATE == ABSENT) {
                        confirmationDialog("Are you sure you want mark Check-In", "Check-In", 1, false);
                    } else {
                        confirmationDialog("Are you sure you want mark Absent", "Absent", 1, false);
                    }

                } else {
                    modifyAttendance();
                }

            }
        });

        // Sets isMarkAbsent and then takes the same type 1 path as attendanceEntry, with or
        // without the confirmation dialog depending on the preference.
        absentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMarkAbsent = true;
                if (juniorPreferences.getAttendanceConfirmation()) { // true--> Confirm to mark As Attendance status
                    confirmationDialog("Are you sure you want mark Absent", "Absent", 1, false);
                } else {
                    modifyAttendance();
                }
            }
        });


        // Long presses open a time picker so a time other than now can be recorded. Returning true
        // consumes the long press, so Android does not also deliver the plain click.
        leftSchool.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isMarkAbsent = false;
                inAndOutTimePicker(true);
                return true;
            }
        });

        attendanceEntry.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isMarkAbsent = false;
                inAndOutTimePicker(false);
                return true;
            }
        });

        titleTv = (TextViewGotham) findViewById(R.id.titleTv);

        // Narrow screens, as reported by getWidth, get smaller text on the three action buttons so
        // the labels fit.
        if (getWidth() <= 720) {

            attendanceEntry.setTextSize(14);
            leftSchool.setTextSize(14);
            absentButton.setTextSize(14);

        }

        // The live subscription is made only when the network is available during onCreate.
        // Otherwise subscriptionHandling stays null and updates arrive only through the refresh in
        // onResume.
        if (isFirst) {
            if (checkNetworkConnection()) {
                isFirst = false;
                initParesLiveQueryHandling();
            }
        }


    }

    /**
     * Opens the scanner only when checkForWritePermission(1) passes; otherwise it shows the
     * no-permission popup.
     */
    public void QRCodeReader(View view) {

        if (checkForWritePermission(1)) {
            startActivity(new Intent(this, JuniorQRCodeScannerActivity.class));
        } else {
            readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");
        }

    }

    /**
     * Ignores spinner changes once isBackPressed is set and tolerates a null view, so late task
     * callbacks do not touch it.
     */
    private void showProgress(int visibility) {
        if (!isBackPressed) {
            if (progressGifImageView != null) {
                progressGifImageView.setVisibility(visibility);
            }
        }

    }

    /**
     * Every resume reloads kids and timesheets, so returning from the scanner shows its changes.
     * The Out tab is highlighted before the data arrives, and without network a blocking dialog is
     * shown instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkNetworkConnection()) {
            clearOptionBar();
            kidsOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
            kidsOutTv.setTextColor(Color.rgb(255, 255, 255));

            new kidRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            showInternetInAvailability();

        }

    }

    public void getAttendanceOfTheDay(View view) {

    }

    /**
     * Goes through onBackPressed so the live-query callback registration and finish happen exactly
     * as they do for the back key.
     */
    public void backToHomeScreen(View view) {
        onBackPressed();
    }

    /**
     * Non-cancelable dialog whose only button, OK, leaves the screen, because nothing can be
     * loaded or saved offline.
     */
    private void showInternetInAvailability() {

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.triangle_dialog);
        TextViewGotham message = (TextViewGotham) d.findViewById(R.id.dialog_message);
        message.setText(getResources().getString(R.string.attendance_internet_unavailable));

        TextViewGotham ok = (TextViewGotham) d.findViewById(R.id.dialog_ok);
        TextViewGotham cancel = (TextViewGotham) d.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        d.setCancelable(false);
        d.show();
    }


    /**
     * Switches tabs by clearing both highlights and the action buttons, highlighting the tapped
     * tab, setting CURRENT_STATE and building a fresh adapter over that tab's list, which also
     * drops any earlier selection. Until kidsList has loaded, only the highlight changes.
     */
    public void onClickOption(View view) {

        clearOptionBar();

        switch (view.getId()) {
            case R.id.allTv:

                kidsOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
                kidsOutTv.setTextColor(Color.rgb(255, 255, 255));

                CURRENT_STATE = ABSENT;

                if (kidsList != null) {

                    todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsOutDaycareList, true, true, ABSENT);
                    attendanceListView.setAdapter(todayAttendanceListAdapter);

                    // Feature setting values 2 and 4 are the ones that show the scan button and
                    // bottom row; every place that resets the bottom row repeats this same check.
                    if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                        scanButton.setVisibility(View.VISIBLE);
                        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                        leftSchoolLayout.setVisibility(View.GONE);
                    } else {
                        scanButton.setVisibility(View.GONE);
                        attendanceBottomButtonLayout.setVisibility(View.GONE);
                        absentButtonLayout.setVisibility(View.GONE);
                    }

                }

                break;

            case R.id.CheckedOutTv:

                kidsInTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                kidsInTv.setTextColor(Color.rgb(255, 255, 255));

                CURRENT_STATE = PRESENT;

                if (kidsList != null) {
                    // An empty In list passes false as the adapter's fifth argument and hides the
                    // whole bottom row. A non-empty one hides the action buttons and falls back to
                    // the scan row.
                    boolean isMarkAll = kidsInDaycareList.size() > 0;
                    todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsInDaycareList, true, isMarkAll, PRESENT);
                    attendanceListView.setAdapter(todayAttendanceListAdapter);

                    if (kidsInDaycareList.size() == 0) {
                        attendanceBottomButtonLayout.setVisibility(View.GONE);
                    } else {
                        attendanceEntry.setVisibility(View.GONE);
                        absentButtonLayout.setVisibility(View.GONE);
                        leftSchool.setVisibility(View.GONE);

                        if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                            scanButton.setVisibility(View.VISIBLE);
                            attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                        } else {
                            scanButton.setVisibility(View.GONE);
                            attendanceBottomButtonLayout.setVisibility(View.GONE);
                        }

                    }


                }

                break;

        }


    }

    /**
     * Resets the screen to no selection: hides the entry and absent buttons, restores the scan row
     * according to the feature setting, clears isSelected, and paints both tabs unhighlighted with
     * black text. Callers then highlight the tab they want.
     */
    public void clearOptionBar() {

        attendanceEntry.setVisibility(View.GONE);
        absentButtonLayout.setVisibility(View.GONE);

        if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
            scanButton.setVisibility(View.VISIBLE);
            attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.GONE);
            attendanceBottomButtonLayout.setVisibility(View.GONE);
        }

        isSelected = false;

        kidsOutTv.setBackgroundResource(0);
        kidsInTv.setBackgroundResource(0);

        kidsOutTv.setTextColor(Color.rgb(0, 0, 0));
        kidsInTv.setTextColor(Color.rgb(0, 0, 0));

    }

    /* @type - (1) for Modify Attendance ( PRESENT / ABSENT )
    @type (2) for Mark Left school. */
    public void confirmationDialog(String message, String buttonName, final int type, final boolean diffTime) {

        if (checkForWritePermission(1)) {

            AttendanceConfirmationDialog confirmationDialog = new AttendanceConfirmationDialog(this, todayAttendanceListAdapter.getChangedKidList(), buttonName);
            confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Setting the layout to the display's pixel width and height makes the dialog cover
            // the whole screen.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            confirmationDialog.getWindow().setLayout(width, height);
            confirmationDialog.setDialogResult(new AttendanceConfirmationDialog.SenderDialogResult() {
                @Override
                public void finish(boolean isConfirmed) {

                    if (!checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (type == 1) {
                        if (diffTime) {
                            modifyAttendanceWithTime();
                        } else {
                            modifyAttendance();
                        }


                    } else if (type == 2) {

                        if (diffTime) {
                            markLeftSchoolWithTime();
                        } else {
                            markLeftSchool();
                        }

                    }

                }
            });

            confirmationDialog.show();

        } else {

            readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");

        }


    }

    /**
     * Click handler for grid icons: an icon tagged with a Kid toggles that kid, and an Integer tag
     * of 1 toggles every kid in the current list.
     */
    public void changeAttendance(View view) {

        AttendanceIcon icon = (AttendanceIcon) view;
        Object object = icon.getTag();

        if (object instanceof Kid) {
            modifyKidSelection(icon);
        } else {

            int tag = (Integer) object;
            if (tag == 1) {
                // The adapter receives !isSelected before the flag flips. Starting from false, the
                // first tap selects everyone, sets isSelected to true and shows the action
                // buttons; the next tap clears everyone and restores the scan row.
                todayAttendanceListAdapter.modifyAllKidSelection(!isSelected);
                todayAttendanceListAdapter.notifyDataSetChanged();
                isSelected = !isSelected;

                if (isSelected) {
                    updateButton();
                } else {

                    attendanceEntry.setVisibility(View.GONE);
                    leftSchoolLayout.setVisibility(View.GONE);
                    absentButtonLayout.setVisibility(View.GONE);

                    if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                        scanButton.setVisibility(View.VISIBLE);
                        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        scanButton.setVisibility(View.GONE);
                        attendanceBottomButtonLayout.setVisibility(View.GONE);
                    }


                }

            }

        }

    }

    /**
     * Toggles one tile: the tick text and pink border mark a selection, and the adapter's selected
     * set is updated to match. On deselect, the count returned by removeSelectedKid decides when
     * the last selection is gone, for example removing the only selected kid returns 0 and the
     * bottom row reverts.
     */
    private void modifyKidSelection(AttendanceIcon icon) {

        if (icon.getTag() instanceof Kid) {

            Kid selectedKid = (Kid) icon.getTag();

            if (selectedKid != null) {
                if (icon.isSelected()) {

                    icon.selectKid("");
                    icon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pale);
                    int count = todayAttendanceListAdapter.removeSelectedKid(selectedKid);
                    if (count <= 0) {

                        attendanceEntry.setVisibility(View.GONE);
                        leftSchoolLayout.setVisibility(View.GONE);
                        absentButtonLayout.setVisibility(View.GONE);

                        if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                            scanButton.setVisibility(View.VISIBLE);
                            attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                        } else {
                            scanButton.setVisibility(View.GONE);
                            attendanceBottomButtonLayout.setVisibility(View.GONE);
                        }

                    }

                } else {
                    icon.selectKid(getResources().getString(R.string.tick));
                    icon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
                    updateButton();

                    todayAttendanceListAdapter.addSelectedKid(selectedKid);
                    todayAttendanceListAdapter.getCount();
                }
            }

        }


    }

    /**
     * Replaces the scan row with the action for the current tab: Check-In (attendanceEntry) on the
     * Out tab, and the leftSchool check-out button on the In tab. It is called whenever at least
     * one kid becomes selected.
     */
    public void updateButton() {

        absentButtonLayout.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);


        if (CURRENT_STATE == ABSENT) {

            attendanceEntry.setText("Check-In");
            attendanceEntry.setVisibility(View.VISIBLE);
            leftSchoolLayout.setVisibility(View.GONE);

        } else if (CURRENT_STATE == PRESENT) {
            attendanceEntry.setText("MARK ABSENT");
            attendanceEntry.setVisibility(View.GONE);
            leftSchoolLayout.setVisibility(View.VISIBLE);
            leftSchool.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The four mark methods differ only in the two flags they set before starting
     * AttendanceUpdateAsyncTask. doInBackground reads these fields, so they must be assigned
     * before execute is called.
     */
    public void modifyAttendance() {

        if (checkNetworkConnection()) {
            isLeftSchool = false;
            withTime = false;
            new AttendanceUpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check-out stamped with the current time.
     */
    public void markLeftSchool() {
        if (checkNetworkConnection()) {
            isLeftSchool = true;
            withTime = false;
            new AttendanceUpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check-in stamped with inAndOutTime from the picker.
     */
    public void modifyAttendanceWithTime() {

        if (checkNetworkConnection()) {
            isLeftSchool = false;
            withTime = true;
            new AttendanceUpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Check-out stamped with inAndOutTime from the picker.
     */
    public void markLeftSchoolWithTime() {
        if (checkNetworkConnection()) {
            isLeftSchool = true;
            withTime = true;
            new AttendanceUpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the selected kids' attendance off the main thread. Check-out closes open timesheet
     * rows, and check-in closes matching Attendance records and then opens new timesheet rows. The
     * spinner shows for the duration.
     */
    public class AttendanceUpdateAsyncTask extends AsyncTask<Void, ParseObject, Boolean> {

        private List<Kid> kidChangeList;

        @Override
        protected Boolean doInBackground(Void... voids) {


            // Reads the adapter's changed list on the background thread; a null or empty list ends
            // the task with false and nothing is written.
            kidChangeList = todayAttendanceListAdapter.getChangedKidList();

            if (kidChangeList == null || kidChangeList.size() <= 0) {
                return false;
            }

            try {

                List<String> changedKidList = new ArrayList<>();

                // Builds an id array string, for example kids A and B give ["A","B"] once the
                // trailing comma is removed. The list is known to be non-empty here, so there is
                // always a comma to delete.
                StringBuilder kidIDList = new StringBuilder("[");
                for (Kid kid : kidChangeList) {
                    kidIDList.append('"').append(kid.getKidId()).append('"');
                    kidIDList.append(',');

                    // changedKidList keeps each id once, so ids A, A, B give A, B and each kid
                    // gets at most one new row per save.
                    if (!changedKidList.contains(kid.getKidId())) {
                        changedKidList.add(kid.getKidId());
                    }
                }
                kidIDList.deleteCharAt(kidIDList.length() - 1);
                kidIDList.append(']');

                List<ParseObject> dataList = new ArrayList<>();
                // Closes every open row in diaryAttendanceObjects for the selected kids, stamping
                // checkedOutBy, the class and the time; rows that already have checkOutTime are
                // left alone. If none were open, nothing is saved but the task still returns true.
                if (isLeftSchool) {

                    synchronized (JuniorDaycareAttendanceActivity.this) {
                    for (String kidID : changedKidList) {

                        // If diaryAttendanceObjects has not been loaded yet, this loop throws and
                        // the catch below returns false.
                        for (ParseObject diaryAttendanceObject : diaryAttendanceObjects) {
                            if (diaryAttendanceObject.getString("kidId").equals(kidID)) {

                                if (diaryAttendanceObject.get("checkOutTime") == null) {
                                    diaryAttendanceObject.put("checkedOutBy", juniorPreferences.getUserID());
                                    diaryAttendanceObject.put("daycareClassId", classRoom.getClassroomId());
                                    if (withTime) {
                                        diaryAttendanceObject.put("checkOutTime", inAndOutTime);
                                    } else {
                                        diaryAttendanceObject.put("checkOutTime", new Date());
                                    }

                                    dataList.add(diaryAttendanceObject);
                                }
                            }

                        }

                    }
                    }
                    if (dataList.size() > 0) {
                        ParseObject.saveAll(dataList);
                    }

                } else {


                    // Records that ParseUtil returns for these kids on the calendar day and that
                    // still lack LeftSchoolAt get that time, checkedOutBy and daycareClassId. The
                    // whole returned list is then saved in one batch.
                    List<ParseObject> checkedInAttendanceObjects = ParseUtil.getCheckedInAttendanceObjects("Attendance", "Kid", changedKidList, calendar, "LeftSchoolAt");
                    if (checkedInAttendanceObjects != null && checkedInAttendanceObjects.size() > 0) {

                        for (int i = 0; i < checkedInAttendanceObjects.size(); i++) {
                            if (checkedInAttendanceObjects.get(i).get("LeftSchoolAt") == null) {
                                if (withTime) {
                                    checkedInAttendanceObjects.get(i).put("LeftSchoolAt", inAndOutTime);
                                } else {
                                    checkedInAttendanceObjects.get(i).put("LeftSchoolAt", new Date());
                                }

                                checkedInAttendanceObjects.get(i).put("checkedOutBy", juniorPreferences.getUserID());
                                checkedInAttendanceObjects.get(i).put("daycareClassId", classRoom.getClassroomId());
                            }
                        }
                        ParseObject.saveAll(checkedInAttendanceObjects);
                    }

                    // One new DaycareTimeSheet row per distinct kid opens a stay, with checkInTime
                    // from the picker or now and no checkOutTime; that open row is what puts the
                    // kid in the In list when the lists are rebuilt.
                    for (String kidID : changedKidList) {


                        ParseObject dwDiaryAttendance = new ParseObject("DaycareTimeSheet");
                        dwDiaryAttendance.put("checkedInBy", juniorPreferences.getUserID());
                        dwDiaryAttendance.put("schoolId", getSuperSchool().getBranchId());
                        dwDiaryAttendance.put("kidId", kidID);
                        dwDiaryAttendance.put("daycareClassId", classRoom.getClassroomId());

                        if (withTime) {
                            dwDiaryAttendance.put("checkInTime", inAndOutTime);
                        } else {
                            dwDiaryAttendance.put("checkInTime", new Date());
                        }
                        dataList.add(dwDiaryAttendance);


                    }


                    if (dataList.size() > 0) {
                        ParseObject.saveAll(dataList);
                    }


                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(View.VISIBLE);

        }

        /**
         * Runs on the UI thread after the save: it hides the action buttons and spinner and clears
         * the list taken from the adapter. No list is rebuilt here; the lists change when live
         * events arrive or on the next resume.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            attendanceEntry.setVisibility(View.GONE);
            absentButtonLayout.setVisibility(View.GONE);

            showProgress(View.GONE);

            if (!isSuccess && kidChangeList != null && kidChangeList.size() > 0) {
                Toast.makeText(getApplicationContext(), "Unable to save attendance, please try again", Toast.LENGTH_SHORT).show();
            }

            if (kidChangeList != null) {
                kidChangeList.clear();
            }


        }

    }

    /**
     * Compares year and day-of-year with now, so two times on the same date but at different hours
     * count as today, while the same day-of-year in another year does not.
     */
    private boolean isToday(Calendar c) {
        boolean isToday = false;
        Calendar c1 = Calendar.getInstance();
        int todayYear = c1.get(Calendar.YEAR);
        int todayDay = c1.get(Calendar.DAY_OF_YEAR);
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_YEAR);

        if (todayYear == year && todayDay == day) {
            isToday = true;
        } else {
            isToday = false;
        }
        return isToday;
    }

    /**
     * Shows Today, or an abbreviated date such as Sept 3 when Calendar.MONTH is 8 and DATE is 3,
     * and sets isTodayAttendance to match.
     */
    public void setDateTv() {

        boolean isToday = isToday(calendar);

        if (isToday) {
            isTodayAttendance = true;
            dateTv.setText("Today");
        } else {
            isTodayAttendance = false;
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            dateTv.setText(months[month] + " " + date);
        }
    }

    /**
     * Captures today's date when the picker opens. A chosen time becomes inAndOutTime on that
     * date, and then leftSchool true routes to check-out (type 2) while false routes to the
     * Check-In/Absent path (type 1), always with the timed variants.
     */
    private void inAndOutTimePicker(final boolean leftSchool) {

        final Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // For example, picking 2:30 PM delivers hour 14 and minute 30, so inAndOutTime
                // becomes today at 14:30:00.000.
                inAndOutTime = getDate(year, month, day, selectedHour, selectedMinute, 0);

                if (leftSchool) {
                    if (juniorPreferences.getAttendanceConfirmation()) { // true--> Confirm to mark As Attendance status
                        confirmationDialog("Are you sure you want mark Check-Out", "Check-Out", 2, true);
                    } else {
                        markLeftSchoolWithTime();
                    }

                } else {

                    if (juniorPreferences.getAttendanceConfirmation()) { // true--> Confirm to mark As Attendance status
                        if (CURRENT_STATE == ABSENT) {
                            confirmationDialog("Are you sure you want mark Check-In", "Check-In", 1, true);
                        } else {
                            confirmationDialog("Are you sure you want mark Absent", "Absent", 1, true);
                        }
                    } else {
                        modifyAttendanceWithTime();
                    }
                }


            }
        };
        // The false argument asks for the 12-hour AM/PM picker; the listener still receives the
        // hour in the 0 to 23 range.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, t, hour, minute, false);
        timePickerDialog.show();

    }

    /**
     * Starts from now and overwrites every field from year down to milliseconds, so equal
     * arguments always give equal Dates. monthOfYear is zero-based like Calendar.MONTH, and hours
     * use 0 to 23, so 14 and 30 give half past two in the afternoon.
     */
    private Date getDate(int year, int monthOfYear, int dayOfMonth, int hours, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers an unsubscribe callback that only logs, then closes the activity. When no
     * subscription was made, subscriptionHandling is null and the resulting exception is caught so
     * finish still runs.
     */
    @Override
    public void onBackPressed() {
        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onError  ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();

    }

    /**
     * Removes this class's local kids that the server list no longer contains. Static, so it uses
     * only its arguments and the school from getSuperSchool.
     */
    public static void deleteDaycareClassKids(List<String> parseKidList, Classroom claas) throws SQLException {

        List<Kid> kidsFromLocalDatabase = DBUtil.getDaycareKids(claas.getClassroomId(), getSuperSchool().getBranchId());

        if (kidsFromLocalDatabase != null) {

            for (Kid kidFromLocalDatabase : kidsFromLocalDatabase) {

                // A null parseKidList changes nothing. Otherwise, a local kid missing from the
                // server list is deleted when its isDaycareChild is 0, or is kept and set to 0
                // otherwise; for example, server [A] with local A and B (flag 1) leaves B stored
                // with flag 0.
                if (parseKidList != null && !parseKidList.contains(kidFromLocalDatabase.getKidId())) {

                    if (kidFromLocalDatabase.getIsDaycareChild() == 0) {
                        DBUtil.deleteKid(kidFromLocalDatabase);
                    } else {
                        kidFromLocalDatabase.setIsDaycareChild(0);
                        DBUtil.updateKid(kidFromLocalDatabase);
                    }
                }
            }


        }
    }

    /**
     * Live-query handle and query. subscriptionHandling stays null when onCreate skipped the
     * subscription, which the try blocks in onBackPressed and onDestroy tolerate.
     */
    SubscriptionHandling<ParseObject> subscriptionHandling;
    ParseQuery<ParseObject> attendanceParseQuery;
    ParseLiveQueryClient parseLiveQueryClient;

    /**
     * Subscribes to DaycareTimeSheet rows for this school and class created during the current
     * day. On every event it hands the row to the main thread, which merges it into
     * diaryAttendanceObjects, re-partitions kidsList and updates the views. Only a malformed URI is
     * caught here.
     */
    private void initParesLiveQueryHandling() {
        try {
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI("wss://daycare-live.example"));
            attendanceParseQuery = ParseQuery.getQuery("DaycareTimeSheet");
            attendanceParseQuery.whereEqualTo("schoolId", getSuperSchool().getBranchId());
            attendanceParseQuery.whereEqualTo("daycareClassId", classRoom.getClassroomId());


            // Lower bound at the start of the current day, built from a fresh calendar so the
            // shared one is untouched here.
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);

            Date from = dayStart.getTime();

            // dayEnd is the shared static calendar itself, so setting it to 23:59:59 also changes
            // the time of day that kidRefresh later passes to getParseObjectsForGivenDay and that
            // the save task passes to ParseUtil.
            Calendar dayEnd = JuniorDaycareAttendanceActivity.calendar;
            dayEnd.set(Calendar.HOUR_OF_DAY, 23);
            dayEnd.set(Calendar.MINUTE, 59);
            dayEnd.set(Calendar.SECOND, 59);

            Date to = dayEnd.getTime();

            attendanceParseQuery.whereGreaterThan("createdAt", from);
            attendanceParseQuery.whereLessThan("createdAt", to);
            subscriptionHandling = parseLiveQueryClient.subscribe(attendanceParseQuery);

            // Every event type is handled the same way: a row with a known objectId replaces the
            // stored one, and any other row is appended. With stored R1 and an event for R2 the
            // list becomes R1, R2, and a later event for R1 overwrites index 0.
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, final ParseObject object) {
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    boolean isNew = true;

                    synchronized (JuniorDaycareAttendanceActivity.this) {
                    if (diaryAttendanceObjects != null) {
                        for (int i = 0; i < diaryAttendanceObjects.size(); i++) {
                            if (diaryAttendanceObjects.get(i).getObjectId().equals(object.getObjectId())) {
                                isNew = false;
                                diaryAttendanceObjects.set(i, object);
                                break;
                            }
                        }
                    } else {
                        diaryAttendanceObjects = new ArrayList<>();
                    }

                    if (isNew) {

                        diaryAttendanceObjects.add(object);
                    }
                    }

                    // Re-partitions from scratch the same way kidRefresh does. A row closed at
                    // 11:00 plus an open 13:00 row makes a kid In, while only closed rows or no
                    // rows make it Out; the contains checks keep each kid in a list once.
                    kidsInDaycareList = new ArrayList<>();
                    kidsOutDaycareList = new ArrayList<>();


                    // Until kidsList has loaded, events only update diaryAttendanceObjects and
                    // nothing on screen changes.
                    if (kidsList != null && kidsList.size() > 0) {

                        if (diaryAttendanceObjects != null) {
                            for (Kid kidObject : kidsList) {

                                List<ParseObject> kidDiaryList = new ArrayList<>();
                                for (ParseObject diaryObject : diaryAttendanceObjects) {
                                    String parseKidId = diaryObject.getString("kidId");
                                    if (parseKidId.equals(kidObject.getObjectId())) {
                                        kidDiaryList.add(diaryObject);
                                    }
                                }

                                if (kidDiaryList.size() > 0) {
                                    boolean checkkedInStatus = false;
                                    for (ParseObject kidTimeSheetObject : kidDiaryList) {
                                        Date checkOutTime = kidTimeSheetObject.getDate("checkOutTime");
                                        if (checkOutTime == null) {
                                            checkkedInStatus = true;
                                        }
                                    }

                                    if (checkkedInStatus) {
                                        if (!kidsInDaycareList.contains(kidObject))
                                            kidsInDaycareList.add(kidObject);
                                    } else {
                                        if (!kidsOutDaycareList.contains(kidObject))
                                            kidsOutDaycareList.add(kidObject);

                                    }
                                } else {
                                    if (!kidsOutDaycareList.contains(kidObject))
                                        kidsOutDaycareList.add(kidObject);
                                }

                            }

                        } else {
                            CURRENT_STATE = ABSENT;
                            kidsOutDaycareList = kidsList;

                        }


                        // runOnUiThread posts the refresh so the adapter and views are changed on
                        // the main thread, whichever thread delivered the event.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateOnLive();
                            }
                        });

                    }
                    }
                    });

                }

            });

            // Errors and successful subscription are only logged; an error does not retry or alter
            // the lists.
            subscriptionHandling.handleError(new SubscriptionHandling.HandleErrorCallback<ParseObject>() {
                @Override
                public void onError(ParseQuery<ParseObject> query, LiveQueryException exception) {
                    Log.d("LIVE QUERY ", "onError  ");
                }
            });

            subscriptionHandling.handleSubscribe(new SubscriptionHandling.HandleSubscribeCallback<ParseObject>() {
                @Override
                public void onSubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onSubscribe  ");
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes both tab counts and rebuilds the adapter for the tab in CURRENT_STATE. Going
     * through clearOptionBar, it also drops any selection in progress and resets the bottom
     * buttons.
     */
    public void updateOnLive() {

        kidsOutTv.setText("Out ( " + kidsOutDaycareList.size() + " )");
        kidsInTv.setText("In ( " + kidsInDaycareList.size() + " )");

        if (CURRENT_STATE == ABSENT) {

            clearOptionBar();

            kidsOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
            kidsOutTv.setTextColor(Color.rgb(255, 255, 255));

            CURRENT_STATE = ABSENT;

            todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsOutDaycareList, true, true, ABSENT);
            attendanceListView.setAdapter(todayAttendanceListAdapter);

        } else if (CURRENT_STATE == PRESENT) {

            clearOptionBar();
            kidsInTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
            kidsInTv.setTextColor(Color.rgb(255, 255, 255));

            CURRENT_STATE = PRESENT;

            todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsInDaycareList, true, true, PRESENT);
            attendanceListView.setAdapter(todayAttendanceListAdapter);

        }

    }

    /**
     * Same callback registration as onBackPressed, then removes the live subscription, guarded the
     * same way, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onError  ");
                }
            });
            parseLiveQueryClient.unsubscribe(attendanceParseQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Reloads everything the screen shows: server kids are upserted and pruned locally, kidsList
     * is re-read from the database, and the day's timesheet rows are fetched. The result is then
     * partitioned into the two tabs on the UI thread.
     */
    private class kidRefresh extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // Server kids for the class and branch. Those flagged Deleted are skipped, so they
                // are neither stored nor added to parseKidList, and the pruning below removes any
                // local copy.
                List<ParseObject> kidsFromParse = ParseUtil.getKidsFromParseForDaycare(classRoom.getClassroomId(), getSuperSchool().getBranchId());

                List<String> parseKidList = new ArrayList<>();

                if (kidsFromParse != null) {
                    for (ParseObject parseKidObject : kidsFromParse) {

                        boolean isKidDeleted = parseKidObject.getBoolean("Deleted");
                        if (isKidDeleted) {
                            continue;
                        }

                        parseKidList.add(parseKidObject.getObjectId());
                        // Inserts kids not yet stored locally and updates the rest from the server
                        // object.
                        Kid kid = DBUtil.getKid(parseKidObject.getObjectId());
                        if (kid == null) {
                            DBUtil.insertKid(parseKidObject, null, null);
                        } else {
                            DBUtil.updateKid(kid, parseKidObject);
                        }
                    }
                }

                // Pruning runs after the upsert loop so parseKidList already holds every current
                // id. kidsList is read afterwards so it reflects both steps.
                deleteDaycareClassKids(parseKidList, classRoom);

                kidsList = DBUtil.getDaycareKids(classRoom.getClassroomId(), getSuperSchool().getBranchId());


                // Timesheet rows are fetched for the whole school on the calendar day; the per-kid
                // id match in onPostExecute limits them to this class's kids.
                diaryAttendanceObjects = ParseUtil.getParseObjectsForGivenDay("DaycareTimeSheet", "schoolId", getSuperSchool().getBranchId(), calendar);
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            showProgress(View.GONE);

            if (result) {
                leftSchoolLayout.setVisibility(View.GONE);
                attendanceEntry.setVisibility(View.GONE);
                absentButtonLayout.setVisibility(View.GONE);

                if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                    scanButton.setVisibility(View.VISIBLE);
                    attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.GONE);
                    attendanceBottomButtonLayout.setVisibility(View.GONE);
                }

                kidsInDaycareList = new ArrayList<>();
                kidsOutDaycareList = new ArrayList<>();


                // An empty kidsList leaves the tab labels and the grid as they were.
                if (kidsList != null && kidsList.size() > 0) {

                    if (diaryAttendanceObjects != null) {
                        for (Kid kidObject : kidsList) {

                            List<ParseObject> kidDiaryList = new ArrayList<>();
                            for (ParseObject diaryObject : diaryAttendanceObjects) {
                                String parseKidId = diaryObject.getString("kidId");
                                if (parseKidId.equals(kidObject.getObjectId())) {
                                    kidDiaryList.add(diaryObject);
                                }
                            }

                            if (kidDiaryList.size() > 0) {
                                boolean checkkedInStatus = false;
                                for (ParseObject kidTimeSheetObject : kidDiaryList) {
                                    Date checkOutTime = kidTimeSheetObject.getDate("checkOutTime");
                                    if (checkOutTime == null) {
                                        checkkedInStatus = true;
                                    }
                                }

                                if (checkkedInStatus) {
                                    kidsInDaycareList.add(kidObject);
                                } else {
                                    kidsOutDaycareList.add(kidObject);
                                }
                            } else {
                                kidsOutDaycareList.add(kidObject);
                            }
                        }

                    } else {
                        // With no timesheet data at all, every kid is treated as Out.
                        CURRENT_STATE = ABSENT;
                        kidsOutDaycareList = kidsList;
                    }

                    clearOptionBar();
                    kidsOutTv.setText("Out ( " + kidsOutDaycareList.size() + " )");
                    kidsInTv.setText("In ( " + kidsInDaycareList.size() + " )");

                    // The Out tab opens when it has kids, otherwise the In tab does. For example,
                    // 5 out and 2 in opens Out with the labels Out ( 5 ) and In ( 2 ); if both are
                    // empty, no adapter is set.
                    if (kidsOutDaycareList.size() > 0) {
                        kidsOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
                        kidsOutTv.setTextColor(Color.rgb(255, 255, 255));

                        CURRENT_STATE = ABSENT;

                        todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsOutDaycareList, true, true, ABSENT);
                        attendanceListView.setAdapter(todayAttendanceListAdapter);
                    } else if (kidsInDaycareList.size() > 0) {
                        kidsInTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                        kidsInTv.setTextColor(Color.rgb(255, 255, 255));

                        CURRENT_STATE = PRESENT;

                        todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsInDaycareList, true, true, PRESENT);
                        attendanceListView.setAdapter(todayAttendanceListAdapter);
                    }

                }

            } else {
                Toast.makeText(getApplicationContext(), "Unable to load attendance, please try again", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Builds a fresh single-button popup on each call, sized to 70% of getWidth (1080 gives 756)
     * and centred over the daycare_attendance_layout view; OK dismisses it.
     */
    public void readAlertDialog(String alertMessage) {

        int popUpWidth = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(popUpWidth)
                .setSelectedEffect(false)
                .build();


        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }

        View v = findViewById(R.id.daycare_attendance_layout);

        View footerView = dialogMenu.getFooterView();
        View view = footerView.findViewById(R.id.divider_line);

        TextView positiveButton = (TextView) footerView.findViewById(R.id.textView_yes);
        TextView negativeButton = (TextView) footerView.findViewById(R.id.textView_no);
        TextView messageTv = (TextView) footerView.findViewById(R.id.dialog_message);
        // Hiding the divider and the negative button turns the two-button footer into an OK-only
        // message.
        view.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        messageTv.setText(alertMessage);
        positiveButton.setText("OK");
        dialogMenu.showAtCenter(v);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMenu.dismiss();
            }
        });

    }
}
