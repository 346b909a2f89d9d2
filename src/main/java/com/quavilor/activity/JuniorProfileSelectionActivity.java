/*
 * Verifies the entered OTP with a Parse cloud function and loads every profile tied to the phone
 * number: teacher, kid, parent, student-login kid, plus school, institute and franchise records
 * used to label them. The results are filtered in displayDetails and flattened into usersList in
 * getUsersList. getUserProfiles then either shows a tappable list or opens
 * JuniorInformationActivity straight away. Taps arrive through onAdd and edit selectedMap and
 * selectedUserIds, which are shared with the adapter. Login runs the Next task, which forwards the
 * chosen profiles and their parents. The isNext flag makes the screen close itself once the next
 * screen has been launched.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.adapter.ProfileSelectionAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.ProfileSelectionListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JuniorProfileSelectionActivity extends JuniorBaseActivity implements ProfileSelectionListener {

    RecyclerView profileGridView;
    ProfileSelectionAdapter profileSelectionAdapter;
    /**
     * Holds the object ids of the selected profiles, kept in step with selectedMap. Both are
     * handed to the adapter and changed in selectKidProfile, and the list is redrawn after every
     * change.
     */
    List<String> selectedUserIds = new ArrayList<>();
    /**
     * Maps objectId to the selected ParseObject. Its values are what Next forwards, and its size
     * decides whether Login may proceed.
     */
    HashMap<String,ParseObject> selectedMap = new HashMap<>();
    /**
     * Each list is set only when the cloud result has the matching key, so an absent key leaves
     * the field null. displayDetails later trims teacherObjects and kidObjects, and may set
     * parentObjects to null.
     */
    List<ParseObject> teacherObjects ,parentObjects ,kidObjects, loginKidObjects;
    List<ParseObject> schoolObjects;
    List<ParseObject> instituteObjects;
    List<ParseObject>  franchiseObjects;
    List<ParseObject> usersList;
    TextView userName;
    TextView loginInfo;
    TextView sendCorrection;
    /**
     * Becomes true only when the cloud result code is 3, and is passed on as the IsDirector extra.
     */
    boolean IsDirector = false;
    /**
     * Set just before this screen hands control to JuniorInformationActivity, so onResume closes
     * the screen if it comes back to the front.
     */
    boolean isNext = false;
    /**
     * Class name of the last tapped profile. selectKidProfile compares the next tap against it to
     * decide whether to add to the selection or replace it.
     */
    String tempUserType = null;
    MyCustomProgressDialog progressDialog;
    private String phoneNumberEntered,otpEntered;
    private String registeredUserId;
    RelativeLayout profileView,belowLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_junior_profile_selection);
        userName=(TextView)findViewById(R.id.userName);
        loginInfo=(TextView)findViewById(R.id.loginInfo);
        sendCorrection=(TextView)findViewById(R.id.sendCorrection);
        profileView = (RelativeLayout) findViewById(R.id.profileView);
        // Both layouts stay hidden unless setUserList finds more than one profile to offer.
        profileView.setVisibility(View.GONE);
        belowLayout = (RelativeLayout) findViewById(R.id.belowLayout);
        belowLayout.setVisibility(View.GONE);
        phoneNumberEntered = getIntent().getStringExtra("phoneNumber");
        registeredUserId = getIntent().getStringExtra("registeredUserId");
        otpEntered = getIntent().getStringExtra("otp");

        profileGridView = (RecyclerView) findViewById(R.id.userList);
        profileGridView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        profileGridView.setLayoutManager(layoutManager);


        Log.d("LOGIN: ","Entered profile selection page");

        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        try {
            // If setting the transparent background fails, the error is only printed and the
            // dialog is still shown.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.show();

        final Map params = new HashMap();

        // The "PhoneNumber" key takes the registeredUserId extra, not the phoneNumber extra. The
        // phoneNumber extra is only forwarded to the next screen and used in the support mail
        // subject.
        params.put("PhoneNumber", registeredUserId);
        params.put("userOTP", otpEntered);

        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        if (pi != null) {
            // The installation id is sent only when a current installation exists.
            params.put("installationID", pi.getInstallationId());
        }
        ParseCloud.callFunctionInBackground("function_otpcheckNew", params, new FunctionCallback<Object>() {
            public void done(Object param, ParseException e) {
                // A failed call ends in otpWrong. A result that is null or not a HashMap matches
                // no branch, so nothing runs and the progress dialog stays up.
                if (e == null) {
                    if(param != null && param instanceof HashMap){
                        HashMap results = (HashMap) param;
                        // "Result" must hold an Integer, because it is unboxed straight into an
                        // int.
                        int resultcode = (int) results.get("Result");
                        if(resultcode==3){
                            IsDirector=true;
                        }
                        // Code 0 and any code other than 1, 3 or 10 both close the screen as an
                        // invalid OTP. Codes 1, 3 and 10 load the lists.
                        if(resultcode==0)
                            otpWrong();
                        else if(resultcode==1||resultcode==3||resultcode==10){
                            if(results.get("TeacherObjects")!=null)
                                teacherObjects=(List<ParseObject>)results.get("TeacherObjects");
                            if(results.get("KidObjects")!=null)
                                kidObjects=(List<ParseObject>)results.get("KidObjects");
                            if(results.get("SchoolObjects")!=null)
                                schoolObjects=(List<ParseObject>)results.get("SchoolObjects");
                            if(results.get("InstituteObjects")!=null)
                                instituteObjects=(List<ParseObject>)results.get("InstituteObjects");
                            if(results.get("FranchiseObjects")!=null)
                                franchiseObjects=(List<ParseObject>)results.get("FranchiseObjects");
                            if(results.get("ParentObjects")!=null)
                                parentObjects=(List<ParseObject>)results.get("ParentObjects");
                            if(results.get("LoginKidObjects")!=null)
                                loginKidObjects=(List<ParseObject>)results.get("LoginKidObjects");
                            // displayDetails must run first, because it drops incomplete teachers
                            // and kids that getUserProfiles would otherwise branch on.
                            displayDetails();
                            getUserProfiles();

                        }else
                            otpWrong();
                    }
                }else
                    otpWrong();

            }
        });

        sendCorrection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCorrectionRequired(v);
            }
        });

    }

    /**
     * Drops unusable records, then sets the greeting name and the profile-count message. The
     * filtering leaves fewer records to count here and fewer to route on in getUserProfiles.
     */
    public void displayDetails(){

        if(teacherObjects!=null&&teacherObjects.size()>0){
            // Removes from a copy while looping over the original, so removals do not shift the
            // loop index. A teacher is kept only if it has a Name and at least one of SchoolID,
            // instituteId or franchiseId.
            List<ParseObject> updatedTeacherObjects=new ArrayList<>(teacherObjects);
            for(int i=0;i<teacherObjects.size();i++){
                if(teacherObjects.get(i).getString("Name")==null)
                    updatedTeacherObjects.remove(teacherObjects.get(i));
                else if(teacherObjects.get(i).getString("SchoolID")==null&&teacherObjects.get(i).getString("instituteId")==null&&teacherObjects.get(i).getString("franchiseId")==null)
                    updatedTeacherObjects.remove(teacherObjects.get(i));
            }
            teacherObjects=updatedTeacherObjects;
        }
        if(kidObjects!=null&&kidObjects.size()>0){
            List<ParseObject> updatedKidObjects = new ArrayList<>(kidObjects);
            for(int i=0;i<kidObjects.size();i++){
                if(kidObjects.get(i).getString("Name")==null)
                    updatedKidObjects.remove(kidObjects.get(i));
                else if(kidObjects.get(i).getString("SchoolID")==null)
                    updatedKidObjects.remove(kidObjects.get(i));
            }
            kidObjects=updatedKidObjects;
            // Parents are dropped when every kid was filtered out. This only happens when
            // kidObjects was non-empty before filtering.
            if(updatedKidObjects.size()==0)
                parentObjects=null;
        }

        // Indexed by the profile count. For example, 2 teachers, 1 kid and 1 login kid with a
        // SchoolID give 4, so the text reads "four".
        String[] num=new String[]{"no","one","two","three","four","five","six","seven","eight","nine"};
        int userCount=0;
        // Kids left after filtering all have a SchoolID, so each one adds to the count. Login kids
        // are counted only when they have a SchoolID.
        if(teacherObjects!=null&&teacherObjects.size()>0){
            userCount=teacherObjects.size();
            userName.setText(teacherObjects.get(0).getString("Name"));
        }
        if(kidObjects!=null&&kidObjects.size()>0){
            for(ParseObject kid:kidObjects){
                if(kid.getString("SchoolID")!=null)
                    userCount++;
            }
            // A parent's name replaces the teacher's only when teacherObjects is null. An empty
            // but non-null teacher list does not count as absent here.
            if(teacherObjects==null&&parentObjects!=null&&parentObjects.size()>0)
                userName.setText(parentObjects.get(0).getString("Name"));
        }
        if(loginKidObjects!=null&&loginKidObjects.size()>0){
            for(ParseObject kid:loginKidObjects){
                if(kid.getString("SchoolID")!=null)
                    userCount++;
            }
            if(teacherObjects==null&&parentObjects==null&&loginKidObjects!=null&&loginKidObjects.size()>0)
                userName.setText(loginKidObjects.get(0).getString("Name"));
        }

        // userCount only ever grows from 0, so the lower bound always holds. Counts of 10 or more
        // fall back to the word "multiple".
        if(userCount>=0&&userCount<10)
            loginInfo.setText("We found "+num[userCount]+" profiles associated with this number, Please tap on the profiles to select.");
        else
            loginInfo.setText("We found multiple profiles associated with this number, Please tap on the profiles to select.");

    }


    /**
     * Dismisses the dialog and toasts before finishing, so the user sees why the screen closed.
     */
    private void otpWrong() {
        stopProgressWheel();
        Toast.makeText(getApplicationContext(), "OTP invalid or it got expired", Toast.LENGTH_LONG).show();
        finish();
        return;
    }

    private void stopProgressWheel() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Decides between showing the list (setUserList) and skipping straight on
     * (gotoInformationActivity). usersList is rebuilt first because both of those read it.
     */
    public void getUserProfiles(){
        getUsersList();
        // Having both parents and teachers always means a choice, so the list is offered.
        if(parentObjects!=null&&parentObjects.size()>0&&teacherObjects!=null&&teacherObjects.size()>0){
            setUserList();
        }else if(teacherObjects!=null&&teacherObjects.size()>0){
            // A single teacher with no student-login kids needs no choice and goes straight on.
            if(teacherObjects.size()>1)
                setUserList();
            else if(loginKidObjects!=null&&loginKidObjects.size()>0)
                setUserList();
            else
                gotoInformationActivity();
        }else if(parentObjects!=null&&parentObjects.size()>0){
            // With one parent, kids without student logins go straight on. Student-login kids
            // always need a choice. With neither, the profile failure is shown and the screen
            // closes.
            if(parentObjects.size()==1){
                if(kidObjects!=null&&kidObjects.size()>0){
                    if(loginKidObjects!=null&&loginKidObjects.size()>0)
                        setUserList();
                    else
                        gotoInformationActivity();
                }else if(loginKidObjects!=null&&loginKidObjects.size()>0){
                    setUserList();
                }else{
                    stopProgressWheel();
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_retrival_failure),Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else{

                // With several parents but exactly one kid, only that kid's family parents are
                // kept. For example, parents in families F and G with a kid in F leave only the F
                // parent. With no kids at all, this branch makes no call.
                if(kidObjects!=null&&kidObjects.size()==1){
                    List<ParseObject> temp=new ArrayList<>();
                    for(ParseObject parent:parentObjects){
                        if(kidObjects.get(0).getString("FamilyID").equals(parent.getString("FamilyID")))
                            temp.add(parent);
                    }
                    parentObjects=temp;
                    if(loginKidObjects!=null&&loginKidObjects.size()>0){
                        setUserList();
                    }else
                        gotoInformationActivity();
                }else if(kidObjects!=null&&kidObjects.size()>1){
                    // The list is shown first. If every parent and kid then shares the first
                    // parent's FamilyID, the code either offers the list again (when there are
                    // login kids) or leaves straight for the information screen.
                    setUserList();

                    // A missing FamilyID makes equals throw. The exception is only printed, and
                    // the list already shown stays up.
                    try {
                        // all parents and kids in one family: go on without choosing
                        String familyID=parentObjects.get(0).getString("FamilyID");
                        boolean isSame=true;
                        for(ParseObject parent:parentObjects){
                            if(!familyID.equals(parent.getString("FamilyID")))
                                isSame=false;
                        }
                        for(ParseObject kid:kidObjects){
                            if(!familyID.equals(kid.getString("FamilyID")))
                                isSame=false;
                        }
                        if(isSame){
                            if(loginKidObjects!=null&&loginKidObjects.size()>0)
                                setUserList();
                            else
                                gotoInformationActivity();
                        }

                    }catch (Exception ex){ex.printStackTrace();}
                }
            }

        }else if(loginKidObjects!=null&&loginKidObjects.size()>0){
            // A single student-login kid goes straight on. Several must be chosen from.
            if(loginKidObjects.size()>1)
                setUserList();
            else
                gotoInformationActivity();
        }else{
            // No profile of any kind was found, so the screen closes after the failure message.
            stopProgressWheel();
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_retrival_failure),Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    /**
     * Reads usersList, so getUsersList must have run. An empty list only dismisses the dialog.
     */
    public void setUserList() {
        stopProgressWheel();
        if (usersList != null && usersList.size() > 1) {
            profileView.setVisibility(View.VISIBLE);

            belowLayout.setVisibility(View.VISIBLE);
            // The adapter gets the same selection list and map that selectKidProfile changes. This
            // activity is its click listener, so taps reach onAdd.
            profileSelectionAdapter = new ProfileSelectionAdapter(getApplicationContext(),getLayoutInflater(),usersList ,selectedUserIds ,selectedMap );
            profileSelectionAdapter.setOnItemClickListener(JuniorProfileSelectionActivity.this);
            profileGridView.setAdapter(profileSelectionAdapter);
        }else if(usersList!=null&&usersList.size()==1){
            // When the single profile is a kid, parentObjects is narrowed to that kid's FamilyID
            // before being forwarded. This needs parentObjects to be non-null.
            if(usersList.get(0).getClassName().equalsIgnoreCase("Kid")){
                List<ParseObject> temp=new ArrayList<>();
                for(ParseObject parent:parentObjects){
                    if(usersList.get(0).getString("FamilyID").equals(parent.getString("FamilyID")))
                        temp.add(parent);
                }
                parentObjects=temp;
            }
            gotoInformationActivity();
        }
    }

    /**
     * Forwards the whole usersList as selectedObjects, since no tap-based choice was made on this
     * path.
     */
    public void gotoInformationActivity(){
        stopProgressWheel();
        isNext=true;
        Intent intent = new Intent(JuniorProfileSelectionActivity.this, JuniorInformationActivity.class);
        intent.putExtra("phoneNumber", phoneNumberEntered);
        intent.putExtra("otp", otpEntered);
        intent.putExtra("registeredUserId", registeredUserId);
        intent.putExtra("IsDirector",IsDirector);
        Bundle bundle = new Bundle();
        if(parentObjects!=null&&parentObjects.size()>0)
            bundle.putSerializable("parentObject", (Serializable)parentObjects);
        // parentObject is added only when there are parents, so the next screen may get no such
        // key.
        bundle.putSerializable("selectedObjects", (Serializable)usersList);
        intent.putExtras(bundle);
        progressDialog.dismiss();
        // Clearing the task removes this screen from the back stack. isNext also closes it in
        // onResume if it ever comes back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a screen that has already handed off to the information screen.
        if(isNext)
            finish();
    }

    /**
     * Builds the flat list shown to the user. It writes a display "school" label onto each
     * ParseObject, so the same objects in teacherObjects, kidObjects and loginKidObjects carry the
     * label too.
     */
    public void getUsersList(){
        usersList=new ArrayList<>();
        if(teacherObjects!=null){
            for(ParseObject teacher:teacherObjects) {
                // The label comes from Role: 10 or above uses the franchise name, exactly 3 uses
                // the institute name, and any other role uses the school name. For example, Role
                // 12 with a franchiseId gets the franchise name, while Role 3 without an
                // instituteId gets no label.
                if (teacher.getInt("Role")>=10){
                    if(teacher.getString("franchiseId")!=null)
                        teacher.put("school", getFranchiseName(teacher.getString("franchiseId")));
                }else if (teacher.getInt("Role")==3){
                    if(teacher.getString("instituteId")!=null)
                        teacher.put("school",getInstituteName(teacher.getString("instituteId")));
                }else if(teacher.getString("SchoolID")!=null)
                    teacher.put("school", getSchoolName(teacher.getString("SchoolID")));
                usersList.add(teacher);
            }
        }
        if(kidObjects!=null){
            for(ParseObject kid:kidObjects) {
                // Kids without a non-empty SchoolID are left out of the list, although they stay
                // in kidObjects.
                if(kid.getString("SchoolID")!=null&&kid.getString("SchoolID").length()>0){
                    kid.put("school", getSchoolName(kid.getString("SchoolID")));
                    usersList.add(kid);
                }
            }
        }
        if(loginKidObjects!=null){
            for(ParseObject kid:loginKidObjects) {
                if(kid.getString("SchoolID")!=null&&kid.getString("SchoolID").length()>0){
                    kid.put("school", getSchoolName(kid.getString("SchoolID")));
                    // Marks the kid as a student login. selectKidProfile and Next read this flag
                    // to tell it apart from a parent-managed kid.
                    kid.put("studentLogin",true);
                    usersList.add(kid);
                }
            }
        }
    }

    /**
     * Scans schoolObjects linearly, compares ids case-insensitively, and keeps the last match that
     * has a Name. It returns a single space when nothing matches, and it iterates schoolObjects,
     * which therefore must not be null.
     */
    public String getSchoolName(String schoolId){
        String schoolName = " ";
        for(ParseObject school : schoolObjects){
            if(schoolId.equalsIgnoreCase(school.getObjectId()) && school.getString("Name") != null)
                schoolName = school.getString("Name");
        }
        return schoolName;
    }

    /**
     * Same lookup over instituteObjects using the lower-case "name" field, also falling back to a
     * single space.
     */
    public String getInstituteName(String instituteId){
        String instituteName = " ";
        for(ParseObject institute : instituteObjects){
            if(instituteId.equalsIgnoreCase(institute.getObjectId()) && institute.getString("name") != null)
                instituteName = institute.getString("name");
        }
        return instituteName;
    }

    public String getFranchiseName(String franchiseId){
        // Unlike the other lookups, this returns the text "Franchise" when there is no match and
        // tolerates a null franchise list.
        String franchiseName = "Franchise";
        if(franchiseObjects!=null&&franchiseObjects.size()>0){
            for (ParseObject franchise : franchiseObjects) {
                if (franchiseId.equalsIgnoreCase(franchise.getObjectId()) && franchise.getString("name") != null)
                    franchiseName = franchise.getString("name");
            }
        }
        return franchiseName;
    }

    /**
     * Adapter tap callback. Every tap is routed into the selection rules.
     */
    @Override
    public void onAdd(ParseObject pObject) {
        selectKidProfile(pObject);
    }

    /**
     * Applies the selection rules. Teachers are chosen one at a time, and so are student-login
     * kids. Parent-managed kids can be chosen together, and tapping a different class replaces the
     * selection. For example, tapping kid A and then kid B gives {A,B}; a login kid C then gives
     * {C}; a teacher T then gives {T}.
     */
    public void selectKidProfile(ParseObject pObject){
        if (selectedUserIds == null)
            selectedUserIds = new ArrayList<>();
        if (selectedMap == null)
            selectedMap = new HashMap<>();
        // The tapped profile is already selected, so this is a deselect or a swap.
        if(selectedMap.get(pObject.getObjectId())!=null){
            if(pObject.getClassName().equalsIgnoreCase("Kid")){
                ParseObject primarySelection=selectedMap.get(pObject.getObjectId());
                // Both entries are student logins under the same id, so the whole selection is
                // cleared.
                if(pObject.getBoolean("studentLogin")&&primarySelection.getBoolean("studentLogin")){
                    selectedMap.clear();
                    selectedUserIds.clear();
                }else if(!pObject.getBoolean("studentLogin")&&!primarySelection.getBoolean("studentLogin")){
                    // Only this regular kid is deselected, and any other selected kids stay.
                    selectedMap.remove(pObject.getObjectId());
                    selectedUserIds.remove(pObject.getObjectId());
                }else {
                    // The student-login flag differs between the tapped and stored objects with
                    // the same id. If the value the map iterator yields first is a student login,
                    // the selection is cleared; the tapped object then replaces the stored one.
                    Set<Map.Entry<String, ParseObject>> entrySet = selectedMap.entrySet();
                    Iterator<Map.Entry<String, ParseObject>> mapIterator = entrySet.iterator();
                    List<ParseObject> primaryList=new ArrayList<>();
                    while (mapIterator.hasNext()) {
                        Map.Entry<String, ParseObject> mapEntry = mapIterator.next();
                        ParseObject primary=mapEntry.getValue();
                        primaryList.add(primary);
                    }
                    if(primaryList.size()>0&&primaryList.get(0).getBoolean("studentLogin")){
                        selectedMap.clear();
                        selectedUserIds.clear();
                    }
                    selectedMap.put(pObject.getObjectId(), pObject);
                    selectedUserIds.add(pObject.getObjectId());
                }
            }else{
                // A selected teacher or other non-kid is simply deselected.
                selectedMap.remove(pObject.getObjectId());
                selectedUserIds.remove(pObject.getObjectId());
            }
        }else if(tempUserType!=null&&pObject.getClassName().equalsIgnoreCase(tempUserType)){
            // Same class as the last tap and not yet selected. A teacher replaces the current
            // selection, so only one teacher is ever selected at a time.
            if(pObject.getClassName().equalsIgnoreCase("Teacher")) {
                selectedMap.clear();
                selectedUserIds.clear();
            }else{
                // A student-login kid always starts a fresh selection, so it never sits beside
                // other kids.
                if(pObject.getBoolean("studentLogin")){
                    selectedMap.clear();
                    selectedUserIds.clear();
                }else {
                    Set<Map.Entry<String, ParseObject>> entrySet = selectedMap.entrySet();
                    Iterator<Map.Entry<String, ParseObject>> mapIterator = entrySet.iterator();
                    List<ParseObject> primaryList=new ArrayList<>();
                    while (mapIterator.hasNext()) {
                        Map.Entry<String, ParseObject> mapEntry = mapIterator.next();
                        ParseObject primary=mapEntry.getValue();
                        primaryList.add(primary);
                    }
                    // A regular kid is added to other regular kids, but first clears the selection
                    // when the value the iterator yields first is a student login.
                    if(primaryList.size()>0&&primaryList.get(0).getBoolean("studentLogin")){
                        selectedMap.clear();
                        selectedUserIds.clear();
                    }
                }
            }
            selectedMap.put(pObject.getObjectId(), pObject);
            selectedUserIds.add(pObject.getObjectId());
        }else{
            // First tap, or a tap on a different class than the last one, starts a new one-item
            // selection.
            selectedMap.clear();
            selectedUserIds.clear();
            selectedMap.put(pObject.getObjectId(), pObject);
            selectedUserIds.add(pObject.getObjectId());
        }
        // Remembered for the next tap's same-class check.
        tempUserType=pObject.getClassName();

        // Redraws the list so the highlighted items match the new selectedMap.
        profileSelectionAdapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes every kid whose FamilyID equals the given one. Removal happens only for kids
     * present in selectedMap. A kid without a FamilyID makes equals throw.
     */
    public void getKidsFroFamilyId(String familyID ,boolean shouldAdd){
        if(kidObjects!=null&&kidObjects.size()>0) {
            for (ParseObject pObject : kidObjects) {
                if (pObject.getString("FamilyID").equals(familyID)) {
                    if (shouldAdd) {
                        selectedMap.put(pObject.getObjectId(), pObject);
                        selectedUserIds.add(pObject.getObjectId());
                    } else {
                        if (selectedMap.get(pObject.getObjectId()) != null) {
                            selectedMap.remove(pObject.getObjectId());
                            selectedUserIds.remove(pObject.getObjectId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs at least one selected profile, otherwise it only shows a short toast.
     */
    public void Login(View view){
        if(selectedMap!=null&&selectedMap.size()>0) {
            // Set before the task starts, so the screen closes as soon as it resumes after the
            // hand-off.
            isNext=true;
            new Next().execute();
        } else
            Toast.makeText(getApplicationContext(),"Please select appropriate profile ",Toast.LENGTH_SHORT).show();

    }

    /**
     * Builds the hand-off intent in the background while the progress dialog is shown, then starts
     * it on the main thread.
     */
    public class Next extends AsyncTask<ParseObject,ParseObject,Intent>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Intent doInBackground(ParseObject... params) {

            // Copies the selected values into a list. HashMap iteration order is unspecified, so
            // "first selected" below means whichever value comes out first.
            Set<Map.Entry<String, ParseObject>> entrySet = selectedMap.entrySet();
            Iterator<Map.Entry<String, ParseObject>> mapIterator = entrySet.iterator();
            List<ParseObject> selectedProfiles=new ArrayList<>();
            while (mapIterator.hasNext()) {
                Map.Entry<String, ParseObject> mapEntry = mapIterator.next();
                ParseObject primary=mapEntry.getValue();
                selectedProfiles.add(primary);
            }


            Intent intent = new Intent(JuniorProfileSelectionActivity.this, JuniorInformationActivity.class);
            intent.putExtra("phoneNumber", phoneNumberEntered);
            intent.putExtra("otp", otpEntered);
            intent.putExtra("registeredUserId", registeredUserId);
            intent.putExtra("IsDirector",IsDirector);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedObjects", (Serializable)selectedProfiles);
            // Parents are forwarded only for parent-managed kids, judged by the first selected
            // profile. Login and teacher selections carry no parentObject.
            if(selectedProfiles.get(0).getClassName().equals("Kid")&&parentObjects!=null&&parentObjects.size()>0&&!selectedProfiles.get(0).getBoolean("studentLogin")) {
                List<ParseObject> temp = new ArrayList<>();
                for (int i = 0; selectedProfiles.size() > i; i++) {
                    List<ParseObject> parent = new ArrayList<>(parentObjects);
                    // Each matching parent is moved from parentObjects into temp, so a shared
                    // parent is sent once. For example, kids K1 and K2 in family F with parents P1
                    // (F) and P2 (G): K1 moves P1, K2 finds nothing, and temp becomes [P1].
                    for (int j = 0; parentObjects.size() > j; j++)
                        if (selectedProfiles.get(i).getString("FamilyID").equals(parentObjects.get(j).getString("FamilyID"))) {
                            temp.add(parentObjects.get(j));
                            parent.remove(parentObjects.get(j));
                        }
                    parentObjects = parent;
                }
                bundle.putSerializable("parentObject", (Serializable) temp);
            }
            // Records a student login in the shared preferences when the first selected profile is
            // a student-login kid.
            if(selectedProfiles.get(0).getClassName().equals("Kid")&&selectedProfiles.get(0).getBoolean("studentLogin"))
                juniorPreferences.setIsStudentLogin(true);

            intent.putExtras(bundle);
            // Clears the task so the back button cannot return to this selection screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return intent;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);
            // Dismisses the dialog before starting the next screen. A null intent would only
            // dismiss it.
            progressDialog.dismiss();
            if(intent!=null)
                startActivity(intent);
        }
    }

    /**
     * Opens a mail chooser addressed to the support address from resources, with the entered phone
     * number in the subject.
     */
    public void onCorrectionRequired(View v){
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Notification - "+phoneNumberEntered);
        mailIntent.putExtra(Intent.EXTRA_TEXT, "");
        mailIntent.setType("text/html");
        // The chooser opens only if some app can handle the send intent; otherwise the tap does
        // nothing.
        if (mailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(mailIntent, "Send mail"));
        }
    }



}
