/*
 * Lets a staff user choose the recipients, an optional menu option, tags and a description for one
 * diary entry, then either hands off to JuniorDiaryOptionMarkingActivity or saves DiaryRecord
 * objects to Parse and the local database. The Diary arrives in the "DIARY" extra; setProfileIcon
 * then getMenuList decide whether an option menu or RecipientFragment is shown first.
 * RecipientFragment and TagFragment answer through local broadcasts, whose receivers reveal the
 * next controls step by step. goDiary expands classes and groups into unique kid ids and branches
 * on the optionMarking flag set while the menu was built. A refresh task reloads the diary tables
 * from Parse and closes the screen.
 */
package com.quavilor.activity.diary;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.table.TableUtils;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorYouTubeActivity;
import com.quavilor.adapter.DiaryMenuListAdapter;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.fragments.TagFragment;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.kaede.tagview.Tag;

public class JuniorDiaryRecipientsActivity extends JuniorBaseActivity {
    ListView menuListView;
    /**
     * Recipients chosen in RecipientFragment, as delivered by the "recipientListForLearning"
     * broadcast; each entry is a kid, class ("TEACHERCLASS") or group ("GROUPS") identified by
     * objectID.
     */
    List<SelectedObjectForLearning> recipientList;
    RelativeLayout multiRatingLayout;
    /**
     * The Diary read from the "DIARY" intent extra; most branches below switch on its getType()
     * value.
     */
    Diary diaryObject;
    FrameLayout fragmentContainer,tagFragmentContainer;
    ProfileIcon profileIcon;
    RelativeLayout classAndGroupLayout;
    RelativeLayout menuLayout;
    Button buttonNext;
    EditText diaryDescriptionEv;
    MyCustomProgressDialog progressDialog;
    TextView classAndGroupTv,menuTV;
    ToggleButton toggleSwitch;
    TextViewGotham refresh,cancel;
    ImageView menuPick;
    /**
     * Text of the picked menu entry; it is later sent as the "rating" field when non-empty.
     */
    String menuDetails;
    /**
     * DiaryItems row at the same list position as the picked menu entry; stays null when the menu
     * came from routine measures, because diaryItems is null on that path.
     */
    DiaryItems diaryItem;
    DiaryMenuListAdapter diaryMenuListAdapter;
    /**
     * childIds holds the de-duplicated kid ids computed by goDiary; completedKidIds is rebuilt by
     * getAllRecordsForDiary on each call.
     */
    List<String> menuList,childIds,completedKidIds;
    List<DiaryItems> diaryItems;
    /**
     * Texts of the tags last received from TagFragment; cleared and refilled on every tag
     * broadcast so it always mirrors the latest selection.
     */
    List<String> tagsList = new ArrayList<>();
    /**
     * isFromRating makes onResume close this screen after the option-marking screen returns;
     * optionMarking selects "NEXT" (option marking) over "POST" (direct save).
     */
    boolean isFromRating = false,optionMarking=false;
    /**
     * Set only by the long-press time picker; when null the saved record uses the current time as
     * its start.
     */
    private Date napStartTime = null;
    /**
     * Binds the views, hides every step control, restores the multi-rating toggle from preferences
     * and registers both broadcast receivers; which control becomes visible first is then decided
     * by setProfileIcon and getMenuList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_recipents);
        profileIcon = (ProfileIcon) findViewById(R.id.dairy_pic);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        tagFragmentContainer=(FrameLayout)findViewById(R.id.tagFragmentContainer);
        classAndGroupTv = (TextView)findViewById(R.id.classAndGroupTV);
        menuTV=(TextView)findViewById(R.id.menuTV);
        classAndGroupLayout = (RelativeLayout) findViewById(R.id.recipent_layout);
        menuLayout=(RelativeLayout)findViewById(R.id.menu_layout);
        diaryDescriptionEv = (EditText) findViewById(R.id.diaryDescription);
        buttonNext = (Button) findViewById(R.id.goto_diary);
        menuPick=(ImageView)findViewById(R.id.menu_pick);
        menuListView=(ListView)findViewById(R.id.menuList);
        multiRatingLayout=(RelativeLayout)findViewById(R.id.multi_rating_layout);
        toggleSwitch=(ToggleButton)findViewById(R.id.toggle);
        // The toggle mirrors the stored multi-rating preference; its click listener writes changes
        // back.
        if(juniorPreferences.getDiaryMultiRating()){
            toggleSwitch.setChecked(true);
        }else{
            toggleSwitch.setChecked(false);
        }

        // All step controls start hidden and are revealed as the user completes each step through
        // the menu, recipient and tag callbacks.
        classAndGroupLayout.setVisibility(View.GONE);
        diaryDescriptionEv.setVisibility(View.GONE);
        tagFragmentContainer.setVisibility(View.GONE);
         multiRatingLayout.setVisibility(View.GONE);
        buttonNext.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        menuListView.setVisibility(View.GONE);
        menuPick.setVisibility(View.GONE);
        refresh=(TextViewGotham)findViewById(R.id.post);
        cancel=(TextViewGotham)findViewById(R.id.btn_back);
        progressDialog = new MyCustomProgressDialog(this,"Please wait...");
        try{
            // Setting a transparent window background can fail, so it is guarded and only logged.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        // setProfileIcon, and through it the menu setup, only runs when a Diary extra is present.
        Serializable serializable = getIntent().getExtras().getSerializable("DIARY");
        if (serializable != null) {
            diaryObject = (Diary) serializable;
            setProfileIcon();
        }
        // These receivers stay registered until onDestroy unregisters them, so the fragments can
        // report back while the activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("recipientListForLearning"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mTagReceiver,
                new IntentFilter("TagsForDiary"));
        // The adapter position is reused to index diaryItems, which relies on menuList having been
        // built from diaryItems in the same order.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuDetails=diaryMenuListAdapter.getItem(position);
                menuListView.setVisibility(View.GONE);
                if(diaryItems!=null){
                    // diaryItems is null when the menu came from routine measures, so diaryItem
                    // stays unset in that case.
                    diaryItem=diaryItems.get(position);
                }
                menuTV.setText(menuDetails);
                menuPick.setVisibility(View.VISIBLE);
                callFragment();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(view);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefrash(v);
            }
        });

        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton toggle=(ToggleButton)view;
                if(toggle.isChecked()){
                    toggleSwitch.setChecked(true);
                    juniorPreferences.setDiaryMultiRating(true);
                }else{
                    toggleSwitch.setChecked(false);
                    juniorPreferences.setDiaryMultiRating(false);
                }
            }
        });

        // Long-pressing the button only does something for type 21 diaries, where it lets the user
        // back-date the start time before posting.
        buttonNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(diaryObject.getType() == 21) {
                    napTimePicker();
                }
                return true;
            }
        });
    }

   /**
    * Shows a time picker preset to now; the picked time is placed on today's date. Example: at
    * 14:30, picking 13:00 gives today 13:00, which is before now, so goDiary runs; picking 15:00
    * shows the error toast instead.
    */
   private void napTimePicker() {
       final Calendar calendar = Calendar.getInstance();
       final int year = calendar.get(Calendar.YEAR);
       final int month = calendar.get(Calendar.MONTH);
       final int day = calendar.get(Calendar.DATE);
       final int hour_picker = calendar.get(Calendar.HOUR_OF_DAY);
       final int minute_picker = calendar.get(Calendar.MINUTE);

       TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
           @Override
           public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
               napStartTime = getDate(year, month, day, hourOfDay, minute, 0);
               // Only past times are accepted; a time equal to or after the current moment is
               // rejected.
               if(napStartTime.before(new Date())){
                   goDiary(null);
               }else{
                   errorMessage();
               }
           }
       };
       // The last argument false shows the picker in 12-hour mode.
       final TimePickerDialog startTimePickerDialog = new TimePickerDialog(this,mTimeSetListener, hour_picker, minute_picker, false);
       startTimePickerDialog.show();
   }

    /**
     * Builds a Date from separate fields using the default time zone; month is zero-based as in
     * Calendar.
     */
    private Date getDate(int calender_year, int calender_month, int calender_day,
                         int calender_hour, int calender_min, int calender_sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calender_year);
        calendar.set(Calendar.MONTH, calender_month);
        calendar.set(Calendar.DATE, calender_day);
        calendar.set(Calendar.HOUR_OF_DAY, calender_hour);
        calendar.set(Calendar.MINUTE,calender_min);
        calendar.set(Calendar.SECOND,calender_sec);
        // Milliseconds are cleared so the result is exact to the second, not carrying the current
        // instant's milliseconds.
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    public void errorMessage() {
        Toast.makeText(getApplicationContext(),"Please select proper date", Toast.LENGTH_SHORT).show();
    }

    /**
     * Show or hide the shared progress dialog; failures such as a dismissed window are logged
     * instead of thrown.
     */
    public void showProgressDialog(boolean show) {
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Progress Dialog :", "" + e);
        }
    }

    /**
     * isFromRating is set just before starting the option-marking screen, so coming back from it
     * closes this screen too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isFromRating){
            finish();
        }
    }

    /**
     * Styles the header from the diary type, mapping several type codes to one icon; unknown types
     * get the generic icon and the name "Diary". It ends by calling getMenuList, which starts the
     * selection flow.
     */
    public void setProfileIcon(){
        profileIcon.setProfileMessageVisibalityGone();
        profileIcon.setProfileNameTextSize(20);
        profileIcon.setProfileNameTextColorBlack();
        profileIcon.setProfileName(diaryObject.getRoutineName());
        switch (diaryObject.getType()){
            case 11:
            case 19:
                profileIcon.setProfileImage(R.drawable.junior_diary_food);
                break;
            case 12:
                profileIcon.setProfileImage(R.drawable.junior_diary_diaper);
                break;
            case 13:
            case 20:
            case 21:
                profileIcon.setProfileImage(R.drawable.junior_diary_nap);
                break;
            case 14:
                profileIcon.setProfileImage(R.drawable.medicalnotes);
                break;
            case 16:
                profileIcon.setProfileImage(R.drawable.intelligence);
                break;
            case 17:
                profileIcon.setProfileImage(R.drawable.learning_style);
                break;
            case 18:
                profileIcon.setProfileImage(R.drawable.attitutde);
                break;
            case 39:
                profileIcon.setProfileImage(R.drawable.energy_levels);
                break;
            case 38:
                profileIcon.setProfileImage(R.drawable.feelings);
                break;
            case 40:
                profileIcon.setProfileImage(R.drawable.toy_of_the_day);
                break;
            case 30:
                profileIcon.setProfileImage(R.drawable.air_quality);
                break;
            default:
                profileIcon.setProfileImage(R.drawable.junior_diary_icon);
                profileIcon.setProfileName("Diary");
                break;
        }
        // Menu building depends on this call, so the flow only begins once the profile is set.
        getMenuList();
    }

    /**
     * Chooses the first step. Stored DiaryItems become a pickable menu with optionMarking on;
     * otherwise types 14, 18 and 30 with routine measures get a sorted measure menu without option
     * marking; other types go straight to the recipient fragment, with optionMarking on when
     * measures exist or the type is 20. Query errors are only logged.
     */
    public void getMenuList(){

        try {
            diaryItems=DBUtil.getDiaryItemsForGivenDiaryObject(diaryObject.getDiaryObjectId());
            if(diaryItems!=null){
               menuList=new ArrayList<>();
                for(DiaryItems object:diaryItems){
                    menuList.add(object.getParseDiaryItemsName());
                }
                menuLayout.setVisibility(View.VISIBLE);
                menuListView.setVisibility(View.VISIBLE);
                // An existing but empty DiaryItems list skips the menu and opens the recipient
                // picker directly, still in option-marking mode.
                optionMarking=true;
                if(menuList!=null && menuList.size()>0){
                    diaryMenuListAdapter=new DiaryMenuListAdapter(getApplicationContext(),getLayoutInflater(),menuList);
                    menuListView.setAdapter(diaryMenuListAdapter);
                }else{
                    callFragment();
                }

            }else{
                if(diaryObject.getDiaryRoutineMeasures()!=null){
                    if(diaryObject.getType()==14 || diaryObject.getType()==18 || diaryObject.getType()==30){
                        menuList=new ArrayList<>();
                        String[] routineMeasure=diaryObject.getDiaryRoutineMeasures();
                        Collections.addAll(menuList, routineMeasure);

                        if(menuList!=null && menuList.size()>0){
                            // Case-insensitive bubble sort over the measures; comparisons where
                            // the next entry is null are skipped. Example: ["b","A","c"] becomes
                            // ["A","b","c"] after the first pass swaps "b" and "A".
                            for (int i=0; i<(menuList.size()-1); i++){
                                for (int j=0; j<(menuList.size()-1); j++){
                                    if(menuList.get(j+1)!=null) {
                                        if(menuList.get(j).compareToIgnoreCase(menuList.get(j+1))>0){
                                            String temp=menuList.get(j);
                                            menuList.set(j,menuList.get(j+1));
                                            menuList.set(j+1,temp);
                                        }
                                    }
                                }
                            }
                        }

                        menuLayout.setVisibility(View.VISIBLE);
                        menuListView.setVisibility(View.VISIBLE);
                        diaryMenuListAdapter=new DiaryMenuListAdapter(getApplicationContext(),getLayoutInflater(),menuList);
                        menuListView.setAdapter(diaryMenuListAdapter);
                    }else{
                        // Other diary types with measures skip the menu but still go through
                        // option marking.
                        optionMarking=true;
                        callFragment();
                    }


                }else if(diaryObject.getType()==20){
                    // Type 20 has no measures yet still uses option marking.
                    optionMarking=true;
                    callFragment();
                }else{
                    // With no items and no measures the entry is posted directly, so optionMarking
                    // stays false.
                    callFragment();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * GROUP / CLASS  FRAGMENT
     */

    private void callFragment(){
        // Replaces whatever RecipientFragment is in the container with a new one keyed by the
        // diary object id; the fragment reports the selection through the
        // "recipientListForLearning" broadcast.
        fragmentContainer.setVisibility(View.VISIBLE);
        Bundle bundle=new Bundle();
        bundle.putString("objectId",diaryObject.getDiaryObjectId());
        Fragment fragment=new RecipientFragment();
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragmentContainer,fragment);
        fragmentTransaction.commit();
    }

    /**
     * Loads TagFragment for this diary; its result comes back through the "TagsForDiary"
     * broadcast.
     */
    private void callTagsFragment(){
        Bundle bundle=new Bundle();
        bundle.putString("objectId",diaryObject.getDiaryObjectId());
        Fragment fragment=new TagFragment();
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.tagFragmentContainer,fragment);
        fragmentTransaction.commit();
    }

    /**
     * Check and call tag fragment
     */

    public void checkAndCallTagFragment(){
        // Runs after recipients are chosen. The tag step is shown only when the school has
        // additional items and this diary lists some; otherwise the description box and the NEXT
        // or POST button appear, with the multi-rating switch only for types 11 and 19 in
        // option-marking mode.
        List<DiaryItemsAdditional> diaryItemsAdditionalList=new ArrayList<>();
        try {
            diaryItemsAdditionalList = DBUtil.getDiaryItemsAdditionalForSchool(juniorPreferences.getSchoolID());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A failed query leaves the empty list, which falls through to the no-tags path.
        if(diaryItemsAdditionalList!=null && diaryItemsAdditionalList.size()>0) {
            if(diaryObject.getAdditionalItems()!=null && diaryObject.getAdditionalItems().length>0){
                callTagsFragment();
                tagFragmentContainer.setVisibility(View.VISIBLE);
                diaryDescriptionEv.setVisibility(View.GONE);
                multiRatingLayout.setVisibility(View.GONE);
            }else{
                diaryDescriptionEv.setVisibility(View.VISIBLE);
                if(optionMarking){
                    buttonNext.setText("NEXT");
                    buttonNext.setVisibility(View.VISIBLE);
                    if(diaryObject.getType() == 11 || diaryObject.getType() == 19){
                        multiRatingLayout.setVisibility(View.VISIBLE);
                    }else{
                        multiRatingLayout.setVisibility(View.GONE);
                    }
                }else{
                    buttonNext.setText("POST");
                    buttonNext.setVisibility(View.VISIBLE);
                }
            }
        }else{
            diaryDescriptionEv.setVisibility(View.VISIBLE);
            if(optionMarking){
                buttonNext.setText("NEXT");
                buttonNext.setVisibility(View.VISIBLE);
                if(diaryObject.getType() == 11 || diaryObject.getType() == 19){
                    multiRatingLayout.setVisibility(View.VISIBLE);
                }else{
                    multiRatingLayout.setVisibility(View.GONE);
                }
            }else{
                buttonNext.setText("POST");
                buttonNext.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * ON DESTROY
     */
    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTagReceiver);
        super.onDestroy();
    }

    /**
     * recipientList Receiver
     */

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles the recipient selection: hides the picker, counts classes and groups, updates
        // the summary label and moves on to the tag check. Example: two classes and one group give
        // "Classes(2) & Groups (1)"; three kids only give "Children(3)".
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle=intent.getExtras();
            fragmentContainer.setVisibility(View.GONE);
            recipientList=new ArrayList<>();
            // The list is replaced wholesale by the deserialized extra, so the previous selection
            // is discarded on each broadcast.
            recipientList=(List<SelectedObjectForLearning>)bundle.getSerializable("selectedLearningClassDetails");
            int classCount=0,groupCount=0;
            if(recipientList!=null){
                for (int i=0;i<recipientList.size();i++){
                    SelectedObjectForLearning objectForLearning=recipientList.get(i);
                    if(objectForLearning.recipientType.equalsIgnoreCase("TEACHERCLASS")){
                        classCount++;
                    }else if (objectForLearning.recipientType.equalsIgnoreCase("GROUPS")){
                        groupCount++;
                    }
                }
            }
            // With no classes or groups every entry counts as a child, so the total size is shown.
            if(classCount==0 && groupCount==0){
                classAndGroupTv.setText("Children"+"("+recipientList.size()+")");
            }else{
                classAndGroupTv.setText("Classes"+"("+classCount+")"+" & Groups "+"("+groupCount+")");
            }
            classAndGroupLayout.setVisibility(View.VISIBLE);
            //Need to call the tag fragment
            checkAndCallTagFragment();
        }
    };

    /**
     * Handles the tag selection: hides the tag picker, fills the description with the tag texts
     * joined by ", " and shows the button. Example: tags "Happy" and "Calm" give the text "Happy,
     * Calm".
     */
    private BroadcastReceiver mTagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tagFragmentContainer.setVisibility(View.GONE);
            diaryDescriptionEv.setVisibility(View.VISIBLE);
            if(diaryObject.getType() == 11 || diaryObject.getType() == 19){
                multiRatingLayout.setVisibility(View.VISIBLE);
            }else {
                multiRatingLayout.setVisibility(View.GONE);
            }

            Bundle bundle=intent.getExtras();
            List<Tag> selectedTags=new ArrayList<>();
            selectedTags=(List<Tag>)bundle.getSerializable("SelectedTags");
            diaryDescriptionEv.setText("");
            // The description and tagsList are both reset first so a repeated selection replaces
            // rather than appends.
            tagsList.clear();
            StringBuilder stringBuilder=new StringBuilder("");
            if(selectedTags!=null){
                for(int i=0;i<selectedTags.size();i++){
                    tagsList.add(selectedTags.get(i).text);
                    stringBuilder.append(selectedTags.get(i).text);
                    if(i<selectedTags.size()-1){
                        stringBuilder.append(", ");
                    }
                }
                diaryDescriptionEv.append(stringBuilder);
            }
            // Requests the keyboard so the user can extend the prefilled description.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Same NEXT/POST choice as in checkAndCallTagFragment, since this receiver finishes
            // the tag step.
            if(optionMarking){
                buttonNext.setText("NEXT");
                buttonNext.setVisibility(View.VISIBLE);
            }else{
                buttonNext.setText("POST");
                buttonNext.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * CLASSANDGROUPLAYOUT ON CLICK
     * @param view
     */

    public void onClickClassAndGroupLayout(View view){
        // Reopens the recipient picker already loaded in the container and hides the later steps,
        // so the user can change recipients; a new selection reruns the receiver flow.
        fragmentContainer.setVisibility(View.VISIBLE);
        classAndGroupLayout.setVisibility(View.GONE);
        diaryDescriptionEv.setVisibility(View.GONE);
        multiRatingLayout.setVisibility(View.GONE);
        tagFragmentContainer.setVisibility(View.GONE);
        buttonNext.setVisibility(View.GONE);
    }

    /**
     * MENU LIST ON CLICK
     * @param view
     */

    public void onClickMenuLayout(View view){
        // Resets the menu header and reshows the option list, hiding every later step until a new
        // option is picked.
        menuTV.setText("Pick your option");
        menuPick.setVisibility(View.GONE);
        menuListView.setVisibility(View.VISIBLE);
        classAndGroupLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        tagFragmentContainer.setVisibility(View.GONE);
        diaryDescriptionEv.setVisibility(View.GONE);
        multiRatingLayout.setVisibility(View.GONE);
        buttonNext.setVisibility(View.GONE);
    }

    /**
     * BACK ON CLICK
     * @param view
     */

    public void goBack(View view){
            finish();
    }


    /**
     * DIARY PROFILE ON CLICK
     * @param view
     */

    public void onClickDiaryProfile(View view){
        finish();
    }

    /**
     * Reloads all diary data from Parse; on success the screen closes rather than rebuilding
     * itself.
     */
    public void onClickRefrash(View view){

        new getDiaryFromParse().execute();

    }

    /**
     * VIDEO ON CLICK
     * @param view
     */

    public void onClickHelp(View view){
        // Opens the help video screen with sharing enabled.
        Intent intent = new Intent(this, JuniorYouTubeActivity.class);
        intent.putExtra("YOUTUBE_URL", "https://www.youtube.com/embed/Kw2P4Q3x614");
        intent.putExtra("isShare",true);
        startActivity(intent);
    }


    /**
     * Collects receiver ids from today's records for this diary; for type 21 only records without
     * an end time count. Returns an empty list when none exist and null if the query fails.
     */
    public List<String> getAllRecordsForDiary(){
        Calendar calendar=Calendar.getInstance();

        try {
            List<DiaryRecord> diaryRecordList=DBUtil.getDiaryRecordForDay(calendar,"diaryFeaturesId",diaryObject.getDiaryObjectId());
            completedKidIds=new ArrayList<>();
            if(diaryRecordList!=null && diaryRecordList.size()>0){
                for(DiaryRecord record:diaryRecordList){
                    // For type 21 a kid counts only while its record is still open, that is, has
                    // no end time.
                    if(diaryObject.getType() == 21){
                        if(record.getParseDiaryRecordEndTime()==null){
                            completedKidIds.add(record.getParseDiaryRecordReceiverId());
                        }
                    }else{
                        completedKidIds.add(record.getParseDiaryRecordReceiverId());
                    }
                }
            }
            return completedKidIds;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * GOTO DIARY ON CLICK
     * @param view
     */

    public void goDiary(View view){

        // Expands the selection into kid ids: kids directly, classes through getKidsForClass,
        // groups through their KID map entries. Errors for a class or group are logged and that
        // entry adds no kids.
        List<String> kids=new ArrayList();

        for(int i=0;i<recipientList.size();i++){
            if(recipientList.get(i).recipientType.equalsIgnoreCase(Constants.KID)){
                kids.add(recipientList.get(i).objectID);
            }else if(recipientList.get(i).recipientType.equalsIgnoreCase("TEACHERCLASS")){
                try {
                    // Any exception while expanding a class, including one caused by an empty
                    // class, is caught below and skips only that class.
                    List<Kid> kidList=getKidsForClass(recipientList.get(i).objectID);
                    for(int j=0;j<kidList.size();j++){
                        kids.add(kidList.get(j).getObjectId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(recipientList.get(i).recipientType.equalsIgnoreCase("GROUPS")){

                try {
                    // Group members are resolved from local tables; only map entries of type KID
                    // that have a stored Kid are added.
                    Group group=DBUtil.getGroupForGivenGroupId(recipientList.get(i).objectID);
                    if(group!=null){
                        List<GroupMap> groupMaps=group.getGroupMaps();
                        for (GroupMap groupMap : groupMaps) {
                            if (groupMap.getType().equals(Constants.KID)) {
                                Kid kid = DBUtil.getKid(groupMap.getUserId());
                                if(kid!=null){
                                    kids.add(kid.getObjectId());
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // De-duplicates while keeping first-seen order, since a kid can be in several selected
        // classes or groups. Example: [k1, k2, k1] becomes [k1, k2].
        childIds=new ArrayList<>();
        for(String kidId:kids){
            if(childIds==null || childIds.size()==0){
                childIds=new ArrayList<>();
                childIds.add(kidId);
            }else{
                if(!childIds.contains(kidId)){
                    childIds.add(kidId);
                }
            }
        }

        // For type 11 only, kids that already have a record today are removed. Example: childIds
        // [k1, k2, k3] with k2 done gives [k1, k3].
        List<String> completedChildList=getAllRecordsForDiary();
        if(completedChildList!=null && completedChildList.size()>0){
            if(diaryObject.getType() == 11){
                List<String> pendingChildList=new ArrayList<>();
                for(String string:childIds){
                    if(!completedChildList.contains(string)){
                        pendingChildList.add(string);
                    }
                }
                childIds=pendingChildList;
            }
        }

        // Option marking hands the kids, description, picked item and tags to the next screen;
        // type 21 always saves directly, even in option-marking mode.
        if(optionMarking && diaryObject.getType()!=21){
            Intent i=new Intent(this, JuniorDiaryOptionMarkingActivity.class);
            isFromRating=true;
            i.putExtra("DIARY",diaryObject);
            i.putExtra("DiaryItems",diaryItem);
            i.putExtra("description",diaryDescriptionEv.getText().toString());
            Bundle bundle=new Bundle();
            bundle.putSerializable("kidsList", (Serializable) childIds);
            // tagsList is only attached when tags were chosen, so the next screen may find no
            // "tagsList" extra.
            if(tagsList.size()>0){
                bundle.putSerializable("tagsList", (Serializable) tagsList);
            }
            i.putExtras(bundle);
            startActivity(i);
        }else{
            // An empty menuDetails makes the save task omit the "rating" field.
            if(menuDetails==null){
                menuDetails="";
            }
            new SaveMessageInBackground(diaryDescriptionEv.getText().toString(),childIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Close and notify the DIARY HISTORY
     */

     public void goToHistory() {
        // Closes this screen and broadcasts "DiaryHistory" so a listening history screen can
        // refresh.
        showProgressDialog(false);
        finish();
        Intent intent = new Intent("DiaryHistory");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }



    /**
     * get the kids for the selected class
     */

    public List<Kid> getKidsForClass(String classObjectId) {
        // Uses the daycare kid query for type 2 classrooms when the custom diary feature is 2,
        // otherwise the ordered class kid list. Returns null for an unknown class, an empty result
        // or a database error.
        try {
            Classroom classroom = DBUtil
                    .getClassroomForGivenClassroomId(classObjectId);
            List<Kid> list = null;
            if (classroom != null && classroom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                list = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());
            } else {
                list = DBUtil.getAllKidsInOrderForGivenClassId(classObjectId);
            }
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Callers must handle null; goDiary relies on its exception handling for this.
        return null;
    }


    /**
     * save options to db
     */

    private class SaveMessageInBackground extends AsyncTask<Void, ParseObject, Boolean> {
        /**
         * Message text and kid ids captured when the task was created; menuDetails and
         * napStartTime are read from the activity while the task runs.
         */
        private String messageString;
        private List<String> recipients;

        public SaveMessageInBackground(String message, List<String> rep) {
            this.messageString = message;
            this.recipients = rep;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String receiverId;
                // One DiaryRecord object is built per recipient, all sharing the same routine,
                // type, rating, description and start time.
                final List<ParseObject> diaryRecords = new ArrayList();
                for (String recipient : recipients) {
                    receiverId = recipient;
                    // goDiary already turns null into "", so on that path the rating stays
                    // omitted.
                    if(menuDetails==null){
                        menuDetails=" ";
                    }
                    ParseObject message = new ParseObject("DiaryRecord");
                    message.put("receiverId", receiverId);
                    message.put("routine", diaryObject.getRoutineName().toUpperCase());
                    message.put("type", diaryObject.getType());
                    message.put("diaryFeaturesId", diaryObject.getDiaryObjectId());
                    message.put("createdBy",JuniorBaseActivity.juniorPreferences.getUserID());
                    message.put("schoolId",JuniorBaseActivity.juniorPreferences.getSchoolID());
                    // The rating is only sent when an option was picked, keeping an empty value
                    // out of the record.
                    if(menuDetails!=null && menuDetails.length()>0){
                        message.put("rating", menuDetails);
                    }

                    //capture nap time
                    if(diaryObject.getType() == 21){
                        // Uses the back-dated time from the picker if one was chosen, otherwise
                        // the current time.
                        if(napStartTime == null){
                            message.put("startDateTime", new Date());
                        }else{
                            message.put("startDateTime",napStartTime);
                        }
                    }

                    if (messageString != null) {
                        message.put("description", messageString);
                    }
                    diaryRecords.add(message);
                }
                try {
                    // All records are saved to Parse in one call before any are copied locally; a
                    // Parse failure stores nothing locally and reports failure, while a local copy
                    // failure is caught by the outer handler.
                    ParseObject.saveAll(diaryRecords);
                    for (ParseObject object : diaryRecords) {
                        DBUtil.createDiaryRecordsFromParse(object);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            showProgressDialog(false);
            if (success) {
                goToHistory();
            } else {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();

            }
        }
    }




   /**
    * FETCH DIARY ITEMS FROM PARSE AND STORE INTO THE SQLITE
    */


    private class getDiaryFromParse extends AsyncTask<Void, ParseObject,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           showProgressDialog(true);
        }
        /**
         * Director applications delete this school's diaries, their items and additional items row
         * by row; other builds clear the three tables completely. Both then download the school's
         * diary data from Parse into SQLite; any error returns false.
         */
        protected Boolean doInBackground(Void... params) {
            try {

                try {
                    // The per-row deletion limits removal to this school's data, unlike the full
                    // table clear in the other branch.
                    if(JuniorBaseActivity.isDirectorApplication()) {

                        List<Diary> diaries = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
                        if(diaries!=null && diaries.size()>0) {
                            for(Diary diary:diaries) {
                                //get the list of diary item for specific diary
                                List<DiaryItems> items=DBUtil.getDiaryItemsForGivenDiaryObject(diary.getDiaryObjectId());
                                if(items!=null && items.size()>0){
                                    for(DiaryItems diaryItems:items) {
                                        DBUtil.deleteDiaryItem(diaryItems);
                                    }
                                }
                                //delete diary
                                DBUtil.deleteDiary(diary);
                            }
                        }
                        //DiaryItemsAdditional
                        List<DiaryItemsAdditional> diaryItemsAdditionals=DBUtil.getDiaryItemsAdditionalForSchool(juniorPreferences.getSchoolID());
                        if(diaryItemsAdditionals!=null && diaryItemsAdditionals.size()>0) {
                            for (DiaryItemsAdditional diaryItemsAdditional : diaryItemsAdditionals) {
                                    DBUtil.deleteDiaryItemsAdditional(diaryItemsAdditional);
                            }
                        }
                    }else {
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(),Diary.class);
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(),DiaryItems.class);
                        //Clear Diary Items Additional table
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(),DiaryItemsAdditional.class);
                    }
                    // Runs only after the old rows are gone, so the downloaded data replaces them
                    // instead of adding duplicates.
                    DBUtil.getDiaryFromParseAndAddInSQL(juniorPreferences.getSchoolID());
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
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
            // Success closes the screen, so it is reopened with fresh data; failure keeps it open
            // and shows a toast.
            if(success) {
                showProgressDialog(false);
                JuniorDiaryRecipientsActivity.this.finish();
            } else {
                Toast.makeText(getApplicationContext(), "Diary details loading failure, please try again " , Toast.LENGTH_SHORT).show();
                showProgressDialog(false);
            }
        }
    }
}
