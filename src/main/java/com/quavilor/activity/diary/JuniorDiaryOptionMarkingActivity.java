/*
 * Lets a user give each kid in a list a rating for one diary routine, then saves the ratings to
 * Parse as DiaryRecord objects and copies them into the local database through DBUtil. onCreate
 * reads the diary, item, tag and kid extras and starts getKidsList. That task loads and sorts the
 * kids, builds kidRatingObjectList and picks the option list. Its onPostExecute installs the list
 * adapter and then asks displayAttendanceStatus to mark the kids present today. The adapter
 * reports each tap through addRatedRecipient, and selectedMap collects those taps. postDiary(View)
 * either posts the whole map at once or, when more than one tag was passed, steps tag by tag and
 * keeps each kid's per-tag choice in its ratingMap before posting. A successful save ends in
 * goToHistory.
 */
package com.quavilor.activity.diary;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiaryOptionMarkingAdapter;
import com.quavilor.adapter.SelectedObjectForRating;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryMarkingOptions;
import com.quavilor.model.Kid;
import com.quavilor.model.RatingInterfaceForLearning;
import com.quavilor.util.DBUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.OnMenuItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class JuniorDiaryOptionMarkingActivity extends JuniorBaseActivity implements RatingInterfaceForLearning{

    ListView optionsListView;
    MyCustomProgressDialog progressDialog;
    /**
     * Rating choices shown by the adapter. getKidsList sets it, the icon menu replaces it, and in
     * multi-tag mode it is swapped for the current tag's entry in tagAndOptionList.
     */
    List<String> optionList = new ArrayList<>();

    TextViewGotham cancel;
    TextViewGotham optionsButton;
    Diary diary;
    DiaryItems diaryItem;

    List<Kid> childrenList;
    /**
     * Holds one entry per kid, in name order, and is shared with every adapter built here. In
     * multi-tag mode each entry's ratingMap maps every tag to a rating, with "non" meaning not
     * rated.
     */
    List<SelectedObjectForRating> kidRatingObjectList;

    DiaryOptionMarkingAdapter diaryOptionMarkingAdapter;
    /**
     * Current selections keyed by kid object id: for the whole post in single mode, or for the
     * current tag only in multi-tag mode. It stays null until the first tap, and postDiary treats
     * null and empty alike.
     */
    HashMap<String, SelectedObjectForRating> selectedMap;

    /**
     * Only read for diary types 11 and 19 when the multi-rating preference is on. More than one
     * entry switches the screen into tag-by-tag rating.
     */
    List<String> tagsList;
    /**
     * Option list for each tag, filled by optionListSetting before the kid list loads.
     */
    private HashMap<String,List<String>> tagAndOptionList;

    List<String> kidIds;
    String description;

    /**
     * Position in tagsList of the tag being rated. It ranges from 0 to tagsList.size() - 1 between
     * taps.
     */
    int indexPosition = 0;
    private String selectedTag;

    private TagView selectedTagView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diary_option_marking);

        // The Next/Post button is kept in a field declared further down so the posting methods can
        // relabel it and turn it on or off.
        saveNext = (Button) findViewById(R.id.buttonNext);
        saveNext.setEnabled(true);

        cancel = (TextViewGotham) findViewById(R.id.btn_back);
        optionsButton = (TextViewGotham) findViewById(R.id.options_button);

        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        optionsListView = (ListView) findViewById(R.id.diaryOptionList);
        horizontalListLayout = (RelativeLayout) findViewById(R.id.horizontalListLayout);

        selectedTagView = (TagView) findViewById(R.id.tags_list);

        // The listener passed here is a field initializer, and those run when the activity is
        // constructed, so it is already set when onCreate builds the menu.
        iconMenu = DiaryMarkingOptions.getIconPowerMenu(this, this, onIconMenuItemClickListener);

        description = getIntent().getStringExtra("description");

        // Assumes the intent carries an extras bundle; without one this call throws before any
        // view is wired.
        Serializable diaryDetails = getIntent().getExtras().getSerializable("DIARY");
        if(diaryDetails != null){
            diary = (Diary)diaryDetails;
        }

        Serializable diaryItems = getIntent().getExtras().getSerializable("DiaryItems");
        if(diaryItems != null){
            diaryItem = (DiaryItems)diaryItems;
        }

        Bundle b = getIntent().getExtras();

        // If the DIARY extra is missing, diary stays null and getType throws. The catch swallows
        // that, and the screen stays in single mode.
        try {
            // This is only for Meal type diary creation
            if (diary.getType() == 11 ||
                    diary.getType() == 19) {

                if (juniorPreferences.getDiaryMultiRating()) {
                    tagsList = (List<String>) b.getSerializable("tagsList");
                    // A single tag is handled like no tags at all, so ratings then go straight
                    // into selectedMap.
                    if (tagsList != null && tagsList.size() > 1) {
                        // The per-tag options must exist before getKidsList reads tagAndOptionList
                        // for the first tag.
                        optionListSetting();
                        selectedTag = tagsList.get(0);
                        indexPosition = 0;
                        addTags();

                        // Multi-tag mode starts on the first of at least two tags, so the button
                        // says NEXT rather than POST.
                        if (tagsList.size() > 0) {
                            saveNext.setText("NEXT");
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {

            // These ids drive both the local kid lookup in getKidsList and the attendance queries.
            kidIds = (List<String>) b.getSerializable("kidsList");

        } catch (Exception e){
            e.printStackTrace();
        }

        // Started after the tag setup so the background task sees the final tagsList and
        // selectedTag.
        new getKidsList().execute();


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });

        // The option-set menu is offered only for diary types 11 and 19, the same types that can
        // use tags.
        optionsButton.setVisibility(View.GONE);
        if(diary != null) {
            if (diary.getType() == 11 ||
                    diary.getType() == 19) {
                optionsButton.setVisibility(View.VISIBLE);
            }
        }

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(v);
            }
        });

        // Jumping to tag i goes through postDiary(null). selectedTag still names the old tag, so
        // the current selections are saved under it first; the null view stops indexPosition from
        // moving, so tag i is loaded next. postDiary then redraws the chips with the new
        // highlight.
        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                if (tag != null) {
                    indexPosition = i;
                    addTags();
                    postDiary(null);
                }
            }

        });
    }

    /*
    Attendance Related Stuff
    */
    private List<String>  presentKidIds;
    /**
     * Finds the ids of kids counted as present today and hands them to the adapter. It does
     * nothing when there is no network.
     */
    public void displayAttendanceStatus(){
        try {
            if (checkNetworkConnection()) {
                // Matches Attendance rows for the listed kids that have ReachedSchoolAt set and
                // were created today.
                ParseQuery attendanceQuery = new ParseQuery("Attendance");
                attendanceQuery.whereContainedIn("Kid", kidIds);
                // Today runs from 00:00:01 to 23:59:59 in the device's time zone. The comparisons
                // are strict, so rows stamped exactly on those bounds are left out.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                final Date todaysDate = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                final Date endOfDate = calendar.getTime();
                attendanceQuery.whereGreaterThan("createdAt", todaysDate);
                attendanceQuery.whereLessThan("createdAt", endOfDate);
                attendanceQuery.whereExists("ReachedSchoolAt");
                attendanceQuery.orderByAscending("cratedAt");
                // Caps the result at 1000 attendance rows.
                attendanceQuery.setLimit(1000);

                attendanceQuery.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // The list is rebuilt on every call. A failed query leaves it empty, so
                        // the adapter is then told that no kid is present.
                        presentKidIds = new ArrayList<String>();
                        if (e == null && parseObjects != null && parseObjects.size() > 0) {
                            for (ParseObject attendance : parseObjects) {
                                // A kid with several attendance rows today is added only once.
                                if (!presentKidIds.contains(attendance.getString("Kid"))) {
                                    presentKidIds.add(attendance.getString("Kid"));
                                }
                            }
                        }

                        // When the custom-diary feature value is 2, kids with a DaycareTimeSheet
                        // from today at this school and no checkOutTime also count as present.
                        // That query is nested so the adapter is updated once, after both results
                        // are in.
                        if (juniorPreferences.getfeatureCustomDiary() == 2) {
                            ParseQuery daycareQuery = new ParseQuery("DaycareTimeSheet");

                            daycareQuery.whereGreaterThan("createdAt", todaysDate);
                            daycareQuery.whereLessThan("createdAt", endOfDate);
                            daycareQuery.whereEqualTo("schoolId", juniorPreferences.getSchoolID());
                            daycareQuery.whereDoesNotExist("checkOutTime");
                            daycareQuery.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> list, ParseException e) {
                                    // If the daycare query fails, only the attendance ids reach
                                    // the adapter.
                                    if (e == null) {
                                        for (ParseObject parseObject : list) {
                                            if (!presentKidIds.contains(parseObject.getString("kidId")))
                                                presentKidIds.add(parseObject.getString("kidId"));
                                        }
                                    }
                                    diaryOptionMarkingAdapter.setPresentKids(presentKidIds, true);
                                }
                            });

                        } else {
                            diaryOptionMarkingAdapter.setPresentKids(presentKidIds, true);
                        }
                    }
                });
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Errors from show or dismiss, such as when the window is already gone, are logged and not
     * rethrown.
     */
    public void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception exp) {
            Log.e("Progress Dialog :", "" + exp);
        }
    }

    private CustomPowerMenu iconMenu;
    /**
     * The same button opens and closes the menu.
     */
    public void showOptions(View anchor){
        if(iconMenu.isShowing()){
            iconMenu.dismiss();
        } else {
            iconMenu.showAsDropDown(anchor);
        }
    }

    /**
     * Switches the option set shown for the current list. Item types 0 to 3 pick food, bowl, glass
     * or count options, and any other type leaves the list empty. Selections are cleared first
     * because the old choices need not exist in the new set.
     */
    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener
            = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int position, IconPowerMenuItem item) {
            if(selectedMap != null){
                selectedMap.clear();
            }

            optionList = new ArrayList<>();
            if(item.getType() == 0){
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.foodType));
            } else if(item.getType() == 1){
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.bowlType));
            } else if(item.getType() == 2){
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.glassType));
            } else if(item.getType() == 3){
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.countType));
            }
            if(tagsList != null && tagsList.size() > 1){
                // In multi-tag mode the new set is stored under the current tag, so it comes back
                // when that tag is revisited. optionListSetting gives every tag an entry, so the
                // check passes for each listed tag.
                if(tagAndOptionList.get(selectedTag) != null){
                    tagAndOptionList.put(selectedTag,optionList);
                }
            }

            // The adapter is rebuilt so the rows redraw with the new options, keeping the same
            // kidRatingObjectList.
            diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(),
                    getLayoutInflater(),
                    diary,
                    kidRatingObjectList,
                    optionList);

            diaryOptionMarkingAdapter.setOnItemClickListener(JuniorDiaryOptionMarkingActivity.this);
            optionsListView.setAdapter(diaryOptionMarkingAdapter);

            iconMenu.dismiss();
        }
    };

    /**
     * Chooses each tag's options by case-insensitive substring, checking the count words, then the
     * bowl words, then the glass words. The first group that matches wins. For example, "Milk
     * Rice" contains "rice" and gets bowl options before "milk" is checked, "Masala Dosa" gets
     * count options, and a tag matching nothing gets food options.
     */
    private void optionListSetting() {
        tagAndOptionList = new HashMap<>();

        for(String tag: tagsList){
            if(tag.toLowerCase().contains("chapathi") || tag.toLowerCase().contains("roti")
                    || tag.toLowerCase().contains("dose") || tag.toLowerCase().contains("dosa")
                    || tag.toLowerCase().contains("puri") || tag.toLowerCase().contains("poori")
                    || tag.toLowerCase().contains("biscuit")){
                tagAndOptionList.put(tag,Arrays.asList(DiaryMarkingOptions.countType));
            } else if(tag.toLowerCase().contains("rice") || tag.toLowerCase().contains("bath")
                    || tag.toLowerCase().contains("biryani") || tag.toLowerCase().contains("upma")
                    || tag.toLowerCase().contains("noodles")){
                tagAndOptionList.put(tag,Arrays.asList(DiaryMarkingOptions.bowlType));
            } else if(tag.toLowerCase().contains("milk") || tag.toLowerCase().contains("water")
                    || tag.toLowerCase().contains("juice")){
                tagAndOptionList.put(tag,Arrays.asList(DiaryMarkingOptions.glassType));
            } else {
                tagAndOptionList.put(tag,Arrays.asList(DiaryMarkingOptions.foodType));
            }
        }
    }

    /**
     * Redraws every tag chip from scratch. The chip equal to selectedTag is black and the rest are
     * pink, so duplicate tag strings would all be highlighted together.
     */
    private void addTags() {
        selectedTagView.removeAllTags();
        selectedTagView.setVisibility(View.VISIBLE);

        for(String tag : tagsList){
            Tag t = new Tag(tag);
            t.radius = 10f;
            t.layoutColor = getResources().getColor(R.color.pink);
            t.tagTextColor = getResources().getColor(R.color.white);
            if(tag.equals(selectedTag)){
                t.layoutColor = getResources().getColor(R.color.black);
                t.tagTextColor = getResources().getColor(R.color.white);
            }
            t.tagTextSize = 16.0f;
            selectedTagView.addTag(t);
        }
    }



    /* *****************************************************************************/
    public void goBack(View view) {
        finish();
    }

    private RelativeLayout horizontalListLayout;

    //Interface Methods Implemented
    @Override
    public void addRatedRecipient(SelectedObjectForRating selectedObjectForRating) {
        // The adapter calls this whenever a kid's rating control changes.
        selectedMap(selectedObjectForRating);
    }

    public void selectedMap(SelectedObjectForRating selectedObjectForRating) {
        if (selectedMap == null) {
            selectedMap = new HashMap<String, SelectedObjectForRating>();
        }

        // For type 20 the newest range object for a kid replaces any earlier one; there is no
        // toggling.
        if(diary.getType() == 20) {
            if (selectedMap.get(selectedObjectForRating.kidObjectId) != null) {
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            } else {
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            }

            // A start and end of 1 both count as cleared, so the kid is dropped from the
            // selections.
            if (selectedObjectForRating.startDateTime == 1 && selectedObjectForRating.endDateTime == 1) {
                selectedMap.remove(selectedObjectForRating.kidObjectId);
            }

        } else if (selectedMap.get(selectedObjectForRating.kidObjectId) != null) {
            // Tapping the rating a kid already has clears it; tapping a different one replaces it.
            // The stored rating must be non-null for this comparison.
            if (selectedMap.get(selectedObjectForRating.kidObjectId).rating.equals(selectedObjectForRating.rating)) {
                removeFromKidRatingObjectList(selectedObjectForRating);
                selectedMap.remove(selectedObjectForRating.kidObjectId);
            } else {
                selectedMap.remove(selectedObjectForRating.kidObjectId);
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            }
        } else {
            selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
        }

    }

    // UnSelecting the kid From the kidRatingObjectList if they click on the same button again.......
    public void removeFromKidRatingObjectList(SelectedObjectForRating selectedObjectForRating) {
        // Only multi-tag mode keeps per-tag ratings. Marking the current tag "non" stops the
        // cleared choice from being restored when the tag is loaded again.
        if(tagsList != null && tagsList.size() > 1) {
            String kidObjectId = selectedObjectForRating.kidObjectId;

            for (int i = 0; i < kidRatingObjectList.size(); i++) {
                if (kidObjectId.equals(kidRatingObjectList.get(i).kidObjectId)) {
                    SelectedObjectForRating temp = kidRatingObjectList.get(i);
                    temp.ratingMap.put(selectedTag, "non");
                    temp.rating = "non";
                    kidRatingObjectList.set(i, temp);
                }
            }
        }
    }

    /**
     * Handles both the Next/Post button and tag-chip jumps. In multi-tag mode it saves the current
     * tag's selections, then moves to the next tag or, after the last one, posts everything.
     * Without tags it hands off to postDiary().
     */
    public void postDiary(View view){

        if(tagsList != null && tagsList.size() > 1) {

            // An empty or null map skips the save step, so the tag's existing ratingMap values are
            // left untouched.
            if (selectedMap != null && selectedMap.size() > 0) {
                Iterator iterator = selectedMap.entrySet().iterator();
                List<SelectedObjectForRating> list = new ArrayList();
                while (iterator.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    list.add((SelectedObjectForRating) pairs.getValue());
                }

                // Reset the current tag's rating for every kid before applying the selections
                for (int i = 0; i < kidRatingObjectList.size(); i++) {
                    SelectedObjectForRating temp = kidRatingObjectList.get(i);
                    temp.ratingMap.put(selectedTag, "non");
                    kidRatingObjectList.set(i, temp);
                }

                // Each selected kid's choice is saved under selectedTag. rating is set back to
                // "non" because it is reloaded from ratingMap whenever a tag is shown.
                for (SelectedObjectForRating selectedObjectForRating : list) {

                    String kidObjectId = selectedObjectForRating.kidObjectId;

                    for (int i = 0; i < kidRatingObjectList.size(); i++) {
                        if (kidObjectId.equals(kidRatingObjectList.get(i).kidObjectId)) {
                            SelectedObjectForRating temp = kidRatingObjectList.get(i);
                            temp.ratingMap.put(selectedTag, selectedObjectForRating.rating);
                            temp.rating = "non";
                            kidRatingObjectList.set(i, temp);
                        }
                    }
                }
            }

            if (indexPosition < tagsList.size()) {
                // A null view means a chip was tapped and the caller already set indexPosition, so
                // it is not advanced here.
                if (view != null) {
                    indexPosition++;
                }

                // A fresh map for the tag about to show; it is refilled below from ratings already
                // saved for that tag.
                selectedMap = new HashMap<>();
                if (indexPosition != tagsList.size()) {
                    selectedTag = tagsList.get(indexPosition);
                    // Example with 3 tags: at index 0 or 1 the button reads NEXT, and at index 2,
                    // the last tag, it reads POST.
                    if (tagsList.size() == indexPosition + 1) {
                        saveNext.setText("POST");
                    } else if (tagsList.size() > indexPosition) {
                        saveNext.setText("NEXT");
                    } else {
                        saveNext.setText("POST");
                    }
                    addTags();

                    // Setting Rating from Rating Map to Rating String....
                    for (int i = 0; i < kidRatingObjectList.size(); i++) {
                        kidRatingObjectList.get(i).rating = kidRatingObjectList.get(i).ratingMap.get(selectedTag);
                        // Kids already rated for this tag go back into selectedMap, so revisiting
                        // a tag and pressing Next again keeps their marks. Every entry's ratingMap
                        // must hold every tag for this call to be safe.
                        if (!kidRatingObjectList.get(i).ratingMap.get(selectedTag)
                                .equals("non")) {
                            selectedMap.put(kidRatingObjectList.get(i).kidObjectId, kidRatingObjectList.get(i));
                        }
                    }

                    // Uses the options saved for the new tag, including any set picked from the
                    // icon menu.
                    optionList = tagAndOptionList.get(tagsList.get(indexPosition));
                    diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(),
                            getLayoutInflater(),
                            diary,
                            kidRatingObjectList,
                            optionList,
                            selectedTag);

                    diaryOptionMarkingAdapter.setOnItemClickListener(JuniorDiaryOptionMarkingActivity.this);
                    optionsListView.setAdapter(diaryOptionMarkingAdapter);

                } else {
                    // Pressing Next on the last tag pushes indexPosition to size. Setting it back
                    // to the last index means a failed or offline post can be retried with another
                    // tap.
                    indexPosition = tagsList.size() - 1;
                    if (!checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    } else {
                        crateNewDairySessionForMultiSelection();
                    }
                }

            }
        } else {
            // Single mode: no tags, or only one.
            postDiary();
        }
    }

    Button saveNext;
    public void postDiary(){

        if(!checkNetworkConnection()){
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled to block a double post; the failure paths in
            // crateNewDairySession turn it back on.
            if(selectedMap != null && selectedMap.size() > 0){
                saveNext.setEnabled(false);
                Iterator iterator = selectedMap.entrySet().iterator();
                List<SelectedObjectForRating> list = new ArrayList<>();
                while(iterator.hasNext()){
                    Map.Entry pairs = (Map.Entry)iterator.next();
                    list.add((SelectedObjectForRating) pairs.getValue());
                }
                crateNewDairySession(description,list);

            } else {
                // With nothing selected, a one-button dialog explains that no rating was chosen.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.triangle_dialog);

                TextViewGotham message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
                message.setText("Nothing to post.. please select rating");

                TextViewGotham positiveButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
                TextViewGotham negativeButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                positiveButton.getKeyDispatcherState();

                dialog.show();
            }
        }
    }

    /**
     * Saves in two steps. The DiarySession is saved first so its objectId exists, then one
     * DiaryRecord per selected kid is saved pointing at that id. After success both are mirrored
     * into the local database and the screen closes.
     */
    public void crateNewDairySession(final String description, final List<SelectedObjectForRating> selectedObject){
        try {

            showProgressDialog(true);
            final ParseObject diarySession = new ParseObject("DiarySession");

            List<String> recipientIds = new ArrayList<String>();
            for(SelectedObjectForRating selectedObjectForRating : selectedObject){
                recipientIds.add(selectedObjectForRating.kidObjectId);
            }

            // The session records who created it, the school, the diary feature, the optional item
            // and every recipient id, plus the free-text description.
            diarySession.put("createdBy", juniorPreferences.getUserID());
            diarySession.put("schoolId", juniorPreferences.getSchoolID());
            diarySession.put("diaryFeatureId", diary.getDiaryObjectId());
            if (diaryItem != null) {
                diarySession.put("diaryItemId", diaryItem.getParseDiaryItemsObjectId());
            }
            diarySession.put("recipients", recipientIds);
            diarySession.put("message", description);

            diarySession.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {

                        // The saved session is copied into the local database before its records
                        // are built.
                        DBUtil.createDiarySessionsFromParse(diarySession);

                        List<ParseObject> diaryRecordItem = new ArrayList<ParseObject>();
                        for (SelectedObjectForRating selectedObjectForRating : selectedObject) {
                            ParseObject diaryRecord = new ParseObject("DiaryRecord");
                            diaryRecord.put("diarySessionId", diarySession.getObjectId());
                            diaryRecord.put("receiverId", selectedObjectForRating.kidObjectId);
                            diaryRecord.put("routine", diary.getRoutineName().toUpperCase());
                            diaryRecord.put("description", description);
                            diaryRecord.put("type", diary.getType());
                            if (diaryItem != null) {
                                diaryRecord.put("measure", diaryItem.getParseDiaryItemsName());
                            }

                            // For type 20 the stored ints are minutes after 08:00. They become
                            // Dates on today's date, and the rating is the text length of the
                            // range. Example: start 75 and end 150 give 09:15 and 10:30, and a
                            // rating of "1 hr:15 mins".
                            if (diary.getType() == 20) {
                                try {
                                    diaryRecord.put("startDateTime", getRangeDate(selectedObjectForRating.startDateTime));
                                    diaryRecord.put("endDateTime", getRangeDate(selectedObjectForRating.endDateTime));
                                    diaryRecord.put("rating", getRatingTime(getRangeDate(selectedObjectForRating.endDateTime),
                                            getRangeDate(selectedObjectForRating.startDateTime)));
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            } else {
                                diaryRecord.put("rating", selectedObjectForRating.rating);
                            }
                            diaryRecord.put("diaryFeaturesId", diary.getDiaryObjectId());
                            diaryRecord.put("createdBy", juniorPreferences.getUserID());

                            // When the approval preference is 1, each record starts with
                            // isApproved 0.
                            if (juniorPreferences.getDiaryApproval() == 1) {
                                diaryRecord.put("isApproved", 0);
                            }
                            diaryRecordItem.add(diaryRecord);
                        }

                        try {
                            // saveAll blocks until every record is stored. On failure the already
                            // saved DiarySession is kept, the button is turned back on and the
                            // method returns before goToHistory.
                            ParseObject.saveAll(diaryRecordItem);
                            for (ParseObject diaryRecordItem_ : diaryRecordItem) {
                                DBUtil.createDiaryRecordsFromParse(diaryRecordItem_);
                            }
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            showProgressDialog(false);
                            saveNext.setEnabled(true);
                            Toast.makeText(getApplicationContext(),"Please try again",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        goToHistory();

                    } else {
                        // UI updates for a failed session save are posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false);
                                saveNext.setEnabled(true);
                                Toast.makeText(getApplicationContext(),"Please try again",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one DiaryRecord for each kid rated on at least one tag and saves them in one
     * background batch. This path sets no DiarySession and no diarySessionId. The description
     * lists each rated tag with its rating.
     */
    public void crateNewDairySessionForMultiSelection(){

        List<String> recipients = new ArrayList<String>();
        final List<ParseObject> diaryRecordItem = new ArrayList<ParseObject>();

        for(SelectedObjectForRating selectedObjectForRating : kidRatingObjectList){
            HashMap<String,String> ratingNameRatingMap =
                    selectedObjectForRating.ratingMap;

            boolean isEnabled = false;

            // The text starts with a space, and each rated tag adds "tag-(rating),". For example,
            // Rice rated r1 and Milk rated r2 give " Rice-(r1),Milk-(r2)" after the last comma is
            // removed.
            StringBuilder ratingNames = new StringBuilder(" ");

            for(String tag: tagsList){
                // Tags still marked "non" are left out of the text. A kid with no rated tag gets
                // no record at all.
                if(!ratingNameRatingMap.get(tag).equals("non")){
                    ratingNames.append(tag);
                    ratingNames.append("-(");
                    ratingNames.append(ratingNameRatingMap.get(tag));
                    ratingNames.append(")");
                    ratingNames.append(",");
                    isEnabled = true;
                }
            }
            if(isEnabled) {
                ratingNames.deleteCharAt(ratingNames.length()-1); // Removing Last Comma

                recipients.add(selectedObjectForRating.kidObjectId);

                ParseObject diaryRecord = new ParseObject("DiaryRecord");
                diaryRecord.put("receiverId", selectedObjectForRating.kidObjectId);
                diaryRecord.put("routine", diary.getRoutineName().toUpperCase());
                diaryRecord.put("description", ratingNames.toString());
                diaryRecord.put("type", diary.getType());
                if (diaryItem != null) {
                    diaryRecord.put("measure", diaryItem.getParseDiaryItemsName());
                }

                // Unlike the single path, each record here carries schoolId directly.
                diaryRecord.put("schoolId", juniorPreferences.getSchoolID());
                diaryRecord.put("diaryFeaturesId", diary.getDiaryObjectId());
                diaryRecord.put("createdBy", juniorPreferences.getUserID());
                diaryRecordItem.add(diaryRecord);
            }
        }
        try {

            // If no kid was rated on any tag, nothing is saved and the same "Nothing to post"
            // dialog appears.
            if(diaryRecordItem.size()>0) {
                showProgressDialog(true);
                ParseObject.saveAllInBackground(diaryRecordItem, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        // After the batch save, each record is copied into the local database
                        // before the screen closes.
                        if (ex == null) {
                            for (ParseObject diaryRecordItem_ : diaryRecordItem) {
                                DBUtil.createDiaryRecordsFromParse(diaryRecordItem_);
                            }
                            goToHistory();
                        } else {
                            ex.printStackTrace();
                            // On failure the screen stays on the last tag, so pressing POST again
                            // rebuilds and resends every record.
                            showProgressDialog(false);
                            Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.triangle_dialog);

                TextViewGotham message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
                message.setText("Nothing to post.. please select rating");

                TextViewGotham positiveButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
                TextViewGotham negativeButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                positiveButton.getKeyDispatcherState();

                dialog.show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog and closes the screen, then sends a local "DiaryHistory" broadcast
     * for any receiver in the app.
     */
    public void goToHistory(){
        showProgressDialog(false);
        finish();
        Intent diaryHistoryIntent = new Intent("DiaryHistory");
        LocalBroadcastManager.getInstance(JuniorDiaryOptionMarkingActivity.this).sendBroadcast(diaryHistoryIntent);
    }

    // Range values
    public int getRangeValues(Date dt) {
        Calendar c = DateToCalendar(dt);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if (hour <= 8) {
            return minute;
        } else {
            return (hour - 8) * 60 + minute;
        }
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Turns minutes after 08:00 back into today's date at that time, with seconds and milliseconds
     * zeroed. Example: 150 gives hour 150 / 60 + 8 = 10 and minute 150 % 60 = 30, so 10:30:00.000.
     */
    public Date getRangeDate(int minute) {
        Calendar c = Calendar.getInstance();
        int hour = (minute / 60) + 8;
        minute = (minute % 60);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Formats d2 minus d1, with hours taken mod 24 and minutes mod 60. Example: 75 minutes gives
     * "1 hr:15 mins", 45 minutes gives " :45 mins", and exactly 60 gives "1 hr". Zero or a
     * negative difference gives a single space.
     */
    public String getRatingTime(Date d2, Date d1) {
        long diff = d2.getTime() - d1.getTime();
        long diffMinutes = (diff / (60 * 1000)) % 60;
        long diffHours = (diff / (60 * 60 * 1000) % 24);
        String returnText;
        if (diffHours > 0) {
            returnText = diffHours + " hr";
        } else {
            returnText = " ";
        }
        if (diffMinutes > 0) {
            returnText += ":" + diffMinutes + " mins";
        }
        return returnText;
    }

    /**
     * Runs off the main thread to read the kids from the local database and set up the rating
     * rows. onPostExecute then builds the adapter on the main thread.
     */
    private class getKidsList extends AsyncTask<Void, Diary, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Reads the kids for the ids from the "kidsList" extra.
                childrenList = DBUtil.getAllKidsForGivenIds(kidIds);

                // Sorting kids details Alphabetical order
                for(int i=0;i<childrenList.size()-1;i++){
                    // Each pass swaps neighbours whose names are out of order, ignoring case.
                    // After size - 1 passes the list is sorted.
                    for(int j=0;j<childrenList.size()-1;j++){
                        if(childrenList.get(j).getName().compareToIgnoreCase(childrenList.get(j+1).getName())>0){
                            Kid temp = childrenList.get(j);
                            childrenList.set(j, childrenList.get(j + 1));
                            childrenList.set(j+1,temp);
                        }
                    }
                }

                // Create kidRatingObjectList with Kid List.....
                kidRatingObjectList = new ArrayList<>();

                for (Kid kid : childrenList) {
                    SelectedObjectForRating selectedObjectForRating = new SelectedObjectForRating();
                    selectedObjectForRating.kidObjectId = kid.getObjectId();
                    selectedObjectForRating.SelectedKidObject = kid;
                    selectedObjectForRating.rating = "non";

                    // Any selections left from an earlier load are dropped, so the list starts
                    // with nothing selected.
                    selectedMap = null;

                    HashMap<String,String> ratingNameRatingMap = new HashMap<>();
                    // Only multi-tag mode gives each kid a ratingMap, starting with every tag set
                    // to "non".
                    if(tagsList != null && tagsList.size() > 1) {
                        for(String tag: tagsList){
                            ratingNameRatingMap.put(tag,"non");
                        }
                        selectedObjectForRating.ratingMap = ratingNameRatingMap;
                    }
                    kidRatingObjectList.add(selectedObjectForRating);
                }

                
                // Type 20 returns before any option list is chosen, so optionList keeps its
                // initial empty value.
                if (diary.getType() == 20) {
                    return true;
                }else if (diaryItem != null && diaryItem.getDiaryItemMeasures() != null) {
                    optionList = new ArrayList<String>();
                    String[] itemMeasures = diaryItem.getDiaryItemMeasures();
                    Collections.addAll(optionList, itemMeasures);
                } else {
                    optionList = new ArrayList<String>();
                    String[] routineMeasures = diary.getDiaryRoutineMeasures();
                    Collections.addAll(optionList, routineMeasures);
                }

                // In multi-tag mode the first tag's options replace whatever was chosen above.
                if(tagsList != null && tagsList.size() > 1) {
                    optionList = tagAndOptionList.get(tagsList.get(0));
                }

                return true;

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception returns false, and then onPostExecute builds no adapter and skips
                // the attendance lookup.
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // The multi-tag adapter also receives selectedTag, so it can read and write
                // ratings for that tag.
                if(tagsList != null && tagsList.size() > 1) {

                    selectedTagView.setVisibility(View.VISIBLE);

                    diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(),
                            getLayoutInflater(),
                            diary,
                            kidRatingObjectList,
                            optionList,
                            selectedTag);

                    diaryOptionMarkingAdapter.setOnItemClickListener(JuniorDiaryOptionMarkingActivity.this);
                    optionsListView.setAdapter(diaryOptionMarkingAdapter);

                } else {

                    selectedTagView.setVisibility(View.GONE);

                    diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(),
                            getLayoutInflater(),
                            diary,
                            kidRatingObjectList,
                            optionList);

                    diaryOptionMarkingAdapter.setOnItemClickListener(JuniorDiaryOptionMarkingActivity.this);
                    optionsListView.setAdapter(diaryOptionMarkingAdapter);
                }

                // Runs after the adapter is set, because the attendance callbacks pass their
                // results to diaryOptionMarkingAdapter.
                displayAttendanceStatus();

            }
        }

    }
}
