/*
 * The activity lists a school's teachers in a grid by attendance state for one day and lets the
 * user select teachers of a single state and check them in, check them out or mark them absent. On
 * resume or a date change, AttendanceAsynchtask reloads teachers from the local database, syncs
 * them with the Parse "Teacher" records and derives each person's status from that day's
 * attendance objects. populateProfile then sorts them into tabs and installs a fresh adapter.
 * Selection taps go through changeAttendance and modifySelection, which fix currentAttendanceState
 * and the bottom buttons. Confirming starts an update task that calls a Parse cloud function,
 * writes the status locally and repopulates.
 */
package com.quavilor.activity.attendace;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.AttendanceListGenericAdapter;
import com.quavilor.customview.AttendanceIcon;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.dialog.AttendanceConfirmationDialog;
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Person;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Displays the teacher list and the attendance states of the teachers.
 *
 */
public class JuniorAttendaceCommonActivity extends JuniorBaseActivity {
	/**
	 * The grid's adapter is replaced on every repopulation and tab click rather than updated in
	 * place, so any selection held by the old adapter is dropped.
	 */
	private GridView attendanceListView;
	private ImageButton nextImageButton;
	private TextViewGotham attendanceDay, dateTv,atHome,onTheway,atSchool,onwayText,homeText,schoolText;
	private ButtonGotham attendanceEntry,leftSchool,absentButton,scanButton;
	private RelativeLayout absentButtonLayout;
	private LinearLayout attendanceBottomButtonLayout,leftSchoolLayout;
	private RelativeLayout onway_layout;
	private TextView allTv,CheckedInTv,CheckedOutTv;
	/**
	 * Set to true in onCreate; AttendanceAsynchtask loads data only while this is true and
	 * otherwise returns false, leaving the grid unchanged.
	 */
	private boolean isTeacher;
	/**
	 * Switches between today mode (status tabs, selectable adapter) and past-day mode
	 * (present/absent counts, read-only adapter), and decides whether a day is passed to the Parse
	 * attendance query.
	 */
	private boolean isTodayAttendance = true; // to set date to today;
	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so index 0 is January and index 11 is
	 * December.
	 */
	private final String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sept", "Oct", "Nov", "Dec" };
	/**
	 * Static, so every instance of this activity shares the day being viewed; onCreate resets it
	 * to now, and the date picker and previous/next buttons move it.
	 */
	private static Calendar calendar;
	/**
	 * Teachers from the local database, annotated with the viewed day's attendance; written on a
	 * background thread by getTeacherAttendanceFromParseNew and updateStatusInDB.
	 */
	private List<Person> persons;
	private SELECTED_STATE personListState;
	/**
	 * Holds the state the current selection will be moved to, not the state the teachers are in:
	 * Present means un-checked-in teachers are selected for Check-In, Absent means present
	 * teachers are selected for Check-Out or Mark Absent, Unknown means nothing is selected.
	 */
	private SELECTED_STATE currentAttendanceState;
	/**
	 * Copy of the persons reference taken by populateProfile; onClickOption filters tab contents
	 * from it.
	 */
	private List<Person> personList;
	private AttendanceListGenericAdapter attendanceListAdapter;
	/**
	 * The today adapter also keeps the selected teachers, which the confirmation dialog and both
	 * update tasks read through getChangedKidList, so it must exist before any update starts.
	 */
	private AttendanceListGenericAdapter todayAttendanceListAdapter;
	private int MAX_KID = 0;
	private int PRESENT = 0;
	private int ABSENT = 0;
	/**
	 * isBackPressed stops progress changes and post-execute UI work once the screen is leaving;
	 * isSelected tracks the select-all toggle; isLeftSchool picks check-out over absent in the
	 * update tasks.
	 */
	private boolean isBackPressed,isSelected = false,isLeftSchool = false,isMarkAbsent = false;
	private GifImageView progressGifImageView;
	private PowerMenu dialogMenu;
	/**
	 * Time chosen in the long-press time picker; sent as "timeToUpdate" by
	 * AttendanceUpdateWithTimeAsynchtask.
	 */
	private Date inAndOutTime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws because content
		// was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.attendence_activity);
        // Resets the shared static calendar to the current time, so a new instance always starts
        // on today rather than a day left by an earlier instance.
        calendar =Calendar.getInstance();
		attendanceListView = (GridView) findViewById(R.id.attendance_list);
		attendanceDay = (TextViewGotham) findViewById(R.id.attendance_day);
		dateTv = (TextViewGotham) findViewById(R.id.dateTv);
		atHome=(TextViewGotham) findViewById(R.id.attendance_home_icon);
		onTheway=(TextViewGotham) findViewById(R.id.attendance_onway_icon);
		onwayText=(TextViewGotham) findViewById(R.id.attendance_onway_text);
		homeText=(TextViewGotham) findViewById(R.id.attendance_home_text);
		schoolText=(TextViewGotham) findViewById(R.id.atttendance_reached_text);
		atSchool=(TextViewGotham) findViewById(R.id.atttendance_reached_icon);
		attendanceEntry = (ButtonGotham) findViewById(R.id.attendance_bottom_button);
		nextImageButton = (ImageButton) findViewById(R.id.atttendance_date_next);
		onway_layout=(RelativeLayout) findViewById(R.id.onway_layout);
		attendanceBottomButtonLayout = (LinearLayout) findViewById(R.id.attendance_bottom_row);
		leftSchool=(ButtonGotham) findViewById(R.id.attendance_left_school);
		progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);
		leftSchool.setVisibility(View.GONE);
		absentButton=(ButtonGotham) findViewById(R.id.attendance_bottom_Absent);
		absentButtonLayout = (RelativeLayout) findViewById(R.id.absentButtonLayout);
		absentButtonLayout.setVisibility(View.GONE);
		scanButton=(ButtonGotham) findViewById(R.id.attendance_bottom_scan);
		leftSchoolLayout=(LinearLayout) findViewById(R.id.attendance_left_school_layout);
		allTv=(TextViewGotham) findViewById(R.id.allTv);
		CheckedInTv=(TextViewGotham) findViewById(R.id.CheckedInTv);
		CheckedOutTv=(TextViewGotham) findViewById(R.id.CheckedOutTv);
		// show progress animation
		try {
			// The loading GIF is read whole into a byte array sized by available() and handed to
			// the view, which keeps animating until the tasks hide it through showProgress; an
			// IOException is only printed, leaving the view without animation.
			AssetManager assetManager = getAssets();
			InputStream istr = assetManager.open("junior_loading_icon.gif");
			int bytesAvailable = istr.available();
			byte[] bytesArray = new byte[bytesAvailable];
			istr.read(bytesArray);
			istr.close();
			progressGifImageView.setBytes(bytesArray);
			progressGifImageView.startAnimation();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The on-the-way indicator is hidden; this screen shows only absent and present states.
		onwayText.setVisibility(View.GONE);
		onTheway.setVisibility(View.GONE);
		onway_layout.setVisibility(View.GONE);
		// displayCalendar writes the formatted date first, then the next lines replace it with
		// "Today", because the calendar was just reset to now.
		displayCalendar();
		personListState = SELECTED_STATE.Unknown;
		currentAttendanceState = SELECTED_STATE.Unknown;
		isBackPressed = false;
		attendanceDay.setText("Today");
		// Next stays invisible on today, since later days can't be viewed; onPreviousDay makes it
		// visible again.
		nextImageButton.setVisibility(View.INVISIBLE);
		isTodayAttendance = true;

        isTeacher = true;
		this.makeAllStatusBackGroundNormal();
		dateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAttendanceOfTheDay(v);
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
		// The saved confirmation preference decides whether a dialog appears first; type 2 routes
		// the confirmed action to the check-out methods.
		leftSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (JuniorBaseActivity.juniorPreferences.getAttendanceConfirmation()) {
					confirmationDialog("Are you sure you want mark Check-Out", "Check-Out", 2, false);
				} else {
					markLeftSchool();
				}
			}
		});

		// The button reads Check-In or Mark Absent depending on currentAttendanceState, and type 1
		// routes to modifyAttendance, which sends present or absent from that same state.
		attendanceEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (JuniorBaseActivity.juniorPreferences.getAttendanceConfirmation()) {
					if (currentAttendanceState == SELECTED_STATE.Absent) {
						confirmationDialog("Are you sure you want mark Absent", "Absent", 1, false);
					} else {
						confirmationDialog("Are you sure you want mark Check-In", "Check-In", 1, false);
					}
				} else {
					modifyAttendance();
				}
			}
		});

		// Sets isMarkAbsent before the shared type-1 path runs.
		absentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMarkAbsent = true;
				if (JuniorBaseActivity.juniorPreferences.getAttendanceConfirmation()) {
					confirmationDialog("Are you sure you want mark Absent", "Absent", 1, false);
				} else {
					modifyAttendance();
				}
			}
		});


		// Long press opens a time picker so the check-out gets a chosen time; returning true
		// consumes the event, so the plain click handler does not also fire.
		leftSchool.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				inAndOutTimePicker(true);
				return true;
			}
		});

		// Same as above for Check-In or Mark Absent, using the false flag to route to the type-1
		// actions.
		attendanceEntry.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				inAndOutTimePicker(false);
				return true;
			}
		});

		// On screens no wider than 720 by JuniorBaseActivity.getWidth(), the buttons and tab
		// labels drop to 14 so the labels with counts fit.
		if(JuniorBaseActivity.getWidth() <= 720){
			attendanceEntry.setTextSize(14);
			leftSchool.setTextSize(14);
			absentButton.setTextSize(14);
			allTv.setTextSize(14);
			CheckedInTv.setTextSize(14);
			CheckedOutTv.setTextSize(14);

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including return from the scanner screen opened by
		// QRCodeReader, so statuses changed there show up.
		super.onResume();
		if (checkNetworkConnection()) {
			currentAttendanceState = SELECTED_STATE.Unknown;
			// populate the person list
			AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
			// THREAD_POOL_EXECUTOR lets this load run alongside other tasks instead of queuing on
			// the default serial executor.
			attendanceAsynchtask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			// Without a network the blocking dialog is shown and its OK button finishes the
			// activity.
			showInternetInAvailability();
		}
	}

	/**
	 * Rebuilds the grid for the tapped tab from personList. In today mode the first tab shows
	 * ABSENT status, the second present teachers with PRESENT status, the third LEFT_SCHOOL; in
	 * past-day mode they show all, present and not-present teachers. A new adapter is built each
	 * time.
	 */
	public void onClickOption(View view) {
		// Clears all three tab highlights first so only the tapped tab ends up highlighted.
		this.clearOptionBar();
		this.currentAttendanceState = SELECTED_STATE.Unknown;
		// A local list shadowing the field; the field keeps the full set for later tab clicks.
		List<Person> personList = new ArrayList<Person>();
		boolean isShowAll = false;
		int viewId = view.getId();
		if (viewId == R.id.allTv) {
				this.allTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
				this.allTv.setTextColor(Color.rgb(255, 255, 255));
				this.absentButtonLayout.setVisibility(View.GONE);
				// Selecting from the absent tab means checking people in, so the target state is
				// Present.
				this.currentAttendanceState = SELECTED_STATE.Present;
				if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
					this.scanButton.setVisibility(View.VISIBLE);
					this.attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
					this.leftSchoolLayout.setVisibility(View.GONE);
				}else{
					this.scanButton.setVisibility(View.GONE);
					this.attendanceBottomButtonLayout.setVisibility(View.GONE);
				}
				this.personListState = SELECTED_STATE.Absent;
				if (this.personList != null) {
					for (Person personRecord : this.personList) {
							// In past-day mode this tab shows everyone, matching the "All" label
							// set by populateProfile.
							if (!isTodayAttendance) {
								personList.add(personRecord);
							} else if (personRecord.getAttendanceStatus() == (ATTENDANCE_STATUS.ABSENT.getValue())) {
								personList.add(personRecord);
							}
					}
				}
				// isShowAll becomes the adapter's last argument; it is true only in today mode
				// with at least one teacher listed.
				if(isTodayAttendance && personList.size() >0)isShowAll=true;
		} else if (viewId == R.id.CheckedInTv) {
				this.CheckedInTv.setBackgroundColor(Color.rgb(0, 0, 0));
				this.CheckedInTv.setTextColor(Color.rgb(255, 255, 255));
				this.attendanceEntry.setVisibility(View.GONE);
				this.leftSchool.setVisibility(View.GONE);
				this.absentButtonLayout.setVisibility(View.GONE);
				// People on the In tab can only be checked out or marked absent, so the target
				// state is Absent.
				this.currentAttendanceState = SELECTED_STATE.Absent;
				if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
					this.scanButton.setVisibility(View.VISIBLE);
					this.attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
				}else{
					this.scanButton.setVisibility(View.GONE);
					this.attendanceBottomButtonLayout.setVisibility(View.GONE);
				}
				if (this.personList != null) {
					for (Person personRecord : this.personList) {
							if (!isTodayAttendance) {
								if (personRecord.getIsPresent()) {
									personList.add(personRecord);
								}
							} else if (personRecord.getIsPresent()) {
								if (personRecord.getAttendanceStatus() == (ATTENDANCE_STATUS.PRESENT.getValue())) {
									personList.add(personRecord);
								}
							}
					}
				}
				// With nobody checked in, the bottom row is hidden even when the feature setting
				// would show the scan button.
				if (personList.size() > 0) {
					this.personListState = SELECTED_STATE.Present;
					isShowAll=true;
				} else {
					this.attendanceBottomButtonLayout.setVisibility(View.GONE);
				}
				if(isTodayAttendance && personList.size() >0)isShowAll=true;
		} else if (viewId == R.id.CheckedOutTv) {
				this.CheckedOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
				this.CheckedOutTv.setTextColor(Color.rgb(255, 255, 255));
				// The Out tab keeps isShowAll false and hides the bottom row; checked-out teachers
				// are also refused in modifySelection.
				this.attendanceBottomButtonLayout.setVisibility(View.GONE);
				this.personListState = SELECTED_STATE.Unknown;
				if (this.personList != null) {
					for (Person personRecord : this.personList) {
							if (!isTodayAttendance) {
								if (!personRecord.getIsPresent()) {
									personList.add(personRecord);
								}
							} else if (personRecord.getAttendanceStatus() == (ATTENDANCE_STATUS.LEFT_SCHOOL.getValue())) {
								personList.add(personRecord);
							}

					}
				}
		}
		// Today mode passes true and isShowAll; past days get a read-only adapter with both flags
		// false.
		if (isTodayAttendance) {
			this.todayAttendanceListAdapter = new AttendanceListGenericAdapter(getApplicationContext(), getLayoutInflater(), personList,true, isShowAll);
			this.attendanceListView.setAdapter(this.todayAttendanceListAdapter);
		} else {
			this.attendanceListAdapter = new AttendanceListGenericAdapter(getApplicationContext(), getLayoutInflater(), personList,false, false);
			this.attendanceListView.setAdapter(this.attendanceListAdapter);
		}
	}

	/**
	 * Resets the tab bar; the bottom row with the scan button is shown only when
	 * getfeatureAttendance() returns 2 or 4, the same test used wherever the scan button is shown.
	 */
	public void clearOptionBar() {
		if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
			this.attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
		}else{
			this.attendanceBottomButtonLayout.setVisibility(View.GONE);
		}
		this.attendanceEntry.setVisibility(View.GONE);
		// A resource id of 0 removes the background drawable.
		this.allTv.setBackgroundResource(0);
		this.CheckedInTv.setBackgroundColor(0);
		this.CheckedOutTv.setBackgroundResource(0);
		this.allTv.setTextColor(Color.rgb(0, 0, 0));
		this.CheckedInTv.setTextColor(Color.rgb(0, 0, 0));
		this.CheckedOutTv.setTextColor(Color.rgb(0, 0, 0));
	}

	/**
	 * Opens a date picker preset to the current date, not the day being viewed; a chosen past day
	 * moves the shared calendar and reloads.
	 */
	public void getAttendanceOfTheDay(View view) {

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener oblistener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
								  int dayOfMonth) {
				// The chosen day at 00:00:01 local time, with milliseconds zeroed by getDate.
				Date time = getDate(year, month, dayOfMonth,0,0,1);
				// A local calendar is set to today at 00:00:01, keeping the current milliseconds,
				// so the difference is whole days, give or take a daylight-saving hour, plus
				// under one second.
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 1);
				long difference = now.getTime().getTime()
						- time.getTime();

				// A future date gives a negative difference and only shows the error toast.
				if (difference < 0) {
					errorMessage();
				} else {
					// Example: a day three back gives 259,200,000 ms plus under 1000 ms, which
					// truncates to 259,200 s, 4,320 min, 72 h and 3 days, so the calendar moves
					// back 3 days; picking today gives 0 days.
					long seconds = difference / 1000;
					long minutes = seconds / 60;
					long hours = minutes / 60;
					long days = (hours + 12) / 24;
					calendar = now;
					calendar.add(Calendar.DAY_OF_MONTH, -(int) days);
					// setDateTv must run before the task starts, since it sets isTodayAttendance,
					// which the loader reads to decide whether to send a day.
					setDateTv();
					AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
					attendanceAsynchtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

				}

			}
		};

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, oblistener,
				year, month, day);
		datePickerDialog.show();

	}

	//Time Picker Dialog
	private void inAndOutTimePicker(final boolean leftSchool) {
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hour, int min) {
				inAndOutTime = getDate(year,month,day,hour,min,0);

				if(leftSchool){
					// The saved confirmation preference decides whether the dialog appears first.
					if (JuniorBaseActivity.juniorPreferences.getAttendanceConfirmation()){
						confirmationDialog("Are you sure you want mark Check-Out", "Check-Out", 2, true);
					}else{
						markLeftSchoolWithTime();
					}
				}else{
					if (JuniorBaseActivity.juniorPreferences.getAttendanceConfirmation()){
						if (currentAttendanceState == SELECTED_STATE.Absent) {
							confirmationDialog("Are you sure you want mark Absent", "Absent", 1, true);
						} else {
							confirmationDialog("Are you sure you want mark Check-In", "Check-In", 1, true);
						}
					}else{
						modifyAttendanceWithTime();
					}

				}
			}
		};
		TimePickerDialog timePickerDialog;

		// The last argument false shows the picker in 12-hour format.
		timePickerDialog = new TimePickerDialog(JuniorAttendaceCommonActivity.this, timePickerListener, hour, minute, false);
		timePickerDialog.show();
	}

	/**
	 * Updates the date label and isTodayAttendance from the shared calendar; other days show as
	 * month and day, for example "Mar 5".
	 */
	public void setDateTv() {
		if (isToday(calendar)) {
			isTodayAttendance = true;
			dateTv.setText("Today");
		} else {
			isTodayAttendance = false;
			int date = calendar.get(calendar.DAY_OF_MONTH);
			int month = calendar.get(calendar.MONTH);
			int year = calendar.get(calendar.YEAR);
			dateTv.setText(months[month] + " " + date);
		}
	}


	/**
	 * Fields are set on a Calendar in the device zone, so the instant is that local wall-clock
	 * time; passing it through the UTC Calendar keeps the same millisecond value.
	 */
	private Date getDate(int year,int month,int day,int hour,int min,int seconds) {

		TimeZone timeZone = TimeZone.getTimeZone("UTC");

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, seconds);
		// Zeroing milliseconds keeps the date-picker difference to whole seconds from this side.
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar gmtCalener = Calendar.getInstance();
		gmtCalener.setTimeZone(timeZone);
		gmtCalener.setTime(calendar.getTime());

		return gmtCalener.getTime();
	}

	/**
	 * Shows the confirmation dialog for the teachers selected in the today adapter. type 1 runs
	 * Check-In or Absent, type 2 runs Check-Out, and diffTime chooses the variant that sends
	 * inAndOutTime. Without write permission from checkForWritePermission(1), only the alert is
	 * shown.
	 */
	public void confirmationDialog(String message,String status,final int type,final boolean diffTime){
		if(checkForWritePermission(1)){
			// Reads the today adapter's selected list, so this needs populateProfile to have run
			// in today mode.
			AttendanceConfirmationDialog confirmationDialog = new AttendanceConfirmationDialog(this,todayAttendanceListAdapter.getChangedKidList(),status,true);
			confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			// The dialog window is stretched to the full display width and height.
			confirmationDialog.getWindow().setLayout(width, height);
			confirmationDialog.setDialogResult(new AttendanceConfirmationDialog.SenderDialogResult() {
				@Override
				public void finish(boolean result) {
					// Network is checked again at confirm time, since the dialog can stay open for
					// a while; the called methods check once more.
					if(checkNetworkConnection()){
						if(type == 1){
							if (diffTime) {
								modifyAttendanceWithTime();
							} else {
								modifyAttendance();
							}
						}else if(type == 2){
							if (diffTime) {
								markLeftSchoolWithTime();
							} else {
								markLeftSchool();
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
					}
				}
			});
			confirmationDialog.show();
		}else{
			readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");
		}

	}
	public void errorMessage() {

		Toast.makeText(getApplicationContext(), "Please select proper date",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Opens the scanner screen when permission allows; the returning onResume reloads the list.
	 */
	public void QRCodeReader(View view) {
		if(checkForWritePermission(1)){
			Intent scannerActivityIntent = new Intent(
					JuniorAttendaceCommonActivity.this,
					JuniorQRCodeScannerActivity.class);
			startActivity(scannerActivityIntent);
		}else{
			readAlertDialog("You don't have permission to mark Attendance, please contact school admin team. ");
		}
	}


	/**
	 * Shows a non-cancelable dialog whose only button finishes the activity, so the screen can't
	 * be used without a network at resume.
	 */
	private void showInternetInAvailability() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.triangle_dialog);
		TextViewGotham notificationText = (TextViewGotham) dialog
				.findViewById(R.id.dialog_message);
		notificationText.setText(getResources().getString(
				R.string.attendance_internet_unavailable));

		TextViewGotham okDialog = (TextViewGotham) dialog
				.findViewById(R.id.dialog_ok);
		TextViewGotham cancelDialog = (TextViewGotham) dialog
				.findViewById(R.id.dialog_cancel);
		cancelDialog.setVisibility(View.GONE);
		okDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes; the flag is set right after on the main thread, so
		// onPostExecute callbacks that run later skip their UI work.
		super.onBackPressed();
		isBackPressed = true;
		personListState = SELECTED_STATE.Unknown;
		currentAttendanceState = SELECTED_STATE.Unknown;
		finish();
	}

	@Override
	public void onDestroy() {
		// Set again here so tasks that finish after a destroy not caused by back also skip UI
		// work.
		isBackPressed = true;
		personListState = SELECTED_STATE.Unknown;
		currentAttendanceState = SELECTED_STATE.Unknown;
		super.onDestroy();

	}

	/**
	 * Restores the unselected circle styles and labels and hides the bottom row; called before day
	 * changes.
	 */
	private void makeAllStatusBackGroundNormal() {
		this.atHome.setBackgroundResource(R.drawable.shape_circle_red_without_border); 		//  Absent Status Button
		this.atSchool.setBackgroundResource(R.drawable.shape_circle_blue_without_border); 	//  School Entry Status Button
		this.homeText.setTextColor(getResources().getColor(R.color.alert_red));
		this.homeText.setText("Absent");
		this.schoolText.setText("Present");
		this.attendanceBottomButtonLayout.setVisibility(View.GONE);
	}

	/**
	 * Highlights the absent circle and re-runs populateProfile on the cached persons list.
	 */
	public void chooseOnlyHomeStudent(View view) {
		this.atHome.setBackgroundResource(R.drawable.shape_circle_red); 		//  home Status Button
		this.atSchool.setBackgroundResource(R.drawable.shape_circle_blue_without_border); 	//  School Entry Status Button
		this.getStudentListBasedOnGivenState(SELECTED_STATE.Absent);
	}

	public void chooseOnlySchoolStudent(View view) {
		this.atHome.setBackgroundResource(R.drawable.shape_circle_red_without_border); 		//  home Status Button
		this.atSchool.setBackgroundResource(R.drawable.shape_circle_blue); 	//  School Entry Status Button
		this.getStudentListBasedOnGivenState(SELECTED_STATE.Present);
	}



	/**
	 * Ignored after back or destroy, so finished tasks don't touch the view of a closing screen.
	 */
	private void showProgress(int visibility) {
		if(!isBackPressed){
			if (this.progressGifImageView != null) {
				this.progressGifImageView.setVisibility(visibility);
			}
		}
	}

	/**
	 * isLeftSchool false makes an Absent-state update call the mark-absent function rather than
	 * the check-out function.
	 */
	public void modifyAttendance() {
		if (checkNetworkConnection()) {
			isLeftSchool = false;
			new AttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isLeftSchool true makes an Absent-state update record LEFT_SCHOOL.
	 */
	public void markLeftSchool() {
		if (checkNetworkConnection()) {
			isLeftSchool = true;
			new AttendanceUpdateAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	public void modifyAttendanceWithTime() {
		if (checkNetworkConnection()) {
			isLeftSchool = false;
			new AttendanceUpdateWithTimeAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	public void markLeftSchoolWithTime() {
		if (checkNetworkConnection()) {
			isLeftSchool = true;
			new AttendanceUpdateWithTimeAsynchtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Sends the selected teachers to a Parse cloud function chosen from currentAttendanceState and
	 * isLeftSchool, then writes the resulting status locally; false means nothing was selected or
	 * any step threw.
	 */
	public class AttendanceUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

		private boolean isFailed = false;

		private List<Person> ChangeList;
		int status = 0;

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on a background thread and needs todayAttendanceListAdapter to be non-null.
			this.ChangeList = todayAttendanceListAdapter.getChangedKidList();
			// An empty selection returns false, so no repopulate happens, though onPostExecute
			// still resets the state and hides the bottom row.
			if (this.ChangeList != null && this.ChangeList.size() > 0) {
				try {

					// Builds an array string of ids: ids a and b give ["a","b"]; the list is
					// non-empty here, so deleteCharAt removes the trailing comma and not the
					// opening bracket.
					StringBuilder teacherIds = new StringBuilder();
					teacherIds.append("[");
					for (Person Teacher : ChangeList) {
						teacherIds.append('"');
						teacherIds.append(Teacher.getObjectId());
						teacherIds.append('"');
						teacherIds.append(',');
					}
					teacherIds.deleteCharAt(teacherIds.length() - 1);
					teacherIds.append(']');

					Map<String, Object> params2 = new HashMap<String, Object>();
					// The ids are sent as one string, not a list.
					params2.put("teacherIds", teacherIds.toString());

					if (currentAttendanceState == SELECTED_STATE.Present) {
						isMarkAbsent = false;
						if (isMarkAbsent == true) {
							isMarkAbsent = false;
							ParseCloud.callFunction("function_MarkTeacherAttendancePresent", params2);
							status = ATTENDANCE_STATUS.MARK_ABSENT.getValue();
						} else {
							ParseCloud.callFunction("function_MarkTeacherAttendancePresent", params2);
							status = ATTENDANCE_STATUS.PRESENT.getValue();
						}
					} else if (currentAttendanceState == SELECTED_STATE.Absent) {
						// In the Absent state, isLeftSchool picks check-out with LEFT_SCHOOL,
						// otherwise mark-absent with ABSENT.
						if (isLeftSchool) {
							ParseCloud.callFunction("function_MarkTeacherAttendanceLeftSchool", params2);
							status = ATTENDANCE_STATUS.LEFT_SCHOOL.getValue();
						} else {
							ParseCloud.callFunction("function_MarkTeacherAttendanceAbsent", params2);
							status = ATTENDANCE_STATUS.ABSENT.getValue();

						}
					}

					// Local records change only after the cloud call returned without an
					// exception; any exception, remote or SQL, makes the task return false.
					for (Person Teacher : ChangeList) {
						updateStatusInDB(Teacher, status);
					}
					return true;
				} catch (Exception e) {
					isFailed = true;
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(View.GONE);
			// Empties the selected list whether or not the update succeeded.
			if (this.ChangeList != null)
				this.ChangeList.clear();

			// Selection state resets, so the next tap picks a new target state.
			currentAttendanceState = SELECTED_STATE.Unknown;
			if (!isBackPressed) {
				attendanceBottomButtonLayout.setVisibility(View.GONE);
				if (result) {
					// Repopulates from persons already changed by updateStatusInDB, without
					// fetching from Parse again.
					new populateProfile().execute();
				} else if (isFailed) {
					Toast.makeText(getApplicationContext(), "Unable to update attendance, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Same flow as AttendanceUpdateAsynchtask but also sends inAndOutTime as the time to record;
	 * the Present state always sends plain PRESENT.
	 */
	public class AttendanceUpdateWithTimeAsynchtask extends AsyncTask<Void,ParseObject,Boolean>{

		private boolean isFailed = false;

		private List<Person> ChangeList;
		int status = 0;

		@Override
		protected Boolean doInBackground(Void... params) {

			this.ChangeList = todayAttendanceListAdapter.getChangedKidList();
			if (this.ChangeList != null && this.ChangeList.size() > 0) {
				try {

					StringBuilder teacherIds = new StringBuilder();
					teacherIds.append("[");
					for (Person Teacher : ChangeList) {
						teacherIds.append('"');
						teacherIds.append(Teacher.getObjectId());
						teacherIds.append('"');
						teacherIds.append(',');
					}
					teacherIds.deleteCharAt(teacherIds.length() - 1);
					teacherIds.append(']');

					Map<String, Object> params2 = new HashMap<String, Object>();
					// inAndOutTime comes from the time picker and holds today's date at the chosen
					// hour and minute.
					params2.put("timeToUpdate", inAndOutTime);
					params2.put("teacherIds", teacherIds.toString());

					if (currentAttendanceState == SELECTED_STATE.Present) {
						ParseCloud.callFunction("function_MarkTeacherAttendancePresent", params2);
						status = ATTENDANCE_STATUS.PRESENT.getValue();

					} else if (currentAttendanceState == SELECTED_STATE.Absent) {
						if (isLeftSchool) {
							ParseCloud.callFunction("function_MarkTeacherAttendanceLeftSchool", params2);
							status = ATTENDANCE_STATUS.LEFT_SCHOOL.getValue();

						} else {
							ParseCloud.callFunction("function_MarkTeacherAttendanceAbsent", params2);
							status = ATTENDANCE_STATUS.ABSENT.getValue();

						}
					}

					for (Person Teacher : ChangeList) {
						updateStatusInDB(Teacher, status);
					}
					return true;
				} catch (Exception e) {
					isFailed = true;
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(View.GONE);
			if (this.ChangeList != null)
				this.ChangeList.clear();

			currentAttendanceState = SELECTED_STATE.Unknown;
			if (!isBackPressed) {
				attendanceBottomButtonLayout.setVisibility(View.GONE);
				if (result) {
					new populateProfile().execute();
				} else if (isFailed) {
					Toast.makeText(getApplicationContext(), "Unable to update attendance, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}



	/**
	 * Loads teachers and their attendance for the viewed day; on success it chains
	 * populateProfile, on failure it only hides progress and the old grid stays.
	 */
	public class AttendanceAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

		private boolean isFailed = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (isTeacher) {
					if (getTeacherAttendanceFromParseNew()) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception exception) {
				isFailed = true;
				return false;
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(View.GONE);

			if (!isBackPressed && result) {
				// populateProfile uses execute(), so it queues on the serial executor, unlike this
				// task.
				new populateProfile().execute();
			} else if (!isBackPressed && isFailed) {
				Toast.makeText(getApplicationContext(), "Unable to load attendance, please try again", Toast.LENGTH_SHORT).show();
			}

		}


	}

	/**
	 * Copies persons into personList and counts in the background; onPostExecute sorts teachers
	 * into tabs and installs the adapter on the UI thread.
	 */
	private class populateProfile extends AsyncTask<Void, ParseObject, Boolean> {

		private boolean isShowAll = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Assigned on a background thread; later tab clicks filter from this reference.
				personList = persons;
				if (personList != null && personList.size() > 0) {
					updateAttendanceCount();
					return true;
				} else {
					return false;
				}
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

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(View.GONE);
			// Nothing changes on failure or after back; the bottom row follows the feature setting
			// before any tab is chosen.
			if (result && !isBackPressed) {
				absentButtonLayout.setVisibility(View.GONE);
				if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
					scanButton.setVisibility(View.VISIBLE);
					attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
					leftSchoolLayout.setVisibility(View.GONE);
				}else{
					scanButton.setVisibility(View.GONE);
					attendanceBottomButtonLayout.setVisibility(View.GONE);
				}

				if (isTodayAttendance) {

					List<Person> personLeftSchoolList = new ArrayList<Person>();
					List<Person> personPresentList = new ArrayList<Person>();
					List<Person> personAbsentList = new ArrayList<Person>();
					List<Person> showPersonList = new ArrayList<Person>();


					// Any status other than LEFT_SCHOOL or PRESENT, ABSENT included, counts as
					// absent.
					for (Person personRecord : personList) {
						if (personRecord.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
							personLeftSchoolList.add(personRecord);
						} else if (personRecord.getAttendanceStatus() == ATTENDANCE_STATUS.PRESENT.getValue()) {
							personPresentList.add(personRecord);
						} else if (personRecord.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {
							personAbsentList.add(personRecord);
						} else {
							personAbsentList.add(personRecord);
						}
					}
					// Tab priority is absent, then In, then Out. Example: 3 absent, 5 in, 2 out
					// selects the absent tab and labels "Absent ( 3 )", "In ( 5 )", "Out ( 2 )".
					if (personAbsentList.size() > 0) {
						showPersonList = personAbsentList;
						isShowAll = true;
						// Absentees can only be checked in, hence the Present target.
						currentAttendanceState = SELECTED_STATE.Present;
						clearOptionBar();
						allTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
						allTv.setTextColor(Color.rgb(255, 255, 255));

					} else if (personPresentList.size() > 0) {
						showPersonList = personPresentList;
						isShowAll = true;
						// Present teachers can only be checked out or marked absent, hence the
						// Absent target.
						currentAttendanceState = SELECTED_STATE.Absent;
						clearOptionBar();
						CheckedInTv.setBackgroundColor(Color.rgb(0, 0, 0));
						CheckedInTv.setTextColor(Color.rgb(255, 255, 255));
					} else if (personLeftSchoolList.size() > 0) {
						showPersonList = personLeftSchoolList;
						// Checked-out teachers can't be selected, so the adapter gets isShowAll
						// false and the state is left unchanged.
						isShowAll = false;
						clearOptionBar();
						CheckedOutTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
						CheckedOutTv.setTextColor(Color.rgb(255, 255, 255));
					}

				allTv.setText("Absent ( "+ personAbsentList.size()+" )");
				CheckedInTv.setText("In ( "+personPresentList.size()+" )");
				CheckedOutTv.setText("Out ( "+personLeftSchoolList.size()+" )");

					todayAttendanceListAdapter = new AttendanceListGenericAdapter(
							getApplicationContext(), getLayoutInflater(),
							showPersonList, true, isShowAll);
					attendanceListView.setAdapter(todayAttendanceListAdapter);
				} else {
					// Past days count by isPresent alone: 10 teachers with 7 present gives "All (
					// 10 )", "Present ( 7 )", "Absent ( 3 )".
					int presentCount = 0;
					int absentCount = 0;
					for (Person person : personList){
						if(person.getIsPresent()){
							presentCount += 1;
						}else{
							absentCount += 1;
						}
					}
					allTv.setText("All ( "+personList.size()+" )");
					CheckedInTv.setText("Present ( "+presentCount+" )");
					CheckedOutTv.setText("Absent ( "+absentCount+" )");
					attendanceListAdapter = new AttendanceListGenericAdapter(
							getApplicationContext(), getLayoutInflater(),
							personList, false, false);
					attendanceListView.setAdapter(attendanceListAdapter);
				}

			} else {
				makeAllStatusBackGroundNormal();
				personListState = SELECTED_STATE.Unknown;
				currentAttendanceState = SELECTED_STATE.Unknown;
			}
		}
	}


	/**
	 * Routes text changes to the filter of the adapter matching isTodayAttendance, skipping it
	 * while that adapter is null.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			String str = "".toLowerCase(Locale.getDefault());
			if (isTodayAttendance) {
				if (todayAttendanceListAdapter != null)
					todayAttendanceListAdapter.filter(str);
			} else {
				if (attendanceListAdapter != null)
					attendanceListAdapter.filter(str);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
								  int arg3) {
		}
	}

	/**
	 * Records the chosen state, clears any target state and re-runs populateProfile on the cached
	 * list.
	 */
	private void getStudentListBasedOnGivenState(SELECTED_STATE state) {
		this.personListState = state;
		currentAttendanceState = SELECTED_STATE.Unknown;
		new populateProfile().execute();
	}

	/**
	 * The tapped icon's tag is either a Teacher, toggling that one teacher, or the integer 1,
	 * toggling select-all in the today adapter.
	 */
	public void changeAttendance(View view) {
		AttendanceIcon kidAttenIcon = (AttendanceIcon) view;
		Object object = kidAttenIcon.getTag();
		if (object instanceof Teacher) {
			modifySelection(kidAttenIcon);
		} else if ((int) object == 1) {
			// Select-all leaves currentAttendanceState as set by the active tab or
			// populateProfile, so updateButton shows the action matching that tab.
			todayAttendanceListAdapter.modifyAllKidSelection(!isSelected);
			todayAttendanceListAdapter.notifyDataSetChanged();
			isSelected = !isSelected;
			if (!isSelected) { // if false, remove all selection
				attendanceEntry.setVisibility(View.GONE);
				leftSchoolLayout.setVisibility(View.GONE);
				absentButtonLayout.setVisibility(View.GONE);

				if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
					scanButton.setVisibility(View.VISIBLE);
					attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
				}else{
					scanButton.setVisibility(View.GONE);
					attendanceBottomButtonLayout.setVisibility(View.GONE);
				}
			} else {
				updateButton();
			}
		}
	}

	/**
	 * Enforces the selection rules: checked-out teachers are refused, every selected teacher must
	 * share one state, and removing the last one returns the state to Unknown.
	 */
	private void modifySelection(AttendanceIcon kidAttenIcon) {
		if (kidAttenIcon.getTag() instanceof Person) {
			Person Teacher = (Person) kidAttenIcon.getTag();
			if (Teacher != null) {
				if (Teacher.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
					Toast.makeText(
							getApplicationContext(),
							Teacher.getName() + " already left school",
							Toast.LENGTH_SHORT).show();
				} else {
					if (kidAttenIcon.isSelected()) {
						kidAttenIcon.selectKid("");
						kidAttenIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pale);
						// When the adapter reports zero or fewer after removal, the target state
						// resets and the default bottom row returns.
						if (todayAttendanceListAdapter.removeSelectedKid(Teacher) <= 0) {
							currentAttendanceState = SELECTED_STATE.Unknown;
							updateButton();
						}
					} else {
						// A teacher not present can only be checked in, so the target becomes
						// Present; mixing with an Absent-target selection is refused.
						if (!Teacher.getIsPresent()) {
							if (currentAttendanceState == SELECTED_STATE.Unknown || currentAttendanceState == SELECTED_STATE.Present) {
								currentAttendanceState = SELECTED_STATE.Present;
								kidAttenIcon.selectKid(this.getResources().getString(R.string.tick));
								kidAttenIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
								updateButton();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Please choose people of same status",
										Toast.LENGTH_SHORT).show();
								// Returning before addSelectedKid keeps a mixed-status teacher out
								// of the adapter's selection.
								return;
							}
						} else {
							if (currentAttendanceState == SELECTED_STATE.Unknown || currentAttendanceState == SELECTED_STATE.Absent) {
								currentAttendanceState = SELECTED_STATE.Absent;
								kidAttenIcon.selectKid(this.getResources().getString(R.string.tick));
								kidAttenIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
								updateButton();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Please choose people of same status",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						todayAttendanceListAdapter.addSelectedKid(Teacher);
						todayAttendanceListAdapter.getCount();
					}
				}
			}
		}
	}

	/**
	 * Shows Check-In for a Present target, Mark Absent plus Check-Out for an Absent target, and
	 * the feature-dependent default row otherwise.
	 */
	private void updateButton() {
		if (this.currentAttendanceState == SELECTED_STATE.Present) {
			this.setPresentButton();
		} else if (this.currentAttendanceState == SELECTED_STATE.Absent) {
			this.setAbsentButton();
		} else {
			leftSchoolLayout.setVisibility(View.GONE);
			absentButtonLayout.setVisibility(View.GONE);
			if(juniorPreferences.getfeatureAttendance()==2 || (juniorPreferences.getfeatureAttendance()==4)){
				scanButton.setVisibility(View.VISIBLE);
				attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
			}else{
				scanButton.setVisibility(View.GONE);
				attendanceBottomButtonLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check-In mode: the entry button is shown and relabelled, while the scan button and check-out
	 * row are hidden.
	 */
	private void setPresentButton() {
		this.attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
		this.attendanceEntry.setVisibility(View.VISIBLE);
		this.leftSchoolLayout.setVisibility(View.GONE);
		this.absentButtonLayout.setVisibility(View.VISIBLE);
		this.absentButtonLayout.setVisibility(View.GONE);
		this.scanButton.setVisibility(View.GONE);
		this.attendanceEntry.setText(" Check-In ");
	}

	/**
	 * Absent-target mode shows both Check-Out and the entry button relabelled "Mark Absent",
	 * matching the Absent message chosen in its click handler.
	 */
	private void setAbsentButton() {
		this.attendanceBottomButtonLayout.setVisibility(View.VISIBLE);
		this.leftSchool.setVisibility(View.VISIBLE);
		this.leftSchoolLayout.setVisibility(View.VISIBLE);
		this.scanButton.setVisibility(View.GONE);
		this.absentButtonLayout.setVisibility(View.GONE);
		this.attendanceEntry.setVisibility(View.VISIBLE);
		this.attendanceEntry.setText(" Mark Absent ");
	}



	/**
	 * No space is put between month and day: month index 2 and day 5 give "Mar5 , " followed by
	 * the year.
	 */
	private void displayCalendar() {
		int date = calendar.get(calendar.DAY_OF_MONTH);
		int month = calendar.get(calendar.MONTH);
		int year = calendar.get(calendar.YEAR);
		this.attendanceDay.setText(months[month] + date + " , " + year);
	}

	public void backToHomeScreen(View view) {
		this.finish();
	}

	/**
	 * Needs a network, moves the shared calendar back one day, switches to past-day mode and
	 * reloads.
	 */
	public void onPreviousDay(View view) {
		if (checkNetworkConnection()) {
			makeAllStatusBackGroundNormal();
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			displayCalendar();
			this.personListState = SELECTED_STATE.Unknown;
			currentAttendanceState = SELECTED_STATE.Unknown;
			isTodayAttendance = false;
			this.nextImageButton.setVisibility(View.VISIBLE);
			AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
			attendanceAsynchtask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			Toast.makeText(getApplicationContext(),
					"To perform this operation you should connect to internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Moves forward one day and reloads without a network check; reaching today restores today
	 * mode and hides the next button again.
	 */
	public void onNextDay(View view) {
		makeAllStatusBackGroundNormal();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		displayCalendar();
		this.personListState = SELECTED_STATE.Unknown;
		currentAttendanceState = SELECTED_STATE.Unknown;
		isTodayAttendance = false;
		if (isToday(calendar)) {
			isTodayAttendance = true;
			this.nextImageButton.setVisibility(View.INVISIBLE);
			this.attendanceDay.setText("Today");
		}
		AttendanceAsynchtask attendanceAsynchtask = new AttendanceAsynchtask();
		attendanceAsynchtask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Same day means equal year and day of year in the device's default time zone.
	 */
	private boolean isToday(Calendar calendar) {
		Calendar currentDate = Calendar.getInstance();
		int year1 = currentDate.get(Calendar.YEAR);
		int dayOfYear1 = currentDate.get(Calendar.DAY_OF_YEAR);
		int year2 = calendar.get(Calendar.YEAR);
		int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);
		if (year1 == year2 && dayOfYear1 == dayOfYear2)
			return true;
		return false;
	}

	/**
	 * Reloads persons from the local database for the current branch and clears every presence
	 * flag; statuses are set afterwards from Parse.
	 */
	private void updateTeacherAttendanceStatus() throws SQLException {
		persons = (List<Person>) (List) DBUtil.getAllTeachersForGivenSchoolId(JuniorBaseActivity.getSuperSchool().getBranchId());
		for (Person person : persons) {
			person.setIsPresent(false);
		}
	}

	/**
	 * PRESENT becomes the number of persons whose presence flag is true; nothing changes when
	 * persons is null.
	 */
	private void updateAttendanceCount() throws SQLException {
		List<Person> persons = getPersonsFromLocalList(true);
		if (persons != null) {
			PRESENT = persons.size();
			ABSENT = MAX_KID - PRESENT;
		}
	}

	/**
	 * Returns null when persons was never loaded and an empty list when nobody matches; status is
	 * unboxed, so it must not be null.
	 */
	private List<Person> getPersonsFromLocalList(final Boolean status) {
		List<Person> persons = new ArrayList<Person>();
		if (this.persons != null) {
			for (Person person : this.persons) {
				if (person.getIsPresent() == status.booleanValue()) {
					persons.add(person);
				}
			}
			return persons;
		}
		return null;
	}


	/**
	 * get teacher attendance status and update into list and DB
	 *
	 * @return always true
	 * @throws ParseException
	 * @throws SQLException
	 */
	public synchronized boolean getTeacherAttendanceFromParseNew() throws ParseException, SQLException {
		// A fresh local list is needed before comparing its size with the server count.
		updateTeacherAttendanceStatus();
		// Syncing runs only when the server's teacher count for the branch differs from the local
		// count.
		int teacherCountFromSchool = ParseUtil.getParseObjectsCount("Teacher", "SchoolID", JuniorBaseActivity.getSuperSchool().getBranchId());
		if (teacherCountFromSchool != persons.size()) {
				List<ParseObject> teacherObjectList = ParseUtil.getParseObjects("Teacher", "SchoolID", JuniorBaseActivity.getSuperSchool().getBranchId());
				// When the server has more records, missing non-deleted teachers are inserted and
				// local ones the server marks deleted are removed.
				if (teacherObjectList != null && persons.size() < teacherObjectList.size()) {
					for (ParseObject teacherObject : teacherObjectList) {
						Teacher teacher = DBUtil.getTeacherFromDB("teacherID", teacherObject.getObjectId());
						if(teacher == null ){
							if (!teacherObject.getBoolean("deleted")) {
								DBUtil.insertTeacher(teacherObject);
							}
						}else{
							if(teacherObject.getBoolean("deleted")){
								DBUtil.deleteTeacher(teacher);
							}
						}
					}
				}
				// Any local teacher whose id is absent from the server list is then deleted, when
				// the local database holds more than the server returned.
				List<String> objectIdList = new ArrayList<String>();
			List<Teacher> teachers = DBUtil.getAllTeachersForGivenSchoolId(JuniorBaseActivity.getSuperSchool().getBranchId());
				if(teacherObjectList != null){
					for(ParseObject teacherObject : teacherObjectList){
						objectIdList.add(teacherObject.getObjectId());
					}
				}

				if(objectIdList.size() < teachers.size()){
					for(Teacher teacher: teachers){
						if(!objectIdList.contains(teacher.getObjectId())){
							Teacher teacher2 = DBUtil.getTeacherFromDB("teacherID", teacher.getObjectId());
							if(teacher2 != null){
								DBUtil.deleteTeacher(teacher2);
							}
						}
					}
				}
			// Reloads persons so the status pass below sees the synced set.
			updateTeacherAttendanceStatus();
		}
		Date snapTime = null;
		// Today passes null; any other day passes the viewed calendar time to the attendance
		// query.
		if (!this.isTodayAttendance) {
			snapTime = this.calendar.getTime();
		}
		List<ParseObject> teacherAttendanceObjects = ParseUtil
				.getTeacherAttendanceObjects(snapTime, JuniorBaseActivity.getSuperSchool().getBranchId());
		// Per teacher: two or more records give LEFT_SCHOOL; one record gives LEFT_SCHOOL if
		// LeftSchoolAt is set, PRESENT if only ReachedSchoolAt is set, else ABSENT; no records
		// give ABSENT. Present is true for LEFT_SCHOOL and PRESENT.
		if (persons != null && persons.size() > 0) {
			for (Person person : persons) {
				List<ParseObject> teacherAttendances = new ArrayList<ParseObject>();
				if (teacherAttendanceObjects != null && teacherAttendanceObjects.size() > 0) {
					for (ParseObject teacherAttendance : teacherAttendanceObjects) {
						// A record without teacherId makes equals throw, which
						// AttendanceAsynchtask catches and reports as a failed load.
						if (teacherAttendance.getString("teacherId").equals(person.getObjectId())) {
							teacherAttendances.add(teacherAttendance);
						}
					}
					if (teacherAttendances.size() > 1) {
						person.setIsPresent(true);
						person.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL
								.getValue());
					} else if (teacherAttendances.size() == 1) {
						person.setIsPresent(true);
						if (teacherAttendances.get(0).getDate("LeftSchoolAt") != null) {
							person.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL
									.getValue());
						} else if (teacherAttendances.get(0).getDate(
								"ReachedSchoolAt") != null) {
							person.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT
									.getValue());
						} else {
							person.setIsPresent(false);
							person.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT
									.getValue());
						}
					} else {
						person.setIsPresent(false);
						person.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT
								.getValue());
					}
				} else {
					person.setIsPresent(false);
					person.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT
							.getValue());
				}
			}
		}
		return true;
	}


	/**
	 * Flips the in-memory presence flag: an absent teacher checked in becomes present, a present
	 * one checked out or marked absent becomes not present. The local record keeps presence true
	 * for LEFT_SCHOOL, so a check-out leaves memory false but the database true.
	 */
	private void updateStatusInDB(Person person, int attendanceStatus) throws SQLException {

		if (!person.getIsPresent()) {
			person.setIsPresent(true);
		} else {
			person.setIsPresent(false);
		}
		person.setAttendanceStatus(attendanceStatus);
		if (person instanceof Teacher) {
			// The lookup uses getId(), while the update tasks send getObjectId() to Parse.
			Teacher teacherLocal = DBUtil.getTeacherFromTeacherID(person
					.getId());
			if (teacherLocal != null) {
				if (attendanceStatus == ATTENDANCE_STATUS.LEFT_SCHOOL
						.getValue()) {
					teacherLocal.setIsPresent(true);
				} else {
					teacherLocal.setIsPresent(person.getIsPresent());
				}
				teacherLocal.setAttendanceStatus(attendanceStatus);
				DBUtil.updateTeacher(teacherLocal);
			}
		}
	}

	public void readAlertDialog(String alerMessage){

		// The dialog is 70 percent of JuniorBaseActivity.getWidth(), so a width of 1080 gives 756.
		int readAlertDialogWidth = (int) (JuniorBaseActivity.getWidth() * 0.7);

		// A new PowerMenu is built on every call and stored in dialogMenu for the OK handler.
		dialogMenu = new PowerMenu.Builder(this)
				.setFooterView(R.layout.layout_dialog_footer)
				.setAnimation(MenuAnimation.SHOW_UP_CENTER)
				.setMenuRadius(10f)
				.setMenuShadow(10f)
				.setWidth(readAlertDialogWidth)
				.setSelectedEffect(false)
				.build();

		if (!dialogMenu.isShowing()) {

			// Anchored on the attendance_layout root and shown centered over it.
			View view = (View) findViewById(R.id.attendance_layout);

			View footerView = dialogMenu.getFooterView();

			View divider_line = (View) footerView.findViewById(R.id.divider_line);
			TextView yesTextView = (TextView) footerView.findViewById(R.id.textView_yes);
			TextView noTextView = (TextView) footerView.findViewById(R.id.textView_no);
			TextView messageTextView = (TextView) footerView.findViewById(R.id.dialog_message);
			// Only the OK button stays visible; the no button and its divider are hidden.
			divider_line.setVisibility(View.GONE);
			noTextView.setVisibility(View.GONE);

			messageTextView.setText(alerMessage);
			yesTextView.setText("OK");
			dialogMenu.showAtCenter(view);

			yesTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogMenu.dismiss();
				}

			});
		} else {
			dialogMenu.dismiss();
		}
	}

}
