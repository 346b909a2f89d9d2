/*
 * Shows one classroom's kids in a grid and lets staff check selected kids in, mark them absent or
 * check them out, either for today or while viewing a past day. On every resume, and after a date
 * is picked, AttendanceAsynchtask loads the data. For today it syncs Kid and Attendance records
 * from Parse into the local database; for a past day it builds localkids from that day's records.
 * ProfileKid then splits the kid list by status, fills the three tab counters and installs the
 * grid adapter. Kid taps lock currentAttendanceState to one direction, and the bottom buttons open
 * a confirmation dialog whose callback runs an update task that writes to Parse and reloads. The
 * tasks and the handlers share the static calendar, isTodayAttendance, attendanceList, kidsList
 * and todayAttendanceListAdapter.
 */
package com.quavilor.activity.attendace;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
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
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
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
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JuniorAttendanceWithoutLocationActivity extends JuniorBaseActivity {
    /**
     * Month labels indexed by Calendar.MONTH, so index 0 is January and index 11 is December;
     * setDateTv and displayCalendar read from it.
     */
    private final String[] months = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    static int appM;
    private Classroom classRoom;
    private ButtonGotham attendanceEntry;
    private ButtonGotham absentButton;
    private RelativeLayout absentButtonLayout;
    private GridView attendanceListView;
    /**
     * Direction of the current selection. It is Present when kids who are not in school are
     * selected, which leads to check-in or an absent remark. It is Absent when kids already in
     * school are selected, which leads to check-out or removing their arrival. The update tasks
     * branch on it and reset it to Unknown when they finish.
     */
    private SELECTED_STATE currentAttendanceState;
    /**
     * Adapter for today's grid. confirmationDialog and both update tasks read its changed-kid
     * list, so it must be set before any of them runs.
     */
    private AttendanceListAdapter todayAttendanceListAdapter;
    private AttendanceListAdapter attendanceListAdapter;
    private TextViewGotham dateTv;
    private List<Kid> kidsList;
    private LinearLayout attendanceBottomButtonLayout;
    private TextViewGotham attendanceDay;
    /**
     * Static day that every query uses, shared by all instances of this screen. onCreate, the date
     * picker and each today-sync reassign it, and the live-query setup moves its time to 23:59:59.
     */
    private static Calendar calendar;
    private ButtonGotham leftSchool;
    private LinearLayout leftSchoolLayout;
    private GifImageView progressGifImageView;
    private ButtonGotham scanButton;
    /**
     * Size of the last non-empty kid list; updateAttendanceCount uses it to compute ABSENT for
     * past days.
     */
    private int MAX_KID = 0;
    private int PRESENT = 0;
    private int ABSENT = 0;
    /**
     * Set once the screen is leaving. Async callbacks check it so they neither touch views nor
     * start follow-up loads after back or destroy.
     */
    private boolean isBackPressed = false;
    /**
     * Toggle state of the select-all header icon; changeAttendance flips it and clearOptionBar
     * resets it to false.
     */
    private boolean isSelected = false;
    private KIDLIST_TYPE kidListState;
    /**
     * Read by the update tasks in the Absent direction: true writes a check-out time, false writes
     * an absent remark and clears the arrival time. The four starter methods set it before they
     * launch a task.
     */
    private boolean isLeftSchool = false;
    /**
     * Read by AttendanceUpdateAsynchtask in the Present direction: true stores an absent remark
     * instead of a check-in. Only the absent button sets it to true; the other buttons clear it.
     */
    private boolean isMarkAbsent = false;
    private TextView allTv;
    private TextView CheckedInTv;
    private TextView CheckedOutTv;
    /**
     * Makes the kid records be fetched from Parse only on the first today-sync of this activity
     * instance; later syncs reuse kidParseObjectList.
     */
    private boolean isFirst = true;
    ParseQuery<ParseObject> attendanceParseQuery;
    SubscriptionHandling<ParseObject> subscriptionHandling;
    private ParseLiveQueryClient liveQueryClient;
    private TextView titleTv;
    private List<ParseObject> kidParseObjectList;
    /**
     * Today's Attendance records for this class, refreshed on each today-sync. The update tasks
     * search it to reuse an existing row rather than create a duplicate.
     */
    private List<ParseObject> attendanceList;
    /**
     * Kids for the past day being viewed. They are loaded from the local database and their
     * presence flags are set in memory from that day's Parse records.
     */
    private List<Kid> localkids;
    /**
     * True while the shown day is today. It decides which loader runs, which adapter is used and
     * how the tabs are labelled.
     */
    private boolean isTodayAttendance=true;
    static int riverDale;
    private PowerMenu dialogMenu;
    /**
     * Time chosen in the time picker, on today's date with seconds at zero. Only
     * AttendanceUpdateWithTimeAsynchtask reads it.
     */
    private Date inAndOutTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.attendence_activity);

        // Must be assigned before initParesLiveQueryHandling, which reads this static field to
        // build the end of the query window.
        calendar = Calendar.getInstance();

        attendanceListView = (GridView) findViewById(R.id.attendance_list);
        attendanceDay = (TextViewGotham) findViewById(R.id.attendance_day);
        dateTv = (TextViewGotham) findViewById(R.id.dateTv);
        attendanceEntry = (ButtonGotham) findViewById(R.id.attendance_bottom_button);
        absentButton = (ButtonGotham) findViewById(R.id.attendance_bottom_Absent);
        absentButtonLayout = (RelativeLayout) findViewById(R.id.absentButtonLayout);
        attendanceBottomButtonLayout = (LinearLayout) findViewById(R.id.attendance_bottom_row);
        leftSchoolLayout = (LinearLayout) findViewById(R.id.attendance_left_school_layout);
        leftSchool = (ButtonGotham) findViewById(R.id.attendance_left_school);

        scanButton = (ButtonGotham) findViewById(R.id.attendance_bottom_scan);
        progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);

        allTv = (TextViewGotham) findViewById(R.id.allTv);
        CheckedInTv = (TextViewGotham) findViewById(R.id.CheckedInTv);
        CheckedOutTv = (TextViewGotham) findViewById(R.id.CheckedOutTv);
        titleTv = (TextViewGotham) findViewById(R.id.titleTv);

        // Reads the whole loading GIF into memory, using available() as the buffer size. A failed
        // read or an out-of-memory error only leaves the progress view without animation.
        try {
            InputStream ims = getAssets().open("junior_loading_icon.gif");

            byte[] bytes = new byte[ims.available()];

            ims.read(bytes);
            ims.close();
            progressGifImageView.setBytes(bytes);
            progressGifImageView.startAnimation();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The launching intent must carry extras, since getExtras() is dereferenced directly. The
        // classroom comes from the "classobject" extra and otherwise from the base activity.
        Bundle extras = getIntent().getExtras();
        Serializable objClassroom = extras.getSerializable("classobject");

        if (objClassroom != null) {
            classRoom = (Classroom) objClassroom;
        }

        if (classRoom == null) {
            classRoom = getSuperClassroom();
        }

        titleTv.setText(classRoom.getName());
        attendanceDay.setText("Today");
        allTv.setText("Absent");

        // Start with no selection direction and the default bottom bar; onResume then highlights
        // the Absent tab and starts the first load.
        kidListState = KIDLIST_TYPE.Mixed;
        currentAttendanceState = SELECTED_STATE.Unknown;
        displayCalendar();
        makeAllStatusBackGroundNormal();

        initParesLiveQueryHandling();

        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAttendanceOfTheDay(view);
            }
        });

        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        CheckedInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        CheckedOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        CheckedOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        // A tap on check-out confirms with type 2 at the current time. A long press, set below,
        // first asks for a custom time.
        leftSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMarkAbsent = false;
                confirmationDialog("Check-Out", 2, false);
            }
        });
        // This one button serves both directions. Its label is set by setPresentButton or
        // setAbsentButton, and the dialog title follows currentAttendanceState. Both use type 1,
        // and the update task decides what to write from the state.
        attendanceEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMarkAbsent = false;
                if (currentAttendanceState == SELECTED_STATE.Absent) {
                    confirmationDialog("Absent", 1, false);
                } else {
                    confirmationDialog("Check-In", 1, false);
                }
            }
        });
        // Same type-1 flow as the entry button, but isMarkAbsent makes a Present-direction update
        // store an absent remark instead of a check-in.
        absentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMarkAbsent = true;
                confirmationDialog("Absent", 1, false);
            }
        });
        // Long presses let staff record a time other than now; the date part stays today.
        leftSchool.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isMarkAbsent = false;
                inAndOutTimePicker(true);
                return true;
            }
        });

        attendanceEntry.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isMarkAbsent = false;
                inAndOutTimePicker(false);
                return true;
            }
        });
        // Shrinks button and tab text to 14 on screens at most 720 pixels wide, as reported by the
        // base class's getWidth().
        if (getWidth() <= 720) {
            attendanceEntry.setTextSize(14);
            leftSchool.setTextSize(14);
            absentButton.setTextSize(14);
            allTv.setTextSize(14);
            CheckedInTv.setTextSize(14);
            CheckedOutTv.setTextSize(14);
        }
    }

    /**
     * Opens the QR scanner only when checkForWritePermission(1) passes; otherwise shows a
     * permission message in a PowerMenu popup.
     */
    public void QRCodeReader(View view) {

        if (checkForWritePermission(1)) {
            Intent i = new Intent(JuniorAttendanceWithoutLocationActivity.this, JuniorQRCodeScannerActivity.class);
            startActivity(i);
        } else
            readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");
    }

    /**
     * Tab handler. It resets the bar and direction, then fills the grid with one subset of
     * kidsList. When kidsList is null, every tab shows an empty grid.
     */
    public void onClickOption(View view) {
        clearOptionBar();
        currentAttendanceState = SELECTED_STATE.Unknown;

        List<Kid> tempKidList;
        boolean selectAll = false;
        int viewId = view.getId();
        // The Absent tab lists kids whose status is ABSENT or MARK_ABSENT and sets the Present
        // direction, so selecting them leads to check-in. For a past day the whole list is shown
        // instead, because those kids only carry a presence flag.
        if (viewId == R.id.allTv) {
            allTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
            allTv.setTextColor(Color.rgb(255, 255, 255));
            tempKidList = new ArrayList();
            if (kidsList != null) {
                for (Kid temp : kidsList) {
                    if (temp.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {
                        tempKidList.add(temp);
                    } else if (temp.getAttendanceStatus() == ATTENDANCE_STATUS.MARK_ABSENT.getValue()) {
                        tempKidList.add(temp);
                    }
                }

                selectAll = true;
                currentAttendanceState = SELECTED_STATE.Present;

                if (!isTodayAttendance) {
                    tempKidList = kidsList;
                }
                // Feature setting values 2 and 4 keep the scan button and bottom bar visible; any
                // other value hides the whole bar.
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
        } else if (viewId == R.id.CheckedInTv) {
            CheckedInTv.setBackgroundColor(Color.rgb(0, 0, 0));
            CheckedInTv.setTextColor(Color.rgb(255, 255, 255));
            selectAll = true;
            tempKidList = new ArrayList();

            if (kidsList != null) {
                currentAttendanceState = SELECTED_STATE.Absent;
                kidListState = KIDLIST_TYPE.KidsInSchool;
                for (Kid temp : kidsList) {
                    if (temp.getIsPresent() && !isTodayAttendance) {
                        tempKidList.add(temp);
                    } else if (temp.getIsPresent() && temp.getAttendanceStatus() != ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
                        tempKidList.add(temp);
                    }
                }
                if (tempKidList.size() == 0)
                    attendanceBottomButtonLayout.setVisibility(View.GONE);
                else {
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
        } else if (viewId == R.id.CheckedOutTv) {
            CheckedOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
            CheckedOutTv.setTextColor(Color.rgb(255, 255, 255));
            attendanceBottomButtonLayout.setVisibility(View.GONE);
            tempKidList = new ArrayList();
            if (kidsList != null) {
                for (Kid temp : kidsList) {
                    if (!isTodayAttendance) {
                        if (!temp.getIsPresent())
                            tempKidList.add(temp);
                    } else {
                        if (temp.getIsPresent() && temp.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue())
                            tempKidList.add(temp);
                    }
                }
            }
        } else {
            tempKidList = new ArrayList();
        }

        // A non-empty list on today's view replaces todayAttendanceListAdapter, so later
        // selections and updates work on this list. An empty list always goes into
        // attendanceListAdapter, which leaves todayAttendanceListAdapter as it was.
        if (tempKidList.size() > 0) {
            if (isTodayAttendance) {
                todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), tempKidList, true, selectAll);
                attendanceListView.setAdapter(todayAttendanceListAdapter);
            } else {
                attendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), tempKidList, false, false);
                attendanceListView.setAdapter(attendanceListAdapter);
            }
        } else {
            attendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), tempKidList, false, false);
            attendanceListView.setAdapter(attendanceListAdapter);
        }

    }

    /**
     * Resets all three tabs to unhighlighted black text and hides the action buttons. The scan
     * button and bar visibility follow the feature setting; the select-all toggle goes back to
     * false.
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
        allTv.setBackgroundResource(0);
        CheckedInTv.setBackgroundColor(0);
        CheckedOutTv.setBackgroundResource(0);

        allTv.setTextColor(Color.rgb(0, 0, 0));
        CheckedInTv.setTextColor(Color.rgb(0, 0, 0));
        CheckedOutTv.setTextColor(Color.rgb(0, 0, 0));
    }

    /**
     * Opens a date picker starting on today. A future date shows an error; any other date moves
     * the static calendar to that day and reloads.
     */
    public void getAttendanceOfTheDay(View view) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerListener
                = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Both dates sit at 00:00:01, so their difference is within an hour of a whole
                // number of days. For example, three days earlier gives about 259,200,000 ms,
                // which rounds to 3, and the
                // calendar is stepped back three days. A later date gives a negative difference,
                // which is rejected.
                Date selectedDate = getDate(selectedYear, selectedMonth, selectedDay, 0, 0, 1);
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 1);
                Date currentDate = now.getTime();

                long selectedValue = currentDate.getTime() - selectedDate.getTime();

                if (selectedValue < 0) {
                    errorMessage();
                } else {
                    long selected = Math.round(selectedValue / (1000.0 * 60 * 60 * 24));
                    calendar = now;
                    calendar.add(Calendar.DAY_OF_MONTH, -(int) selected);
                    // setDateTv has to run before the task starts, because the task picks its
                    // loader from isTodayAttendance, which setDateTv sets.
                    setDateTv();
                    AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
                    attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        DatePickerDialog datePicker
                = new DatePickerDialog(JuniorAttendanceWithoutLocationActivity.this, datePickerListener, mYear, mMonth, mDay);

        datePicker.show();
    }

    /**
     * Picks a time for today. leftSchool true means check-out, false means check-in or mark absent
     * by the current direction. The date is fixed when the picker opens, not when the time is set.
     */
    private void inAndOutTimePicker(final boolean leftSchool) {
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timePickerListener
                = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                inAndOutTime = getDate(mYear, mMonth, mDay, hour, minute, 0);

                if (leftSchool) {
                    // If the confirmation preference is on, the dialog is shown with diffTime true
                    // so the timed task runs; otherwise the timed task starts right away.
                    if (juniorPreferences.getAttendanceConfirmation()) {
                        confirmationDialog("Check-Out", 2, true);
                    } else {
                        markLeftSchoolWithTime();
                    }
                } else {
                    if (juniorPreferences.getAttendanceConfirmation()) {
                        if (currentAttendanceState == SELECTED_STATE.Absent) {
                            confirmationDialog("Absent", 1, true);
                        } else {
                            confirmationDialog("Check-In", 1, true);
                        }
                    } else {
                        modifyAttendanceWithTime();
                    }
                }
            }
        };
        // The last argument turns off the 24-hour view, so the picker shows AM/PM.
        TimePickerDialog timePicker = new TimePickerDialog(JuniorAttendanceWithoutLocationActivity.this, timePickerListener, hours, minutes, false);
        timePicker.show();
    }

    /**
     * Sets isTodayAttendance from the static calendar and labels the date button, either "Today"
     * or the month label plus the day, for example "Sept 9".
     */
    public void setDateTv() {
        if (isToday(calendar)) {
            isTodayAttendance = true;
            dateTv.setText("Today");
        } else {
            isTodayAttendance = false;
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int month = calendar.get(Calendar.MONTH);
            final int mYear = calendar.get(Calendar.YEAR);
            String monthName = months[month];
            dateTv.setText(monthName + " " + day);
        }
    }

    /**
     * Builds a Date on the current calendar with the given fields and milliseconds zeroed.
     * getDate(y, m, d, 0, 0, 1) yields one second past midnight of that day, which the date picker
     * depends on.
     */
    private Date getDate(int mYear, int mMonth, int mDay, int hour, int minutes, int second) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, mYear);
        calendar1.set(Calendar.MONTH, mMonth);
        calendar1.set(Calendar.DAY_OF_MONTH, mDay);
        calendar1.set(Calendar.HOUR_OF_DAY, hour);
        calendar1.set(Calendar.MINUTE, minutes);
        calendar1.set(Calendar.SECOND, second);
        calendar1.set(Calendar.MILLISECOND, 0);
        return calendar1.getTime();
    }

    public void errorMessage() {
        Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
    }

    /**
     * type 1 leads to a check-in or absent update and type 2 to a check-out update; diffTime picks
     * the variant that uses inAndOutTime. It needs todayAttendanceListAdapter to be non-null, and
     * it shows the adapter's changed kids in the dialog.
     */
    public void confirmationDialog(String value, final int type, final boolean diffTime) {
        if (checkForWritePermission(1)) {
            AttendanceConfirmationDialog attendanceDialog = new AttendanceConfirmationDialog(JuniorAttendanceWithoutLocationActivity.this,
                    todayAttendanceListAdapter.getChangedKidList(), value);
            attendanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Stretches the confirmation dialog to the full display size in pixels.
            attendanceDialog.getWindow().setLayout(width, height);

            attendanceDialog.setDialogResult(new AttendanceConfirmationDialog.SenderDialogResult() {
                @Override
                public void finish(boolean result) {
                    // The network is checked again at confirmation time, since it can drop while
                    // the dialog is open; the starter methods then check it once more before
                    // launching a task.
                    if (checkNetworkConnection()) {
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
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.check_network,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            attendanceDialog.show();

        } else
            readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Every return to the screen resets the selection, highlights the Absent tab and reloads from
     * the server. Without a network it shows a blocking dialog instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkNetworkConnection()) {
            clearOptionBar();
            allTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
            allTv.setTextColor(Color.rgb(255, 255, 255));
            currentAttendanceState = SELECTED_STATE.Unknown;
            AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
            attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showInternetInAvailability();
        }
    }

    /**
     * Non-cancelable notice with only an OK button, which closes the activity; the screen is not
     * usable offline.
     */
    private void showInternetInAvailability() {
        Dialog dialog = new Dialog(JuniorAttendanceWithoutLocationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogTV;

        dialogTV = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogTV.setText(getResources().getString(R.string.attendance_internet_unavailable));

        TextViewGotham dialogProceed = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        dialogCancel.setVisibility(View.GONE);

        dialogProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Marks the screen as leaving before finish() so pending task callbacks skip UI work. The
     * unsubscribe is wrapped because subscriptionHandling stays null when the live-query setup
     * failed.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        kidListState = KIDLIST_TYPE.Mixed;
        currentAttendanceState = SELECTED_STATE.Unknown;
        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Repeats the back-press cleanup, because the activity can be destroyed without a back press.
     */
    @Override
    public void onDestroy() {
        isBackPressed = true;
        if (liveQueryClient != null) {
            liveQueryClient.unsubscribe(attendanceParseQuery);
        }
        kidListState = KIDLIST_TYPE.Mixed;
        currentAttendanceState = SELECTED_STATE.Unknown;
        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Initial bottom-bar state: the bar is shown, the entry and absent buttons are hidden, and the
     * scan button follows the feature setting.
     */
    private void makeAllStatusBackGroundNormal() {
        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
        attendanceEntry.setVisibility(View.GONE);
        absentButtonLayout.setVisibility(View.GONE);
        if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
            scanButton.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Progress is shown or hidden only while the screen is not leaving and the view exists; value
     * is a View visibility constant.
     */
    private void showProgress(int value) {
        if (!isBackPressed) {
            if (progressGifImageView != null) {
                progressGifImageView.setVisibility(value);
            }
        }
    }

    /**
     * The four starters set isLeftSchool before launching, because the background task reads it;
     * no-network only shows a toast.
     */
    public void modifyAttendance() {
        if (checkNetworkConnection()) {
            isLeftSchool = false;
            AttendanceUpdateAsynchtask attendanceAsynchtask = new AttendanceUpdateAsynchtask();
            attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(),R.string.check_network,Toast.LENGTH_SHORT).show();
        }
    }

    public void markLeftSchool() {
        if (checkNetworkConnection()) {
            isLeftSchool = true;
            AttendanceUpdateAsynchtask attendanceAsynchtask = new AttendanceUpdateAsynchtask();
            attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(),R.string.check_network,Toast.LENGTH_SHORT).show();
        }
    }


    public void modifyAttendanceWithTime() {
        if (checkNetworkConnection()) {
            isLeftSchool = false;
            AttendanceUpdateWithTimeAsynchtask attendanceAsynchtask = new AttendanceUpdateWithTimeAsynchtask();
            attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(),R.string.check_network,Toast.LENGTH_SHORT).show();
        }
    }

    public void markLeftSchoolWithTime() {
        if (checkNetworkConnection()) {
            isLeftSchool = true;
            AttendanceUpdateWithTimeAsynchtask attendanceAsynchtask = new AttendanceUpdateWithTimeAsynchtask();
            attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(),R.string.check_network,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the chosen time (inAndOutTime) for the kids changed in the today adapter. It returns
     * false when nothing changed or any step throws, for example when attendanceList is null; in
     * that case no reload follows.
     */
    public class AttendanceUpdateWithTimeAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kidChangeList;

        @Override
        protected Boolean doInBackground(Void... param) {
            // Duplicate kid ids are dropped so each kid gets one write, even if the adapter lists
            // them twice.
            kidChangeList = todayAttendanceListAdapter.getChangedKidList();
            if (kidChangeList != null && kidChangeList.size() > 0) {
                try {
                    List<String> kidIds = new ArrayList<String>();
                    for (Kid kid : kidChangeList) {
                        if (!kidIds.contains(kid.getKidId())) {
                            kidIds.add(kid.getKidId());
                        }
                    }

                    List<ParseObject> saveObjects = new ArrayList<ParseObject>();
                    // Check-in direction: any DaycareTimeSheet entry for these kids on the
                    // calendar day that has no checkOutTime is closed with the current time, not
                    // the picked one, before the attendance is written.
                    if (currentAttendanceState == SELECTED_STATE.Present) {
                        List<ParseObject> checkedInAttendance = ParseUtil.getCheckedInAttendanceObjects("DaycareTimeSheet", "kidId", kidIds, calendar, "checkOutTime");
                        if (checkedInAttendance != null && checkedInAttendance.size() > 0) {
                            for (int index = 0; index < checkedInAttendance.size(); index++) {
                                if (checkedInAttendance.get(index).get("checkOutTime") == null) {
                                    checkedInAttendance.get(index).put("checkOutTime", new Date());
                                    checkedInAttendance.get(index).put("checkedOutBy", juniorPreferences.getUserID());
                                }
                            }
                            ParseObject.saveAll(checkedInAttendance);
                        }

                        for (String kidId : kidIds) {
                            ParseObject attendanceObject = null;
                            // Reuses the first of today's records for the kid that has no
                            // ReachedSchoolAt yet; otherwise a new Attendance object is created. A
                            // kid who already arrived and left therefore gets a fresh record.
                            if (attendanceList.size() > 0) {
                                Iterator<ParseObject> attendanceIterator = attendanceList.iterator();
                                while (attendanceIterator.hasNext()) {
                                    ParseObject item = attendanceIterator.next();
                                    if (item.getString("Kid").equals(kidId)) {
                                        if (item.get("ReachedSchoolAt") == null) {
                                            item.put("ReachedSchoolAt", inAndOutTime);
                                            attendanceObject = item;
                                            break;
                                        }
                                    }
                                }

                            }
                            if (attendanceObject == null) {
                                attendanceObject = new ParseObject("Attendance");
                            }
                            attendanceObject.put("checkedInBy", juniorPreferences.getUserID());
                            attendanceObject.put("ReachedSchoolAt", inAndOutTime);
                            attendanceObject.put("Kid", kidId);
                            attendanceObject.put("Class", classRoom.getClassroomId());
                            attendanceObject.put("School", getSuperSchool().getBranchId());
                            attendanceObject.put("checkedInBy", juniorPreferences.getUserID());
                            saveObjects.add(attendanceObject);

                        }
                        if (saveObjects.size() > 0) {
                            ParseObject.saveAll(saveObjects);
                        }
                    } else if (currentAttendanceState == SELECTED_STATE.Absent) {
                        // Check-out direction: every one of today's records for each kid gets the
                        // picked LeftSchoolAt, so a kid with two records has both updated.
                        if (isLeftSchool) {
                            for (String kidId : kidIds) {
                                for (ParseObject item : attendanceList) {
                                    if (item.getString("Kid").equals(kidId)) {
                                        item.put("checkedOutBy", juniorPreferences.getUserID());
                                        item.put("LeftSchoolAt", inAndOutTime);
                                        item.put("Kid", kidId);
                                        item.put("Class", classRoom.getClassroomId());
                                        item.put("School", getSuperSchool().getBranchId());
                                        item.put("checkedOutBy", juniorPreferences.getUserID());
                                        saveObjects.add(item);
                                    }
                                }
                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }

                        } else {
                            for (String kidId : kidIds) {
                                for (ParseObject item : attendanceList) {
                                    if (item.getString("Kid").equals(kidId)) {
                                        item.put("remarks", "absent");
                                        item.put("remarkBy", juniorPreferences.getUserID());
                                        item.remove("ReachedSchoolAt");
                                        item.put("Kid", kidId);
                                        item.put("Class", classRoom.getClassroomId());
                                        item.put("School", getSuperSchool().getBranchId());
                                        saveObjects.add(item);
                                    }
                                }
                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    showSaveFailed();
                    return false;
                }
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (kidChangeList != null)
                kidChangeList.clear();

            currentAttendanceState = SELECTED_STATE.Unknown;
            if (!isBackPressed) {
                attendanceEntry.setVisibility(View.GONE);
                absentButtonLayout.setVisibility(View.GONE);
                if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                    scanButton.setVisibility(View.VISIBLE);
                    attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.GONE);
                    attendanceBottomButtonLayout.setVisibility(View.GONE);
                }
                if (aBoolean) {
                    AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
                    attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showProgress(View.GONE);
                }
            }

        }
    }

    /**
     * Same flow as the timed task, but every time written is the current time, and the check-in
     * direction can instead store an absent remark when isMarkAbsent is set.
     */
    public class AttendanceUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kidChangeList;

        @Override
        protected Boolean doInBackground(Void... param) {
            kidChangeList = todayAttendanceListAdapter.getChangedKidList();
            if (kidChangeList != null && kidChangeList.size() > 0) {
                try {
                    List<String> kidIds = new ArrayList<String>();
                    for (Kid kid : kidChangeList) {
                        if (!kidIds.contains(kid.getKidId())) {
                            kidIds.add(kid.getKidId());
                        }
                    }

                    List<ParseObject> saveObjects = new ArrayList<ParseObject>();
                    if (currentAttendanceState == SELECTED_STATE.Present) {
                        // when marking absent, store an absent remark for each selected kid
                        if (isMarkAbsent) {
                            // A record is reused only if it already holds the absent remark and
                            // has no arrival time, so repeated marking updates one row. A kid with
                            // any other record gets a new Attendance row holding only the remark.
                            for (String kidId : kidIds) {
                                ParseObject attendanceObject = null;
                                if (attendanceList.size() > 0) {
                                    Iterator<ParseObject> attendanceIterator = attendanceList.iterator();
                                    while (attendanceIterator.hasNext()) {
                                        ParseObject item = attendanceIterator.next();
                                        if (item.getString("Kid").equals(kidId)) {
                                            //check remark is already added or not
                                            if (item.get("remarks") != null && item.getString("remarks").equals("absent")) {
                                                if (item.get("ReachedSchoolAt") == null) {
                                                    attendanceObject = item;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (attendanceObject == null) {
                                    attendanceObject = new ParseObject("Attendance");
                                }
                                attendanceObject.put("remarks", "absent");
                                attendanceObject.put("remarkBy", juniorPreferences.getUserID());
                                attendanceObject.put("Kid", kidId);
                                attendanceObject.put("Class", classRoom.getClassroomId());
                                attendanceObject.put("School", getSuperSchool().getBranchId());
                                saveObjects.add(attendanceObject);

                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }
                        } else {
                            // Normal check-in: open DaycareTimeSheet entries for these kids on the
                            // calendar day are closed first, then each kid's arrival record is
                            // reused or created with the current time.
                            List<ParseObject> checkedInAttendance = ParseUtil.getCheckedInAttendanceObjects("DaycareTimeSheet", "kidId", kidIds, calendar, "checkOutTime");
                            if (checkedInAttendance != null && checkedInAttendance.size() > 0) {
                                for (int index = 0; index < checkedInAttendance.size(); index++) {
                                    if (checkedInAttendance.get(index).get("checkOutTime") == null) {
                                        checkedInAttendance.get(index).put("checkOutTime", new Date());
                                        checkedInAttendance.get(index).put("checkedOutBy", juniorPreferences.getUserID());
                                    }
                                }
                                ParseObject.saveAll(checkedInAttendance);
                            }

                            for (String kidId : kidIds) {
                                ParseObject attendanceObject = null;
                                if (attendanceList.size() > 0) {
                                    Iterator<ParseObject> attendanceIterator = attendanceList.iterator();
                                    while (attendanceIterator.hasNext()) {
                                        ParseObject item = attendanceIterator.next();
                                        if (item.getString("Kid").equals(kidId)) {
                                            if (item.get("ReachedSchoolAt") == null) {
                                                item.put("ReachedSchoolAt", new Date());
                                                attendanceObject = item;
                                                break;
                                            }
                                        }
                                    }

                                }
                                if (attendanceObject == null) {
                                    attendanceObject = new ParseObject("Attendance");
                                }
                                attendanceObject.put("checkedInBy", juniorPreferences.getUserID());
                                attendanceObject.put("ReachedSchoolAt", new Date());
                                attendanceObject.put("Kid", kidId);
                                attendanceObject.put("Class", classRoom.getClassroomId());
                                attendanceObject.put("School", getSuperSchool().getBranchId());
                                attendanceObject.put("checkedInBy", juniorPreferences.getUserID());
                                saveObjects.add(attendanceObject);

                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }
                        }
                    } else if (currentAttendanceState == SELECTED_STATE.Absent) {
                        if (isLeftSchool) {
                            for (String kidId : kidIds) {
                                for (ParseObject item : attendanceList) {
                                    if (item.getString("Kid").equals(kidId)) {
                                        item.put("checkedOutBy", juniorPreferences.getUserID());
                                        item.put("LeftSchoolAt", new Date());
                                        item.put("Kid", kidId);
                                        item.put("Class", classRoom.getClassroomId());
                                        item.put("School", getSuperSchool().getBranchId());
                                        item.put("checkedOutBy", juniorPreferences.getUserID());
                                        saveObjects.add(item);
                                    }
                                }
                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }

                        } else {
                            for (String kidId : kidIds) {
                                for (ParseObject item : attendanceList) {
                                    if (item.getString("Kid").equals(kidId)) {
                                        item.put("remarks", "absent");
                                        item.put("remarkBy", juniorPreferences.getUserID());
                                        item.remove("ReachedSchoolAt");
                                        item.put("Kid", kidId);
                                        item.put("Class", classRoom.getClassroomId());
                                        item.put("School", getSuperSchool().getBranchId());
                                        saveObjects.add(item);
                                    }
                                }
                            }
                            if (saveObjects.size() > 0) {
                                ParseObject.saveAll(saveObjects);
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    showSaveFailed();
                    return false;
                }
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (kidChangeList != null)
                kidChangeList.clear();

            currentAttendanceState = SELECTED_STATE.Unknown;
            if (!isBackPressed) {
                attendanceEntry.setVisibility(View.GONE);
                absentButtonLayout.setVisibility(View.GONE);
                if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                    scanButton.setVisibility(View.VISIBLE);
                    attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.GONE);
                    attendanceBottomButtonLayout.setVisibility(View.GONE);
                }
                if (aBoolean) {
                    AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
                    attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showProgress(View.GONE);
                }
            }

        }
    }

    /**
     * Loader started by onResume, the date picker and the update tasks. It syncs today's data into
     * the local database or builds the past-day list, then hands off to ProfileKid.
     */
    public class AttendanceAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                if (checkNetworkConnection()) {
                    if (isTodayAttendance) {
                        return getLocationFromParseaAndAddInSQl();
                    } else {
                        return getAttendanceFromParse();
                    }
                }
                // With no network the loader reports success, so ProfileKid still shows whatever
                // the local database holds. An exception in either loader yields false, and
                // nothing follows.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            showProgress(View.GONE);
            if (!isBackPressed && aBoolean) {
                ProfileKid profileKid = new ProfileKid(false);
                profileKid.execute();
            }
        }
    }

    /**
     * Reads the kid list prepared by the loader, sorts it and updates the counters in the
     * background, then builds the tab labels and grid on the UI thread. birthDayCheck also starts
     * the birthday reminder task after a today load.
     */
    private class ProfileKid extends AsyncTask<Void, ParseObject, Boolean> {
        private boolean selectAll = false;
        private boolean birthDayCheck = false;
        private boolean isRetry = false;

        public ProfileKid(boolean birthDayCheck) {
            this.birthDayCheck = birthDayCheck;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = false;
            try {
                if (isTodayAttendance) {
                    // For today the kids are re-read from the database, which the sync just
                    // updated; for a past day the in-memory localkids are used, since their flags
                    // were never stored.
                    DBUtil.refreshClassroom(classRoom);
                    kidsList = DBUtil.getKidsFromDBForGivenClass(classRoom);
                } else {
                    kidsList = localkids;
                }
                if (kidsList != null && kidsList.size() > 0) {
                    MAX_KID = kidsList.size();
                }

                if (kidsList != null && kidsList.size() > 0) {
                    // Sorted by Kid's natural order, so the grid order follows whatever compareTo
                    // defines.
                    Collections.sort(kidsList);
                    if (isTodayAttendance) {
                        // Today stores the at-home and at-school counts in preferences from the
                        // database; a past day only updates the PRESENT and ABSENT fields.
                        updateCountInPrefernces();
                    } else {
                        updateAttendanceCount();
                    }
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            showProgress(View.GONE);
            if (aBoolean && !isBackPressed) {
                attendanceEntry.setVisibility(View.GONE);
                absentButtonLayout.setVisibility(View.GONE);
                if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4) {
                    scanButton.setVisibility(View.VISIBLE);
                    attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
                    leftSchoolLayout.setVisibility(View.GONE);
                } else {
                    scanButton.setVisibility(View.GONE);
                    attendanceBottomButtonLayout.setVisibility(View.GONE);
                }
                if (isTodayAttendance) {
                    List<Kid> tempKidList = null;

                    tempKidList = new ArrayList<>();
                    List<Kid> leftSchoolKidsList = new ArrayList<>();
                    List<Kid> presentKidsList = new ArrayList<>();
                    List<Kid> absentKidsList = new ArrayList<>();

                    // Any status other than LEFT_SCHOOL, PRESENT or ABSENT, such as MARK_ABSENT,
                    // counts toward the Absent tab.
                    for (Kid temp : kidsList) {
                        if (temp.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
                            leftSchoolKidsList.add(temp);
                        } else if (temp.getAttendanceStatus() == ATTENDANCE_STATUS.PRESENT.getValue()) {
                            presentKidsList.add(temp);
                        } else if (temp.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {
                            absentKidsList.add(temp);
                        } else {
                            absentKidsList.add(temp);
                        }
                    }
                    // The tab opened is the first non-empty one in the order Absent, In, Out, and
                    // it fixes the direction. For example, with 0 absent, 5 in and 3 out, the In
                    // tab opens with the Absent direction and selectAll true. When all three lists
                    // are empty, an empty grid is shown with no tab highlighted.
                    if (absentKidsList.size() > 0) {
                        tempKidList = absentKidsList;
                        selectAll = true;
                        currentAttendanceState = SELECTED_STATE.Present;
                        clearOptionBar();
                        allTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
                        allTv.setTextColor(Color.rgb(255, 255, 255));
                    } else if (presentKidsList.size() > 0) {
                        tempKidList = presentKidsList;
                        selectAll = true;
                        kidListState = KIDLIST_TYPE.KidsInHome;
                        currentAttendanceState = SELECTED_STATE.Absent;
                        clearOptionBar();
                        CheckedInTv.setBackgroundColor(Color.rgb(0, 0, 0));
                        CheckedInTv.setTextColor(Color.rgb(255, 255, 255));
                    } else if (leftSchoolKidsList.size() > 0) {
                        tempKidList = leftSchoolKidsList;
                        selectAll = false;
                        clearOptionBar();
                        CheckedOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                        CheckedOutTv.setTextColor(Color.rgb(255, 255, 255));
                    }
                    Log.d("Attendance","2st call(local) :classId:"+classRoom.getClassroomId()+",kidsSize:"+kidsList.size());
                    allTv.setText("Absent ( " + absentKidsList.size() + " )");
                    CheckedInTv.setText("In ( " + presentKidsList.size() + " )");
                    CheckedOutTv.setText("Out ( " + leftSchoolKidsList.size() + " )");
                    todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), tempKidList, true, selectAll);
                    attendanceListView.setAdapter(todayAttendanceListAdapter);
                } else {
                    // For a past day the tabs become All, Present and Absent, counted from the
                    // presence flag. For example, 20 kids with 12 present show All (20), Present
                    // (12), Absent (8).
                    int presentCount = 0;
                    int absentCount = 0;
                    for (Kid temp : kidsList) {
                        if (temp.getIsPresent()) {
                            presentCount++;
                        } else {
                            absentCount++;
                        }
                    }
                    allTv.setText("All ( " + kidsList.size() + " )");
                    CheckedInTv.setText("Present ( " + presentCount + " )");
                    CheckedOutTv.setText("Absent ( " + absentCount + " )");
                    attendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsList, false, false);
                    attendanceListView.setAdapter(attendanceListAdapter);
                }
            } else {
                makeAllStatusBackGroundNormal();
                if (!isRetry && !isBackPressed) {
                    getStudentListBasedOnGivenState(KIDLIST_TYPE.Mixed);
                }
            }

            if(isTodayAttendance&&birthDayCheck){
                checkAndUpdateBirthDate();
            }
        }
    }

    /**
     * Records the list type and starts a ProfileKid run without the birthday check.
     */
    private void getStudentListBasedOnGivenState(KIDLIST_TYPE type) {
        kidListState = type;
        ProfileKid profileKid = new ProfileKid(false);
        profileKid.isRetry = true;
        profileKid.execute();
    }

    /**
     * Kid icons are tagged with their Kid, and the select-all header with the Integer 1. Any other
     * tag type would fail the Integer cast.
     */
    public void changeAttendance(View view) {
        AttendanceIcon tempImageView = (AttendanceIcon) view;
        Object object = tempImageView.getTag();
        if (object instanceof Kid) {
            modifyKidSelection(tempImageView);
        } else if ((Integer) object == 1) {
            // Select-all toggles every kid in today's adapter and then updates the buttons from
            // the direction the tab already set. Deselecting all hides the action buttons and
            // returns the bar to its default state.
            todayAttendanceListAdapter.modifyAllKidSelection(!isSelected);
            todayAttendanceListAdapter.notifyDataSetChanged();
            isSelected = !isSelected;
            if (!isSelected) {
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
            } else {
                updateButton();
            }
        }
    }

    /**
     * Enforces that all selected kids share one direction. Kids who have left cannot be picked.
     * The first pick of a not-present kid sets Present, and the first pick of a present kid sets
     * Absent. A pick in the other direction is refused with a toast until the direction is reset.
     */
    private void modifyKidSelection(AttendanceIcon tempImageView) {
        if (tempImageView.getTag() instanceof Kid) {
            Kid tempKid = (Kid) tempImageView.getTag();
            if (tempKid != null) {

                if (tempKid.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
                    Toast.makeText(getApplicationContext(), tempKid.getName() + " already left school", Toast.LENGTH_SHORT).show();
                } else {
                    if (!tempImageView.isSelected()) {
                        //If kid is not present in school, he/she can be selected only if no present kids are selected
                        if (!tempKid.getIsPresent()) {
                            //if present kids are already selected, show an error
                            if (currentAttendanceState != SELECTED_STATE.Unknown
                                    && currentAttendanceState != SELECTED_STATE.Present) {
                                Toast.makeText(getApplicationContext(), "Please choose people of same status", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            currentAttendanceState = SELECTED_STATE.Present;
                            tempImageView.selectKid(getResources().getString(R.string.tick));
                            tempImageView.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
                            updateButton();
                        } else {
                            if (currentAttendanceState != SELECTED_STATE.Unknown
                                    && currentAttendanceState != SELECTED_STATE.Absent) {
                                Toast.makeText(getApplicationContext(), "Please choose people of same status", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            currentAttendanceState = SELECTED_STATE.Absent;
                            tempImageView.selectKid(getResources().getString(R.string.tick));
                            tempImageView.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
                            updateButton();
                        }
                        todayAttendanceListAdapter.addSelectedKid(tempKid);
                        todayAttendanceListAdapter.getCount();

                    } else {
                        tempImageView.selectKid("");
                        tempImageView.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pale);

                        // Deselecting restores the pale border, and shows the "A" marker again for
                        // a kid whose status is MARK_ABSENT.
                        if (tempKid.getAttendanceStatus() == ATTENDANCE_STATUS.MARK_ABSENT.getValue()) {
                            tempImageView.selectKid("A");
                        }
                        int count = todayAttendanceListAdapter.removeSelectedKid(tempKid);

                        // When the last kid is deselected, the buttons are hidden by briefly
                        // acting as Unknown, and then the old direction is put back. The lock
                        // therefore holds until a tab click, onResume or a finished update resets
                        // it.
                        if (count <= 0) {
                            SELECTED_STATE temp = currentAttendanceState;
                            currentAttendanceState = SELECTED_STATE.Unknown;
                            updateButton();
                            currentAttendanceState = temp;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the button set for the current direction. Unknown hides the action buttons and applies
     * the feature-setting rule to the scan button and bar.
     */
    private void updateButton() {
        if (currentAttendanceState == SELECTED_STATE.Present) {
            setPresentButton();
        } else if (currentAttendanceState == SELECTED_STATE.Absent) {
            setAbsentButton();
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

    /**
     * Present direction: Check-In plus the absent button, with check-out and scan hidden.
     */
    private void setPresentButton() {
        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
        leftSchool.setVisibility(View.GONE);
        leftSchoolLayout.setVisibility(View.GONE);
        absentButtonLayout.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.GONE);
        attendanceEntry.setText(" Check-In ");
        attendanceEntry.setVisibility(View.VISIBLE);
    }

    /**
     * Absent direction: the entry button relabelled Mark Absent plus the check-out button, with
     * the absent button and scan hidden.
     */
    private void setAbsentButton() {
        attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
        leftSchool.setVisibility(View.VISIBLE);
        leftSchoolLayout.setVisibility(View.VISIBLE);
        absentButtonLayout.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        attendanceEntry.setVisibility(View.VISIBLE);
        attendanceEntry.setText(" Mark Absent ");
    }

    /**
     * Header text with no space between month and day, for example "Jan5 , " followed by the year.
     */
    private void displayCalendar() {
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int mMonth = calendar.get(Calendar.MONTH);
        final int mYear = calendar.get(Calendar.YEAR);
        String month = months[mMonth];
        attendanceDay.setText(month + mDay + " , " + mYear);
    }

    public void backToHomeScreen(View view) {
        finish();
    }

    /**
     * Same calendar day means the same year and day of year; the time of day is ignored.
     */
    private boolean isToday(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Reloads localkids from the database and clears every presence flag in memory only, so the
     * past-day pass starts with all kids absent.
     */
    private void updateKidAttendanceStatus() throws SQLException {
        localkids = DBUtil.getKidsFromDBForGivenClass(classRoom);
        for (Kid kid : localkids) {
            kid.setIsPresent(false);
        }
    }

    /**
     * Counts kids by the stored isPresent column and saves the counts as strings in preferences. A
     * null query result leaves the previous value in place.
     */
    private void updateCountInPrefernces() throws SQLException {

        List<Kid> presentKidsList = DBUtil.getKidsFromDBForGivenClassForGivenState(classRoom, "isPresent", true);
        List<Kid> absentKidsList = DBUtil.getKidsFromDBForGivenClassForGivenState(classRoom, "isPresent", false);
        if (absentKidsList != null) {
            juniorPreferences.setAtHomeCount("" + absentKidsList.size());
        }
        if (presentKidsList != null) {
            juniorPreferences.setAtSchool("" + presentKidsList.size());
        }

    }

    /**
     * PRESENT is the number of present kids in localkids, and ABSENT is the rest of MAX_KID; for
     * example, MAX_KID 20 and 12 present give ABSENT 8.
     */
    private void updateAttendanceCount() throws SQLException {
        List<Kid> presentKidsList = getKidsFromLocalList(true);

        if (presentKidsList != null) {
            PRESENT = presentKidsList.size();
            ABSENT = MAX_KID - PRESENT;
        }
    }

    private void checkAndUpdateBirthDate() {
        UpdateBirthday updateBirthday = new UpdateBirthday();
        updateBirthday.execute();
    }

    /**
     * Background pass that adds a birthday reminder for every kid in the class with a birthdate.
     * Any exception stops the pass and returns false, which nothing reads.
     */
    private class UpdateBirthday extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kids;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                kids = DBUtil.getKidsFromDBForGivenClass(classRoom);
                if (kids != null && kids.size() > 0) {
                    for (Kid kid : kids) {
                        if (kid.getBirthdate() != null) {
                            DBUtil.addBirthdayReminder(kid, JuniorAttendanceWithoutLocationActivity.this);
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Returns null rather than an empty list when localkids has not been loaded; otherwise the
     * kids whose presence flag equals present.
     */
    private List<Kid> getKidsFromLocalList(Boolean present) {
        List<Kid> tempkidsList = new ArrayList<>();
        if (localkids == null)
            return null;

        for (Kid temp : localkids) {
            if (temp.getIsPresent() == present) {
                tempkidsList.add(temp);
            }
        }
        return tempkidsList;
    }

    /**
     * Past-day loader. Each kid's presence and status come from the number and content of that
     * day's Attendance records for the kid. Results stay in localkids and are not written to the
     * database here.
     */
    public boolean getAttendanceFromParse() throws ParseException, SQLException {
        updateKidAttendanceStatus();
        List<ParseObject> dayAttendanceList = ParseUtil.getParseObjectsForGivenDay("Attendance", "Class", classRoom.getClassroomId(), calendar);
        if (localkids != null && localkids.size() > 0) {
            for (Kid kid : localkids) {
                List<ParseObject> temp = new ArrayList<>();
                if (dayAttendanceList != null && dayAttendanceList.size() > 0) {

                    for (ParseObject record : dayAttendanceList) {
                        if (record.getString("Kid").equals(kid.getKidId())) {
                            temp.add(record);
                        }
                    }
                    // Two or more records mean the kid came and left. A single record counts as
                    // left if it has LeftSchoolAt, as present if it has ReachedSchoolAt, and
                    // otherwise as absent. No record means absent.
                    if (temp.size() > 1) {
                        kid.setIsPresent(true);
                        kid.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                    } else if (temp.size() == 1) {
                        kid.setIsPresent(true);
                        if (temp.get(0).getDate("LeftSchoolAt") != null) {
                            kid.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                        } else if (temp.get(0).getDate("ReachedSchoolAt") != null) {
                            kid.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                        } else {
                            kid.setIsPresent(false);
                            kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                        }
                    } else {
                        kid.setIsPresent(false);
                        kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                    }

                } else {
                    kid.setIsPresent(false);
                    kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                }

            }
        }
        return true;
    }

    /**
     * Deletes local kids of this class whose ids are missing from the server list. An empty list
     * skips the check, so a failed or empty fetch never clears the local class.
     */
    private void checkForAnyKidDeleted(List<String> tempKid) throws SQLException {
        if (tempKid.size() > 0) {
            List<Kid> objectKids = DBUtil.getKidsFromDBForGivenClass(classRoom);
            if (objectKids != null && objectKids.size() > 0) {
                for (Kid kid : objectKids) {
                    if (!tempKid.contains(kid.getKidId())) {
                        DBUtil.deleteKid(kid);
                    }
                }
            }
        }
    }

    /**
     * Today's sync. It fetches the class's kids once per instance, refreshes today's Attendance
     * records on every call, then inserts or updates each kid locally with a status derived from
     * those records. It returns false when no kid records exist, and ProfileKid is then not run.
     */
    public boolean getLocationFromParseaAndAddInSQl() throws ParseException, SQLException {
        if (isFirst) {
            DBUtil.refreshClassroom(classRoom);
            kidParseObjectList = ParseUtil.getParseObjects("Kid", "ClassRoomID", classRoom.getClassroomId(), "Deleted", false);

            // If the Deleted filter matches nothing, all kids of the class are fetched and the
            // deleted ones are removed in place; index-- makes the loop revisit the slot the next
            // kid moved into.
            if (kidParseObjectList == null || kidParseObjectList.size() == 0) {
                kidParseObjectList = ParseUtil.getParseObjects("Kid", "ClassRoomID", classRoom.getClassroomId());
                if (kidParseObjectList != null) {
                    for (int index = 0; index < kidParseObjectList.size(); index++) {
                        if (kidParseObjectList.get(index).getBoolean("Deleted")) {
                            kidParseObjectList.remove(index);
                            index--;
                        }
                    }
                }
            }
            isFirst = false;
        }
        // While today is shown, resets the shared calendar to now, so later update tasks query
        // today's DaycareTimeSheet entries.
        Calendar today = Calendar.getInstance();
        if (isTodayAttendance) {
            calendar = today;
        }
        attendanceList = ParseUtil.getParseObjectsForGivenDay("Attendance", "Class", classRoom.getClassroomId(), today);
        List<String> tempKid = new ArrayList<>();
        if (kidParseObjectList != null && kidParseObjectList.size() > 0) {
            for (ParseObject object : kidParseObjectList) {
                // Each kid is processed in its own try, so one bad record is logged and skipped
                // while the rest are still saved.
                try {
                    int location = object.getInt("Location");
                    Date dob = null;
                    try {
                        if (object.get("DateOfBirth") != null)
                            dob = object.getDate("DateOfBirth");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (object.getObjectId() != null) {
                        tempKid.add(object.getObjectId());
                        Kid kid = DBUtil.getKid(object.getObjectId());
                        if (kid == null) {
                            kid = DBUtil.insertKid(object, classRoom, getSuperSchool());
                        }
                        if (kid != null) {
                            Date kidModifiedDate = object.getUpdatedAt();
                            if (attendanceList != null && attendanceList.size() > 0) {
                                List<ParseObject> temp = new ArrayList<>();
                                for (ParseObject record : attendanceList) {
                                    if (record.getString("Kid").equals(kid.getKidId())) {
                                        temp.add(record);
                                    }
                                }
                                // Status comes from the kid's first record only: LeftSchoolAt
                                // wins, then ReachedSchoolAt, then any remarks value, which marks
                                // the kid absent by remark; otherwise the kid is absent.
                                if (temp.size() > 0) {

                                    kid.setIsPresent(true);

                                    if (temp.get(0).getDate("LeftSchoolAt") != null) {
                                        kid.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                                        kid.setAttendanceStatus(3);
                                    } else if (temp.get(0).getDate("ReachedSchoolAt") != null) {
                                        kid.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                                        kid.setAttendanceStatus(2);
                                    } else if (temp.get(0).getString("remarks") != null) {
                                        kid.setAttendanceStatus(ATTENDANCE_STATUS.MARK_ABSENT.getValue());
                                        kid.setAttendanceStatus(4);
                                        kid.setIsPresent(false);
                                    } else {
                                        kid.setIsPresent(false);
                                        kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                                        kid.setAttendanceStatus(0);
                                    }

                                } else {
                                    kid.setIsPresent(false);
                                    kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                                    kid.setAttendanceStatus(0);
                                }
                            } else if (location == 4 && isToday(toCalendar(kidModifiedDate))) {
                                kid.setAttendanceStatus(location);
                                kid.setIsPresent(false);
                            } else {
                                kid.setIsPresent(false);
                                kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                                kid.setAttendanceStatus(0);
                            }

                            try {
                                // The photo URL and the stored modified date are replaced only
                                // when the server's kidModified is later than the local one.
                                if (object.getDate("kidModified") != null) {
                                    kidModifiedDate = object.getDate("kidModified");
                                    if (kidModifiedDate.after(kid.getkidModified())) {
                                        if (object.getParseFile("Photo") != null) {
                                            kid.setProfileImageUrl(object.getParseFile("Photo").getUrl());
                                        }
                                        kid.setKidModified(kidModifiedDate);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (dob != null)
                                kid.setBirthdate(dob);

                            if(object.get("FamilyID") != null)
                                kid.setFamilyId(object.getString("FamilyID"));

                            // Saves the derived status, photo, birthdate and family id, which
                            // ProfileKid then reads back from the database.
                            DBUtil.updateKid(kid);

                        } else {
                            kid = DBUtil.insertKid(object, classRoom, getSuperSchool());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            checkForAnyKidDeleted(tempKid);
            return true;
        }

        return false;
    }

    /**
     * Subscribes to live Attendance changes for this class created today. The start is a copy of
     * now set to midnight; the end is the shared static calendar moved to 23:59:59. A bad URI is
     * only logged and leaves subscriptionHandling null.
     */
    private void initParesLiveQueryHandling() {
        ParseLiveQueryClient parseLiveQueryClient = null;
        try {
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI("wss://livequery.example"));

            attendanceParseQuery = ParseQuery.getQuery("Attendance");
            attendanceParseQuery.whereEqualTo("Class", classRoom.getClassroomId());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date startDate = calendar.getTime();

            calendar = JuniorAttendanceWithoutLocationActivity.calendar;
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date endDate = calendar.getTime();
            attendanceParseQuery.whereGreaterThan("createdAt", startDate);
            attendanceParseQuery.whereLessThan("createdAt", endDate);

            subscriptionHandling = parseLiveQueryClient.subscribe(attendanceParseQuery);
            liveQueryClient = parseLiveQueryClient;
            // The event callback has an empty body, so incoming changes do not refresh the screen
            // here; only subscribe and error are logged.
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                }
            });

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
     * Rebuilds the grid from the database while keeping the current direction: Present shows the
     * absent kids, Absent shows the present kids, and Unknown shows those who left. It sets views
     * and adapters, so it has to run on the UI thread.
     */
    public void updateOnLive() {
        try {
            kidsList = DBUtil.getKidsFromDBForGivenClass(classRoom);

            if (isTodayAttendance) {
                boolean isAllSelected = false;

                List<Kid> temp = null;

                List<Kid> leftSchoolKidsList = new ArrayList<Kid>();
                List<Kid> presentKidsList = new ArrayList<Kid>();
                List<Kid> absentKidsList = new ArrayList<Kid>();
                List<Kid> markAbsentKidList = new ArrayList<Kid>();

                // Same grouping as ProfileKid, so the counters agree. Every status that is not
                // LEFT_SCHOOL or PRESENT falls into the absent list.
                for (Kid kid : kidsList) {
                    if (kid.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
                        leftSchoolKidsList.add(kid);
                    } else if (kid.getAttendanceStatus() == ATTENDANCE_STATUS.PRESENT.getValue()) {
                        presentKidsList.add(kid);
                    } else if (kid.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {
                        absentKidsList.add(kid);
                    } else {
                        absentKidsList.add(kid);
                    }
                }


                if (currentAttendanceState == SELECTED_STATE.Present) {
                    temp = absentKidsList;
                    isAllSelected = true;
                } else if (currentAttendanceState == SELECTED_STATE.Absent) {
                    temp = presentKidsList;
                    isAllSelected = true;

                } else {
                    temp = leftSchoolKidsList;
                }
                allTv.setText("Absent ( " + absentKidsList.size() + " )");
                CheckedInTv.setText("In ( " + presentKidsList.size() + " )");
                CheckedOutTv.setText("Out ( " + leftSchoolKidsList.size() + " )");
                todayAttendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), temp, true, isAllSelected);
                attendanceListView.setAdapter(todayAttendanceListAdapter);

            } else {
                int presentCount = 0;
                int absentCount = 0;
                for (Kid temp : kidsList) {
                    if (temp.getIsPresent()) {
                        presentCount++;
                    } else {
                        absentCount++;
                    }
                }
                allTv.setText("All ( " + kidsList.size() + " )");
                CheckedInTv.setText("Present ( " + presentCount + " )");
                CheckedOutTv.setText("Absent ( " + absentCount + " )");
                attendanceListAdapter = new AttendanceListAdapter(getApplicationContext(), getLayoutInflater(), kidsList, false, false);
                attendanceListView.setAdapter(attendanceListAdapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message popup at the screen center, 70 percent of the width, with the divider and No button
     * hidden so only OK remains, which dismisses it.
     */
    /** Tells staff, from an update task's background thread, that the attendance was not saved. */
    private void showSaveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Could not save attendance, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void readAlertDialog(String message) {
        int width = (int) (0.7 * getWidth());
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

            View view = findViewById(R.id.attendance_layout);

            View footerView = dialogMenu.getFooterView();
            View dividerLine = footerView.findViewById(R.id.divider_line);
            TextView yesView = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noView = (TextView) footerView.findViewById(R.id.textView_no);
            TextView dialogView = (TextView) footerView.findViewById(R.id.dialog_message);

            dividerLine.setVisibility(View.GONE);
            noView.setVisibility(View.GONE);
            dialogView.setText(message);
            yesView.setText("OK");
            dialogMenu.showAtCenter(view);
            yesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Lets staff choose the attendance mode: the button labelled QR Code calls
     * changeFeaturesList(false), and the one labelled NFC calls it with true.
     */
    public void attendanceFeatureChange() {
        final Dialog dialog = new Dialog(JuniorAttendanceWithoutLocationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogTV;

        dialogTV = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogTV.setText("select attendance type");

        TextViewGotham dialogProceed = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        dialogProceed.setText("QR Code");
        TextViewGotham dialogCancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setText("NFC");

        dialogProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFeaturesList(false);
                dialog.dismiss();
            }
        });
        dialogProceed.getKeyDispatcherState();
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFeaturesList(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The school id comes from preferences, otherwise from the base activity's school. For user
     * type 1 with an empty id, it comes from the base activity kid's branch. The surrounding try
     * covers only this setup, not the query callback, which runs later.
     */
    public void changeFeaturesList(final boolean featureValue) {
        try {
            String schoolId = null;
            if (juniorPreferences.getSchoolID() != null) {
                schoolId = juniorPreferences.getSchoolID();
            } else {
                schoolId = getSuperSchool().getBranchId();
            }

            if (juniorPreferences.getApplicationUserType() == 1) {
                if (schoolId.length() == 0) {
                    Kid kid = getSuperKid();
                    schoolId = kid.getBranch().getBranchId();
                }
            }

            ParseQuery<ParseObject> schoolQuery = new ParseQuery("School");
            schoolQuery.whereEqualTo("objectId", schoolId);
            schoolQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            List<Integer> featuresList = new ArrayList<>();
                            featuresList = list.get(0).getList("featuresList");
                            // Overwrites entry 1 of the school's featuresList with 3 or 2 and
                            // stores the same value in preferences, which changes the scan-button
                            // rule used across this screen. The stored list must have at least two
                            // entries.
                            final int previousFeature = juniorPreferences.getfeatureAttendance();
                            if (featureValue) {
                                featuresList.set(1, 3);
                                juniorPreferences.setfeatureAttendance(3);
                            } else {
                                featuresList.set(1, 2);
                                juniorPreferences.setfeatureAttendance(2);
                            }
                            list.get(0).put("featuresList", featuresList);
                            // After the save callback the screen shows a toast and finishes,
                            // whether or not the save reported an error.
                            list.get(0).saveInBackground(new SaveCallback() {
                                @Override
                                public void done(final ParseException e) {
                                    if (e != null) {
                                        juniorPreferences.setfeatureAttendance(previousFeature);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (e == null) {
                                                Toast.makeText(getApplicationContext(), "Changed successfully", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Could not change attendance type", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    finish();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail-app chooser for a message to support, with the school name from preferences in
     * the subject and an empty body.
     */
    public void emailSupport() {

        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        Email.putExtra(Intent.EXTRA_SUBJECT, "app maintenance :" + juniorPreferences.getSchoolName());
        Email.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(Email, "Choose an Email client :"));
    }
}
