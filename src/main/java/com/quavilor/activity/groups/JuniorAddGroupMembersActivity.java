/*
 * Lets a user add teachers and kids to an existing group that arrives as a serialized Group extra.
 * When a group is present, a RecipientFragment is shown and mMembersReceiver listens for a local
 * broadcast carrying the chosen recipients. The receiver expands classes, other groups and the
 * all-teachers option into single ids, drops anyone already mapped to the group, and fills
 * selectedKids and selectedTeachers. addUserIdsToParseAndDatabase then saves one GroupMap object
 * per id to Parse and, after Parse succeeds, records the same mappings in the local database
 * before finishing. isUiClosed is shared state that silences toasts and spinner changes once the
 * screen is leaving.
 */
package com.quavilor.activity.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ClassKeyValueListAdapter;
import com.quavilor.adapter.MultiChoiceAdapter;
import com.quavilor.adapter.SelectedObjectForLearning;
import info.hoang8f.android.segmented.SegmentedGroup;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.model.ClassKeyValue;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the segmented control listener, so switching between the teacher and kid tabs changes
 * which pending list is visible.
 */
public class JuniorAddGroupMembersActivity extends JuniorBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ListView teacherMemberListView;
    private ExpandableListView kidMemberListView;
    private TextViewGotham groupMemberAlreadyAdded, addGroupMembersTv;
    private Group group;
    /**
     * Teachers not yet in the group, stored as teacher id and name pairs; null until MemberList
     * fills it.
     */
    private List<KeyValue> teacherMemberPendingList;
    /**
     * Kids not yet in the group, grouped by classroom name; only classrooms with at least one such
     * kid get an entry.
     */
    private ArrayList<ClassKeyValue> classKidsPendingList;
    private SegmentedGroup segmentedGroup;
    private MultiChoiceAdapter teacherListAdapter;
    private ClassKeyValueListAdapter classKeyValueListAdapter;
    /**
     * Ids and names chosen for adding. They are recreated in onResume and replaced by the
     * broadcast receiver, then read by addUserIdsToParseAndDatabase and again by its save
     * callback.
     */
    private List<KeyValue> selectedTeachers, selectedKids;
    private GifImageView progressSpinner;
    /**
     * isUiClosed is set on back, destroy or backToHomeScreen so that late callbacks skip toasts
     * and spinner updates. isTeacherGroupSelected tracks the active tab and starts on teachers.
     */
    private boolean isUiClosed = false, isTeacherGroupSelected = true;
    private String selectedId = "Teacher";

    FrameLayout recipientFragmentContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_add_list_acivity);
        teacherMemberListView = (ListView) findViewById(R.id.teacher_member_add_list);
        kidMemberListView = (ExpandableListView) findViewById(R.id.kid_member_add_list);
        groupMemberAlreadyAdded = (TextViewGotham) findViewById(R.id.group_member_not_available);
        addGroupMembersTv = (TextViewGotham) findViewById(R.id.member_add_save);

        // Reads the group to edit from the serializable extra named object; when that entry is
        // absent, group stays null and the recipient fragment is never shown.
        Bundle bundle = getIntent().getExtras();
        Serializable passedObject = bundle.getSerializable("object");
        if (passedObject != null) {
            group = (Group) passedObject;
        }

        segmentedGroup = (SegmentedGroup) findViewById(R.id.add_member_options);
        progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
        recipientFragmentContainer = (FrameLayout) findViewById(R.id.recipientFragmentContainer);


        // Reads the whole loading GIF from assets into one byte array, using available() as its
        // size, then hands the bytes to the spinner and starts its animation.
        try {
            InputStream inputStream = getAssets().open("junior_loading_icon.gif");
            int size = inputStream.available();
            byte[] gifBytes = new byte[size];
            inputStream.read(gifBytes);
            inputStream.close();
            progressSpinner.setBytes(gifBytes);
            progressSpinner.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }


        segmentedGroup.setOnCheckedChangeListener(this);
        teacherMemberListView.setOnItemClickListener(teacherListItemClickListener);
        // A child click toggles the row's check mark and tells the adapter the new state for that
        // class position and name. It then adds or removes the KeyValue held in the row tag from
        // selectedKids; rows without a tag change only visually. Returning true marks the click as
        // handled.
        kidMemberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CheckedTextView checkedView = (CheckedTextView) v.findViewById(R.id.list_item_text_child);
                checkedView.toggle();
                classKeyValueListAdapter.toggleChecked(groupPosition, checkedView.getText().toString(), checkedView.isChecked());
                if (checkedView.isChecked()) {
                    KeyValue keyValue = (KeyValue) checkedView.getTag();
                    if (keyValue != null)
                        selectedKids.add(keyValue);
                } else {
                    KeyValue keyValue = (KeyValue) checkedView.getTag();
                    if (keyValue != null)
                        selectedKids.remove(keyValue);
                }
                return true;
            }
        });



        // Registered before the fragment is attached and unregistered in onDestroy. Within this
        // class the receiver is the place that calls addUserIdsToParseAndDatabase.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMembersReceiver,
                new IntentFilter("recipientListForLearning"));
        // Without a group there is no group id to pass to the fragment, so no recipient picker is
        // shown.
        if(group!=null)
        callFragment();




    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selections are reset on every resume, so choices made before the activity was paused are
        // discarded.
        selectedKids = new ArrayList<KeyValue>();
        selectedTeachers = new ArrayList<KeyValue>();
        isUiClosed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isUiClosed = true;
    }

    /**
     * Teacher row clicks only toggle the check state inside the adapter; selectedTeachers is not
     * changed here and is filled by the broadcast receiver instead.
     */
    AdapterView.OnItemClickListener teacherListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            teacherListAdapter.toggleChecked(position);
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering ends broadcast delivery, and the flag keeps a pending save callback from
        // showing toasts on a destroyed activity.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMembersReceiver);

        isUiClosed = true;
    }


    /**
     * Takes a View so it can be bound as a click handler; it sets the flag before finishing so
     * that pending callbacks stay silent.
     */
    public void backToHomeScreen(View v) {
        isUiClosed = true;
        finish();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.add_member_teachers) {
            isTeacherGroupSelected = true;
            if (teacherMemberPendingList != null && teacherMemberPendingList.size() > 0) {
                teacherMemberListView.setVisibility(View.VISIBLE);
                kidMemberListView.setVisibility(View.GONE);
                groupMemberAlreadyAdded.setVisibility(View.GONE);
            } else {
                makePendingListInvisible();
            }
        } else if (checkedId == R.id.add_member_kids) {
            isTeacherGroupSelected = false;
            if (classKidsPendingList != null && classKidsPendingList.size() > 0) {
                teacherMemberListView.setVisibility(View.GONE);
                kidMemberListView.setVisibility(View.VISIBLE);
                groupMemberAlreadyAdded.setVisibility(View.GONE);
            } else {
                makePendingListInvisible();
            }
        }


    }

    /**
     * Hides both lists and shows the message view; used whenever the active tab has nothing left
     * to add.
     */
    private void makePendingListInvisible() {
        teacherMemberListView.setVisibility(View.GONE);
        kidMemberListView.setVisibility(View.GONE);
        groupMemberAlreadyAdded.setVisibility(View.VISIBLE);

    }


    /**
     * Method used to add users to the group in parse and database
     */
    public void addUserIdsToParseAndDatabase() {
        // When offline, only the check-network toast is shown and the current selections are kept.
        if (checkNetworkConnection()) {
            // Only the keys are collected here; the KeyValue lists themselves are used again in
            // the callback for the local database step.
            List<String> kidIds = new ArrayList<String>(), teacherIds = new ArrayList<String>();
            if (selectedTeachers != null && selectedTeachers.size() > 0) {
                for (KeyValue keyValue : selectedTeachers) {
                    teacherIds.add(keyValue.getKey());
                }
            }
            if (selectedKids != null && selectedKids.size() > 0) {
                for (KeyValue keyValue : selectedKids) {
                    kidIds.add(keyValue.getKey());
                }
            }
            // If neither side has an id, the method stops after a toast, so no empty batch is
            // sent.
            if (kidIds.size() <= 0 && teacherIds.size() <= 0) {
                displayToast(getApplicationContext().getString(R.string.group_created_no_member));
            } else {
                showProgress(View.VISIBLE);
                displayToast(getApplicationContext().getString(R.string.group_update_started));
                ParseObject parseObject;
                final List<ParseObject> groupMapObjects = new ArrayList<ParseObject>();
                // Each teacher id becomes a GroupMap object with userType 2 and each kid id one
                // with userType 1, all tied to the group's groupId. For example, two teachers and
                // three kids give five objects, with the teachers first.
                for (String s : teacherIds) {
                    parseObject = new ParseObject("GroupMap");
                    parseObject.put("groupId", group.getGroupId());
                    parseObject.put("userId", s);
                    parseObject.put("userType", 2);
                    groupMapObjects.add(parseObject);
                }
                for (String s : kidIds) {
                    parseObject = new ParseObject("GroupMap");
                    parseObject.put("groupId", group.getGroupId());
                    parseObject.put("userId", s);
                    parseObject.put("userType", 1);
                    groupMapObjects.add(parseObject);
                }
                // All objects go in one background batch. The callback runs once for the whole
                // batch, hides the spinner and finishes the activity whatever the outcome.
                ParseObject.saveAllInBackground(groupMapObjects, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        showProgress(View.GONE);
                        if (e == null) {
                            try {
                                // Local rows are written only after Parse has accepted the batch,
                                // using the locally stored Group found by its local id.
                                // selectedTeachers and selectedKids are read at callback time, not
                                // captured when the save started.
                                Group localGroup = DBUtil.getGroupForGivenId(group.getId());
                                if (selectedTeachers != null && selectedTeachers.size() > 0) {
                                    DBUtil.addGroupMapForGivenIds(localGroup, selectedTeachers, "Teacher");
                                }
                                if (selectedKids != null && selectedKids.size() > 0) {
                                    DBUtil.addGroupMapForGivenIds(localGroup, selectedKids, Constants.KID);
                                }
                                displayToast(getApplicationContext().getString(R.string.group_updated_successfully));
                                finish();
                            } catch (SQLException e1) {
                                displayToast(getApplicationContext().getString(R.string.group_update_failure));
                                finish();
                            }
                        } else {
                            displayToast(getApplicationContext().getString(R.string.group_update_failure));
                            finish();
                        }
                    }
                });
            }
        } else {
            displayToast(getApplicationContext().getString(R.string.check_network));
        }
    }

    private void displayToast(String message) {
        // Toasts are skipped once isUiClosed is set; the activity itself is the context.
        if (!isUiClosed)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showProgress(int state) {
        // Spinner visibility changes are skipped after the UI closes or when the view was not
        // found.
        if (!isUiClosed) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(state);
            }
        }
    }

    /**
     * Method to retrieve kids in a given class
     *
     * @param id - class id
     * @return - kid list
     */
    public List<Kid> getKidsForClass(String id) {
        List<Kid> kidList;
        try {
            // Type 2 classrooms use the daycare query only when the custom diary feature value is
            // 2. Every other case lists the kids of the class in order.
            Classroom classroom = DBUtil.getClassroomForGivenClassroomId(id);
            if (classroom != null && classroom.getClassroomType() == 2
                    && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                kidList = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());
            } else {
                kidList = DBUtil.getAllKidsInOrderForGivenClassId(id);
            }
            // An empty result becomes null, and so does a database error, so callers get null
            // rather than an empty list.
            if (kidList != null && kidList.size() > 0) {
                return kidList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the two pending lists off the main thread from local data: school teachers not yet
     * mapped to the group, and kids per classroom not yet mapped. It writes the activity fields
     * directly, and onPostExecute then builds adapters from them.
     */
    private class MemberList extends AsyncTask<Void, ParseObject, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                List<Teacher> teacherList;
                // Existing teacher mappings for this group decide the query. If there are any,
                // teachers with those ids are excluded; if there are none, every teacher of the
                // school is listed.
                List<GroupMap> groupMapList = DBUtil.getGroupMapForGivenGroupAndType(group, "Teacher");
                if (groupMapList != null && groupMapList.size() > 0) {
                    List<String> ids = new ArrayList<String>();
                    for (GroupMap groupMap : groupMapList) {
                        ids.add(groupMap.getUserId());
                    }
                    teacherList = DBUtil.getAllTeachersNotPresentGivenIds(ids, JuniorBaseActivity.juniorPreferences.getSchoolID());
                } else {
                    teacherList = DBUtil.getAllTeachersForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                }

                // A fresh list replaces any earlier one. When the query finds nobody, an earlier
                // list is emptied instead, so stale entries do not survive a rerun.
                if (teacherList != null && teacherList.size() > 0) {
                    teacherMemberPendingList = new ArrayList<KeyValue>();
                    for (Teacher teacher : teacherList) {
                        teacherMemberPendingList.add(new KeyValue(teacher.getTeacherID(), teacher.getName()));
                    }
                } else if (teacherMemberPendingList != null) {
                    teacherMemberPendingList.clear();
                }


                List<Classroom> classroomList = new ArrayList<Classroom>();
                // Director and center-head apps start from all school classrooms in order, but a
                // stored class id set, when present, replaces that list in every app.
                if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isCenterHeadApplication())
                    classroomList = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
                Set<String> classIdSet = JuniorBaseActivity.juniorPreferences.getClassLists();
                if (classIdSet != null) {
                    classroomList = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<String>(classIdSet));
                }

                // Daycare classrooms are only shown when the custom diary feature is enabled
                if (JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() != 2) {
                    // Builds a new list without type 2 classrooms; a null list becomes empty here.
                    List<Classroom> classroomList1 = new ArrayList<Classroom>();
                    if (classroomList != null) {
                        for (Classroom classroom : classroomList) {
                            if (classroom.getClassroomType() != 2) {
                                classroomList1.add(classroom);
                            }
                        }
                    }
                    classroomList = classroomList1;
                }


                List<Kid> kidList;
                if (classroomList != null && classroomList.size() > 0) {
                    classKidsPendingList = new ArrayList<ClassKeyValue>();
                    for (Classroom classroom : classroomList) {
                        kidList = null;
                        List<KeyValue> kidValues = new ArrayList<KeyValue>();
                        // The existing kid mappings are fetched again for every classroom and
                        // turned into the id list to exclude.
                        List<GroupMap> groupMapListForKid = DBUtil.getGroupMapForGivenGroupAndType(group, Constants.KID);
                        if (groupMapListForKid != null && groupMapListForKid.size() > 0) {
                            List<String> ids = new ArrayList<String>();
                            for (GroupMap groupMap : groupMapListForKid) {
                                ids.add(groupMap.getUserId());
                            }
                            // Type 2 classrooms are filtered in memory against the mapped ids, and
                            // kidList stays null if nobody remains; other classrooms use an
                            // exclusion query. For example, mapped ids a and b with daycare kids a
                            // and c give a kidList of just c.
                            if (classroom.getClassroomType() == 2) {
                                List<Kid> daycareKids = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.juniorPreferences.getSchoolID());
                                if (daycareKids != null && daycareKids.size() > 0) {
                                    for (Kid kid : daycareKids) {
                                        if (!ids.contains(kid.getKidId())) {
                                            if (kidList == null) {
                                                kidList = new ArrayList<Kid>();
                                            }
                                            kidList.add(kid);
                                        }
                                    }
                                }
                            } else {
                                kidList = DBUtil.getAllKidsNotInGivenIdsAndClass(ids, classroom.getClassroomId());
                            }
                        } else {
                            // With no kid mappings at all, every kid of the classroom is eligible.
                            if (classroom.getClassroomType() == 2) {
                                kidList = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.juniorPreferences.getSchoolID());
                            } else {
                                kidList = DBUtil.getAllKidsForGivenClass(classroom.getClassroomId());
                            }
                        }
                        if (kidList != null && kidList.size() > 0) {
                            for (Kid kid : kidList) {
                                kidValues.add(new KeyValue(kid.getKidId(), kid.getName()));
                            }
                        }
                        // Classrooms left with no eligible kid are left out, so the expandable
                        // list shows only groups that have children.
                        if (kidValues.size() > 0) {
                            classKidsPendingList.add(new ClassKeyValue(classroom.getName(), kidValues));
                        }
                    }
                }

                // True when at least one of the two lists has entries; any exception is logged and
                // yields false.
                return (teacherMemberPendingList != null && teacherMemberPendingList.size() > 0)
                        || (classKidsPendingList != null && classKidsPendingList.size() > 0);
            } catch (Exception e) {
                Log.e("Group", "Exception" + e.getMessage());
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Earlier selections are cleared because new adapters replace the lists they came
            // from.
            selectedKids.clear();
            selectedTeachers.clear();
            // Only the active tab falls back to the empty message when its own list is empty, so
            // the other tab's visibility is left alone. When the result is false, both lists are
            // hidden.
            if (result) {
                if (teacherMemberPendingList != null && teacherMemberPendingList.size() > 0) {
                    teacherListAdapter = new MultiChoiceAdapter(getApplicationContext(), getLayoutInflater(), teacherMemberPendingList);
                    teacherMemberListView.setAdapter(teacherListAdapter);
                } else if (isTeacherGroupSelected)
                    makePendingListInvisible();
                if (classKidsPendingList != null && classKidsPendingList.size() > 0) {
                    classKeyValueListAdapter = new ClassKeyValueListAdapter(getApplicationContext(),
                            classKidsPendingList, kidMemberListView);
                    kidMemberListView.setAdapter(classKeyValueListAdapter);
                } else if (!isTeacherGroupSelected)
                    makePendingListInvisible();
            } else {
                makePendingListInvisible();
            }
        }
    }

    /**
     * Turns the recipients picked in the fragment into concrete kid and teacher selections, then
     * starts the save. Members already mapped to the group and ids already collected are skipped,
     * so each id is saved at most once per broadcast.
     */
    private BroadcastReceiver mMembersReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle args = intent.getExtras();

                // recipientList is the activity field, so the latest broadcast's choices remain
                // available after this call.
                recipientList = new ArrayList<>();
                recipientList = (List<SelectedObjectForLearning>) args.getSerializable("selectedLearningClassDetails");
                List<String> kidIdList = new ArrayList<String>();
                List<String> tecIdList = new ArrayList<String>();

                List teacherMapIdList = new ArrayList();
                List kidMapIdList = new ArrayList();
                // Fresh lists replace any selection made earlier through the list views.
                selectedKids = new ArrayList<KeyValue>();
                selectedTeachers = new ArrayList<KeyValue>();


                // The current group members, split by type, form the exclusion lists used for
                // every recipient kind below.
                List<GroupMap> groupMapListForTeacher = DBUtil.getGroupMapForGivenGroupAndType(group, "Teacher");
                if (groupMapListForTeacher != null && groupMapListForTeacher.size() > 0) {
                    for (GroupMap groupMap : groupMapListForTeacher) {
                        teacherMapIdList.add(groupMap.getUserId());
                    }
                }
                List<GroupMap> groupMapListForKid = DBUtil.getGroupMapForGivenGroupAndType(group, Constants.KID);
                if (groupMapListForKid != null && groupMapListForKid.size() > 0) {
                    for (GroupMap groupMap : groupMapListForKid) {
                        kidMapIdList.add(groupMap.getUserId());
                    }
                }

                // Recipient types are matched ignoring case. Constants.KID adds the id itself,
                // TEACHERCLASS expands to the kids of that class, GROUPS to the kid members of
                // that other group, Teacher adds the id itself, and ALL_TEACHERS adds every
                // teacher of the school. Other types are ignored.
                for (int i = 0; i < recipientList.size(); i++) {
                    if (recipientList.get(i).recipientType.equalsIgnoreCase(Constants.KID)) {
                        if (!kidIdList.contains(recipientList.get(i).objectID) && !kidMapIdList.contains(recipientList.get(i).objectID))
                            kidIdList.add(recipientList.get(i).objectID);

                    } else if (recipientList.get(i).recipientType.equalsIgnoreCase("TEACHERCLASS")) {

                        try {
                            // getKidsForClass returns null for an empty class or on a database
                            // error. The loop then throws, and the catch below absorbs it, so such
                            // a class adds nobody.
                            List<Kid> kidFromClass = getKidsForClass(recipientList.get(i).objectID);
                            for (int j = 0; j < kidFromClass.size(); j++) {

                                if (!kidIdList.contains(kidFromClass.get(j).getObjectId()) && !kidMapIdList.contains(kidFromClass.get(j).getObjectId()))
                                    kidIdList.add(kidFromClass.get(j).getObjectId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (recipientList.get(i).recipientType.equalsIgnoreCase("GROUPS")) {
                        try {
                            // This local variable hides the group field inside the block; only the
                            // kid entries of the other group are taken, not its teacher entries.
                            Group group = DBUtil.getGroupForGivenGroupId(recipientList.get(i).objectID);
                            if (group != null) {

                                List<GroupMap> groupMapList = group.getGroupMaps();
                                for (GroupMap groupMap : groupMapList) {
                                    if (groupMap.getType().equals(Constants.KID)) {
                                        Kid kid = DBUtil.getKid(groupMap.getUserId());
                                        if (kid != null) {
                                            if (!kidIdList.contains(kid.getObjectId()) && !kidMapIdList.contains(kid.getObjectId()))
                                                kidIdList.add(kid.getObjectId());
                                        }
                                    }
                                }
                            }
                        } catch (SQLException e) {

                            e.printStackTrace();
                        }
                    } else if (recipientList.get(i).recipientType.equalsIgnoreCase("Teacher")) {
                        if (!tecIdList.contains(recipientList.get(i).objectID) && !teacherMapIdList.contains(recipientList.get(i).objectID))
                            tecIdList.add(recipientList.get(i).objectID);
                    } else if (recipientList.get(i).recipientType.equalsIgnoreCase("ALL_TEACHERS")) {
                        // Teachers are compared by objectId, the same field later stored as the
                        // key in selectedTeachers.
                        List<Teacher> teacherList = DBUtil.getAllTeachersForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                        for (Teacher teacher : teacherList) {
                            if (!tecIdList.contains(teacher.getObjectId()) && !teacherMapIdList.contains(teacher.getObjectId()))
                                tecIdList.add(teacher.getObjectId());
                        }
                    }
                }

                // Ids are resolved back to records so that each selection carries a name alongside
                // its object id.
                List<Kid> kidList = DBUtil.getAllKidsForGivenIds(kidIdList);
                for (Kid kid : kidList) {
                    selectedKids.add(new KeyValue(kid.getObjectId(), kid.getName()));
                }
                List<Teacher> teacherList = DBUtil.getAllTeachersForGivenIds(tecIdList);
                for (Teacher teacher : teacherList) {
                    selectedTeachers.add(new KeyValue(teacher.getObjectId(), teacher.getName()));
                }
                // The save starts straight from the receiver. A SQLException anywhere above skips
                // it, and nothing is saved.
                addUserIdsToParseAndDatabase();
            } catch (SQLException e) {

                e.printStackTrace();
            }
        }
    };

     /**
      * Holds the recipients from the most recent broadcast; it has package-private access.
      */
     List<SelectedObjectForLearning> recipientList;
    /**
     * Shows the container and replaces its contents with a RecipientFragment, set up with
     * isTeacher true, isGroup false and the group's Parse groupId under the key Group. Because the
     * fragment is replaced, repeated calls do not stack fragments.
     */
    private void callFragment() {
        recipientFragmentContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        Fragment fragment;
        bundle.putBoolean("isTeacher", true);
        bundle.putBoolean("isGroup", false);
        bundle.putString("Group", group.getGroupId());

        fragment = new RecipientFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.recipientFragmentContainer, fragment);
        fragmentTransaction.commit();


    }
}
