/*
 * Shows the documents shared with a user as one swipeable tab per recipient group: a school (or
 * centre) tab, class tabs and, for user type 2, a teacher tab. On open it syncs file records from
 * the Parse backend into the local database through GetFiles when the network is up, then
 * setUIForViewPage builds the tab list. Each tab then reads its files back from the database by
 * recipient id. The classroomList and views lists are rebuilt together and must stay
 * index-aligned, because Pager takes its pages from views and its titles from classroomList. The
 * floating button on a tab records that tab's classroom and opens a file-type sheet leading to
 * JuniorFileAddingActivity.
 */
package com.quavilor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.table.TableUtils;
import com.quavilor.R;
import com.quavilor.adapter.FileListAdapter;
import com.quavilor.model.Classroom;
import com.quavilor.model.Files;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class JuniorFilesFolderActivity extends JuniorBaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Files> filesList;
    private Kid kid;
    private School school;
    private TextView titleTv;
    /**
     * Set from the tag of the add button that was tapped; gotoFileUploadActivity sends it on, and
     * onResume uses it to reopen the same tab.
     */
    private Classroom selectedClassroom;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * One of "pdf", "doc", "xls" or "ppt", set by the bottom-sheet choice just before
     * gotoFileUploadActivity reads it.
     */
    private String fileType;

    /**
     * Tab model in display order, with the synthetic "schoolId" entry always first; getPageTitle
     * indexes it with the same position as views.
     */
    private List<com.quavilor.model.Classroom> classroomList;

    private static final int CREATE_FILE = 1;
    private PagerAdapter pagerAdapter;
    /**
     * One FilesListView per entry of classroomList, in the same order; replaced on every call to
     * setUIForViewPage.
     */
    private List<View> views = new ArrayList<>();


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_gallery_and_folder);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs_container);
        titleTv = findViewById(R.id.title);

        // One specific package name gets a different screen title; every other build shows the
        // notice-board title.
        if(getPackageName().equalsIgnoreCase("com.liltriangle.hxlc")){
            titleTv.setText("RESOURCES");
        } else {
            titleTv.setText("NOTICE BOARD");
        }

        // For user type 1 the screen works for one Kid, taken from the "kidobject" extra when
        // present.
        if (getApplicationUserType() == 1) {
            Bundle bundle = getIntent().getExtras();
            Serializable kidObject = bundle.getSerializable("kidobject");
            if (kidObject != null) {
                kid = (Kid) kidObject;
            }
            // Falls back to the base activity's kid when the intent carried none, so kid is
            // expected to be non-null for every later type-1 path.
            if (kid == null) {
                kid = getSuperKid();
            }

            // Offline, no sync runs and the tabs are built straight from whatever the local
            // database already holds.
            boolean isNetworkConnected = checkNetworkConnection();
            if (isNetworkConnected) {
                new GetFiles().execute();
            }else{
                setUIForViewPage();
            }


        } else {
            // Every non-1 user type loads its school from the local database; on a SQLException
            // school stays null and the sync and franchise lookups below treat it as absent.
            try {
                school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            boolean isNetworkConnected = checkNetworkConnection();
            if (isNetworkConnected) {
                new GetFiles().execute();
            }else{
                setUIForViewPage();
            }
        }

    }

    public void goBack(View view) {
        finish();
    }

    public void goToAddAFileActivity(View view) {
    }

    /**
     * Downloads new file records for the current user into the local Files table on a background
     * thread, then rebuilds the tabs on the UI thread whether or not the download worked.
     */
    public class GetFiles extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {

            try {
                // User type 2 syncs by school; any other type syncs by kid.
                if (getApplicationUserType() == 2) {
                    Date filesUpdatedTime = null;
                    if (school != null && school.getFilesUpdatedTime() != null) {
                        filesUpdatedTime = school.getFilesUpdatedTime();
                    } else {
                        // Without a stored sync time, the local Files table is dropped and
                        // recreated, so the query from the fixed starting time below refills it
                        // from empty.
                        TableUtils.dropTable(DBUtil.databaseHelper.getConnectionSource(), Files.class, true);
                        TableUtils.createTable(DBUtil.databaseHelper.getConnectionSource(), Files.class);
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, 2019);
                        cal.set(Calendar.MONTH, 2);
                        cal.set(Calendar.DATE, 01);
                        cal.set(Calendar.HOUR_OF_DAY, 00);
                        cal.set(Calendar.MINUTE, 00);
                        cal.set(Calendar.SECOND, 01);
                        filesUpdatedTime = cal.getTime();
                    }

                    // Centre-head and director apps are flagged so the query can take files beyond
                    // the teacher's own classes.
                    boolean isGlobalAdmin = (isCenterHeadApplication() || isDirectorApplication());
                    List<ParseObject> fileParseObjects = ParseUtil.getParseFileObjectsForGivenTeacher(juniorPreferences.getSchoolID(), school != null ? school.getFranchiseId() : null, filesUpdatedTime, isGlobalAdmin);
                    if (fileParseObjects != null) {

                        for (ParseObject fileParseObject : fileParseObjects) {
                            DBUtil.createFilesFromParse(fileParseObject);
                        }
                    }


                } else {
                    Date filesUpdatedTime = null;
                    // A kid with no stored sync time queries from the same fixed starting time as
                    // a school with none.
                    if (kid.getFilesUpdatedTime() == null) {
                        Calendar eventCalender = Calendar.getInstance();
                        eventCalender.set(Calendar.YEAR, 2019);
                        eventCalender.set(Calendar.MONTH, 2);
                        eventCalender.set(Calendar.DATE, 01);
                        eventCalender.set(Calendar.HOUR_OF_DAY, 00);
                        eventCalender.set(Calendar.MINUTE, 00);
                        eventCalender.set(Calendar.SECOND, 01);

                        filesUpdatedTime = eventCalender.getTime();
                    } else {
                        filesUpdatedTime = kid.getFilesUpdatedTime();
                    }

                    // A local school looked up from the kid's school id, shadowing the field,
                    // which stays null on the type-1 path.
                    School school = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                    List<ParseObject> fileParseObjects = ParseUtil.getParseFileObjectsForGivenKidId(kid, school, filesUpdatedTime);
                    if (fileParseObjects != null) {

                        for (ParseObject fileParseObject : fileParseObjects) {
                            DBUtil.createFilesFromParse(fileParseObject);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only after a full successful sync is the current time saved on the kid or the
            // school, and it becomes the filesUpdatedTime of the next sync; a failed run keeps the
            // old time so the next one queries from the same point.
            if(aBoolean==true){
                try {
                    if (getApplicationUserType() == 1) {
                        kid.setFilesUpdatedTime(new Date());
                        DBUtil.updateKid(kid);
                    } else if (school != null) {
                        school.setFilesUpdatedTime(new Date());
                        DBUtil.updateSchool(school, null);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Tabs are rebuilt even after a failure, so cached files still appear.
            JuniorFilesFolderActivity.this.setUIForViewPage();

        }
    }

    /**
     * Opens a bottom sheet with four file-type icons; each one closes the sheet, stores its type
     * in fileType and moves on to the upload screen.
     */
    public void addFileActivity() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.file_type_dialog, null);
        mBottomSheetDialog.setContentView(sheetView);
        ImageView pdf = sheetView.findViewById(R.id.pdf);
        ImageView doc = sheetView.findViewById(R.id.doc);
        ImageView xls = sheetView.findViewById(R.id.xls);
        ImageView ppt = sheetView.findViewById(R.id.ppt);
        mBottomSheetDialog.show();



            pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    fileType = "pdf";
                    gotoFileUploadActivity();
                }
            });

            doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    fileType = "doc";
                    gotoFileUploadActivity();

                }
            });

            xls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    fileType = "xls";
                    gotoFileUploadActivity();

                }
            });

            ppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    fileType = "ppt";
                    gotoFileUploadActivity();

                }
            });
    }


    /**
     * Passes the chosen type and the classroom of the tab whose button was tapped; for the
     * synthetic school or teacher tabs this is a Classroom built in setUIForViewPage with a
     * "schoolId" or "111" id.
     */
    public void gotoFileUploadActivity() {
        Intent fileAddIntent = new Intent(this, JuniorFileAddingActivity.class);
        fileAddIntent.putExtra("FILE_TYPE", fileType);
        fileAddIntent.putExtra("classobject", selectedClassroom);
        fileAddIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(fileAddIntent);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // When the user comes back after tapping an add button, the pages are rebuilt from the
        // database and the pager is moved back to the tab whose classroom id matches
        // selectedClassroom; if no id matches, nothing is rebuilt.
        if(pagerAdapter!=null && selectedClassroom!=null){
            for(int i=0;i<classroomList.size();i++){
                if (selectedClassroom.getClassroomId().equals(classroomList.get(i).getClassroomId()))
                {
                    setUIForViewPage();
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

    }

    /**
     * Builds classroomList and a matching FilesListView for each entry, then installs a fresh
     * Pager and ties the tabs to it; any exception is only logged and leaves the previous pages in
     * place.
     */
    public void setUIForViewPage() {
        try {
            List<Classroom> classList=new ArrayList<>();
            if (getApplicationUserType() == 2) {
                Set<String> classroomListId = juniorPreferences.getClassLists();
                // Director and centre-head apps start with every classroom of the school in stored
                // order.
                if (isDirectorApplication() || isCenterHeadApplication()) {
                    classList = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());

                }
                // A non-null stored set of class ids replaces that list, for admin apps too; a
                // null result from either lookup becomes an empty list.
                if (classroomListId != null) {
                    classList = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<>(classroomListId));
                }
                if (classList == null) {
                    classList = new ArrayList<>();
                }
                if (classList != null) {
                    List<Classroom>  orderedClassList=new ArrayList<>();
                    // With feature value 2, type-2 classrooms come first, then the rest; otherwise
                    // type-2 classrooms are left out. For example, types [1, 2, 3] give [2, 1, 3]
                    // under value 2 and [1, 3] otherwise.
                    if (juniorPreferences.getfeatureCustomDiary() == 2) {
                        for(Classroom classroom:classList){
                            if(classroom.getClassroomType()==2){
                                orderedClassList.add(classroom);
                            }
                        }
                        for(Classroom classroom:classList){
                            if(classroom.getClassroomType()!=2){
                                orderedClassList.add(classroom);
                            }
                        }
                    } else {
                        for(Classroom classroom:classList){
                            if(classroom.getClassroomType()!=2){
                                orderedClassList.add(classroom);
                            }
                        }
                    }
                    // Adds a "Teacher" tab with id "111", which getFilesForGivenRecipientId maps
                    // to the recipient id "T".
                    if(getApplicationUserType() == 2){
                        Classroom classroom = new Classroom();
                        classroom.setName("Teacher");
                        classroom.setClassroomId("111");
                        orderedClassList.add(classroom);
                    }

                    // The school tab uses the placeholder id "schoolId", which
                    // getFilesForGivenRecipientId expands to the school id and franchise id, and
                    // is named "CENTRE" when the school type is 4.
                    Classroom classroom = new Classroom();
                    if(getSuperSchool().getSchoolType()== 4) {
                        classroom.setName("CENTRE");
                    } else{
                        classroom.setName("SCHOOL");
                    }
                    classroom.setClassroomId("schoolId");
                    classroomList = new ArrayList<>();
                    classroomList.add(classroom);
                    classroomList.addAll(orderedClassList);
                }


            }  else {
                // The kid path shows the school tab, then the kid's own classroom if it is in the
                // local database.
                Classroom classroom = new Classroom();
                if(getSuperSchool().getSchoolType()== 4) {
                    classroom.setName("CENTRE");
                } else{
                    classroom.setName("SCHOOL");
                }
                classroom.setClassroomId("schoolId");
                classroomList = new ArrayList<>();
                classroomList.add(classroom);
                Classroom kidClassroom = DBUtil.getClassFromDB(kid.getKidClassroomId());
                if (kidClassroom != null) {
                    classroomList.add(kidClassroom);
                }

                // A daycare kid also gets a daycare tab; the placeholder keeps the kid's daycare
                // class id, so its files still load by that id.
                if (kid.getIsDaycareChild() == 1) {
                    Classroom dayCareClass = DBUtil.getClassFromDB(kid.getDaycareClassId());
                    if (dayCareClass == null) {
                        // daycare classroom not in the local DB; show a placeholder tab for it
                        Classroom daycareClassroom = new Classroom();
                        daycareClassroom.setName("Daycare");
                        daycareClassroom.setClassroomId(kid.getDaycareClassId());
                        daycareClassroom.setClassroomType(2);
                        classroomList.add(daycareClassroom);
                    } else {
                        classroomList.add(dayCareClass);
                    }
                }
            }

            views = new ArrayList<>();
            if (classroomList != null) {
                for (Classroom classs : classroomList) {
                    // The add button is allowed on every class tab, but on the school tab only for
                    // centre-head and director apps; FilesListView also hides it for user type 1.
                    FilesListView v = new FilesListView(getApplicationContext(),(!classs.getClassroomId().equals("schoolId") || isCenterHeadApplication() || isDirectorApplication()));
                    v.setFilesToList(getFilesForGivenRecipientId(classs.getClassroomId()), classs.getName());
                    v.setTag(classs);
                    // The classroom on the button's tag is what the click handler copies into
                    // selectedClassroom.
                    v.button.setTag(classs);
                    views.add(v);
                }
                // A new adapter is set each time, so every page is created again and reloads its
                // files in instantiateItem.
                pagerAdapter = new Pager(views, this);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Reads cached files for one tab and returns null both for an empty result and for a database
     * error, which setFilesToList shows as the "No documents found" message.
     */
    public List<Files> getFilesForGivenRecipientId(String recipientID){
        try {
            List<Files> filesList = null;
            if(recipientID.equals("schoolId"))
            {
                List<String> recipientIds  = new ArrayList<>();

                String schID;
                if (getApplicationUserType() == 1)
                {
                    schID = kid.getParseKidSchoolId();
                    recipientIds.add(schID);
                }
                else
                {
                    schID = JuniorBaseActivity.juniorPreferences.getSchoolID();
                    recipientIds.add(schID);
                }
                // With a non-empty franchise id, the school tab lists files sent to either the
                // school or the franchise; otherwise it lists only the school's.
                String franchId = getFranchiseId();
                if(franchId!=null && franchId.length() > 0)
                {
                    recipientIds.add(franchId);
                    filesList = DBUtil.getAllFilesFromDB("recipientId", recipientIds);
                }
                else
                {
                    filesList = DBUtil.getAllFilesFromDB("recipientId", schID);
                }
            }
            else
            {
                // The teacher tab's id "111" is stored under the recipient id "T" in the files
                // table.
                if(recipientID.equals("111")){
                    recipientID = "T";
                }
                filesList = DBUtil.getAllFilesFromDB("recipientId", recipientID);
            }

            if (filesList != null && filesList.size() > 0){
                return  filesList;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * For non-1 user types the franchise comes from the school field; for type 1 it is read from
     * the kid's school in the database. It is null when the school is missing or a lookup fails.
     */
    public String getFranchiseId()
    {
        try {
            if (JuniorBaseActivity.getApplicationUserType() != 1) {
                return school != null ? school.getFranchiseId() : null;
            }
            else {
                School sch = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                if(sch!=null){
                    return sch.getFranchiseId();
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void createFile(Uri pickerInitialUri) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "invoice.pdf");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);

        startActivityForResult(intent, CREATE_FILE);
    }


    /**
     * Serves the prebuilt pages from views by position; the list is held by reference, and titles
     * come from the activity's classroomList.
     */
    class Pager extends PagerAdapter {

        Context context;
        List<View> views;


        public Pager(List<View> views, Context context) {
            super();
            this.views = views;
            this.context = context;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        /**
         * Each time a page is attached, its file list is reloaded from the database, so a
         * swiped-back tab shows current local data.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = views.get(position);
            FilesListView filesListView = (FilesListView) v;
            Classroom classss = (Classroom) filesListView.getTag();

            filesListView.setFilesToList(getFilesForGivenRecipientId(classss.getClassroomId()),classss.getName());

            container.addView(v);
            return v;
        }

        /**
         * Finds a page by identity in views, and returns POSITION_NONE for a view no longer in the
         * list.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            for (int i = 0; i < getCount(); i++) {
                if ((View) object == views.get(i)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Works only while classroomList has at least as many entries as views, which
            // setUIForViewPage keeps by building both from the same loop.
            return classroomList.get(position).getName();
        }
    }

    /**
     * One tab page: a list of files with an error text for the empty case and a floating add
     * button.
     */
    public class FilesListView extends CoordinatorLayout{
        private ItemTouchHelper mItemTouchHelper;

        TextView errorTv;
        RecyclerView recyclerView;
        Context context;
        View view;
        ImageButton button;

        public FilesListView(Context context,Boolean canAddFiles) {
            super(context);
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater!=null) {
                view = inflater.inflate(R.layout.file_list_layout, this, true);
                errorTv = view.findViewById(R.id.errorTv);
                recyclerView = view.findViewById(R.id.file_box);
                recyclerView.setHasFixedSize(true);
                button = view.findViewById(R.id.floatingActionButton);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the classroom from the tapped button's tag, set in
                        // setUIForViewPage, before the type sheet opens.
                        selectedClassroom = (Classroom) view.getTag();
                        addFileActivity();
                    }
                });
                // User type 1 never sees the add button; other types see it only when canAddFiles
                // is true.
                if(getApplicationUserType() == 1){
                    button.setVisibility(GONE);
                }else{
                    if(!canAddFiles){
                        button.setVisibility(GONE);
                    }
                }

            }
        }

        /**
         * An empty or null list hides the RecyclerView and shows the message, naming the class
         * when one is given; otherwise a new vertical adapter is set and the message is hidden.
         */
        public void setFilesToList(List<Files> filesList,String className) {
            if (filesList == null || filesList.size() == 0) {
                errorTv.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                if(className!=null) {
                    errorTv.setText("No documents found for ");
                    errorTv.append(className);
                    errorTv.append("\n");
                    errorTv.append("Please swipe left right for other classrooms documents");
                }else{
                    errorTv.setText("No documents found");
                    errorTv.append("\n");
                    errorTv.append("Please swipe left right for other classrooms documents");
                }

            } else {
                // A new layout manager and adapter are created on every call, since
                // instantiateItem calls this again each time the page is attached.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                recyclerView.setLayoutManager(layoutManager);

                FileListAdapter fileListAdapter = new FileListAdapter(JuniorFilesFolderActivity.this,context, filesList);
                recyclerView.setAdapter(fileListAdapter);
                errorTv.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        }
    }
}
