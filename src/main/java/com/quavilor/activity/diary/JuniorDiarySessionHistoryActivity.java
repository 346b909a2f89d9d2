/*
 * Lists one day's diary records for a single diary feature, one row per child, and lets staff
 * approve a record or set its end time. onCreate reads the diary and the day from intent extras. A
 * background task then pairs each matching local record with its child and binds the pairs to the
 * adapter. Pull-to-refresh first copies that day's records from Parse into the local database,
 * then reruns the local load. Edits go to Parse first and reach the local database only after
 * Parse confirms them. The isRefreshing flag is shared by the refresh and save paths.
 */
package com.quavilor.activity.diary;

import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiaryKidListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.DiarySession;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives both adapter row callbacks, listViewCallback and onClickChild, which are registered in
 * the load task's onPostExecute.
 */
public class JuniorDiarySessionHistoryActivity extends JuniorBaseActivity implements ObjectIdListener,
		ClickPositionListener {

	TextView diaryType, diaryDate;
	ListView kidRecordList;
	Diary diary;
	DiaryItems diaryItem;
	List<Kid> childrenList;
	DiaryKidListAdapter diaryKidListAdapter;
	/**
	 * The day being shown: it starts as now and is replaced by the "createdAt" extra. The local
	 * query, the Parse query and isToday all read it.
	 */
	Calendar calendar;
	/**
	 * The load task publishes this list, and the same reference goes to the adapter, so
	 * setApprovalForRecord can patch a row by its adapter position.
	 */
	List<DiaryKidObject> diaryKidObjectList;
	MyCustomProgressDialog progressDialog;
	/**
	 * Set while a refresh or a save is running so onRefresh will not start a second refresh; each
	 * completion callback clears it.
	 */
	boolean isRefreshing = false;
	SwipeRefreshLayout RefreshLayout;
	TextViewGotham cancel;
	TextView headerTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junior_diary_session_history);
		diaryType = findViewById(R.id.diaryType);
		diaryDate = findViewById(R.id.diaryDate);
		kidRecordList = findViewById(R.id.kid_record_list);
		headerTv = findViewById(R.id.headertypename);
		calendar = Calendar.getInstance();
		progressDialog = new MyCustomProgressDialog(this, "Please wait...");
		// diary can stay null here, in which case the header falls back to a fixed title below.
		Serializable serializable = getIntent().getExtras().getSerializable("DiaryFeatures");
		if (serializable != null) {
			diary = (Diary) serializable;
		}

		diaryDate.setText(getIntent().getExtras().getString("date"));
		if(diary != null){
			// append keeps any text the layout already holds and adds the routine name after it.
			diaryType.append(diary.getRoutineName());
		}else{
			diaryType.append("Child Diary");
		}

		Serializable serializableCreatedAt = getIntent().getExtras().getSerializable("createdAt");
		if (serializableCreatedAt != null) {
			calendar = (Calendar) serializableCreatedAt;
		}

		// The load runs off the main thread and binds the adapter in its onPostExecute.
		new getKidListForDiarySession().execute();

		cancel = findViewById(R.id.btn_back);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack(view);
			}
		});

		RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);
		RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline, the spinner is stopped right away, because no task will run to
				// clear it.
				if (checkNetworkConnection()) {
					// A swipe while a refresh or save is running is ignored, and the spinner stays
					// from the first one.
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
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * True only when era, year and day-of-year all match the current date; the same date one year
	 * earlier has an equal DAY_OF_YEAR but fails the year check. A null calendar gives false.
	 */
	public static boolean isToday(Calendar calendar){
		Calendar now = Calendar.getInstance();
		if (calendar == null || now == null) {
			return false;
		} else {
			return (calendar.get(Calendar.ERA) == now.get(Calendar.ERA)
					&& calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
		}
	}

	/**
	 * Pairs a record with the child it belongs to; each instance backs one adapter row.
	 */
	public class DiaryKidObject {
		Kid kidObject;
		DiaryRecord diaryRecordObject;

		public DiaryRecord getDiaryRecordObject() {
			return diaryRecordObject;
		}

		public void setDiaryRecordObject(DiaryRecord diaryRecord) {
			this.diaryRecordObject = diaryRecord;
		}

		public Kid getKidObject() {
			return kidObject;
		}

		public void setKidObject(Kid kid) {
			this.kidObject = kid;
		}
	}

	/**
	 * Rebuilds the rows from the local database. Its own diaryKidObjectList shadows the activity's
	 * field and is handed over only in onPostExecute, on the main thread.
	 */
	private class getKidListForDiarySession extends AsyncTask<Void, ParseObject, Boolean> {
		List<DiaryKidObject> diaryKidObjectList;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Returns every record for the calendar's day, whatever its feature; the loop
				// below filters them.
				List<DiaryRecord> diaryRecordList = DBUtil.getDiaryRecordForDay(calendar);
				if (diaryRecordList != null) {
					diaryKidObjectList = new ArrayList<>();
					for (DiaryRecord eachDiaryRecord : diaryRecordList) {
						// The record's receiver id names the child; a record whose child is not in
						// the local database is skipped.
						Kid kid = DBUtil.getKid( eachDiaryRecord.getParseDiaryRecordReceiverId());
						if(kid != null){
							try {
								DBUtil.refreshSchool(kid.getBranch());
								// Only children whose branch id equals the current super school's
								// branch id are shown.
								if (kid.getBranch().getBranchId().equals(getSuperSchool().getBranchId())) {
									// A record matches directly when its own feature id equals the
									// diary's.
									if (eachDiaryRecord.getParseDiaryRecordFeatureId() != null &&  eachDiaryRecord.getParseDiaryRecordFeatureId().equals(diary.getDiaryObjectId())) {
										DiaryKidObject diaryKidObject = new DiaryKidObject();
										diaryKidObject.setDiaryRecordObject(eachDiaryRecord);
										diaryKidObject.setKidObject(kid);
										diaryKidObjectList.add(diaryKidObject);
									}else{
										// Otherwise the feature is found through the record's
										// session. On a match, the feature id is copied onto the
										// record and stored locally, so the next load matches it
										// directly.
										if (eachDiaryRecord.getParseDiaryRecordSessionId() != null) {
											DiarySession diarySession = DBUtil.getDiarySessionFromDB("objectId", eachDiaryRecord.getParseDiaryRecordSessionId());
											if (diarySession != null) {
												if (diarySession.getParseDiarySessionFeatureId().equals(diary.getDiaryObjectId())) {
													DiaryKidObject diaryKidObject = new DiaryKidObject();
													diaryKidObject.setDiaryRecordObject(eachDiaryRecord);
													diaryKidObject.setKidObject(kid);
													diaryKidObjectList.add(diaryKidObject);
													eachDiaryRecord.setParseDiaryRecordFeatureId(diarySession.getParseDiarySessionFeatureId());
													DBUtil.updateDiaryRecord(eachDiaryRecord);
												}
											}
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
				// Returns true even when nothing matched. If the database returned null, the list
				// stays null.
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
			if (result) {
				// A null list keeps whatever adapter is already bound, while an empty list binds
				// an empty adapter.
				if (diaryKidObjectList != null) {
					JuniorDiarySessionHistoryActivity.this.diaryKidObjectList = diaryKidObjectList;
					diaryKidListAdapter = new DiaryKidListAdapter(getApplicationContext(), getLayoutInflater(),
							diary, diaryKidObjectList, isToday(calendar));
					diaryKidListAdapter.setOnItemClickListener(JuniorDiarySessionHistoryActivity.this);
					diaryKidListAdapter.approvalItemClickListener(JuniorDiarySessionHistoryActivity.this);
					kidRecordList.setAdapter(diaryKidListAdapter);
				}
			}
		}
	}

	@Override
	public void onClickChild(String parseDiaryRecordObjectId, int position) {
		try {
			DiaryRecord diaryRecord = DBUtil.getDiaryRecordFromDB("objectId",parseDiaryRecordObjectId);
			if (diaryRecord != null) {
				setApprovalForRecord(diaryRecord, position);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void listViewCallback(String rowID) {
		try {
			// "timer_<recordId>" asks for an end time; a plain record id ends the record now
			if (rowID.startsWith("timer_")) {
				// indexOf finds the underscore right after "timer", so "timer_ab12" gives "ab12",
				// and an id that itself contains underscores stays whole.
				int delimStart = rowID.indexOf("_", 0);
				String recordId = rowID.substring(delimStart + 1);
				DiaryRecord diaryRecord = DBUtil.getDiaryRecordFromDB(  "objectId", recordId);
				if (diaryRecord != null) {
					napTimePicker(diaryRecord);
				}
			} else {
				DiaryRecord diaryRecord = DBUtil.getDiaryRecordFromDB(  "objectId", rowID);
				if (diaryRecord != null) {
					// A plain id ends the record with the current time as its end.
					SaveSleepForGivenRecord(diaryRecord, new Date());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void napTimePicker(final DiaryRecord diaryRecord) {
		// The date parts are taken from now, so the picked time always lands on today's date, not
		// on the record's day.
		Calendar now = Calendar.getInstance();
		final int year = now.get(Calendar.YEAR);
		final int month = now.get(Calendar.MONTH);
		final int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
		final int hour = now.get(Calendar.HOUR_OF_DAY);
		final int mintue = now.get(Calendar.MINUTE);

		TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				Date endDate = getDate(year, month, dayOfMonth, hourOfDay, minute, 0);

				// The time is accepted only if it is before now and not before the start. For
				// example, with a start of 13:00 and now at 15:30, picking 14:10 saves, while
				// 16:00 or 12:45 shows the error; a time equal to the start is accepted.
				if (endDate.before(new Date()) && !endDate.before(diaryRecord.getParseDiaryRecordStartTime())) {
					SaveSleepForGivenRecord(diaryRecord, endDate);
				} else {
					errorMessage();
				}

			}
		};
		// The false argument gives a 12-hour AM/PM picker.
		TimePickerDialog dialog = new TimePickerDialog(this, timePickerListener, hour, mintue, false);
		dialog.show();
	}

	/**
	 * Builds the Date in the default time zone with milliseconds zeroed. MONTH is zero-based, and
	 * the value comes straight from Calendar.get, so the two agree.
	 */
	private Date getDate(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	public void errorMessage() {
		Toast.makeText(getApplicationContext(), "Please select proper date", Toast.LENGTH_SHORT).show();
	}

	public void SaveSleepForGivenRecord(final DiaryRecord diaryRecord, final Date endDate) {
		// A new ParseObject with the record's existing objectId set, so the save targets that
		// Parse row with only the fields put here.
		final ParseObject parseObject = new ParseObject("DiaryRecord");

		parseObject.setObjectId(diaryRecord.getParseDiaryRecordObjectId());
		parseObject.put("endDateTime", endDate);
		parseObject.put("createdBy",  juniorPreferences.getUserID());
		parseObject.put("rating", getRatingTime(diaryRecord.getParseDiaryRecordStartTime(), endDate));

		// The in-memory record is changed now, but it is written to the local database only after
		// Parse confirms the save.
		diaryRecord.setParseDiaryRecordEndTime(endDate);
		diaryRecord.setParseDiaryRecordCreatedBy( juniorPreferences.getUserID());
		diaryRecord.setParseDiaryRecordRating(getRatingTime(diaryRecord.getParseDiaryRecordStartTime(),	endDate));

		// The spinner and flag block a swipe refresh during the save; the callback clears both
		// whatever the outcome.
		RefreshLayout.setRefreshing(true);
		isRefreshing = true;
		parseObject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				RefreshLayout.setRefreshing(false);
				isRefreshing = false;
				if (e == null) {
					try {
						DBUtil.updateDiaryRecord(diaryRecord);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					// Reloads the rows from the local database so the new end time and rating
					// show.
					new getKidListForDiarySession().execute();
				} else {
					// On failure, neither the local database nor the list changes.
					Toast.makeText(getApplicationContext(), "Could not save, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Marks the record approved (isApproved 1, plus the approver's id). On success, the row at pos
	 * is patched in place without a reload.
	 */
	public void setApprovalForRecord(final DiaryRecord diaryRecord, final int pos) {
		final ParseObject parseObject = new ParseObject("DiaryRecord");

		parseObject.setObjectId(diaryRecord.getParseDiaryRecordObjectId());
		parseObject.put("approvedBy",  juniorPreferences.getUserID());
		parseObject.put("isApproved", 1);

		diaryRecord.setIsApproved(1);
		diaryRecord.setApprovedBy( juniorPreferences.getUserID());

		RefreshLayout.setRefreshing(true);
		isRefreshing = true;
		parseObject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				RefreshLayout.setRefreshing(false);
				isRefreshing = false;
				if (e == null) {
					try {
						DBUtil.updateDiaryRecord(diaryRecord);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					// pos must still point to the same row. The list is the object the adapter
					// holds, so notifyDataSetChanged redraws it.
					DiaryKidObject diaryKidObject = diaryKidObjectList.get(pos);
					diaryKidObject.diaryRecordObject = diaryRecord;
					diaryKidObjectList.set(pos, diaryKidObject);
					diaryKidListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public String getRatingTime(Date startTime, Date endTime) {

		// Whole minutes, with the remainder truncated. For example, 95 min 30 s gives mins 95,
		// then hrs 1 and mins 35, shown as "01 hrs:35 mins"; 42 minutes gives "42 mins". Hours
		// above 99 print in full.
		int mins = (int) ((endTime.getTime() - startTime.getTime()) / (1000 * 60));
		int hrs = mins / 60;
		mins = mins % 60;
		if (hrs == 0) {
			return String.format("%02d", mins) + " mins";
		}
		return String.format("%02d", hrs) + " hrs:" + String.format("%02d", mins) + " mins";
	}

	/**
	 * Downloads the day's DiaryRecord objects for this feature from Parse, stores each one
	 * locally, then reruns the local load.
	 */
	private class RefrashSessionsAndRecords extends AsyncTask<Void, ParseObject, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Filters on the "diaryFeaturesId" column, so only this diary feature's records
				// for the calendar's day are fetched.
				List<ParseObject> diaryRecordObject_ParseObj = ParseUtil.getParseObjectsForGivenDay("DiaryRecord", "diaryFeaturesId", diary.getDiaryObjectId(), calendar);
				if (diaryRecordObject_ParseObj != null) {
					for (ParseObject eachDiaryRecordObject : diaryRecordObject_ParseObj) {
						try {
							DBUtil.createDiaryRecordsFromParse(eachDiaryRecordObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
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
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// The flag and spinner are cleared whatever the result; the local reload runs only on
			// success.
			isRefreshing = false;
			RefreshLayout.setRefreshing(false);
			if (aBoolean) {
				new getKidListForDiarySession().execute();
			}
		}
	}


}
