/*
 * Shows the classrooms a staff user may see and routes a tapped classroom to the matching screen.
 * The "pagetype" extra picks the mode: 1 for attendance, 2 for classes, 3 for development, and any
 * other value is treated like classes. setClassList builds the list from the local database and
 * saved class IDs, reorders it by the custom-diary flag and hands it to ClassListAdapter, which
 * the search box filters. A swipe or the refresh button runs ClassListRefresh, which syncs
 * classrooms and kids from Parse into the local database and the saved ID set and then rebuilds
 * the list. Both refresh paths share the isRefreshing flag, so only one sync runs at a time.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.attendace.JuniorAttendaceCommonActivity;
import com.quavilor.activity.attendace.JuniorAttendanceWithoutLocationActivity;
import com.quavilor.activity.attendace.JuniorDaycareAttendanceActivity;
import com.quavilor.activity.attendace.JuniorQRCodeScannerActivity;
import com.quavilor.adapter.ClassListAdapter;
import com.quavilor.customview.CustomRefreshView;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.ClassUtil;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class JuniorClassListActivity extends JuniorBaseActivity{

    private ListView classListView;
    private ClassListAdapter classListAdapter;
    private TextViewGotham title;
    private SwipeRefreshLayout classRefreshLayout;
    private CustomRefreshView classRefreshIcon;
    private ImageButton manageKid,backButton;
    private EditText searchText;
    private MyCustomProgressDialog progressDialog;
    /**
     * Set by both refresh paths before starting ClassListRefresh and cleared in its onPostExecute,
     * so a second swipe or tap during a sync starts nothing.
     */
    private boolean isRefreshing;
    /**
     * Mode read from the "pagetype" extra in onCreate, with 2 when the extra is missing; the click
     * handler, the right button and setClassList all branch on it.
     */
    private int pageType=2;
    RelativeLayout headerLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_list_activity);

        // Shown and dismissed only by genrateQrs; the refresh paths use the swipe spinner or
        // classRefreshIcon instead.
        progressDialog = new MyCustomProgressDialog(this, "Please wait...");

        classListView = (ListView) findViewById(R.id.class_list);
        title = findViewById(R.id.headername);
        manageKid = findViewById(R.id.rightButton);
        headerLayout = findViewById(R.id.headerLayout);
        pageType = getIntent().getIntExtra("pagetype",2);
        searchText = findViewById(R.id.search);
        backButton = (ImageButton) findViewById(R.id.leftButton);
        classRefreshIcon = (CustomRefreshView) findViewById(R.id.class_list_refresh_icon);


        // Hidden by default so that only attendance mode can reveal it; the label below copies
        // whatever visibility this ends with.
        manageKid.setVisibility(View.INVISIBLE);

        if (pageType == 1){

            title.setText(getResources().getString(R.string.attendance));
            // the QR scanner works for the school's QR attendance modes
            if (juniorPreferences.getfeatureAttendance() == 2 || juniorPreferences.getfeatureAttendance() == 4)
                manageKid.setVisibility(View.VISIBLE);
        }else if(pageType ==2){

            title.setText(getResources().getString(R.string.class_title));

        }
        else if(pageType ==3){

            // Development mode also recolours the header and swaps the back icon, while the other
            // modes change only the title text.
            title.setTextColor(getResources().getColor(R.color.white));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.activity_color));
            title.setText(getResources().getString(R.string.development_title));
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.junior_previous_calendar));


        }
        else {
            title.setText(getResources().getString(R.string.class_title));
        }
        findViewById(R.id.rightButtonLabel).setVisibility(manageKid.getVisibility());       // its word with it




        searchText.addTextChangedListener(new SearchTextWatcher());


        // Tapping a row looks up the classroom by position in the adapter, which may be a filtered
        // list, so a stale position would pick a different classroom.
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                Classroom classroom = (Classroom) classListAdapter.getItem(position);
                if (pageType == 1) {
                    if (classroom != null) {
                        // "111" is the ID given to the synthetic STAFF row that setClassList
                        // appends, so this branch opens the common attendance screen with no
                        // classroom extra.
                        if (classroom.getClassroomId().equalsIgnoreCase("111")) {

                            intent = new Intent(JuniorClassListActivity.this, JuniorAttendaceCommonActivity.class);
                            startActivity(intent);
                        } else {
                            // Daycare classrooms (type 2) get their own attendance screen only
                            // while the custom-diary feature equals 2; otherwise setClassList has
                            // already dropped them, so they cannot be tapped.
                            if (juniorPreferences.getfeatureCustomDiary() == 2 && classroom.getClassroomType()==2){
                                intent = new Intent(JuniorClassListActivity.this, JuniorDaycareAttendanceActivity.class);
                                intent.putExtra("classobject", classroom);
                                startActivity(intent);
                            }else{
                                intent = new Intent(JuniorClassListActivity.this, JuniorAttendanceWithoutLocationActivity.class);
                                intent.putExtra("classobject", classroom);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (pageType == 2) {
                    intent = new Intent(JuniorClassListActivity.this, JuniorKidListActivity.class);
                    intent.putExtra("classobject", classroom);
                    startActivity(intent);
                } else {
                    intent = new Intent(JuniorClassListActivity.this, JuniorKidListActivity.class);
                    intent.putExtra("classobject", classroom);
                    startActivity(intent);
                }

            }
        });


        classRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.classRefreshLayout);
        // Swipe path: with no network the spinner is stopped at once, and while a sync is already
        // running the swipe does nothing more.
        classRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()){
                    if (!isRefreshing) {
                        classRefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new ClassListRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    classRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The first fill uses only local data; nothing is fetched from Parse until the user
        // refreshes.
        setClassList(pageType);
    }

    @Override
    protected void onStart() {
        super.onStart();


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void leftButtonClicked(View view) {
        finish();
    }

    /**
     * The QR scanner opens only in attendance mode, matching the only mode in which this button
     * can be visible.
     */
    public void rightButtonClicked(View view) {
        if (pageType == 1) {
            Intent intent = new Intent(this, JuniorQRCodeScannerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Button path: it shows classRefreshIcon instead of the swipe spinner, and onPostExecute hides
     * both whichever path started the sync.
     */
    public void refreshButtonClicked(View view) {
        if (checkNetworkConnection()){
            if (!isRefreshing) {
                isRefreshing = true;
                classRefreshIcon.showRefresh();
                new ClassListRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else{
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Passed to ClassListAdapter so it knows whether daycare classrooms head the list;
     * setClassList resets it on every non-empty rebuild.
     */
    boolean isCustomDaycare = false;
    /**
     * Builds the adapter from local data in three steps: choose the source, reorder or filter by
     * classroom type, then optionally append STAFF. Any exception is printed and leaves the
     * current adapter in place.
     */
    private void setClassList(int pageType) {
        try {
            Set<String> classListIDs = juniorPreferences.getClassLists();
            List<Classroom> classrooms = new ArrayList<>();
            // Director, center head and franchiser users start from every classroom of the school
            // in stored order.
            if (isDirectorApplication() || isCenterHeadApplication() || isFranchiserApplication())  {

                classrooms = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());

            }
            // Saved class IDs, when present, replace that school-wide list for every role, so the
            // set written by ClassListRefresh decides what is shown.
            if(classListIDs != null) {
                //fetch class from classlist ids
                classrooms = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<String>(classListIDs));
            }

            if (classrooms != null && classrooms.size() > 0) {
                isCustomDaycare = false;
                // Example: classroom types [1,2,1,2] become [2,2,1,1] when the feature equals 2,
                // so daycare rooms come first while each group keeps its original order.
                if (juniorPreferences.getfeatureCustomDiary()==2){
                    List<Classroom> arrangedClassrooms = new ArrayList<>();

                    for (Classroom classroom: classrooms){
                        if (classroom.getClassroomType()==2){
                            arrangedClassrooms.add(classroom);
                        }
                    }
                    for (Classroom classroom: classrooms){
                        if (classroom.getClassroomType()!=2){
                            arrangedClassrooms.add(classroom);
                        }
                    }
                    classrooms = arrangedClassrooms;
                    isCustomDaycare =true;

                }else{

                    // Without the feature the same [1,2,1,2] becomes [1,1], because type-2
                    // classrooms are left out.
                    List<Classroom> arrangedClassrooms = new ArrayList<>();

                    for (Classroom classroom: classrooms){
                        if (classroom.getClassroomType()!=2){
                            arrangedClassrooms.add(classroom);
                        }
                    }
                    classrooms = arrangedClassrooms;

                }


                // The STAFF row is added only for the three admin roles in attendance mode, and
                // always last; it carries no type, so the type-based ordering above does not apply
                // to it.
                if ((isCenterHeadApplication() || isDirectorApplication() || isFranchiserApplication()) && pageType == 1) {
                    Classroom classroom = new Classroom();
                    classroom.setName("STAFF");
                    classroom.setClassroomId("111");
                    classrooms.add(classroom);
                }
            }

            // An empty result keeps the previous adapter, so a rebuild that finds no classrooms
            // leaves old rows on screen and search still filters them.
            if (classrooms != null && classrooms.size() > 0) {
                classListAdapter = new ClassListAdapter(getApplicationContext(), getLayoutInflater(), classrooms,isCustomDaycare);
                classListView.setAdapter(classListAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs in the background and reports success as a Boolean; onPostExecute rebuilds the list
     * only when it is true.
     */
    private class ClassListRefresh extends AsyncTask<Void, ParseObject, Boolean> {

        /**
         * Lets onPostExecute skip its view updates once the activity is no longer referenced.
         */
        private WeakReference<JuniorClassListActivity> juniorClassListActivityWeakReference = null;

        private ClassListRefresh() {
            juniorClassListActivityWeakReference = new WeakReference<>(JuniorClassListActivity.this);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // Does nothing remotely when there is no current teacher, and still returns true.
                if (getSuperTeacher() != null) {
                    ParseObject user = ParseUtil.getParseObject("Teacher", getSuperTeacher().getTeacherID());

                    if (user != null) {

                        List<ParseObject> classroomslist = null;
                        List<String> classList = null;

                        // A missing "Role" counts as 1; roles 2 and 3 are treated as school-wide
                        // and see every class of the branch, while any other role sees only its
                        // "ClassRooms" list.
                        int role = 1;
                        if (user.get("Role") != null) {
                            role = user.getInt("Role");
                        }
                        if (role != 2 && role != 3) {
                            classList = user.getList("ClassRooms");
                            classroomslist = ParseUtil.getParseObjectsForList("ClassRoom", "objectId", classList, "isDeleted", false);
                        } else {
                            // For roles 2 and 3, classList starts empty and is filled from the
                            // fetched classroom IDs in the loop below, so the later delete step
                            // compares against the branch's classes.
                            classroomslist = DBUtil.GetAllClassForSchoolIdFromParse(getSuperSchool().getBranchId());
                            classList = new ArrayList<>();
                        }

                        Set<String> classListIDs = new HashSet<>();

                        if (classroomslist != null) {

                            for (ParseObject object : classroomslist) {
                                boolean isDeleted = false;
                                if (object.get("isDeleted") != null) {
                                    isDeleted = object.getBoolean("isDeleted");
                                }
                                // Keeps classList in step with the fetched classrooms for
                                // school-wide roles, so classrooms absent from Parse can be
                                // removed after the loop.
                                if (role == 2 || role == 3) {
                                    classList.add(object.getObjectId());
                                }

                                // Each fetched ID is recorded for the saved set before the
                                // new-or-existing split, so both kinds end up in preferences.
                                Classroom classroom = DBUtil.getClassFromDB(object.getObjectId());
                                classListIDs.add(object.getObjectId());
                                // A classroom new to the local database is inserted with all its
                                // kids in one step, which is why the per-kid sync below is skipped
                                // for it.
                                if (classroom == null) {
                                    Classroom classrooom = DBUtil.insertClassroom(object, getSuperSchool());
                                    ClassUtil.insertAllKidsinDatabaseForGivenClassRoom(classrooom, getSuperSchool());
                                    continue;
                                } else {
                                    DBUtil.updateClassRoom(classroom, object);

                                    List<String> kidIdList = new ArrayList<>();
                                    // For a known classroom, fetches its non-deleted kids, inserts
                                    // only those whose KidID is not stored yet, then updates the
                                    // kids and removes local kids of this classroom that are not
                                    // in kidIdList.
                                    List<ParseObject> kidList = ParseUtil.getParseObjects("Kid", "ClassRoomID", classroom.getClassroomId(), "Deleted", false);

                                    if (kidList != null && kidList.size() > 0) {
                                        for (ParseObject parseKid : kidList) {
                                            String kidID = parseKid.getObjectId();
                                            kidIdList.add(kidID);
                                            List<Kid> kids = DBUtil.getAllKidsFromDBForGivenState("KidID", kidID);
                                            if (kids != null && kids.size() > 0) {
                                                continue;
                                            }

                                            DBUtil.insertKid(parseKid, classroom, getSuperSchool());
                                        }

                                        // Parents are refreshed only when the classroom has at
                                        // least one kid on Parse; updateKids and deleteKids still
                                        // run with an empty or null list.
                                        ClassUtil.updateParents(classroom);
                                    }

                                    ClassUtil.updateKids(kidList);
                                    ClassUtil.deleteKids(kidIdList, classroom);
                                }

                            }
                        }
                        // Runs after the loop so the full classList is known; for a role-1 teacher
                        // it is the teacher's own "ClassRooms" list, not just the IDs fetched
                        // without deletion.
                        ClassUtil.deleteClassRoomIfNotAvailable(classList);
                        // Overwrites the saved class IDs that setClassList reads, so the rebuild
                        // after a successful sync shows exactly the classrooms fetched here.
                        juniorPreferences.setClassLists(classListIDs);
                        DBUtil.updateTeacher(getSuperTeacher(), user);
                    }
                    // Runs whenever a teacher exists, even if the Parse teacher object could not
                    // be loaded.
                    ClassUtil.updateAllSchools();
                }
            } catch (Exception e) {
                // Any failure aborts the whole sync, so the steps already done stay written while
                // the saved ID set and teacher record may not be updated.
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Both indicators are cleared and the flag reset before the result is checked, so a
            // failed sync can be retried right away.
            if (juniorClassListActivityWeakReference.get() != null) {
                JuniorClassListActivity activity = juniorClassListActivityWeakReference.get();
                activity.classRefreshIcon.setVisibility(View.GONE);
                activity.classRefreshLayout.setRefreshing(false);
                activity.isRefreshing = false;
                if (result) {
                    // Rebuilds from the freshly written database and preferences with the current
                    // mode, so the list reflects the sync.
                    setClassList(pageType);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Unable to refresh class list", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Filters on every edit by handing the whole lowercased text to the adapter instead of using
     * the changed range.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The text is lowercased with the device locale, so the adapter's filter must compare
            // against names lowercased the same way.
            String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
            // Typing before any classroom list has been loaded is ignored, because the adapter is
            // only created by a non-empty rebuild.
            if (classListAdapter != null) {
                classListAdapter.filter(text);
            }
        }
    }
    //helper task to generate family qr codes for the school's kids.



    public class genrateQrs extends AsyncTask<ParseObject,ParseObject,Boolean>{

        /**
         * Filled once in doInBackground from all family IDs, then scanned by getParents for each
         * kid, so getParents must not run before that fetch.
         */
        List<ParseObject> parents;

        /**
         * Builds one "Test" record per kid, with admitted kids first and then school kids, and
         * saves them all in a single saveAll call; any failure returns false and saves nothing
         * from this batch.
         */
        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {

            try {

               // Two sources are combined: kids whose SchoolID is this school and kids whose
               // schoolAdmitted is this school, so a kid can appear in both lists.
               List<ParseObject> kids = ParseUtil.getThousandParseObjectsAndMore("Kid","SchoolID",juniorPreferences.getSchoolID(),0);
               List<ParseObject> admotedkids = ParseUtil.getThousandParseObjectsAndMore("Kid","schoolAdmitted",juniorPreferences.getSchoolID(),0);

               // Family IDs may repeat across kids and both lists; they are passed as-is to a
               // single parent query.
               List<String> familyIds =  new ArrayList<>();
               for (ParseObject admittedkid:admotedkids){
                   familyIds.add(admittedkid.getString("FamilyID"));

               }

               for (ParseObject parseObject : kids){

                   familyIds.add(parseObject.getString("FamilyID"));

               }

               parents = ParseUtil.getParseObjectsForListOfKeys("Parent","FamilyID",familyIds);
               List<ParseObject> savedobjects = new ArrayList<>();
               List<String> savedKids = new ArrayList<>();


               for (ParseObject admittedkid: admotedkids){

                   // savedKids makes each kid produce at most one record, so a kid found in both
                   // lists keeps the "Admission" record built in this first loop.
                   if(!savedKids.contains(admittedkid.getObjectId())) {

                       List<ParseObject> parentList;

                       parentList = getParents(admittedkid.getString("FamilyID") );

                       ParseObject object = new ParseObject("Test");
                       object.put("name", admittedkid.getString("Name"));
                       object.put("childId", admittedkid.getObjectId());
                       object.put("state", "Admission");

                       // A parent whose Relation is exactly "Mother" fills the mother fields and
                       // any other relation fills the father fields; with several such parents the
                       // last one in the list wins.
                       for (ParseObject parent : parentList) {

                           if ("Mother".equals(parent.getString("Relation"))) {
                               object.put("motherName", parent.getString("Name"));
                               // The QR text joins the parent and kid object IDs, so parent abc
                               // and kid xyz give "P-abc-xyz".
                               object.put("motherQRCode", "P-" + parent.getObjectId() + "-" + admittedkid.getObjectId());

                           } else {

                               object.put("fatherName", parent.getString("Name"));
                               object.put("fatherQRCode", "P-" + parent.getObjectId() + "-" + admittedkid.getObjectId());

                           }
                       }

                       savedobjects.add(object);
                       savedKids.add(admittedkid.getObjectId());

                   }

               }
               // Kids from the SchoolID query not seen in the first loop are handled the same way
               // and also marked with state "Admission".
               for (ParseObject kid:kids){

                    if(!savedKids.contains(kid.getObjectId())) {

                        List<ParseObject> parentList;

                        parentList = getParents(kid.getString("FamilyID") );

                        ParseObject object = new ParseObject("Test");
                        object.put("name", kid.getString("Name"));
                        object.put("childId", kid.getObjectId());
                        object.put("state", "Admission");

                        for (ParseObject parent : parentList) {

                            if ("Mother".equals(parent.getString("Relation"))) {
                                object.put("motherName", parent.getString("Name"));
                                object.put("motherQRCode", "P-" + parent.getObjectId() + "-" + kid.getObjectId());

                            } else {
                                object.put("fatherName", parent.getString("Name"));
                                object.put("fatherQRCode", "P-" + parent.getObjectId() + "-" + kid.getObjectId());

                            }
                        }

                        savedobjects.add(object);
                        savedKids.add(kid.getObjectId());
                    }
                }

               ParseObject.saveAll(savedobjects);
            }catch (Exception e){

                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog blocks the screen for the whole fetch and save, and onPostExecute
            // dismisses it on success or failure.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
        }

        /**
         * Returns the parents whose FamilyID equals the given one by a linear scan of the
         * prefetched list; a kid with no matching parent yields an empty list and a record without
         * parent fields.
         */
        public List<ParseObject> getParents (String familyId){

            List<ParseObject> parenteList = new ArrayList<>();
            for (ParseObject parent:parents){
                if(parent.getString("FamilyID").equals(familyId)){

                    parenteList.add(parent);

                }
            }
            return parenteList;
        }
    }
}
