/*
 * Shows a dialog that lists possible message recipients: classrooms, groups and teachers. It turns
 * the tapped row into a string map and hands that map to a registered SenderDialogResult. onCreate
 * reads the "MyPrefs" preferences, wires the close button and the row click handler, then calls
 * senderList, which loads the lists from DBUtil and installs the adapter. The click handler relies
 * on senderListAdapter and juniorPreferences, both of which are set during that onCreate run. Each
 * selectable row is described by a name, a recipientId, a numeric recipientType code and a
 * groupSchoolId.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.SelectSenderListAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectSender extends Dialog {

	private ListView senderListView;
	private SelectSenderListAdapter senderListAdapter;
	private static final String MyPREFERENCES = "MyPrefs";
	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a new wrapper around
	 * the same preferences.
	 */
	private static JuniorPreferences juniorPreferences;
	/**
	 * Passed to the adapter; only the themed constructor switches it to true.
	 */
	private boolean isPolls = false;
	private Context context;

	public SelectSender(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Callers that pass a theme get the polls variant, because isPolls is turned on together with
	 * the theme.
	 */
	public SelectSender(final Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		isPolls = true;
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
			public void onItemClick(final AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The adapter yields mixed item types: plain strings for the @All rows and
					// section headers, or Group, Classroom, Kid and Teacher models. The branch
					// taken decides which map keys are filled.
					Object object = SelectSender.this.senderListAdapter.getItem(position);
					Map<String, String> senderData = new HashMap<String, String>();
					if (object != null) {
						if (object instanceof String) {
							String data = (String) object;
							// Both @All and @All Teachers use the super teacher's school id as
							// recipientId. They differ only by type code 1 versus 5 and by the
							// extra Receiver value "T".
							if (data.equalsIgnoreCase("@All")) {
								senderData.put("SchoolID", JuniorBaseActivity
										.getSuperTeacher().getSchoolID());
								senderData.put("name", "@All");

								senderData.put("recipientId", JuniorBaseActivity.getSuperTeacher().getSchoolID());
								senderData.put("recipientType", "1"); // All
																		// recipient
							} else if (data.equalsIgnoreCase("@All Teachers")) {
								senderData.put("SchoolID", JuniorBaseActivity
										.getSuperTeacher().getSchoolID());
								senderData.put("Receiver", "T");
								senderData.put("name", "@Teachers");

								senderData.put("recipientId", JuniorBaseActivity.getSuperTeacher().getSchoolID());
								senderData.put("recipientType", "5"); // all teachers
																		// recipient
							} else if (data.equalsIgnoreCase("TEACHERS")
									|| data.equalsIgnoreCase("CLASS")
									|| data.equalsIgnoreCase("GROUPS")
									|| data.equalsIgnoreCase("Select Recipient")) {
								// section headers are not selectable
								return;
							}
						} else if (object instanceof Group) {
							Group group = (Group) object;

							senderData.put("groupId", group.getGroupId());
							senderData.put("name", "@" + group.getName());

							senderData.put("recipientId", group.getGroupId());
							senderData.put("recipientType", "3"); // Group
																	// recipient

						} else if (object instanceof Classroom) {
							Classroom classroom = (Classroom) object;
							senderData.put("ClassID", classroom.getClassroomId());
							senderData.put("name", "@" + classroom.getName());
							
							senderData.put("recipientId", classroom.getClassroomId());
							senderData.put("recipientType", "2"); // class
																	// recipient

						} else if (object instanceof Kid) {
							Kid kid = (Kid) object;
							Classroom classroom = kid.getClassroom();
							// The kid's classroom is passed to DBUtil.refreshClassroom before its
							// id is read into ClassID.
							DBUtil.refreshClassroom(classroom);
							senderData.put("FamilyID", kid.getFamilyId());

							senderData.put("ClassID", classroom.getClassroomId());
							senderData.put("KidID", kid.getKidId());
							senderData.put("name", "@" + kid.getName());

							senderData.put("recipientId", kid.getKidId());
							senderData.put("recipientType", "4"); // kid
																	// recipient

						} else if (object instanceof Teacher) {
							// A single teacher shares type code 5 with @All Teachers. The two are
							// told apart by recipientId: a teacher id here, the school id there.
							Teacher teacher = (Teacher) object;
							senderData.put("Receiver", teacher.getTeacherID());

							senderData.put("name", "@" + teacher.getName());
							senderData.put("recipientId", teacher.getTeacherID());
							senderData.put("recipientType", "5"); // teacher
																	// recipient

						}
						// groupSchoolId is added for every row that gets this far. That includes
						// strings matching none of the cases above, which reach the callback with
						// only this key.
						if (juniorPreferences.getSchoolID() != null) {
							senderData.put("groupSchoolId",
									juniorPreferences.getSchoolID());
						} else {
							senderData.put("groupSchoolId", JuniorBaseActivity.getSuperSchool().getBranchId());

						}

						// Without a registered listener the selection is dropped, but the dialog
						// still closes.
						if (SelectSender.this.mDialogResult != null) {
							SelectSender.this.mDialogResult.finish(senderData);
						}
						SelectSender.this.dismiss();
					}
				} catch (Exception e) {

				}
			}
		});

		senderList();
	}

	/**
	 * Set through setDialogResult; it may stay null, so each use is checked first.
	 */
	private SenderDialogResult mDialogResult;

	public void setDialogResult(SenderDialogResult dialogResults) {
		mDialogResult = dialogResults;
	}

	public interface SenderDialogResult {
		public void finish(Map<String, String> sender);
	}

	public void senderList() {
		try {
			// Director and center-head builds first load the school's ordered classrooms. A stored
			// class id set, when present, replaces that list in every build.
			Set<String> classIDs = juniorPreferences.getClassLists();
			List<Classroom> classroomList = new ArrayList<Classroom>();
			if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isCenterHeadApplication()) {
				classroomList = DBUtil
						.getClassroomInOrderForGivenSchoolId(juniorPreferences
								.getSchoolID());
			}
			if (classIDs != null) {
				List<String> classids = new ArrayList(classIDs);
				classroomList = DBUtil.getClassroomForGivenClassroomIds(classids);
			}

			// Type-2 classrooms are kept only when the custom diary feature is 2, and then they
			// move to the front in their original order; otherwise they are dropped. Example:
			// types [1, 2, 1] give [2, 1, 1] with the feature and [1, 1] without it.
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

			// Falls back to the super school's branch id, so groups and teachers still load when
			// no school id is stored.
			String schoolId = juniorPreferences.getSchoolID();
			if(schoolId == null){
				schoolId= JuniorBaseActivity.getSuperSchool().getBranchId();
			}
			List<Group> groupList = DBUtil
					.getGroupForGivenSchoolIdId(schoolId);

			List<Teacher> teacherList = DBUtil
					.getAllTeachersForGivenSchoolId(schoolId);

			// add school heads (role 3) to the list, those of the school are in it already
			List<Teacher> schoolHeadList = DBUtil.getAllTeachers();
			if (schoolHeadList != null && schoolHeadList.size() > 0) {
				if (teacherList == null) {
					teacherList = new ArrayList<Teacher>();
				}
				for (Teacher teacher : schoolHeadList) {
					// A role-3 teacher whose school id equals schoolId is skipped, so it is not
					// added a second time.
					if (teacher.getRole() == 3 && !schoolId.equals(teacher.getSchoolID())) {
						teacherList.add(teacher);
					}
				}
			}
			// remove the current user, then sort teachers by name
			if (teacherList != null) {
				String userId = juniorPreferences.getUserID();
				// Only the first entry matching the current user id is removed, so the user does
				// not appear as their own recipient.
				for (int i = 0; i < teacherList.size(); i++) {
					if (teacherList.get(i).getTeacherID().equals(userId)) {
						teacherList.remove(i);
						break;
					}
				}
				Teacher temp;

				// Bubble sort by name with case ignored: each of the size-1 passes swaps
				// out-of-order neighbours, so [b, A, c] becomes [A, b, c]. Lists with zero or one
				// entry skip the loop.
				for (int i = 0; i < teacherList.size() - 1; i++) {

					for (int j = 0; j < teacherList.size() - 1; j++) {

						if (teacherList.get(j)
								.getName()
								.compareToIgnoreCase(
										teacherList.get(j + 1).getName()) > 0) {
							temp = teacherList.get(j);
							teacherList.set(j, teacherList.get(j + 1));
							teacherList.set(j + 1, temp);
						}
					}
				}
			}

			// The three lists go to the adapter together with isPolls. classroomList and groupList
			// can be null when DBUtil returns null.
			senderListAdapter = new SelectSenderListAdapter(context,
					this.getLayoutInflater(), classroomList, groupList,
					teacherList, isPolls);

			senderListView.setAdapter(senderListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
