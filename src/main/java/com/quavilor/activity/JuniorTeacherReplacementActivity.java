/*
 * Lets staff pair an absent teacher with a replacement teacher, send the pairing to a cloud
 * function and keep a list of current replacements that can be deleted. onCreate starts
 * ReplacementList, which reads teachers and stored replacements from the local database in the
 * background. Its onPostExecute attaches the adapters and, when online, calls refreshReplacements
 * to pull the server list. The save, delete and refresh callbacks each write to the local database
 * first, then push the resulting list into replacementListAdapter, creating the adapter if it does
 * not exist yet. isUiClosed stops toasts, progress changes and adapter binding once the screen is
 * leaving.
 */
package com.quavilor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.ReplacementListAdapter;
import com.quavilor.adapter.TeacherSpinnerAdapter;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.listeners.JuniorReplacementDeleteCallListener;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherReplacement;
import com.quavilor.util.DBUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JuniorTeacherReplacementActivity extends JuniorBaseActivity implements
		JuniorReplacementDeleteCallListener {

	private ReplacementListAdapter replacementListAdapter;
	private Spinner absentSpinner, replacementSpinner;
	private ListView replacementListView;

	private TeacherSpinnerAdapter absentTeacherSpinnerAdapter;
	private TeacherSpinnerAdapter replacementTeacherSpinnerAdapter;

	private GifImageView progressGifImageView;
	/**
	 * Set true by back, destroy and closeThis, and reset in onResume; displayToast, showProgress
	 * and ReplacementList.onPostExecute skip their UI work while it is true.
	 */
	private boolean isUiClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_replacement_activity);

		absentSpinner = (Spinner) findViewById(R.id.spinner_absent_teachers);
		replacementSpinner = (Spinner) findViewById(R.id.spinner_present_teachers);
		replacementListView = (ListView) findViewById(R.id.replacement_list);

		progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);
		try {
			InputStream inputStream = getAssets().open("junior_loading_icon.gif");

			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			inputStream.close();
			// The asset bytes feed the progress view, which animates at once; on an IOException
			// the view gets no image and loading continues.
			progressGifImageView.setBytes(bytes);
			progressGifImageView.startAnimation();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The spinners and the list stay empty until this task's onPostExecute attaches their
		// adapters.
		new ReplacementList().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	protected void onResume() {
		super.onResume();
		// Resets the flag so a resumed screen shows toasts and progress again.
		isUiClosed = false;
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isUiClosed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isUiClosed = true;
	}

	protected void onPause() {
		super.onPause();

	}

	public void closeThis(View view) {
		isUiClosed = true;
		finish();
	}

	/**
	 * Click handler for the save button; without a network connection it only shows a toast and
	 * sends nothing.
	 */
	public void saveReplacement(View view) {

		if (checkNetworkConnection()) {
			saveReplacement();
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void saveReplacement() {

		final Teacher absentTeacher = (Teacher) absentSpinner.getSelectedItem();
		final Teacher replacementTeacher = (Teacher) replacementSpinner.getSelectedItem();

		// The placeholder teacher at index 0 has id -1, so leaving either spinner on it fails
		// here; choosing the same teacher in both spinners also fails because the two getId()
		// values match, and either case shows the selection_improper toast.
		if (absentTeacher != null && replacementTeacher != null
				&& absentTeacher.getId() != -1 && replacementTeacher.getId() != -1 && absentTeacher.getId() != replacementTeacher.getId()) {

			showProgress(View.VISIBLE);

			displayToast(getString(R.string.teacher_replacement_started));

			Map<String, Object> params = new HashMap<String, Object>();
			// The server receives getTeacherID() values, while the check above compares getId().
			params.put("teacherOnLeave", absentTeacher.getTeacherID());
			params.put("teacherOnReplacement", replacementTeacher.getTeacherID());
			params.put("schoolID", juniorPreferences.getSchoolID());

			ParseCloud.callFunctionInBackground("function_AddTeacherReplacement", params, new FunctionCallback<String>() {
				@Override
				public void done(String result, com.parse.ParseException e) {

					showProgress(View.GONE);

					if (e == null) {
						// After a successful save, both spinners go back to index 0, the "--
						// Select --" placeholder.
						absentSpinner.setSelection(0);
						replacementSpinner.setSelection(0);

						displayToast(getApplicationContext().getString(R.string.teacher_replacement_success));

						// The String returned by the cloud function becomes the replacement's id,
						// which deleteReplacement later sends as replacementID.
						TeacherReplacement replacement = new TeacherReplacement(result, absentTeacher,
								replacementTeacher);

						try {
							DBUtil.createTeacherReplacement(replacement);
							List<TeacherReplacement>  allTeacherReplacements = DBUtil.getAllTeacherReplacements();
							if (replacementListAdapter != null) {
								replacementListAdapter.setTeacherReplacements(allTeacherReplacements);
								replacementListAdapter.notifyDataSetChanged();
							} else {
								replacementListAdapter = new ReplacementListAdapter(
										JuniorTeacherReplacementActivity.this, allTeacherReplacements, JuniorTeacherReplacementActivity.this);
								replacementListView.setAdapter(replacementListAdapter);
							}
						} catch (SQLException e1) {
							// If the local write or read fails, the list is rebuilt from the
							// server instead, because refreshReplacements replaces the local
							// table.
							e1.printStackTrace();
							refreshReplacements();
						}
					} else {
						displayToast(getApplicationContext().getString(R.string.teacher_replacement_failure));
					}
				}
			});
		} else {
			displayToast(getString(R.string.teacher_replacement_selection_improper));
		}
	}

	/**
	 * Reached through onDelete from the list adapter. It removes the entry on the server first,
	 * then deletes the local row with the same replacement id and shows the remaining list.
	 */
	private void deleteReplacement(TeacherReplacement teacherReplacement) {

		try {
			showProgress(View.VISIBLE);

			displayToast(getString(R.string.teacher_replacement_remove));

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("replacementID", teacherReplacement.getReplacementId());

			ParseCloud.callFunctionInBackground("function_RemoveTeacherReplacement", params, new FunctionCallback<String>() {
				@Override
				public void done(String result, com.parse.ParseException e) {

					showProgress(View.GONE);

					if (e == null) {

						displayToast(getApplicationContext().getString(R.string.teacher_replacement_remove_success));

						try {
							DBUtil.deleteTeacherReplacementByReplacementId(teacherReplacement.getReplacementId());
							List<TeacherReplacement>  allTeacherReplacements = DBUtil.getAllTeacherReplacements();
							
							if (replacementListAdapter != null) {
								replacementListAdapter.setTeacherReplacements(allTeacherReplacements);
								replacementListAdapter.notifyDataSetChanged();
							} else {
								replacementListAdapter = new ReplacementListAdapter(
										JuniorTeacherReplacementActivity.this, allTeacherReplacements, JuniorTeacherReplacementActivity.this);
								replacementListView.setAdapter(replacementListAdapter);
							}
						} catch (SQLException e1) {
							e1.printStackTrace();
							refreshReplacements();
						}
					}
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Replaces the local replacement table with the server's list for this school by deleting
	 * every row and inserting the returned objects, then shows the inserted list. On an error or a
	 * null list, the local data and the adapter stay as they were.
	 */
	private void refreshReplacements() {

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("schoolID", juniorPreferences.getSchoolID());

			ParseCloud.callFunctionInBackground("function_getTeacherReplacementListForSchool", params, new FunctionCallback<List<ParseObject>>() {

				@Override
				public void done(List<ParseObject> objects, com.parse.ParseException e) {

					if (e == null && objects != null) {

						try {
							DBUtil.deleteAllTeacherReplacements();
							List<TeacherReplacement> listTeacherReplacements = DBUtil.insertTeacherReplacements(objects);

							if (replacementListAdapter != null) {
								replacementListAdapter.setTeacherReplacements(listTeacherReplacements);
								replacementListAdapter.notifyDataSetChanged();
							} else {
								replacementListAdapter = new ReplacementListAdapter(
										JuniorTeacherReplacementActivity.this, listTeacherReplacements,
										JuniorTeacherReplacementActivity.this);
								replacementListView.setAdapter(replacementListAdapter);
							}
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds all adapters off the UI thread, but only onPostExecute attaches them to views.
	 */
	private class ReplacementList extends
			AsyncTask<Void, ParseObject, Boolean> {

		private List<Teacher> teacherList;
		private List<TeacherReplacement> teacherReplacements;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				teacherList = new ArrayList<Teacher>();
				// Both spinner adapters share this one list, so the id -1 placeholder is at index
				// 0 in each.
				teacherList.add(new Teacher(-1, "-- Select --"));
				teacherList
						.addAll(DBUtil
								.getAllTeachersForGivenSchoolId(JuniorBaseActivity
										.getSuperSchool().getBranchId()));

				if (teacherList != null) {
					absentTeacherSpinnerAdapter = new TeacherSpinnerAdapter(
							JuniorTeacherReplacementActivity.this, teacherList);
					replacementTeacherSpinnerAdapter = new TeacherSpinnerAdapter(
							JuniorTeacherReplacementActivity.this, teacherList);
				}

				teacherReplacements = DBUtil.getAllTeacherReplacements();
				if (teacherReplacements != null) {
					replacementListAdapter = new ReplacementListAdapter(
							JuniorTeacherReplacementActivity.this,
							teacherReplacements, JuniorTeacherReplacementActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns FALSE, so onPostExecute binds nothing and never contacts the
				// server.
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// No binding happens if the screen closed while the task ran; when offline, the list
			// shows only the locally stored replacements.
			if (result && !isUiClosed) {
				absentSpinner.setAdapter(absentTeacherSpinnerAdapter);
				replacementSpinner.setAdapter(replacementTeacherSpinnerAdapter);
				replacementListView.setAdapter(replacementListAdapter);

				if (checkNetworkConnection()) {
					refreshReplacements();
				}
			}
		}
	}

	private void displayToast(final String info) {
		if (!isUiClosed) {
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set to VISIBLE before each save or delete cloud call and back to GONE in its callback.
	 */
	private void showProgress(final int visbility) {
		if (!isUiClosed) {
			if (progressGifImageView != null) {
				progressGifImageView.setVisibility(visbility);
			}
		}
	}

	@Override
	public void onDelete(TeacherReplacement teacherReplacement) {

		if (checkNetworkConnection()) {
			deleteReplacement(teacherReplacement);
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}
}
