/*
 * Records one diary entry for a single kid against a Diary routine, then saves it to Parse and
 * caches it locally. onCreate reads the diary, an optional existing record and the kid from the
 * intent extras. setProfileIcon and getListForActualTags then build a tag picker from local DB
 * items. Tapping tags builds the description text and may select a diary item with its own measure
 * options. The first press of Next (onclickNext) switches to an option list whose adapter reports
 * ratings back into selectedMap. A second press runs saveDairy. optionList, selectedMap and
 * diaryItem are shared across these steps, so their values depend on the order of taps.
 */
package com.quavilor.activity.diary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiaryOptionMarkingAdapter;
import com.quavilor.adapter.SelectedObjectForRating;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.model.DiaryMarkingOptions;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.Kid;
import com.quavilor.model.RatingInterfaceForLearning;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.OnMenuItemClickListener;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * Implements RatingInterfaceForLearning so that DiaryOptionMarkingAdapter can hand each chosen
 * rating back through addRatedRecipient.
 */
public class JuniorDiaryGetRecordsActivity extends JuniorBaseActivity implements RatingInterfaceForLearning {
    ImageView infoImage;
    TextView titleOne, titleTwo;
    EditText descriptionEv;
    private TagView actualTagView;
    /**
     * Items loaded for this diary. Their tags are added before any additional-item tags, so a tag
     * position below diaryItems.size() indexes the same item here.
     */
    List<DiaryItems> diaryItems;
    ListView diaryOptionList;
    Tag actualTag;
    Diary diary;
    DiaryRecord diaryRecord;
    /**
     * Options shown in the marking list. checkForMenuItems or the power menu replace it;
     * optionMarking fills it from routine measures only while it is still empty.
     */
    List<String> optionList = new ArrayList<>();
    List<SelectedObjectForRating> kidList;
    /**
     * Overwritten with the existing record's rating when one is passed in. The string "non" is
     * treated throughout as "no rating picked".
     */
    String initialRating = "non";
    Button nextButton;
    View underLine;
    Kid kid;
    /**
     * Last diary item whose tag was tapped. When set, saveDairy stores its name as "measure" and
     * trims its length off the description.
     */
    DiaryItems diaryItem = null;
    DiaryRecord resentDiaryRecord;
    ImageButton optionsButton;
    private CustomPowerMenu iconMenu;
    MyCustomProgressDialog progressDialog;
    /**
     * Chosen ratings keyed by kidObjectId, upserted by selectedMap(...). It is cleared whenever
     * the power menu switches option sets.
     */
    HashMap<String, SelectedObjectForRating> selectedMap;
    List<DiaryItemsAdditional> actualTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though descriptionEv is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_diary_get_records);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        titleOne = (TextView) findViewById(R.id.title_one);
        titleTwo = (TextView) findViewById(R.id.title_two);
        descriptionEv = (EditText) findViewById(R.id.title_two_et);
        actualTagView = (TagView) findViewById(R.id.actual_list);
        diaryOptionList = (ListView) findViewById(R.id.diaryOptionList);
        nextButton = (Button) findViewById(R.id.nextButton);
        underLine = findViewById(R.id.underLine);
        optionsButton = (ImageButton) findViewById(R.id.options_button);
        // Built once here; item clicks go to onIconMenuItemClickListener, which swaps the option
        // set in the list.
        iconMenu = DiaryMarkingOptions.getIconPowerMenu(this, this, onIconMenuItemClickListener);
        progressDialog = new MyCustomProgressDialog(JuniorDiaryGetRecordsActivity.this,
                "Please wait...");
        try {
            // Wrapped so that a failure to style the dialog window does not stop the screen from
            // loading.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        actualTagView.setVisibility(View.VISIBLE);
        titleTwo.setVisibility(View.GONE);
        // getExtras() is dereferenced directly, so the screen must be started with extras present
        // or this line throws.
        Serializable diarySerialiable = getIntent().getExtras().getSerializable("DIARY");
        if (diarySerialiable != null) {
            diary = (Diary) diarySerialiable;
        }
        Serializable diaryRecordSerialiable = getIntent().getExtras().getSerializable("DiaryRecord");
        if (diaryRecordSerialiable != null) {
            diaryRecord = (DiaryRecord) diaryRecordSerialiable;
        }
        Serializable selectedKid = getIntent().getExtras().getSerializable("kidobject");
        if (diarySerialiable != null) {
            kid = (Kid) selectedKid;
        }
        // Falls back to getSuperKid() when no kid was obtained from the extras.
        if (kid == null) {
            kid = getSuperKid();
        }
        optionsButton.setVisibility(View.GONE);
        // The quantity-type menu button is only offered for diary types 11 and 19.
        if (diary != null) {
            if (diary.getType() == 11 || diary.getType() == 19) {
                optionsButton.setVisibility(View.VISIBLE);
            }
        }
        Calendar myCal = Calendar.getInstance();
        try {
            // Looks up today's records for this diary by diaryFeaturesId; diary must be non-null
            // here. For type 1, if the first record has no measure, its description prefills both
            // the edit field and the summary title.
            List<DiaryRecord> diaryRecordsForToday = DBUtil.getDiaryRecordForDay(myCal, "diaryFeaturesId", diary.getDiaryObjectId());
            if (diaryRecordsForToday != null && diaryRecordsForToday.size() > 0) {
                resentDiaryRecord = diaryRecordsForToday.get(0);
                if (resentDiaryRecord != null) {
                    if (diary.getType() == 1 && resentDiaryRecord.getParseDiaryRecordMeasure() == null) {
                        descriptionEv.append(resentDiaryRecord.getParseDiaryRecordDescription());
                        titleTwo.setText(resentDiaryRecord.getParseDiaryRecordDescription());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setProfileIcon();
        // When an existing record is passed, its rating is seeded into selectedMap unless it is
        // null or "non". setOptionTags can then preselect it, and onclickNext can save without a
        // new pick.
        if (diaryRecord != null) {
            SelectedObjectForRating selectedObjectForRating = new SelectedObjectForRating();
            selectedObjectForRating.kidObjectId = kid.getObjectId();
            selectedObjectForRating.SelectedKidObject = kid;
            selectedObjectForRating.rating = diaryRecord.getParseDiaryRecordRating();
            initialRating = diaryRecord.getParseDiaryRecordRating();
            if (diaryRecord.getParseDiaryRecordRating()!=null && !diaryRecord.getParseDiaryRecordRating().equals("non")) {
                selectedMap(selectedObjectForRating);
            }
        }
        // Each tapped tag is appended to the description, comma separated. For example, "Rice"
        // followed by a tap on "Milk" gives "Rice,Milk". The tag index then goes to
        // checkForMenuItems to pick that item's measures.
        actualTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                if (tag != null) {
                    descriptionEv.setVisibility(View.VISIBLE);
                    underLine.setVisibility(View.VISIBLE);
                    if (descriptionEv.getText().length() > 0) {
                        descriptionEv.append(",");
                        descriptionEv.append(tag.text);
                    } else {
                        descriptionEv.append(tag.text);
                    }
                    checkForMenuItems(i);
                }
            }
        });

        // Tapping the summary title returns from the option step to the tag step, restoring the
        // editable text and the NEXT label.
        titleTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualTagView.setVisibility(View.VISIBLE);
                diaryOptionList.setVisibility(View.GONE);
                titleTwo.setVisibility(View.GONE);
                descriptionEv.setVisibility(View.VISIBLE);
                underLine.setVisibility(View.VISIBLE);
                nextButton.setText("NEXT");
            }
        });
    }

    /**
     * Toggles the quantity-type drop-down, anchored below the given view.
     */
    public void showOptions(View view) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
        } else {
            iconMenu.showAsDropDown(view);
        }
    }

    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        // Clears earlier ratings, then loads one of four preset option arrays by item type 0 to 3.
        // Any other type leaves the list empty. A fresh adapter is built from the current kidList
        // and shown.
        @Override
        public void onItemClick(int position, IconPowerMenuItem item) {
            if (selectedMap != null) {
                selectedMap.clear();
            }
            optionList = new ArrayList<>();
            if (item.getType() == 0) {
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.foodType));
            } else if (item.getType() == 1) {
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.bowlType));
            } else if (item.getType() == 2) {
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.glassType));
            } else if (item.getType() == 3) {
                optionList.addAll(Arrays.asList(DiaryMarkingOptions.countType));
            }
            diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(),
                    getLayoutInflater(), diary, kidList, optionList, false);
            diaryOptionMarkingAdapter.setOnItemClickListener(JuniorDiaryGetRecordsActivity.this);
            diaryOptionList.setAdapter(diaryOptionMarkingAdapter);
            iconMenu.dismiss();
        }
    };


    public void goBack(View view) {
        finish();
    }

    DiaryOptionMarkingAdapter diaryOptionMarkingAdapter;

    /**
     * Sets the title from the routine name and picks the header icon by diary type. Unknown types
     * get the generic icon and the title "Diary". An existing record's description is appended to
     * the text first. The method ends by building the tag picker.
     */
    public void setProfileIcon() {
        titleOne.setText(diary.getRoutineName());
        if (diaryRecord != null) {
            descriptionEv.append(diaryRecord.getParseDiaryRecordDescription());
            titleTwo.setText(diaryRecord.getParseDiaryRecordDescription());
        }
        if (diary.getType() == 11) {
            infoImage.setImageResource(R.drawable.junior_diary_food);
        } else if (diary.getType() == 12) {
            infoImage.setImageResource(R.drawable.junior_diary_diaper);
        } else if (diary.getType() == 13) {
            infoImage.setImageResource(R.drawable.junior_diary_nap);
        } else if (diary.getType() == 14) {
            infoImage.setImageResource(R.drawable.medicalnotes);
        } else if (diary.getType() == 16) {
            infoImage.setImageResource(R.drawable.intelligence);
        } else if (diary.getType() == 17) {
            infoImage.setImageResource(R.drawable.learning_style);
        } else if (diary.getType() == 18) {
            infoImage.setImageResource(R.drawable.attitutde);
        } else if (diary.getType() == 19) {
            infoImage.setImageResource(R.drawable.junior_diary_food);
        } else if (diary.getType() == 20) {
            infoImage.setImageResource(R.drawable.junior_diary_nap);
        } else if (diary.getType() == 30) {
            infoImage.setImageResource(R.drawable.air_quality);
        } else if (diary.getType() == 40) {
            infoImage.setImageResource(R.drawable.toy_of_the_day);
        }else if (diary.getType() == 39) {
            infoImage.setImageResource(R.drawable.energy_levels);
        }else if (diary.getType() == 38) {
            infoImage.setImageResource(R.drawable.feelings);
        } else {
            infoImage.setImageResource(R.drawable.junior_diary_icon);
            titleOne.setText("Diary");
        }
        getListForActualTags();
    }


    /**
     * Maps a tapped tag position to a diary item. Only positions below diaryItems.size() match, so
     * tags that come from additional items leave diaryItem and optionList unchanged.
     */
    public void checkForMenuItems(int position) {
        if (diaryItems != null && diaryItems.size() > position) {
            diaryItem = diaryItems.get(position);
            if (diaryItem != null) {
                optionList = new ArrayList<>();
                Collections.addAll(optionList, diaryItem.getDiaryItemMeasures());
            }
        }
    }

    /**
     * Resolves each additional-item id through the local DB, dropping ids not found. It adds one
     * tag per diary item, then one tag per non-empty entry of each additional group. If neither
     * source yields anything, the tag step is skipped.
     */
    public void getListForActualTags() {
        try {
            List<String> additionalItemList = new ArrayList<>();
            if (diary != null) {
                if (diary.getAdditionalItems() != null) {
                    Collections.addAll(additionalItemList, diary.getAdditionalItems());
                }
            }
            if (additionalItemList.size() > 0) {
                actualTags = new ArrayList<>();
                for (String item : additionalItemList) {
                    DiaryItemsAdditional diaryItemsAdditional = DBUtil.getDiaryItemsAdditionalFromDB("objectId", item);
                    if (diaryItemsAdditional != null) {
                        actualTags.add(diaryItemsAdditional);
                    }
                }
            }
            diaryItems = DBUtil.getDiaryItemsForGivenDiaryObject(diary.getDiaryObjectId());
            if (diaryItems != null) {
                for (DiaryItems item : diaryItems) {
                    ParseObject actualTag = new ParseObject("tagObject");
                    actualTag.put("name", item.getParseDiaryItemsName());
                    // Color code "100" makes every diary-item tag medical_red in
                    // getBackgroundColor.
                    actualTag.put("color", "100");
                    addTags(actualTag, actualTagView);
                }
            }

            if (actualTags != null && actualTags.size() > 0) {
                for (int i = 0; i < actualTags.size(); i++) {
                    if (actualTags.get(i).getAdditionalDairyItems() != null) {
                        for (String item : actualTags.get(i).getAdditionalDairyItems()) {
                            if (item != null && item.length() > 0) {
                                ParseObject actualTag = new ParseObject("tagObject");
                                actualTag.put("name", item);
                                // The group index picks the color. For example, the third group (i
                                // = 2) is action_bar_blue, and groups from index 9 onward fall to
                                // the default red_one.
                                actualTag.put("color", String.valueOf(i));
                                addTags(actualTag, actualTagView);
                            }
                        }
                    }
                }
            }

            // With no tags to pick, the screen goes straight to the option list and the next Next
            // press saves.
            if ((diaryItems == null || diaryItems.size() == 0) && (actualTags == null || actualTags.size() == 0)) {
                actualTagView.setVisibility(View.GONE);
                diaryOptionList.setVisibility(View.VISIBLE);
                underLine.setVisibility(View.GONE);
                optionMarking();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addTags(ParseObject tagObject, TagView actualTagView) {
        // The field actualTag ends up holding the last tag added.
        actualTag = new Tag(tagObject.getString("name"));
        actualTag.radius = 10f;
        actualTag.layoutColor = getResources().getColor(getBackgroundColor(tagObject.getString("color")));
        actualTag.tagTextColor = getResources().getColor(R.color.white);
        actualTag.tagTextSize = 16f;
        actualTagView.addTag(actualTag);
    }

    /**
     * Maps a color code string to a color resource id. "0" to "8" and "100" have fixed colors;
     * anything else maps to red_one.
     */
    private int getBackgroundColor(String color) {
        switch (color) {
            case "0":
                return R.color.pink;
            case "1":
                return R.color.green;
            case "2":
                return R.color.action_bar_blue;
            case "3":
                return R.color.red_one;
            case "4":
                return R.color.blue;
            case "5":
                return R.color.yellow;
            case "6":
                return R.color.pink_child_dev;
            case "7":
                return R.color.orange;
            case "8":
                return R.color.notice_brown;
            case "100":
                return R.color.medical_red;
            default:
                return R.color.red_one;
        }
    }


    /**
     * Drives a two-step flow keyed on which view is visible. While the tags are visible, a
     * non-empty description is required before moving to the option list. In the option step,
     * saving needs either a picked rating or an empty option list.
     */
    public void onclickNext(View view) {
        if (actualTagView.getVisibility() == View.VISIBLE) {
            if (descriptionEv.getText().length() > 0) {
                actualTagView.setVisibility(View.GONE);
                diaryOptionList.setVisibility(View.VISIBLE);
                titleTwo.setText(descriptionEv.getText());
                titleTwo.setVisibility(View.VISIBLE);
                descriptionEv.setVisibility(View.GONE);
                underLine.setVisibility(View.GONE);
                optionMarking();
            } else {
                Toast.makeText(getApplicationContext(), "Please select or fill menu item",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Saves when any rating was picked, or when there are no options to pick from at all.
            if ((selectedMap != null && selectedMap.size() > 0) || (optionList == null || optionList.size() == 0)) {
                saveDairy();
            } else {
                Toast.makeText(getApplicationContext(), "Please select pick quantity",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routine measures are used only when no item or menu options were already set. The button
     * label changes to signal that the next press saves.
     */
    public void optionMarking() {
        if (optionList.size() == 0) {
            if (diary.getDiaryRoutineMeasures() != null && diary.getDiaryRoutineMeasures().length > 0) {
                Collections.addAll(optionList, diary.getDiaryRoutineMeasures());
            }
        }
        nextButton.setText("RECORD AND SEND MESSAGE");
        setOptionTags();
    }

    /**
     * Builds a one-element recipient list for the current kid. Its rating is taken from
     * selectedMap when any entry exists, and is otherwise "non" so nothing is preselected.
     */
    public void setOptionTags() {
        kidList = new ArrayList<>();
        SelectedObjectForRating recipient = new SelectedObjectForRating();
        recipient.SelectedKidObject = kid;
        recipient.kidObjectId = kid.getObjectId();
        kidList.add(recipient);
        if (selectedMap != null && selectedMap.size() > 0) {
            recipient.rating = selectedMap.get(kid.getKidId()).rating;
        } else {
            recipient.rating = "non";
        }

        diaryOptionMarkingAdapter = new DiaryOptionMarkingAdapter(getApplicationContext(), getLayoutInflater(), diary, kidList, optionList, false);
        diaryOptionMarkingAdapter.setOnItemClickListener(this);
        diaryOptionList.setAdapter(diaryOptionMarkingAdapter);
    }

    @Override
    public void addRatedRecipient(SelectedObjectForRating selectedObjectForRating) {
        selectedMap(selectedObjectForRating);
    }


    /**
     * Upserts by kidObjectId. An existing entry is replaced only when the new rating differs; an
     * unknown key is added.
     */
    public void selectedMap(SelectedObjectForRating selectedObjectForRating) {
        if (selectedMap == null) {
            selectedMap = new HashMap<>();
        }
        if (selectedMap.get(selectedObjectForRating.kidObjectId) != null) {
            if (!selectedMap.get(selectedObjectForRating.kidObjectId).rating.equals(selectedObjectForRating.rating)) {
                selectedMap.remove(selectedObjectForRating.kidObjectId);
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            }
        } else {
            selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
        }
    }

    /**
     * Shows or hides the progress dialog. Any exception, such as the window having gone away, is
     * only logged, so callers never fail here.
     */
    public void showProgressDialog(boolean showDialog) {
        try {
            if (showDialog) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Progress Dialog :", "" + e);
        }
    }

    /**
     * Builds a Parse "DiaryRecord" with receiver, upper-cased routine, type, school and creator.
     * Type 20 stores a start and end time plus a duration string as the rating; other types store
     * the chosen rating directly. Any exception before the background save hides the progress
     * dialog and shows a retry toast.
     */
    public void saveDairy() {
        try {
            showProgressDialog(true);
            final ParseObject diaryObject = new ParseObject("DiaryRecord");
            diaryObject.put("receiverId", kid.getKidId());
            diaryObject.put("routine", diary.getRoutineName().toUpperCase());
            diaryObject.put("type", diary.getType());
            diaryObject.put("schoolId", juniorPreferences.getSchoolID());
            if (selectedMap != null && selectedMap.size() > 0) {
                if (diary.getType() != 20) {
                    diaryObject.put("rating", selectedMap.get(kid.getKidId()).rating);
                } else {
                    try {
                        // For type 20, startDateTime and endDateTime are minute offsets that
                        // getRangeDate turns into today's clock times. A failure here skips all
                        // three fields but still saves the record.
                        diaryObject.put("startDateTime", getRangeDate(selectedMap.get(kid.getKidId()).startDateTime));
                        diaryObject.put("endDateTime", getRangeDate(selectedMap.get(kid.getKidId()).endDateTime));
                        diaryObject.put("rating", getRatingTime(getRangeDate(selectedMap.get(kid.getKidId()).endDateTime), getRangeDate(selectedMap.get(kid.getKidId()).startDateTime)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            titleTwo.setText(descriptionEv.getText());
            // With a selected item, only the text after the item's name is stored as description
            if (diaryItem != null) {
                // Example: item "Rice" (4 characters) and text "Rice,extra" (10) give
                // desTextLength 6 and substring(4), so ",extra" is stored. Text equal in length to
                // the name stores no description. Text shorter than the name makes the index
                // exceed the length; this throws, and the whole text is stored instead.
                if (titleTwo.getText().toString().length() != diaryItem.getParseDiaryItemsName().length()) {
                    int desTextLength = titleTwo.getText().toString().length() - diaryItem.getParseDiaryItemsName().length();
                    try {
                        String description = titleTwo.getText().toString().substring(titleTwo.getText().toString().length() - desTextLength);
                        if (description.length() > 0) {
                            diaryObject.put("description", description);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        diaryObject.put("description", titleTwo.getText().toString());
                    }
                }
            } else {
                diaryObject.put("description", titleTwo.getText().toString());
            }

            diaryObject.put("createdBy", juniorPreferences.getUserID());
            diaryObject.put("diaryFeaturesId", diary.getDiaryObjectId());
            if (diaryItem != null) {
                diaryObject.put("measure", diaryItem.getParseDiaryItemsName());
            }
            // When the school's approval setting is 1, new records are saved as not yet approved.
            if (juniorPreferences.getDiaryApproval() == 1) {
                diaryObject.put("isApproved", 0);
            }
            // On success the saved object is copied into the local DB and the screen closes. On
            // failure a retry toast is shown on the UI thread, and the screen stays open.
            diaryObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    showProgressDialog(false);
                    if (e == null) {
                        DBUtil.createDiaryRecordsFromParse(diaryObject);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false);
                                Toast.makeText(getApplicationContext(), "Please try again",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showProgressDialog(false);
            Toast.makeText(getApplicationContext(), "Please try again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts a minute offset from 08:00 today into a Date with seconds and milliseconds zeroed.
     * For example, 90 gives 09:30. Offsets of 960 or more push the hour past 23, which the default
     * lenient Calendar rolls into the next day.
     */
    public Date getRangeDate(int rating) {
        Calendar calender = Calendar.getInstance();
        int hour = rating / 60;
        int minutes = rating % 60;
        hour = 8 + hour;
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, minutes);
        calender.set(Calendar.SECOND, 0);
        calender.set(Calendar.MILLISECOND, 0);
        return calender.getTime();
    }

    /**
     * Formats the gap between two times as hours and minutes. For example, 09:30 to 11:15 is 105
     * minutes, giving "1 hr:45 mins". Exactly two hours gives "2 hr", and 45 minutes gives " :45
     * mins". A zero or negative gap gives a single space, and hours are taken modulo 24.
     */
    public String getRatingTime(Date toDate, Date fromDate) {
        String ratingStr = "";
        long differenceMilis = toDate.getTime() - fromDate.getTime();
        long minutes = (differenceMilis / (1000 * 60)) % 60;
        long hours = (differenceMilis / (1000 * 60 * 60)) % 24;
        if (hours > 0) {
            ratingStr = hours + " hr";
        } else {
            ratingStr = " ";
        }
        if (minutes > 0) {
            ratingStr = ratingStr + ":" + minutes + " mins";
        }
        return ratingStr;
    }
}
