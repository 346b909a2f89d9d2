/*
 * Lets the user pick learning recipients (classrooms and their children, groups, and optionally
 * teachers) from the local database, then sends the picks out as a local broadcast. Fragment
 * arguments choose which tabs appear and which lists get filled. A diary id or group id first
 * fills completedKidIds (and groupTeacherIds for a group), and only then are the adapters built,
 * so those ids reach them. The adapters report taps back through addRecipient, which toggles
 * entries in selectedMap. nextButton turns that map into a list and broadcasts it under the action
 * "recipientListForLearning".
 */
package com.quavilor.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningClassAdapter;
import com.quavilor.adapter.LearningGroupAdapter;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.adapter.TeacherSelectionListAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningInterface;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.parse.Parse;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipientFragment extends Fragment implements LearningInterface, Serializable {
    /**
     * addGroupMembersButton is looked up in the host activity, not in this fragment's layout, and
     * is only wired when that activity has it.
     */
    private TextView classTv, groupTv, teacherTv, addGroupMembersButton;
    Button nextButton;
    /**
     * dairyObjectId comes from the "objectId" argument and groupObjectId from "Group"; either
     * being non-null makes the class adapter receive completedKidIds.
     */
    String dairyObjectId = null, groupObjectId = null;
    private ListView classAndChildListView, groupListView, teacherListView;
    /**
     * These start as true, so if the arguments Bundle is missing, the reads below throw and the
     * fields keep true, not the false default passed to getBoolean.
     */
    boolean isTeacherList = true, isGroupList = true;
    LearningClassAdapter learningClassAdapter;
    LearningGroupAdapter learningGroupAdapter;
    TeacherSelectionListAdapter teacherSelectionListAdapter;
    /**
     * Keyed by each selection's objectID, so one item appears at most once; created lazily on the
     * first tap.
     */
    HashMap<String, SelectedObjectForLearning> selectedMap;
    /**
     * Shared by the diary path (receivers recorded today) and the group path (kids in the group);
     * stays null when neither fills it.
     */
    private List<String> completedKidIds;
    private List<Classroom> classroomList;
    private List<Group> groupList;
    private List<String> detailsIds;
    private List<Teacher> groupTeachersList;
    /**
     * User ids of teachers mapped to the current group; handed to the teacher adapter only when
     * groupObjectId is set.
     */
    private List<String> groupTeacherIds;
    private List<Kid> groupKids;
    private List<Teacher> teacherList;
    /**
     * When true, nextButton broadcasts without reading selectedMap and never shows the
     * empty-selection dialog.
     */
    private boolean allow = false;
    private SelectedObjectForLearning learningClassDetails;
    private List<SelectedObjectForLearning> selectedLearningDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_activity_recipient_fragment, container, false);
        classTv = (TextView) view.findViewById(R.id.classList);
        groupTv = (TextView) view.findViewById(R.id.groupList);
        teacherTv = (TextView) view.findViewById(R.id.teacherList);
        nextButton = (Button) view.findViewById(R.id.buttonNext);
        classAndChildListView = (ListView) view.findViewById(R.id.classAndKidList);
        teacherListView = (ListView) view.findViewById(R.id.teacherViewList);
        groupListView = (ListView) view.findViewById(R.id.groupViewList);

        // Only the class list starts visible; the group list, the teacher list and the teacher tab
        // stay hidden until arguments or a tab click reveal them.
        groupListView.setVisibility(View.GONE);
        teacherListView.setVisibility(View.GONE);
        teacherTv.setVisibility(View.GONE);

        // Each argument is read in its own try block, so a missing Bundle or key only skips that
        // one step and leaves the field default.
        try {
            dairyObjectId = getArguments().getString("objectId");

            // Must run before getClassAndChildrenList and getGroupList, which pass completedKidIds
            // into their adapters.
            if (dairyObjectId != null) {
                getAllRecordsForDiary();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            groupObjectId = getArguments().getString("Group");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isTeacherList = getArguments().getBoolean("isTeacher", false);

            // With a group id, the Next button is hidden, and getGroupMembers builds both the
            // teacher and class adapters after loading the members; otherwise only the teacher
            // list is loaded here.
            if (isTeacherList) {
                teacherTv.setVisibility(View.VISIBLE);

                if (groupObjectId != null) {
                    nextButton.setVisibility(View.GONE);
                    getGroupMembers();
                } else {
                    getTeacherList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isGroupList = getArguments().getBoolean("isGroup", true);

            if (isGroupList == false)
                groupTv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String title = getArguments().getString("buttonTitle");

            if (title != null && title.length() > 0)
                nextButton.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            allow = getArguments().getBoolean("allow", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skipped when a group id is set, because getGroupMembers has already built the class
        // adapter with the group's kid ids.
        if (groupObjectId == null)
            getClassAndChildrenList();

        if (isGroupList)
            getGroupList();

        classTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab click first resets all three tabs, then highlights its own tab and
                // shows only its list.
                clearOptionBar();
                classTv.setBackgroundResource(R.drawable.markpaid_option_bar_left);
                classTv.setTextColor(Color.rgb(255, 255, 255));
                groupListView.setVisibility(View.GONE);
                classAndChildListView.setVisibility(View.VISIBLE);
                teacherListView.setVisibility(View.GONE);
            }
        });

        groupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionBar();
                groupListView.setVisibility(View.VISIBLE);
                classAndChildListView.setVisibility(View.GONE);
                teacherListView.setVisibility(View.GONE);
                groupTv.setTextColor(Color.rgb(255, 255, 255));
                // When the teacher tab is shown, the group tab gets a plain black background
                // rather than the right-end drawable.
                if (isTeacherList) {
                    groupTv.setBackgroundColor(Color.rgb(0, 0, 0));
                } else {
                    groupTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                }
            }
        });

        teacherTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionBar();
                teacherTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                teacherTv.setTextColor(Color.rgb(255, 255, 255));
                groupListView.setVisibility(View.GONE);
                classAndChildListView.setVisibility(View.GONE);
                teacherListView.setVisibility(View.VISIBLE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButton();
            }
        });

        try {
            // Also sends the selection when the host activity's save view is tapped; if that view
            // is absent, the null dereference is caught and ignored.
            addGroupMembersButton = (TextView) getActivity().findViewById(R.id.member_add_save);
            addGroupMembersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextButton();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void clearOptionBar() {
        // Resource id 0 removes the background drawable, and the text goes back to black.
        classTv.setBackgroundResource(0);
        groupTv.setBackgroundResource(0);
        teacherTv.setBackgroundResource(0);
        classTv.setTextColor(Color.rgb(0, 0, 0));
        groupTv.setTextColor(Color.rgb(0, 0, 0));
        teacherTv.setTextColor(Color.rgb(0, 0, 0));
    }

    /**
     * Collects today's receiver ids for the diary into completedKidIds; the Calendar is the
     * current time, so records are fetched for the current day.
     */
    public void getAllRecordsForDiary() {
        Calendar calendar = Calendar.getInstance();
        try {
            Diary diary = DBUtil.getDiaryFromDB("objectId", dairyObjectId);

            // Only diaries of type 11 or 21 are handled; for any other type, or a missing diary,
            // completedKidIds is left untouched.
            if (diary != null && (diary.getType() == 11 || diary.getType() == 21)) {
                List<DiaryRecord> diaryRecordlist = DBUtil.getDiaryRecordForDay(calendar, "diaryFeaturesId", dairyObjectId);
                completedKidIds = new ArrayList<>();
                if (diaryRecordlist != null && diaryRecordlist.size() > 0) {
                    for (DiaryRecord diaryRecord : diaryRecordlist) {
                        // For type 21, a record counts only while its end time is null; for type
                        // 11, every record's receiver is added.
                        if (diary.getType() == 21) {
                            if (diaryRecord.getParseDiaryRecordEndTime() == null)
                                completedKidIds.add(diaryRecord.getParseDiaryRecordReceiverId());
                        } else
                            completedKidIds.add(diaryRecord.getParseDiaryRecordReceiverId());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds classroomList from the local database and attaches the class adapter; any failure is
     * printed and the list is left without an adapter.
     */
    private void getClassAndChildrenList() {

        try {
            // get the class set and then query the classroom db
            Set<String> classSetList = JuniorBaseActivity.juniorPreferences.getClassLists();
            List<Classroom> classroom = null;
            classroomList = new ArrayList<>();

            // Director and center-head apps see every classroom of the school; other users see
            // only the classroom ids stored in preferences, and none if that set is null.
            if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isCenterHeadApplication()) {
                classroom = DBUtil.getClassroomInOrderForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
            } else {
                if (classSetList != null) {
                    List<String> classIdList = new ArrayList<String>(classSetList);
                    classroom = DBUtil.getClassroomForGivenClassroomIds(classIdList);
                }
            }

            if (classroom != null) {
                // With featureCustomDiary equal to 2, type-2 classrooms are listed first, followed
                // by all others; otherwise type-2 classrooms are left out. For example, types [1,
                // 2, 3] become [2, 1, 3] in the first case and [1, 3] in the second.
                if (JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                    for (Classroom c : classroom) {
                        if (c.getClassroomType() == 2) {
                            classroomList.add(c);
                        }
                    }
                    for (Classroom c : classroom) {
                        if (c.getClassroomType() != 2) {
                            classroomList.add(c);//add the rest of classroom
                        }
                    }
                } else {
                    for (Classroom c : classroom) {
                        if (c.getClassroomType() != 2) {
                            classroomList.add(c);
                        }
                    }
                }
            }

            groupList = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.juniorPreferences.getSchoolID());

            // The plain adapter is used only when neither a diary nor a group is being edited;
            // otherwise completedKidIds (possibly null) is passed as well.
            if (dairyObjectId == null && groupObjectId == null) {
                learningClassAdapter = new LearningClassAdapter(Parse.getApplicationContext(), getLayoutInflater(), classroomList);
            } else {
                learningClassAdapter = new LearningClassAdapter(Parse.getApplicationContext(), getLayoutInflater(), classroomList, completedKidIds);
            }
            // The fragment itself is the click listener, so adapter taps reach addRecipient.
            learningClassAdapter.setOnItemClickListener(this);
            classAndChildListView.setAdapter(learningClassAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the school's groups; only a diary id, not a group id, makes the adapter receive
     * completedKidIds.
     */
    private void getGroupList() {
        try {

            groupList = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.juniorPreferences.getSchoolID());

            if (dairyObjectId != null) {
                learningGroupAdapter = new LearningGroupAdapter(Parse.getApplicationContext(), getLayoutInflater(), groupList, completedKidIds);
                learningGroupAdapter.setOnItemClickListener(this);
            } else {
                learningGroupAdapter = new LearningGroupAdapter(Parse.getApplicationContext(), getLayoutInflater(), groupList);
                learningGroupAdapter.setOnItemClickListener(this);
            }
            groupListView.setAdapter(learningGroupAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTeacherList() {
        try {
            if (isTeacherList) {
                // Combines this school's teachers with every role-3 teacher whose school id
                // differs from the current school.
                List<Teacher> otherTeacherlist = DBUtil.getAllTeachersForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                List<Teacher> allteacher = DBUtil.getAllTeachers();
                if (allteacher != null && allteacher.size() > 0) {

                    // Ensures a list exists to append other-school teachers to when the school
                    // query returns null.
                    if (otherTeacherlist == null)
                        otherTeacherlist = new ArrayList<>();

                    for (Teacher teacher : allteacher) {
                        if (teacher.getRole().intValue() == 3 && !JuniorBaseActivity.juniorPreferences.getSchoolID().equals(teacher.getSchoolID()))    // not listed yet
                            otherTeacherlist.add(teacher);
                    }
                }

                if (otherTeacherlist != null && otherTeacherlist.size() > 0) {

                    // Bubble sort by name, ignoring case: n-1 passes over the n-1 adjacent pairs.
                    // For example, [b, A, c] becomes [A, b, c] after the first pass. An empty list
                    // was already excluded by the size check.
                    for (int i = 0; i < (otherTeacherlist.size() - 1); i++) {
                        for (int j = 0; j < (otherTeacherlist.size() - 1); j++) {
                            if (otherTeacherlist.get(j).getName().compareToIgnoreCase(otherTeacherlist.get(j + 1).getName()) > 0) {
                                Teacher r = otherTeacherlist.get(j);
                                otherTeacherlist.set(j, otherTeacherlist.get(j + 1));
                                otherTeacherlist.set(j + 1, r);
                            }
                        }
                    }

                    // A synthetic entry with id "all_teachers" is put at index 0, ahead of the
                    // sorted names, so the adapter can offer an all-teachers choice.
                    Teacher allTeachers = new Teacher();
                    allTeachers.setName("ALL TEACHERS");
                    allTeachers.setTeacherID("all_teachers");
                    teacherList = new ArrayList<>();
                    teacherList.add(allTeachers);
                    teacherList.addAll(otherTeacherlist);
                }
                try {
                    // If no teachers were found, teacherList stays null, no adapter is created,
                    // and the list view receives a null adapter.
                    if (teacherList != null && teacherList.size() > 0) {
                        if (getLayoutInflater() != null) {
                            // When editing a group, the adapter also gets the ids of teachers
                            // already in that group.
                            if (groupObjectId != null) {
                                teacherSelectionListAdapter = new TeacherSelectionListAdapter(Parse.getApplicationContext(), getLayoutInflater(), teacherList, groupTeacherIds);
                                teacherSelectionListAdapter.setOnItemClickListener(this);
                            } else {
                                teacherSelectionListAdapter = new TeacherSelectionListAdapter(Parse.getApplicationContext(), getLayoutInflater(), teacherList);
                                teacherSelectionListAdapter.setOnItemClickListener(this);
                            }
                        }
                    }

                    teacherListView.setAdapter(teacherSelectionListAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the group's teacher and kid mappings synchronously on the calling thread, then builds
     * both adapters; the order matters because the adapters read groupTeacherIds and
     * completedKidIds.
     */
    private void getGroupMembers() {
        try {
            Group group = DBUtil.getGroupForGivenGroupId(groupObjectId);
            if (group != null) {
                List<GroupMap> groupMapList = DBUtil.getGroupMapForGivenGroupAndType(group, "Teacher");
                // groupTeacherIds is replaced only when at least one teacher mapping exists;
                // otherwise it keeps its previous value.
                if (groupMapList != null && groupMapList.size() > 0) {
                    groupTeacherIds = new ArrayList<>();
                    for (GroupMap groupMap : groupMapList) {
                        groupTeacherIds.add(groupMap.getUserId());
                    }
                }
            }

            // The kid lookup runs even when the group lookup returned null, and whatever DBUtil
            // does with a null group decides the result.
            List<GroupMap> groupMapList = DBUtil.getGroupMapForGivenGroupAndType(group, Constants.KID);
            if (groupMapList != null && groupMapList.size() > 0) {
                completedKidIds = new ArrayList<>();
                for (GroupMap groupMap : groupMapList) {
                    completedKidIds.add(groupMap.getUserId());
                }
            }
            getTeacherList();//sets the group selected teacher adapter
            getClassAndChildrenList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addRecipient(SelectedObjectForLearning selectedLearningDetails) {
        selectedMap(selectedLearningDetails);
    }

    public void selectedMap(SelectedObjectForLearning selectedObjectForLearning) {
        if (selectedMap == null)
            selectedMap = new HashMap<>();

        // Toggle on objectID: the first tap adds the item and a second tap with the same id
        // removes it. For example, tapping class A twice leaves the map without A.
        if (selectedMap.get(selectedObjectForLearning.objectID) != null) {
            selectedMap.remove(selectedObjectForLearning.objectID);
        } else
            selectedMap.put(selectedObjectForLearning.objectID, selectedObjectForLearning);
    }

    /**
     * Does the same member loading as getGroupMembers on a background thread, then builds the
     * adapters on the UI thread in onPostExecute, and only if no exception occurred. Fields are
     * written from the worker thread and read after it finishes.
     */
    public class GroupMembers extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                Group group = DBUtil.getGroupForGivenGroupId(groupObjectId);
                if (group != null) {
                    List<GroupMap> groupMapList = DBUtil.getGroupMapForGivenGroupAndType(group, "Teacher");
                    if (groupMapList != null && groupMapList.size() > 0) {
                        groupTeacherIds = new ArrayList<>();
                        for (GroupMap groupMap : groupMapList) {
                            groupTeacherIds.add(groupMap.getUserId());
                        }
                    }
                }

                List<GroupMap> groupMapList = DBUtil.getGroupMapForGivenGroupAndType(group, Constants.KID);
                if (groupMapList != null && groupMapList.size() > 0) {
                    completedKidIds = new ArrayList<>();
                    for (GroupMap groupMap : groupMapList) {
                        completedKidIds.add(groupMap.getUserId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                getTeacherList();//sets the group selected teacher adapter
                getClassAndChildrenList();
            }
        }
    }

    /**
     * Builds a fresh list on each press; the order of HashMap entries is unspecified, so the
     * broadcast list order is too.
     */
    public void nextButton() {
        selectedLearningDetails = new ArrayList<>();

        if (allow) {
            Intent intent = new Intent("recipientListForLearning");

            Bundle bundle = new Bundle();
            // The ArrayList is Serializable, so the cast succeeds and the receiver reads it under
            // "selectedLearningClassDetails".
            bundle.putSerializable("selectedLearningClassDetails", (Serializable) selectedLearningDetails);
            intent.putExtras(bundle);

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        } else {
            if (selectedMap != null && selectedMap.size() > 0) {

                for (Map.Entry<String, SelectedObjectForLearning> entry : selectedMap.entrySet()) {
                    selectedLearningDetails.add(entry.getValue());
                }
            } else {
                // With nothing selected, a dialog with only an OK button is shown, and the list
                // stays empty, so the broadcast below is skipped.
                final Dialog dialog;
                dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.triangle_dialog);

                TextViewGotham message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
                TextViewGotham yes = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
                TextViewGotham no = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

                message.setText("You haven't selected any class, group or children");
                no.setVisibility(View.GONE);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                yes.getKeyDispatcherState();

                dialog.show();
            }

            // Reached after either branch; it sends only when at least one selection was copied
            // from the map.
            if (selectedLearningDetails != null && selectedLearningDetails.size() > 0) {
                Intent intent = new Intent("recipientListForLearning");

                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedLearningClassDetails", (Serializable) selectedLearningDetails);
                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }
}
