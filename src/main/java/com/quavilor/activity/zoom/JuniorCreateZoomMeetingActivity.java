/*
 * Lets a staff user either choose an audience and start a new Zoom meeting, or start a meeting
 * already stored as a LiveMeeting Parse record whose id arrives in the intent. On the new-meeting
 * path, RecipientFragment broadcasts the selection, mMessageReceiver sorts it into per-type id
 * lists and shows a summary, onClickStartmeeting schedules a meeting through PreMeetingService,
 * and onScheduleMeeting passes the created item to onClickJoin, which saves LiveMeeting records
 * and then starts the meeting. On the stored-meeting path, LiveMeetingObjects loads the meeting id
 * in the background, marks the matching records as not scheduled and starts the meeting, falling
 * back to listMeeting and onListMeeting when the SDK has no local item. The flags
 * isMeetingCreated, isNotified and listCall decide which SDK callbacks act.
 */
package com.quavilor.activity.zoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import us.zoom.sdk.AccountService;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MobileRTCDialinCountry;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.StartMeetingParams4NormalUser;
import us.zoom.sdk.ZoomSDK;

/**
 * The activity registers itself as a PreMeetingServiceListener only just before it schedules or
 * lists meetings, and onDestroy removes it.
 */
public class JuniorCreateZoomMeetingActivity extends JuniorBaseActivity  implements PreMeetingServiceListener {
    TextView titleTv ;
    EditText topicEt;
    LinearLayout fragmentContainer;
    RelativeLayout atAllLayout;
    ImageView selectImage,unSelectImage;
    List<SelectedObjectForLearning> recipientList;
    LinearLayout progressPanel;
    /**
     * Rebuilt on every broadcast; onClickJoin writes one LiveMeeting record for each list that is
     * not empty.
     */
    List<String> messageClassroomIds,messageGroupIds,messageKidIds,messageAllTeachers,messageTeacherIds;
    private Map<String,String> senderInfo=null;
    /**
     * Filled by onClickSchedule with an 8-character value that has at least one upper case letter,
     * one lower case letter and one digit.
     */
    String password;
    LinearLayout startMeetLayout;
    TextView selectedAudianceTv;
    TextView startMeetButton;
    /**
     * Stays null when the SDK is not initialized, in which case onClickSchedule returns without
     * scheduling anything.
     */
    private PreMeetingService mPreMeetingService = null;
    /**
     * Dial-in country taken from the account service and copied into each scheduled meeting item.
     */
    MobileRTCDialinCountry mCountry;
    /**
     * Set only by the start button, so onScheduleMeeting ignores scheduling results that this
     * screen did not request.
     */
    boolean isMeetingCreated = false;
    /**
     * Once true, onScheduleMeeting ignores further callbacks, so the LiveMeeting records are saved
     * only once per scheduled meeting.
     */
    boolean isNotified = false;
    /**
     * Read from the intent; null selects the new-meeting path and a value selects the
     * stored-meeting path.
     */
    String startMeetingObjectId = null;
    /**
     * Filled by LiveMeetingObjects off the main thread and read later by onPostExecute and
     * onListMeeting.
     */
    String startMeetingId;
    String startMeetingPassword;
    /**
     * Every LiveMeeting record that shares the stored meeting id and password; each one is flagged
     * isScheduled false before the meeting starts.
     */
    List<ParseObject> startMeetingObject;
    TextView pickAudienceTv;

    /**
     * Set just before listMeeting so that onListMeeting acts only on a list this screen requested;
     * it is cleared on the first callback.
     */
    private boolean listCall = false;
    private AccountService mAccoutnService;
    /**
     * Binds the views, registers the recipient receiver and picks a path from the intent extra,
     * either showing the recipient picker or starting LiveMeetingObjects. The SDK services are
     * fetched last, and the activity finishes if the SDK is initialized but either service is
     * missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_create_zoom_meeting);
        titleTv = findViewById(R.id.titleTv);
        topicEt = findViewById(R.id.topicEt);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        atAllLayout = findViewById(R.id.at_all_layout);
        selectImage = findViewById(R.id.selectImage);
        unSelectImage = findViewById(R.id.unselectImage);
        progressPanel = findViewById(R.id.progressPanel);
        startMeetLayout = findViewById(R.id.startMeetLayout);
        selectedAudianceTv = findViewById(R.id.selectedAudianceTv);
        startMeetButton = findViewById(R.id.startMeetButton);
        pickAudienceTv = findViewById(R.id.pickAudience);
        progressPanel.setVisibility(View.GONE);
        hideKeyboard(topicEt);
        // Selections from RecipientFragment arrive under this action string; onDestroy unregisters
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("recipientListForLearning"));

        try {
            startMeetingObjectId = getIntent().getStringExtra("LiveMeetingObjectId");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Without a stored meeting id the user must pick an audience first, so the picker fragment
        // is loaded into fragment_container.
        if(startMeetingObjectId == null){
            titleTv.setText("Pick your Audience");
            Bundle args=new Bundle();
            args.putBoolean("isTeacher", true);
            Fragment fragment=new RecipientFragment();
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            fragment.setArguments(args);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
            // Only center-head and director builds get the @All switch; the other builds hide it.
            if(isCenterHeadApplication() || isDirectorApplication()){
                atAllLayout.setVisibility(View.VISIBLE);
            } else {
                atAllLayout.setVisibility(View.GONE);
            }
        } else {
            // A stored meeting already has its audience, so the @All switch is hidden and the
            // background load starts straight away.
            atAllLayout.setVisibility(View.GONE);
            new LiveMeetingObjects().execute();

        }
        // selectImage being visible means @All is on; each click flips the two images and reloads
        // the recipient fragment with a matching "allow" argument.
        atAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning @All off clears senderInfo, so the next broadcast shows the per-type
                // summary again.
                if(selectImage.getVisibility() == View.VISIBLE){
                    selectImage.setVisibility(View.GONE);
                    unSelectImage.setVisibility(View.VISIBLE);
                    senderInfo = null;
                    final Bundle args=new Bundle();
                    args.putBoolean("allow",false);
                    FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                    Fragment fragment=new RecipientFragment();
                    fragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.commit();
                } else {
                    selectImage.setVisibility(View.VISIBLE);
                    unSelectImage.setVisibility(View.GONE);
                    // Turning @All on empties the individual selection and builds senderInfo with
                    // the school id as both SchoolID and groupSchoolId.
                    recipientList =new ArrayList<>();
                    Bundle args=new Bundle();
                    args.putBoolean("allow",true);
                    FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                    Fragment fragment=new RecipientFragment();
                    fragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.commit();
                    senderInfo=new HashMap<>();
                    senderInfo.put("SchoolID",juniorPreferences.getSchoolID());
                    senderInfo.put("groupSchoolId",juniorPreferences.getSchoolID());
                    senderInfo.put("name","@All");

                }
            }
        });

        // If the SDK is not initialized, both services stay null and scheduling becomes a no-op
        // instead of finishing the activity.
        if (ZoomSDK.getInstance().isInitialized()) {
            mAccoutnService = ZoomSDK.getInstance().getAccountService();
            mPreMeetingService = ZoomSDK.getInstance().getPreMeetingService();
            mCountry = mAccoutnService != null ? mAccoutnService.getAvailableDialInCountry() : null;

            // Finishing here stops the user from reaching a start button that could not schedule
            // or list meetings.
            if (mAccoutnService == null || mPreMeetingService == null) {
                finish();
            }

        }
    }

    /**
     * Called from onListMeeting when the SDK still has no item for startMeetingId after listing.
     * It hides the picker and the start button and leaves the pick-audience link visible, so the
     * user can switch to creating a new meeting.
     */
    public void noMeetingFound(){
        titleTv.setText("Error!!");
        selectedAudianceTv.setVisibility(View.VISIBLE);
        pickAudienceTv.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        startMeetButton.setVisibility(View.GONE);
        startMeetLayout.setVisibility(View.VISIBLE);
        selectedAudianceTv.setText("There is no Zoom meeting with meeting Id: " + startMeetingId + " in current zoom login. For starting new meeting, please click on Pick your Audience  ");

    }

    public void onClickPickYourAudience(View view){
        titleTv.setText("Pick your Audience");
        selectedAudianceTv.setText("");
        pickAudienceTv.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        Bundle args=new Bundle();
        args.putBoolean("isTeacher", true);
        Fragment fragment=new RecipientFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        fragment.setArguments(args);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        if(isCenterHeadApplication() || isDirectorApplication()){
            atAllLayout.setVisibility(View.VISIBLE);
        } else {
            atAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the broadcast receiver and removes the listener added by either onClickSchedule
     * or the list fallback, so no callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mPreMeetingService != null) {
            mPreMeetingService.removeListener(this);
        }
        super.onDestroy();
    }
    /**
     * Hides the button before scheduling so it cannot be pressed twice. isMeetingCreated must be
     * set before onClickSchedule, because the scheduling callback ignores results while it is
     * false. onClickSchedule shows the button again only when scheduleMeeting fails at once.
     */
    public void onClickStartmeeting(View view){
        startMeetButton.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        isMeetingCreated = true;
        onClickSchedule();
    }

    /**
     * Receives the selected recipients under "selectedLearningClassDetails", sorts their ids by
     * recipientType, removes kids already covered by a chosen classroom or group, and switches the
     * screen from the picker to a summary with the start button.
     */
    private BroadcastReceiver mMessageReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle=intent.getExtras();
            recipientList =new ArrayList<>();
            recipientList=(List<SelectedObjectForLearning>)bundle.getSerializable("selectedLearningClassDetails");
            for (int i=0; i< recipientList.size(); i++){
                SelectedObjectForLearning selectedObjectForLearning = recipientList.get(i);
                if(selectedObjectForLearning .recipientType.equalsIgnoreCase("TEACHERCLASS")){
                }else if(selectedObjectForLearning .recipientType.equalsIgnoreCase("GROUPS")){
                }
              }
            // New lists on every broadcast, so ids from an earlier selection never reach
            // onClickJoin.
            messageClassroomIds = new ArrayList<>();
            messageGroupIds = new ArrayList<>();
            messageKidIds =new ArrayList<>();
            messageTeacherIds = new ArrayList<>();
            messageAllTeachers = new ArrayList<>();
            if(recipientList != null){
                // recipientType is compared case-insensitively, and entries with any other type
                // are dropped without notice.
                for (int i=0; i< recipientList.size(); i++){
                    SelectedObjectForLearning selectedObjectForLearning = recipientList.get(i);
                    if(selectedObjectForLearning .recipientType.equalsIgnoreCase("TEACHERCLASS")){
                        messageClassroomIds.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning .recipientType.equalsIgnoreCase("GROUPS")){
                        messageGroupIds.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning .recipientType.equalsIgnoreCase(Constants.KID)){
                        messageKidIds.add(selectedObjectForLearning.objectID);
                    } else if(selectedObjectForLearning .recipientType.equalsIgnoreCase("ALL_TEACHERS")){
                        messageAllTeachers.add(selectedObjectForLearning.objectID);
                    } else if(selectedObjectForLearning .recipientType.equalsIgnoreCase("Teacher")){
                        messageTeacherIds.add(selectedObjectForLearning.objectID);
                    }
                }
                // Drop kids already covered by a selected classroom
                if(messageKidIds.size() > 0){
                    if(messageClassroomIds != null && messageClassroomIds.size()  > 0) {
                        for(String classId : messageClassroomIds){
                            // Example: classroom c1 holds kids k1 and k2, and kids k2 and k3 were
                            // also picked, so messageKidIds ends as [k3] and k2 is invited only
                            // through the classroom record.
                            List<Kid> listOfKidsForClass = getKidsForClass(classId);
                            if(listOfKidsForClass != null && listOfKidsForClass.size() > 0){
                                for(Kid kid : listOfKidsForClass){
                                    // The method returns null for an empty class, which the null
                                    // check above already covers.
                                    if(messageKidIds.size() > 0 && messageKidIds.contains(kid.getKidId()) ){
                                        messageKidIds.remove(kid.getKidId());
                                    }

                                }
                            }
                        }
                    }
                }
                // Drop kids already covered by a selected group
                if(messageKidIds.size() > 0){
                    if(messageGroupIds != null && messageGroupIds.size()  > 0) {
                        for(String groupId : messageGroupIds){
                            // Only group members whose map type is Constants.KID are compared, so
                            // other members of the group do not affect the kid list.
                            List<String> listOfKidsForgroup = getKidsFroGroupId( groupId);
                            if(listOfKidsForgroup != null && listOfKidsForgroup.size() > 0){
                                for(String  kidId : listOfKidsForgroup){
                                    if(messageKidIds.size() > 0 && messageKidIds.contains(kidId) ){
                                        messageKidIds.remove(kidId);
                                    }

                                }
                            }
                        }
                    }
                }

                try {
                    // The first line comes from setText and every later part is appended, so each
                    // new selection replaces the previous summary.
                    selectedAudianceTv.setText("");

                    if(messageClassroomIds.size() > 0)
                    {
                        if(messageClassroomIds.size() == 1){
                            selectedAudianceTv.setText("1 Classroom");
                        } else {
                            // Example: 3 classrooms give "3 Classroom", because the same word is
                            // used for every count above one.
                            selectedAudianceTv.setText(messageClassroomIds.size() + " Classroom");
                        }

                    }

                    if(messageGroupIds.size() > 0){
                        selectedAudianceTv.append("\n");
                        if(messageGroupIds.size() == 1){
                            selectedAudianceTv.append("1 Group");
                        } else {
                            selectedAudianceTv.append(messageGroupIds.size() +" Group");
                        }
                    }

                    if(messageKidIds.size() > 0){
                        selectedAudianceTv.append("\n");
                        if(messageKidIds.size() == 1){
                            selectedAudianceTv.append("1 Child");
                        } else {
                            selectedAudianceTv.append(messageKidIds.size() +" Children");
                        }
                    }

                    // When all teachers are chosen, individual teacher ids are left out of the
                    // summary, and onClickJoin follows the same precedence.
                    if(messageAllTeachers.size() > 0){
                        selectedAudianceTv.append("\n");
                        selectedAudianceTv.append("@ All Teachers");
                    } else if(messageTeacherIds.size() > 0){

                        if(messageTeacherIds.size() == 1){
                            selectedAudianceTv.append("1 Teacher");
                        } else {
                            selectedAudianceTv.append(messageTeacherIds.size() +" Teachers");
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // With @All on, this line replaces whatever per-type summary was built above.
            if(senderInfo != null){
                selectedAudianceTv.setText("@All School");
            }
            // Hides the picker and shows the start button, so onClickStartmeeting can only be
            // reached after a selection has been received.
            titleTv.setText("Selected Audience");
            titleTv.setTextColor(getResources().getColor(R.color.pink));
            startMeetLayout.setVisibility(View.VISIBLE);
            startMeetButton.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.GONE);
        }
    };
    
    /**
     * Classrooms of type 2 use the daycare kid query for the super school's branch when the
     * custom-diary feature value is 2; every other case uses the ordered kid list for the class
     * id. Returns null when the class has no kids or the database throws SQLException, so callers
     * must check for null.
     */
    public List<Kid> getKidsForClass(String id){
        try {
            Classroom classroom = DBUtil.getClassroomForGivenClassroomId(id);
            List<Kid> kidList = null;
            if(classroom != null && classroom.getClassroomType() == 2){
                if ( JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary()== 2){
                    kidList = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());
                } else {
                    kidList = DBUtil.getAllKidsInOrderForGivenClassId(id);
                }
            }else{
                kidList = DBUtil.getAllKidsInOrderForGivenClassId(id);
            }
            if(kidList != null && kidList.size() > 0 ){
                return kidList;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Collects the user ids of group map entries typed Constants.KID. It returns an empty list
     * when the group has no kid members, and null when the group is not found, the database
     * throws, or reading the maps throws.
     */
    public List<String> getKidsFroGroupId(String id){
        try {
            Group group = DBUtil.getGroupForGivenGroupId(id);
            if(group != null){
                try {

                    List<String> kidIdList = new ArrayList<>();
                    Collection<GroupMap> groupMaps = group.getGroupMaps();
                    for (GroupMap groupMap : groupMaps) {
                        if (groupMap.getType().equals(Constants.KID)) {
                            kidIdList.add(groupMap.getUserId());
                        }
                    }
                    return kidIdList;
                }catch (Exception e ){
                    return null;
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Adds one character from each enabled set first, so every enabled set appears at least once,
     * then fills up to len from all enabled sets joined together. Example: len 8 with all three
     * sets gives one upper case letter, one lower case letter, one digit and five characters drawn
     * from 62. If len is smaller than the number of enabled sets, the result is longer than len.
     * With no set enabled and len above zero, nextInt(0) throws IllegalArgumentException.
     */
    public static String generateRandomPassword(int len, boolean dic1, boolean dic2, boolean dic3) {
        // SecureRandom is used because the result becomes the meeting password that is shared with
        // invitees.
        Random rand = new SecureRandom();
        String dic = "";
        StringBuilder result = new StringBuilder(len);
        String dic1_str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String dic2_str = "abcdefghijklmnopqrstuvwxyz";
        String dic3_str = "0123456789";

        if (dic1) {
            dic += dic1_str;
            result.append(dic1_str.charAt(rand.nextInt(25)));
        }

        if (dic2) {
            dic += dic2_str;
            result.append(dic2_str.charAt(rand.nextInt(25)));
        }

        if (dic3) {
            dic += dic3_str;
            result.append(dic3_str.charAt(rand.nextInt(9)));
        }
        // The loop starts at the current length, so the characters already added count toward len.
        for (int i = result.length(); i < len; ++i) {
            result.append(dic.charAt(rand.nextInt(dic.length())));
        }

        return result.toString();
    }

    /**
     * Builds a meeting item that starts now, with the fixed topic "Online Class", a fresh
     * password, the device time zone, the host required before others can join, and no waiting
     * room. A successful scheduleMeeting only queues the request; the meeting item comes back
     * later through onScheduleMeeting.
     */
    public void onClickSchedule() {
        if (mPreMeetingService == null) {
            return;
        }
        String timeZone = TimeZone.getDefault().getID();
        password = generateRandomPassword(8,true,true,true);
        MeetingItem meetingItem = mPreMeetingService.createScheduleMeetingItem();
        meetingItem.setMeetingTopic("Online Class");
        meetingItem.setStartTime(new Date().getTime());
        meetingItem.setCanJoinBeforeHost(false);
        meetingItem.setPassword(password);
        meetingItem.setAvailableDialinCountry(mCountry);
        meetingItem.setEnableMeetingToPublic(true);
        meetingItem.setEnableWaitingRoom(false);
        meetingItem.setOnlySignUserCanJoin(false);
        meetingItem.setHostInChinaEnabled(false);
        meetingItem.setHostVideoOff(false);
        meetingItem.setUsePmiAsMeetingID(false);
        meetingItem.setTimeZoneId(timeZone);

        if (mPreMeetingService != null) {

            // The listener has to be added before scheduleMeeting, or onScheduleMeeting would
            // never be called for this request.
            mPreMeetingService.addListener(this);
            PreMeetingService.ScheduleOrEditMeetingError ret = mPreMeetingService.scheduleMeeting(meetingItem);
            // When the request is rejected at once, the error enum name is shown and the start
            // button comes back so the user can retry.
            if (ret != PreMeetingService.ScheduleOrEditMeetingError.SUCCESS) {
                Toast.makeText(this, ret.toString(), Toast.LENGTH_LONG).show();
                progressPanel.setVisibility(View.GONE);
                startMeetButton.setVisibility(View.VISIBLE);
            } else {
                progressPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            Toast.makeText(this, "User not login.", Toast.LENGTH_LONG).show();
            finish();
        }

    }
    /**
     * Ignores every list result unless listCall was set by the LiveMeetingObjects fallback. It
     * then looks up startMeetingId again and repeats the stored-meeting start flow. parseLong
     * throws NumberFormatException if the stored id is not numeric.
     */
    @Override
    public void onListMeeting(int i, List<Long> list) {

        if (listCall) {
            listCall = false;
            // The real-name authentication screen is enabled only when the SDK's own meeting UI is
            // in use, and suppressed when the UI is customized.
            if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
                ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(false);
            } else {
                ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(true);
            }
            final PreMeetingService meetingService = ZoomSDK.getInstance().getPreMeetingService();
            progressPanel.setVisibility(View.GONE);
            if (meetingService != null) {
                MeetingItem item = meetingService.getMeetingItemByUniqueId(Long.parseLong(startMeetingId));
                if(item != null){
                    final MeetingService ms = ZoomSDK.getInstance().getMeetingService();
                    // All records that share the meeting id and password are flagged isScheduled
                    // false, and the meeting starts only after that save succeeds.
                    for (com.parse.ParseObject liveMeetingObject: startMeetingObject){
                        liveMeetingObject.put("isScheduled", false);
                    }
                    ParseObject.saveAllInBackground(startMeetingObject, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null){
                                MeetingOptions opts = new MeetingOptions();
                                StartMeetingParams4NormalUser params = new StartMeetingParams4NormalUser();
                                params.meetingNo = startMeetingId;
                                ms.startMeetingWithParams(JuniorCreateZoomMeetingActivity.this, params, opts);
                                // The activity finishes after asking the SDK to start, so pressing
                                // back does not return to this screen.
                                finish();

                            } else {
                                Toast.makeText(JuniorCreateZoomMeetingActivity.this, "Unable to start the meeting.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    noMeetingFound();
                }
            }

        }
    }

    /**
     * Acts only on a success code (0), only after the start button was pressed, and only once. A
     * later duplicate callback returns early because isNotified is already true.
     */
    @Override
    public void onScheduleMeeting(int i, long meetingUniqueId) {

        if (i != 0  || !isMeetingCreated || isNotified) {  return; }
        PreMeetingService meetingService = ZoomSDK.getInstance().getPreMeetingService();
        if(meetingService != null){
            MeetingItem item =  meetingService.getMeetingItemByUniqueId(meetingUniqueId);
            // Set before onClickJoin runs; onClickJoin sets it again so that direct calls are
            // covered as well.
            isNotified = true;
            onClickJoin(item);
        }
    }

    public void onClickJoin(final MeetingItem item) {
        List<ParseObject> liveMeetingList = new ArrayList<>();
        isNotified = true;

        // The @All state is read from the image visibility rather than from senderInfo, so both
        // must stay in step through the toggle listener.
        if (selectImage.getVisibility() == View.VISIBLE) {
            // send all
            List<String> allSchoolIds = new ArrayList<>();
            allSchoolIds.add(juniorPreferences.getSchoolID());
            ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
            liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
            liveMeetingObj.put("password", item.getPassword());
            liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
            liveMeetingObj.put("medium", "zoom");
            liveMeetingObj.put("recipientType", "ALL");
            liveMeetingObj.put("recipientIds", allSchoolIds);
            liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
            liveMeetingList.add(liveMeetingObj);
        } else {
            if (messageClassroomIds != null && messageClassroomIds.size() > 0) {
                ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
                liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
                liveMeetingObj.put("password", item.getPassword());
                liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
                liveMeetingObj.put("medium", "zoom");
                liveMeetingObj.put("recipientType", "classroom");
                liveMeetingObj.put("recipientIds", messageClassroomIds);
                liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                liveMeetingList.add(liveMeetingObj);
            }
            if (messageGroupIds != null && messageGroupIds.size() > 0) {
                ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
                liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
                liveMeetingObj.put("password", item.getPassword());
                liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
                liveMeetingObj.put("medium", "zoom");
                liveMeetingObj.put("recipientType", "group");
                liveMeetingObj.put("recipientIds", messageGroupIds);
                liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                liveMeetingList.add(liveMeetingObj);
            }
            if (messageKidIds != null && messageKidIds.size() > 0) {
                ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
                liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
                liveMeetingObj.put("password", item.getPassword());
                liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
                liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                liveMeetingObj.put("medium", "zoom");
                liveMeetingObj.put("recipientType", "kid");
                liveMeetingObj.put("recipientIds", messageKidIds);
                liveMeetingList.add(liveMeetingObj);
            }
            if (messageAllTeachers != null && messageAllTeachers.size() > 0) {
                List<String> allTeachersList = new ArrayList<>();
                // ALLTEACHERS records store the school id as their only recipient instead of the
                // selected ids.
                allTeachersList.add(juniorPreferences.getSchoolID());
                ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
                liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
                liveMeetingObj.put("password", item.getPassword());
                liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
                liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                liveMeetingObj.put("medium", "zoom");
                liveMeetingObj.put("recipientType", "ALLTEACHERS");
                liveMeetingObj.put("recipientIds", allTeachersList);
                liveMeetingList.add(liveMeetingObj);

            } else if (messageTeacherIds != null && messageTeacherIds.size() > 0){
                ParseObject liveMeetingObj = new ParseObject("LiveMeeting");
                liveMeetingObj.put("meetingId", String.valueOf(item.getMeetingNumber()));
                liveMeetingObj.put("password", item.getPassword());
                liveMeetingObj.put("createdBy", juniorPreferences.getUserID());
                liveMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                liveMeetingObj.put("medium", "zoom");
                liveMeetingObj.put("recipientType", "teacher");
                liveMeetingObj.put("recipientIds", messageTeacherIds);
                liveMeetingList.add(liveMeetingObj);
            }
        }
        Toast.makeText(this, "Starting Live session", Toast.LENGTH_LONG).show();

        // The meeting is started only after every record has saved. On failure the progress panel
        // is hidden and the start button, hidden earlier, stays hidden.
        ParseObject.saveAllInBackground(liveMeetingList, new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {
                    if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
                        ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(false);
                    } else {
                        ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(true);
                    }
                    MeetingService ms = ZoomSDK.getInstance().getMeetingService();
                    MeetingOptions opts = new MeetingOptions();
                    StartMeetingParams4NormalUser params = new StartMeetingParams4NormalUser();
                    // The meeting number is turned into a string by concatenation, the same form
                    // saved in the records' meetingId.
                    params.meetingNo = item.getMeetingNumber() + "";
                    ms.startMeetingWithParams(JuniorCreateZoomMeetingActivity.this, params, opts);
                    finish();
                } else{
                    progressPanel.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Only scheduling and listing matter to this screen, so edit results are ignored.
     */
    @Override
    public void onUpdateMeeting(int i, long l) {

    }

    /**
     * Delete results are ignored for the same reason.
     */
    @Override
    public void onDeleteMeeting(int i) {

    }

    /**
     * Loads a stored LiveMeeting by the id from the intent, then in onPostExecute either starts
     * the meeting directly or asks the SDK to list meetings when it has no local item for that id.
     */
    public class LiveMeetingObjects extends AsyncTask<ParseObject, ParseObject, Boolean>{

        /**
         * Runs off the main thread because the ParseUtil calls are blocking. It reads meetingId
         * and password from the record, then fetches every LiveMeeting record with the same pair,
         * so that all of them can be flagged together.
         */
        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                ParseObject startMeetingParseObject = ParseUtil.getParseObject("LiveMeeting", startMeetingObjectId);
                if(startMeetingParseObject != null){
                    startMeetingId = startMeetingParseObject.getString("meetingId");
                    startMeetingPassword = startMeetingParseObject.getString("password");
                    startMeetingObject = ParseUtil.getParseObjects("LiveMeeting", "meetingId", startMeetingId, "password", startMeetingPassword);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // Returns false when the record is missing, has no meetingId, or the fetch throws
            // ParseException.
            return startMeetingId != null;
        }
        /**
         * Runs on the main thread, so it can update views and start the meeting.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
                    ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(false);
                } else {
                    ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(true);
                }
                final PreMeetingService meetingService = ZoomSDK.getInstance().getPreMeetingService();
                if (meetingService != null) {
                    // A missing local item is not treated as an error here; it leads to the list
                    // fallback below.
                    MeetingItem item = meetingService.getMeetingItemByUniqueId(Long.parseLong(startMeetingId));
                    if(item != null){
                        final MeetingService ms = ZoomSDK.getInstance().getMeetingService();
                        for (com.parse.ParseObject liveMeetingObject: startMeetingObject){
                            liveMeetingObject.put("isScheduled", false);
                        }
                        ParseObject.saveAllInBackground(startMeetingObject, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null){
                                    MeetingOptions opts = new MeetingOptions();
                                    StartMeetingParams4NormalUser params = new StartMeetingParams4NormalUser();
                                    params.meetingNo = startMeetingId;
                                    ms.startMeetingWithParams(JuniorCreateZoomMeetingActivity.this, params, opts);
                                    finish();

                                } else {
                                    progressPanel.setVisibility(View.GONE);
                                    Toast.makeText(JuniorCreateZoomMeetingActivity.this, "Unable to start the meeting.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    } else {
                        // Meeting not cached locally yet; fetch the list and retry in onListMeeting
                        progressPanel.setVisibility(View.VISIBLE);
                        // listCall has to be set before listMeeting, otherwise onListMeeting would
                        // ignore the result and the screen would keep showing progress.
                        listCall = true;
                        mPreMeetingService.addListener(JuniorCreateZoomMeetingActivity.this);
                        mPreMeetingService.listMeeting();
                    }
                }
            } else {
                // Shown when the stored record could not be loaded. Nothing else on the screen
                // changes, so the user is left on the current view.
                Toast.makeText(JuniorCreateZoomMeetingActivity.this, "Unable to load the meeting.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears focus from the field and hides the soft keyboard for its window; the null check
     * covers a missing input method service.
     */
    private void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
