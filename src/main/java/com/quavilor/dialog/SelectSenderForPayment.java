/*
 * Shows a recipient picker for payments and hands the tapped row, as a string map, to a registered
 * SenderDialogResultForPayment. Classrooms and groups are loaded off the main thread. onCreate
 * reads the "MyPrefs" preferences, wires the close button and the click handler, then starts the
 * SenderList task. That task's onPostExecute installs the adapter only if loading succeeded; until
 * then, or after a failed load, the list has no rows. Each recipient carries a recipientId, a
 * numeric recipientType and a display name prefixed with "@All " or "@".
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.SelectSenderListForPaymentsAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectSenderForPayment extends Dialog {

	private ListView senderListView;
	private SelectSenderListForPaymentsAdapter senderListAdapter;
	private static final String MyPREFERENCES = "MyPrefs";
	/**
	 * Static and shared by every instance. The background task reads it, so onCreate must assign
	 * it before the task starts.
	 */
	private static JuniorPreferences juniorPreferences;
	private Context context;

	public SelectSenderForPayment(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_sender_dialog);
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		juniorPreferences = new JuniorPreferences(sharedPreferences);
		senderListView = (ListView) findViewById(R.id.sender_list);

		final TextViewGotham headerName = (TextViewGotham) findViewById(R.id.headername);
		headerName.setText("Send To");
		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Object object = SelectSenderForPayment.this.senderListAdapter
							.getItem(position);
					Map<String, String> senderData = new HashMap<String, String>();
					if (object != null) {
						if (object instanceof String) {
							String data = (String) object;
							// @All targets the super school's branch id with type code 1.
							if (data.equalsIgnoreCase("@All")) {
								senderData.put(
										"recipientId",
										JuniorBaseActivity.getSuperSchool()
												.getBranchId());
								senderData.put("recipientType", "1");
								senderData.put("name", "@All");
							} else if (data.equalsIgnoreCase("TEACHERS")
									|| data.equalsIgnoreCase("CLASS")
									|| data.equalsIgnoreCase("GROUPS")
									|| data.equalsIgnoreCase("Select Recipient")) {
								// section headers are not selectable
								return;
							}
						} else if (object instanceof Classroom) {
							Classroom classroom = (Classroom) object;
							senderData
									.put("recipientId", classroom.getClassroomId());
							// Type-2 classrooms are sent with code 5 instead of the usual class
							// code 2.
							if (classroom.getClassroomType() == 2) {
								senderData.put("recipientType", "5"); // Teachers
																		// class
																		// recipient
							} else {
								senderData.put("recipientType", "2"); // class
																		// recipient
							}

							senderData.put("name", "@All " + classroom.getName());

						} else if (object instanceof Group) {
							Group group = (Group) object;

							senderData.put("recipientId", group.getGroupId());
							senderData.put("recipientType", "3"); // Group
																	// recipient

							senderData.put("name", "@All " + group.getName());

						} else if (object instanceof Kid) {
							Kid kid = (Kid) object;
							Classroom classroom = kid.getClassroom();
							// The kid's classroom is passed to DBUtil.refreshClassroom, although
							// only the kid's own id goes into the map.
							DBUtil.refreshClassroom(classroom);
							senderData.put("recipientId", kid.getKidId());
							senderData.put("recipientType", "4"); // kid
																	// recipient

							senderData.put("name", "@" + kid.getName());
						}

						// With no listener the choice is discarded, yet the dialog still closes.
						if (SelectSenderForPayment.this.mDialogResult != null) {
							SelectSenderForPayment.this.mDialogResult
									.finish(senderData);
						}
						SelectSenderForPayment.this.dismiss();
					}
				} catch (Exception e) {
					Log.e("SelectSenderForPayment", "Failed to build recipient data", e);

				}
			}
		});

		// Loading runs in SenderList, so the dialog appears before its rows do.
		new SenderList().execute();

	}

	private SenderDialogResultForPayment mDialogResult;

	public void setDialogResultForPayment(
			SenderDialogResultForPayment dialogResults) {
		mDialogResult = dialogResults;
	}

	public interface SenderDialogResultForPayment {
		public void finish(Map<String, String> sender);
	}



	/**
	 * Loads classrooms and groups on a worker thread into its own fields, then builds the adapter
	 * on the main thread.
	 */
	private class SenderList extends AsyncTask<Void, ParseObject, Boolean> {

		private List<Classroom> classroomList;
		private List<Group> groupList;
		private List<Teacher> teacherList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only director builds load the school's classrooms here. A stored class id set,
				// when present, replaces that list.
				Set<String> classIDs = juniorPreferences.getClassLists();
				classroomList = new ArrayList<Classroom>();
				if (JuniorBaseActivity.isDirectorApplication()) {
					classroomList = DBUtil
							.getClassroomInOrderForGivenSchoolId(juniorPreferences
									.getSchoolID());
				}

				if (classIDs != null) {
					List<String> classids = new ArrayList(classIDs);
					classroomList = DBUtil
							.getClassroomForGivenClassroomIds(classids);
				}



				// With the custom diary feature at 2, type-2 classrooms move to the front in their
				// original order; otherwise they are removed. For example, types [1, 2, 1] give
				// [2, 1, 1] or [1, 1].
				if (classroomList != null && classroomList.size() > 0) {

					if (juniorPreferences.getfeatureCustomDiary() == 2) {
						List<Classroom> modifyclassroomList = new ArrayList<Classroom>();
						for (Classroom room : classroomList) {
							if (room.getClassroomType() == 2) {
								modifyclassroomList.add(room);
							}
						}
						for (Classroom room : classroomList) {
							if (room.getClassroomType() != 2) {
								modifyclassroomList.add(room);
							}
						}
						classroomList = modifyclassroomList;
					} else {
						List<Classroom> modifyclassroomList = new ArrayList<Classroom>();
						for (Classroom room : classroomList) {
							if (room.getClassroomType() != 2) {
								modifyclassroomList.add(room);
							}
						}
						classroomList = modifyclassroomList;
					}
				}

				// Groups come from the stored school id alone: there is no branch-id fallback and
				// no teacher list in this dialog.
				groupList = DBUtil.getGroupForGivenSchoolIdId(juniorPreferences
						.getSchoolID());

				return true;
			} catch (Exception e) {
				Log.e("SelectSenderForPayment", "Failed to load classrooms or groups", e);
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result leaves the list without an adapter; the cause was already logged in
			// doInBackground.
			if (result) {
				senderListAdapter = new SelectSenderListForPaymentsAdapter(
						context, getLayoutInflater(), classroomList, groupList);

				senderListView.setAdapter(senderListAdapter);
			}
		}

	}

}
