/*
 * Lets the user rate every child of a learning session against an activity's measures, one measure
 * at a time, and stores each rating as a LearningTracking record on the Parse server and through
 * LearningUtil. On create it picks the measure list: the activity's custom measures if it has any,
 * else the category's measure maps. It then runs crateSkillList for index 0, which loads the
 * measure, the sorted children, their stored tracking rows and scale values, and binds the
 * adapter. The adapter reports each change through addRatedRecipient into selectedMap. Next runs
 * the NextSkill task, which snapshots selectedMap, sorts it against the stored rows into records
 * to create, update and delete, saves them, and then loads the next measure or closes the screen
 * after the last one.
 */
package com.quavilor.activity.childDevelopment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningSkillRatingAdapter;
import com.quavilor.adapter.SelectedObjectForRating;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.LearningMeasures;
import com.quavilor.model.LearningScaleValues;
import com.quavilor.model.LearningSession;
import com.quavilor.model.LearningTracking;
import com.quavilor.model.RatingInterfaceForLearning;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements RatingInterfaceForLearning so the list adapter can hand each rating change back
 * through addRatedRecipient.
 */
public class JuniorLearningSkillRatingActivity extends JuniorBaseActivity implements RatingInterfaceForLearning {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Session read from the intent; its category and activity ids, recipient ids, object id and
     * creation date feed every query and every new record built here.
     */
    LearningSession learningSession;
    TextView categoryNameTv, activityNameTv, measureNameTv;
    Button buttonNext;
    /**
     * Custom measure ids taken from the activity; when non-empty this is the measure list and
     * activityMeasures is set.
     */
    List<String> measureListForActivity;
    private MyCustomProgressDialog progressDialog;
    LearningSkillRatingAdapter learningSkillRatingAdapter;
    /**
     * Session children from the local Kid table; each crateSkillList run reloads it and sorts it
     * by name.
     */
    List<Kid> childrenList;

    /**
     * One row object per child for the current measure; each load rebuilds it and hands it to the
     * adapter.
     */
    List<SelectedObjectForRating> kidRatingObjectList;

    /**
     * Ratings to save for the current measure, one per child id; crateSkillList seeds it from
     * stored rows and addRatedRecipient adds to it. When it is null, NextSkill saves nothing.
     */
    HashMap<String, SelectedObjectForRating> selectedMap;
    ListView skillListView;
    /**
     * Position of the current measure in measureListForActivity or learningMeasuresMaps, whichever
     * activityMeasures selects; NextSkill advances it only after a successful save.
     */
    int measureIndex = 0;
    String categoryId;
    String activityId;
    /**
     * Tracking rows already stored for this session and the current measure; NextSkill compares
     * the selections with them to choose between create, update and delete.
     */
    List<LearningTracking> learningTrackingList;
    List<LearningCategoryMeasuresMap> learningMeasuresMaps;
    /**
     * Measure being rated. Its scale type picks the branch in loading and saving: 4 stores a start
     * and end time, 5 stores several rating tags per child, and any other type stores one rating.
     */
    LearningMeasures learningMeasures;
    LearningActivity activity;
    /**
     * Static, so every instance of this activity shares it. It is set while a swipe-refresh reload
     * runs, which blocks a second refresh and keeps crateSkillList from also showing the progress
     * dialog.
     */
    private static boolean isRefreshing;
    /**
     * Number of category measures. It stays 0 when the category lookup returns null, and with no
     * custom measures that leads to the no-measures path.
     */
    int learningMeasuresMapsSize;
    /**
     * Scale options, loaded only for scale types 0 and 5 and reset at the start of each load.
     */
    List<LearningScaleValues> learningScaleValues;
    private PowerMenu dialogMenu;
    /**
     * True when the activity's custom measures are in use; every measure lookup and every saved
     * measure id follows this choice.
     */
    boolean activityMeasures = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_skill_rating);
        skillListView = (ListView) findViewById(R.id.skillList);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        categoryNameTv = (TextView) findViewById(R.id.category_name);
        activityNameTv = (TextView) findViewById(R.id.activity_name);
        measureNameTv = (TextView) findViewById(R.id.measure_name);


        Log.d("LEARNING", " Rating Activity  ");

        // Precondition: the starting intent carries extras holding a LearningSession, because the
        // session ids are read from it right below.
        Bundle bundle = getIntent().getExtras();
        Serializable obj = bundle.getSerializable("LearningSession");
        if (obj != null) {
            learningSession = (LearningSession) obj;
        }

        // Created once here and shared by crateSkillList and the save flow.
        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two ids scope the measure lookup and are written into every new tracking record.
        categoryId = learningSession.getLearningSessionCategoryId();
        activityId = learningSession.getLearningSessionActivityId();

        // get kids for session

        getChildrenList();
        // measure for activity
        getMeasuresForGivenCategory();


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the current measure from the server, or from the local store
        // when offline. With no network it only shows a toast and stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Refresh items
            @Override
            public void onRefresh() {

                if (checkNetworkConnection()) {

                    // The flag blocks a second reload while one is running; crateSkillList's
                    // onPostExecute clears it whatever the result.
                    if (!isRefreshing) {
                        refreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new crateSkillList(measureIndex).execute();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();

                    refreshLayout.setRefreshing(false);
                }

            }
        });

    }


    /**
     * Copies the session's recipient id array into a new list on each call. Callers use it to load
     * Kid rows; the call in onCreate ignores the result.
     */
    public List<String> getChildrenList() {

        List<String> childrenIdsList = new ArrayList<>();
        Collections.addAll(childrenIdsList, learningSession.getLearningSessionRecipentIds());
        Log.d("LEARNING", "childrenIds for session  ");
        return childrenIdsList;
    }

    /**
     * Runs on the main thread and reads the local store synchronously. Custom measures on the
     * activity win over the category's measure maps, and either way loading starts at index 0
     * through crateSkillList. With neither, it builds a dialog whose OK button closes the screen,
     * hides Next, and lists the children without rating controls. SQL errors are only logged.
     */
    public void getMeasuresForGivenCategory() {

        try {
            Log.d("LEARNING", "LearningCategory for session  before");
            LearningCategory learningCategory = LearningUtil.getLearningCategoryFromDB("objectId", categoryId);
            Log.d("LEARNING", "LearningCategory for session  after");
            if (learningCategory != null)
                categoryNameTv.setText(learningCategory.getLearningCategoryName());


            activity = LearningUtil.getLearningActivityFromDB(activityId);
            if (activity != null) {
                activityNameTv.setText(activity.getLearningActivityName());
                // A null or empty custom measure array leaves measureListForActivity null, so the
                // category measures are used instead.
                if (activity.getLearningActivityCustomMeasures() != null && activity.getLearningActivityCustomMeasures().length > 0) {
                    measureListForActivity = new ArrayList<>();
                    String[] str = activity.getLearningActivityCustomMeasures();
                    Collections.addAll(measureListForActivity, str);

                }
            }
            learningMeasuresMaps = LearningUtil.getLearningCategoryMeasuresFromDBForGivenCategoryId(categoryId);
            Log.d("LEARNING", "learningMeasuresMaps for session ");
            if (learningMeasuresMaps != null) {
                learningMeasuresMapsSize = learningMeasuresMaps.size();
            }

            // Example: an activity with custom measures [m1, m2] rates m1 and then m2, even if the
            // category maps more measures; the category maps count only when the activity has no
            // custom measures.
            if (measureListForActivity != null && measureListForActivity.size() > 0) {
                measureIndex = 0;
                activityMeasures = true;
                new crateSkillList(measureIndex).execute();
            } else if (learningMeasuresMapsSize > 0) {
                measureIndex = 0;
                new crateSkillList(measureIndex).execute();

            } else {
                final Dialog dialog = new Dialog(JuniorLearningSkillRatingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.triangle_dialog);
                TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
                dialogMessage.setText("No measures available for this Activity");
                TextViewGotham okButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
                TextViewGotham cancelButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
                cancelButton.setVisibility(View.GONE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        finish();
                        dialog.dismiss();
                    }
                });
                okButton.getKeyDispatcherState();
                // Next is hidden because there is no measure to save on this path.
                buttonNext.setVisibility(View.GONE);
                showKidNamesForList();

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every session child with the unrated marker "non", a null measure and a null selection
     * map, so the list only names the children. Nothing is bound when the Kid lookup returns no
     * rows.
     */
    public void showKidNamesForList() {
        try {


            measureNameTv.setText("Activity created for below children");
            childrenList = DBUtil.getAllKidsForGivenIds(getChildrenList());
            kidRatingObjectList = new ArrayList<>();
            if (childrenList.size() > 0) {
                for (Kid k : childrenList) {
                    SelectedObjectForRating obj = new SelectedObjectForRating();
                    obj.kidObjectId = k.getObjectId();
                    obj.SelectedKidObject = k;
                    obj.rating = "non";
                    selectedMap = null;
                    kidRatingObjectList.add(obj);

                }
                learningSkillRatingAdapter = new LearningSkillRatingAdapter(getApplicationContext(), getLayoutInflater(), kidRatingObjectList, null, selectedMap);

                learningSkillRatingAdapter.setOnItemClickListener(this);
                skillListView.setAdapter(learningSkillRatingAdapter);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Adapter callback for each rating change. The change is stored only when
     * checkForWritePermission from the base activity allows it; otherwise a message dialog
     * explains why nothing is recorded.
     */
    @Override
    public void addRatedRecipient(SelectedObjectForRating selectedObjectForRating) {
        if (checkForWritePermission(0)) {
            selectedMap(selectedObjectForRating);
        } else {
            readAlertDialog("You don't have permission to record Child Development activities, please contact school admin team.");
        }

    }


    /**
     * Stores the child's latest rating object under kidObjectId and creates the map on first use.
     * Every branch replaces any earlier entry, so the map holds at most one entry per child.
     * Nothing reaches the server until Next is pressed. It reads learningMeasures, so a measure
     * must already be loaded.
     */
    public void selectedMap(SelectedObjectForRating selectedObjectForRating) {


        if (learningMeasures.getLearningMeasureScaleType() == 4) {

            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            }

            if (selectedMap.get(selectedObjectForRating.kidObjectId) != null) {

                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);

            } else {
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            }
        } else {

            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            }

            if (selectedMap.get(selectedObjectForRating.kidObjectId) != null) {
                selectedMap.remove(selectedObjectForRating.kidObjectId);

                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            } else {
                selectedMap.put(selectedObjectForRating.kidObjectId, selectedObjectForRating);
            }
        }
    }

    /**
     * Wraps show and dismiss so that a failure from either one is logged and not thrown.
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
     * Disables Next so that only one save runs at a time. NextSkill's onPostExecute re-enables it
     * on failure, and crateSkillList's onPostExecute re-enables it once the next measure has
     * loaded.
     */
    public void rateNextSkill(View v) {
        buttonNext.setClickable(false);
        new NextSkill().execute();


    }

    /**
     * Save step: takes a snapshot on the UI thread, saves on a worker thread, then moves to the
     * next measure or closes the screen.
     */
    private class NextSkill extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Reset before each run. The save helpers set it on any ParseException, so the result
            // reflects only this run.
            saveFailed = false;
            NextSkill();
            return !saveFailed;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the current selections on the UI thread before the background work, so later
            // adapter changes to selectedMap do not alter the list being saved. The rating objects
            // themselves are shared, not copied.
            selectedObjectForRatings = selectedMap != null ? new ArrayList<>(selectedMap.values()) : null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            if (result) {
                // Example: with three category measures and measureIndex 2, the index becomes 3,
                // the test 3 > 3 fails and the screen finishes; from index 0 it becomes 1 and
                // measure 1 loads.
                measureIndex = measureIndex + 1;
                if (activityMeasures) {
                    if (measureListForActivity.size() > measureIndex) {
                        showProgressDialog(false);
                        crateSkillList crateSkillList = new crateSkillList(measureIndex);
                        crateSkillList.execute();
                    } else {
                        showProgressDialog(false);
                        finish();
                    }
                } else {
                    if (learningMeasuresMapsSize > measureIndex) {
                        showProgressDialog(false);
                        crateSkillList crateSkillList = new crateSkillList(measureIndex);
                        crateSkillList.execute();
                    } else {
                        showProgressDialog(false);
                        finish();
                    }

                }
            } else {
                // On failure measureIndex is unchanged, so pressing Next again retries the same
                // measure.
                showProgressDialog(false);
                buttonNext.setClickable(true);
                Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the server changes for the current measure from selectedObjectForRatings. When
     * tracking rows were loaded it compares each selection with them; when there are none, every
     * selection becomes new records. It runs on the worker thread, blocks on Parse calls, and does
     * nothing when there is no selection.
     */
    public void NextSkill() {
        if (selectedObjectForRatings != null && selectedObjectForRatings.size() > 0) {
            List<ParseObject> objectsToCreate = new ArrayList<>();
            List<SelectedObjectForRating> objectsToUpdateInDb = new ArrayList<>();
            objectsToCreate.clear();
            List<String> trakingIdsToUpdate = new ArrayList<>();
            List<String> trakingIdsToDelete = new ArrayList<>();
            // Stored rows exist: each selection updates, deletes or adds rows, and a child with no
            // row at all gets new records further down.
            if (learningTrackingList != null && learningTrackingList.size() > 0) {
                for (int i = 0; selectedObjectForRatings.size() > i; i++) {
                    SelectedObjectForRating selectedObjectForRating = selectedObjectForRatings.get(i);
                    boolean doUpdate = false;
                    // Tag scale: a stored row whose tag is still selected is kept, and that tag is
                    // removed from ratedMeasures so it is not created again. A row whose tag was
                    // dropped is deleted, and so is every row when no tag is selected. This edits
                    // the rating object's list in place.
                    if (learningMeasures.getLearningMeasureScaleType() == 5) {


                        for (LearningTracking obj : learningTrackingList) {
                            if (obj != null && obj.getLearningTrackingKidId().equals(selectedObjectForRating.kidObjectId)) {
                                if (selectedObjectForRating.ratedMeasures.size() > 0) {
                                    if (selectedObjectForRating.ratedMeasures.contains(obj.getLearningTrackingRating())) {
                                        doUpdate = true;
                                        selectedObjectForRating.ratedMeasures.remove(obj.getLearningTrackingRating());
                                    } else {
                                        trakingIdsToDelete.add(obj.getLearningTrackingObjectId());
                                        doUpdate = true;
                                    }
                                } else {
                                    trakingIdsToDelete.add(obj.getLearningTrackingObjectId());
                                }
                            }
                        }


                        // Tags left after the loop are new ones and still need records. Example:
                        // stored tags A and B, selected A and C: A is kept, B is queued for
                        // deletion, and only C is created.
                        if (selectedObjectForRating != null && selectedObjectForRating.ratedMeasures.size() > 0) {
                            doUpdate = false;
                        }

                    } else {
                        // Single-value scales: a child who already has a row never gets a new one;
                        // the row is updated only when the value changed.
                        for (LearningTracking obj : learningTrackingList) {

                            if (obj != null && obj.getLearningTrackingKidId().equals(selectedObjectForRating.kidObjectId)) {
                                if (learningMeasures.getLearningMeasureScaleType() == 4) {
                                    // Time range: stored dates are turned into minutes after 08:00
                                    // and compared with the selected minutes, and a change at
                                    // either end queues an update. Example: a stored start of
                                    // 10:30 gives 150, so a selected start of 120 triggers the
                                    // update.
                                    if ((obj.getLearningTrackingStartDate() != null && getRangeValues(obj.getLearningTrackingStartDate()) != selectedObjectForRating.startDateTime) || (obj.getLearningTrackingEndDate() != null && getRangeValues(obj.getLearningTrackingEndDate()) != selectedObjectForRating.endDateTime)) {
                                        trakingIdsToUpdate.add(obj.getLearningTrackingObjectId());
                                        objectsToUpdateInDb.add(selectedObjectForRating);

                                    }
                                } else {
                                    // Ratings are compared without regard to case, so a change in
                                    // case alone does not update the row.
                                    if (!obj.getLearningTrackingRating().equalsIgnoreCase(selectedObjectForRating.rating)) {
                                        trakingIdsToUpdate.add(obj.getLearningTrackingObjectId());
                                        objectsToUpdateInDb.add(selectedObjectForRating);
                                    }
                                }
                                doUpdate = true;

                            }
                        }
                    }

                    // No matching row, or tags still to add: build new LearningTracking objects
                    // carrying the session, category, activity and current measure id.
                    if (!doUpdate) {


                        if (learningMeasures.getLearningMeasureScaleType() == 5) {
                            List<String> ratedMeasures = selectedObjectForRating.ratedMeasures;
                            for (String str : ratedMeasures) {
                                // One record per remaining tag, with the tag as its rating and no
                                // ratingValue.
                                ParseObject parseObj = new ParseObject("LearningTracking");
                                parseObj.put("kidId", selectedObjectForRating.kidObjectId);
                                parseObj.put("categoryId", categoryId);
                                parseObj.put("activityId", activityId);
                                parseObj.put("learningSessionId", learningSession.getLearningSessionObjectId());
                                parseObj.put("activitySessionDate", learningSession.getLearningSessionCreatedAt());
                                if (activityMeasures) {
                                    // The measure id comes from whichever list activityMeasures
                                    // selects, at measureIndex.
                                    parseObj.put("measure", measureListForActivity.get(measureIndex));
                                } else {
                                    parseObj.put("measure", learningMeasuresMaps.get(measureIndex).getLearningCategoryMeasureId());
                                }
                                parseObj.put("rating", str);
                                objectsToCreate.add(parseObj);
                            }

                        } else {
                            ParseObject parseObj = new ParseObject("LearningTracking");
                            parseObj.put("kidId", selectedObjectForRating.kidObjectId);
                            parseObj.put("categoryId", categoryId);
                            parseObj.put("activityId", activityId);
                            parseObj.put("learningSessionId", learningSession.getLearningSessionObjectId());
                            parseObj.put("activitySessionDate", learningSession.getLearningSessionCreatedAt());

                            if (activityMeasures) {
                                parseObj.put("measure", measureListForActivity.get(measureIndex));
                            } else {
                                parseObj.put("measure", learningMeasuresMaps.get(measureIndex).getLearningCategoryMeasureId());
                            }
                            // An exception while putting the rating fields is logged, and the
                            // object is still queued for creation.
                            try {
                                parseObj.put("rating", selectedObjectForRating.rating);
                                parseObj.put("ratingValue", selectedObjectForRating.ratingNumericValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (learningMeasures.getLearningMeasureScaleType() == 4) {
                                try {
                                    // Minutes are turned back into clock times on the session's
                                    // creation day. Example: 150 becomes 10:30:00.000, and the
                                    // default end of 480 becomes 16:00.
                                    parseObj.put("startDateTime", getRangeDate(selectedObjectForRating.startDateTime, learningSession.getLearningSessionCreatedAt()));
                                    parseObj.put("endDateTime", getRangeDate(selectedObjectForRating.endDateTime, learningSession.getLearningSessionCreatedAt()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            objectsToCreate.add(parseObj);
                        }

                    }


                }
                // Runs updates first, then creations, then deletions. Each step runs synchronously
                // and sets saveFailed on a Parse error without stopping the others.
                updateSkillListToServer(objectsToCreate,
                        objectsToUpdateInDb,
                        trakingIdsToUpdate,
                        trakingIdsToDelete);

            } else {
                // No stored rows for this measure: every selection becomes new records, built the
                // same way as above.
                for (SelectedObjectForRating selectedObjectForRating : selectedObjectForRatings) {

                    if (learningMeasures.getLearningMeasureScaleType() == 5) {
                        List<String> ratedMeasures = selectedObjectForRating.ratedMeasures;
                        for (String str : ratedMeasures) {
                            ParseObject parseObj = new ParseObject("LearningTracking");
                            parseObj.put("kidId", selectedObjectForRating.kidObjectId);
                            parseObj.put("categoryId", categoryId);
                            parseObj.put("activityId", activityId);
                            parseObj.put("learningSessionId", learningSession.getLearningSessionObjectId());
                            parseObj.put("activitySessionDate", learningSession.getLearningSessionCreatedAt());
                            if (activityMeasures) {
                                parseObj.put("measure", measureListForActivity.get(measureIndex));
                            } else {
                                parseObj.put("measure", learningMeasuresMaps.get(measureIndex).getLearningCategoryMeasureId());
                            }
                            parseObj.put("rating", str);
                            objectsToCreate.add(parseObj);
                        }

                    } else {
                        ParseObject parseObj = new ParseObject("LearningTracking");
                        parseObj.put("kidId", selectedObjectForRating.kidObjectId);
                        parseObj.put("categoryId", categoryId);
                        parseObj.put("activityId", activityId);
                        parseObj.put("learningSessionId", learningSession.getLearningSessionObjectId());
                        parseObj.put("activitySessionDate", learningSession.getLearningSessionCreatedAt());
                        if (activityMeasures) {
                            parseObj.put("measure", measureListForActivity.get(measureIndex));
                        } else {
                            parseObj.put("measure", learningMeasuresMaps.get(measureIndex).getLearningCategoryMeasureId());
                        }
                        try {
                            parseObj.put("rating", selectedObjectForRating.rating);
                            parseObj.put("ratingValue", selectedObjectForRating.ratingNumericValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (learningMeasures.getLearningMeasureScaleType() == 4) {
                            try {
                                parseObj.put("startDateTime", getRangeDate(selectedObjectForRating.startDateTime, learningSession.getLearningSessionCreatedAt()));
                                parseObj.put("endDateTime", getRangeDate(selectedObjectForRating.endDateTime, learningSession.getLearningSessionCreatedAt()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        objectsToCreate.add(parseObj);
                    }


                }

                // Saved in one batch; there is nothing to update or delete on this path.
                crateLearningTrackingInParseAndDb(objectsToCreate);
            }
        }

    }

    /**
     * Snapshot of the selectedMap values, taken in NextSkill's onPreExecute and read by
     * NextSkill() on the worker thread; null when nothing was selected.
     */
    List<SelectedObjectForRating> selectedObjectForRatings;
    /**
     * Volatile so that writes from the AsyncTask worker thread are visible to other threads. It is
     * true after any failed Parse save, update or delete in the current run.
     */
    private volatile boolean saveFailed;


    /**
     * Loads everything needed to rate the measure at the given index and binds the list. The index
     * is fixed at construction, so a later change to measureIndex does not affect a load already
     * running.
     */
    private class crateSkillList extends AsyncTask<Void, ParseObject, Boolean> {
        private String id;
        private int index;


        public crateSkillList(int index) {
            this.index = index;
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // Same list choice as in getMeasuresForGivenCategory; an index past the end throws
                // and leads to the false result.
                if (activityMeasures) {
                    String measureId = measureListForActivity.get(index);

                    learningMeasures = LearningUtil.getLearningMeasuresFromDB("objectId", measureId);
                } else {
                    LearningCategoryMeasuresMap learningCategoryMeasuresMap = learningMeasuresMaps.get(index);

                    learningMeasures = LearningUtil.getLearningMeasuresFromDB("objectId", learningCategoryMeasuresMap.getLearningCategoryMeasureId());
                }
                Log.d("LEARNING", "learningMeasures for session ");
                // Cleared so that a measure without scale values does not reuse the previous
                // measure's options.
                learningScaleValues = null;
                try {
                    childrenList = DBUtil.getAllKidsForGivenIds(getChildrenList());
                    // sort children by name
                    for (int i = 0; i < childrenList.size() - 1; i++) {
                        for (int j = 0; j < childrenList.size() - 1; j++) {
                            // Swaps neighbours whose names are out of order, ignoring case;
                            // repeating the pass size-1 times orders any list. Example: [Cy, al,
                            // Bo] becomes [al, Cy, Bo] and then [al, Bo, Cy].
                            if (childrenList.get(j).getName().compareToIgnoreCase(childrenList.get(j + 1).getName()) > 0) {

                                Kid temp = childrenList.get(j);
                                childrenList.set(j, childrenList.get(j + 1));

                                childrenList.set(j + 1, temp);
                            }

                        }
                    }
                    Log.d("LEARNING", "childrenList for session " + childrenList.size());
                    learningTrackingList = new ArrayList<>();

                    // Online: the server rows for this session and measure become
                    // learningTrackingList. Offline: the local SQL rows are used instead.
                    if (checkNetworkConnection()) {

                        // Blocking Parse query with two equality keys, learningSessionId and
                        // measure.
                        List<ParseObject> learningTrackingObjects = ParseUtil.getParseObjects("LearningTracking",
                                "learningSessionId",
                                learningSession.getLearningSessionObjectId(),
                                "measure",
                                learningMeasures.getObjectId());

                        // Local rows for the same session and measure, used only to find rows the
                        // server no longer holds.
                        List<LearningTracking> learningTrackinglist = LearningUtil.getLearningTrackingForSessionIdAndMeasureFromSQL(learningSession.getLearningSessionObjectId(), learningMeasures.getObjectId());
                        List<String> serverTrackingList = new ArrayList<>();
                        if (learningTrackingObjects != null && learningTrackingObjects.size() > 0) {
                            for (ParseObject parseObject : learningTrackingObjects) {
                                LearningTracking learningTracking = LearningUtil.createLearningTrackingFromParse(parseObject);
                                learningTrackingList.add(learningTracking);
                                serverTrackingList.add(parseObject.getObjectId());
                            }
                        }
                        // drop local entries that are no longer on the server
                        if (learningTrackinglist != null && learningTrackinglist.size() > 0 && serverTrackingList.size() > 0) {
                            // Runs only when the server returned at least one row, so an empty
                            // server result leaves every local row in place.
                            for (LearningTracking learningTracking : learningTrackinglist) {
                                if (!serverTrackingList.contains(learningTracking.getLearningTrackingObjectId())) {
                                    LearningUtil.deleteLearningTracking(learningTracking);
                                }
                            }
                        }
                    } else {
                        learningTrackingList = LearningUtil.getLearningTrackingForSessionIdAndMeasureFromSQL(learningSession.getLearningSessionObjectId(), learningMeasures.getObjectId());
                    }

                    // A non-null tracking list, even an empty one, rebuilds selectedMap from the
                    // stored rows. A null list leaves every child unrated and selectedMap null.
                    if (learningTrackingList != null) {

                        selectedMap = new HashMap<>();
                        kidRatingObjectList = new ArrayList<>();
                        for (Kid k : childrenList) {
                            SelectedObjectForRating obj = new SelectedObjectForRating();
                            obj.kidObjectId = k.getObjectId();
                            obj.SelectedKidObject = k;
                            // Default time range of 0 to 480 minutes, which getRangeDate maps to
                            // 08:00 and 16:00.
                            obj.startDateTime = 0;
                            obj.endDateTime = 480;
                            List<String> measureTags = new ArrayList<>();

                            String selectedString = "non";
                            boolean valueSelected = false;
                            // For tag scales every matching row's rating becomes a tag; for other
                            // scales the last matching row sets the rating and the times.
                            for (LearningTracking learningTracking : learningTrackingList) {
                                if (k.getObjectId().equalsIgnoreCase(learningTracking.getLearningTrackingKidId())) {
                                    if (learningMeasures.getLearningMeasureScaleType() == 5) {
                                        measureTags.add(learningTracking.getLearningTrackingRating());
                                    } else {
                                        selectedString = learningTracking.getLearningTrackingRating();
                                        try {
                                            // A stored time range marks the child as selected even
                                            // when its rating is the unrated marker, and a
                                            // conversion that throws still counts as selected.
                                            if (learningTracking.getLearningTrackingStartDate() != null || learningTracking.getLearningTrackingEndDate() != null) {
                                                try {

                                                    obj.startDateTime = getRangeValues(learningTracking.getLearningTrackingStartDate());
                                                    obj.endDateTime = getRangeValues(learningTracking.getLearningTrackingEndDate());
                                                    valueSelected = true;
                                                } catch (Exception e) {
                                                    valueSelected = true;
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                            obj.rating = selectedString;

                            // Tag scales put every child into selectedMap, even one with no tags,
                            // so NextSkill visits each child. Other scales add only children with
                            // a stored rating or time range. These entries are keyed by
                            // getKidId().
                            if (learningMeasures.getLearningMeasureScaleType() == 5) {
                                obj.ratedMeasures = measureTags;
                                selectedMap.put(k.getKidId(), obj);
                            } else {

                                if (!selectedString.equalsIgnoreCase("non")) {
                                    selectedMap.put(k.getKidId(), obj);
                                } else if (valueSelected) {
                                    selectedMap.put(k.getKidId(), obj);
                                }

                            }
                            kidRatingObjectList.add(obj);
                        }
                    } else {

                        kidRatingObjectList = new ArrayList<>();
                        for (Kid k : childrenList) {
                            SelectedObjectForRating obj = new SelectedObjectForRating();
                            obj.kidObjectId = k.getObjectId();
                            obj.SelectedKidObject = k;

                            obj.rating = "non";
                            selectedMap = null;
                            kidRatingObjectList.add(obj);
                        }
                    }
                    // Scale values are loaded only for scale types 0 and 5, and the adapter
                    // receives them only when the list is non-empty.
                    if (learningMeasures.getLearningMeasureScaleType() == 0 || learningMeasures.getLearningMeasureScaleType() == 5) {
                        learningScaleValues = LearningUtil.getLearningScaleValuesFromObjectId("scale", learningMeasures.getLearningMeasureScaleId());
                    }


                    Log.d("LEARNING", "kidRatingObjectList for session " + kidRatingObjectList.size());

                } catch (SQLException e) {
                    e.printStackTrace();
                    Log.d("LEARNING", "error in session ");
                }


                return true;

            } catch (Exception e) {
                Log.d("New Activity", "Exception " + e);
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A swipe refresh already shows its own spinner, so the dialog is skipped.
            if (!isRefreshing) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Every completion clears both indicators and the refresh flag, so a failed load does
            // not block later refreshes.
            progressDialog.dismiss();
            refreshLayout.setRefreshing(false);
            isRefreshing = false;
            if (result) {

                if (learningMeasures != null) {
                    String measureName = learningMeasures.getLearningMeasureName();
                    measureNameTv.setText("Rate for" + '"' + measureName + '"');
                    buttonNext.setClickable(true);


                }


                // On the last measure Next is relabelled FINISH RATING. Example: with three custom
                // measures at measureIndex 2, the size 3 equals 2 + 1. The test reads
                // measureIndex, not this task's index.
                if (measureListForActivity != null && measureListForActivity.size() == measureIndex + 1) {
                    buttonNext.setText("FINISH RATING");
                    buttonNext.setTextColor(getResources().getColor(R.color.white));
                    buttonNext.setBackgroundResource(0);
                    buttonNext.setBackgroundResource(R.drawable.learning_button_background);
                    buttonNext.setClickable(true);
                } else if (!activityMeasures && learningMeasuresMapsSize == measureIndex + 1) {
                    buttonNext.setText("FINISH RATING");
                    buttonNext.setTextColor(getResources().getColor(R.color.white));
                    buttonNext.setBackgroundResource(0);
                    buttonNext.setBackgroundResource(R.drawable.learning_button_background);
                    buttonNext.setClickable(true);
                }

                // A new adapter is built for each measure, so its rows, measure and selection map
                // all belong to the loaded index; the activity registers itself as the rating
                // callback.
                if (kidRatingObjectList != null) {
                    if (((learningScaleValues != null) && (learningScaleValues.size() > 0))) {
                        learningSkillRatingAdapter = new LearningSkillRatingAdapter(getApplicationContext(), getLayoutInflater(), kidRatingObjectList, learningMeasures, selectedMap, learningScaleValues);
                    } else {
                        learningSkillRatingAdapter = new LearningSkillRatingAdapter(getApplicationContext(), getLayoutInflater(), kidRatingObjectList, learningMeasures, selectedMap);
                    }

                    learningSkillRatingAdapter.setOnItemClickListener(JuniorLearningSkillRatingActivity.this);
                    skillListView.setAdapter(learningSkillRatingAdapter);
                }



            } else {
                // Shown when the load threw; the list keeps its previous adapter.
                Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
            }
        }

    }


    private void updateSkillListToServer(List<ParseObject> objectsToCreate,
                                         List<SelectedObjectForRating> objectsToUpdateInDb,
                                         List<String> trakingIdsToUpdate,
                                         List<String> trakingIdsToDelete) {
        // Each list is handled only when it is non-empty, so no empty Parse call is made.
        if (objectsToUpdateInDb.size() > 0) {
            editSavedLearningTrackingObjects(trakingIdsToUpdate, objectsToUpdateInDb);
        }
        if (objectsToCreate.size() > 0) {
            crateLearningTrackingInParseAndDb(objectsToCreate);
        }
        if (trakingIdsToDelete.size() > 0) {
            deleteLearningTracking(trakingIdsToDelete);
        }

    }

    /**
     * For each id, deletes the local row first, then removes all the server rows in one deleteAll
     * call using objects that carry only the objectId. A ParseException marks the save as failed
     * after the local rows are already gone; SQL errors are only logged.
     */
    private void deleteLearningTracking(List<String> trakingIdsToDelete) {
        try {
            List<ParseObject> objectsToDelete = new ArrayList<>();
            for (String objectId : trakingIdsToDelete) {
                ParseObject parseObject = new ParseObject("LearningTracking");
                parseObject.setObjectId(objectId);
                objectsToDelete.add(parseObject);
                LearningTracking learningTracking = LearningUtil.getLearningTrackingFromDB("objectId", objectId);
                LearningUtil.deleteLearningTracking(learningTracking);
            }
            if (objectsToDelete.size() > 0) {
                ParseObject.deleteAll(objectsToDelete);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            saveFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server rows for idsToUpdate, then applies to each row the selection whose
     * kidObjectId equals its kidId: times for scale type 4, rating and ratingValue otherwise. Each
     * match is saved synchronously and passed to createLearningTrackingFromParse. A ParseException
     * stops the remaining saves and marks the save as failed.
     */
    private void editSavedLearningTrackingObjects(List<String> idsToUpdate, List<SelectedObjectForRating> objectsToUpdateInDb) {
        try {
            List<ParseObject> parseObjectList = ParseUtil.getParseObjectsForListOfKeys("LearningTracking", "objectId", idsToUpdate);
            if (parseObjectList != null) {
                for (ParseObject parseObject : parseObjectList) {
                    for (SelectedObjectForRating object : objectsToUpdateInDb) {
                        if (parseObject.get("kidId").equals(object.kidObjectId)) {
                            if (learningMeasures.getLearningMeasureScaleType() == 4) {
                                try {
                                    parseObject.put("startDateTime", getRangeDate(object.startDateTime, learningSession.getLearningSessionCreatedAt()));
                                    parseObject.put("endDateTime", getRangeDate(object.endDateTime, learningSession.getLearningSessionCreatedAt()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                parseObject.put("rating", object.rating);
                                parseObject.put("ratingValue", object.ratingNumericValue);
                            }
                            parseObject.save();
                            LearningUtil.createLearningTrackingFromParse(parseObject);
                        }
                    }
                }
            }

        } catch (ParseException e) {
            saveFailed = true;
            e.printStackTrace();
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Saves the whole batch to Parse synchronously, then passes each saved object to
     * createLearningTrackingFromParse. A conversion error is logged, skips the rest of the loop,
     * and does not mark the save as failed.
     */
    public void crateLearningTrackingInParseAndDb(List<ParseObject> parseObjectList) {
        try {
            ParseObject.saveAll(parseObjectList);
            if (parseObjectList != null) {
                try {
                    for (ParseObject parseObject : parseObjectList) {
                        LearningUtil.createLearningTrackingFromParse(parseObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            saveFailed = true;
            e.printStackTrace();
        }
    }

    // minutes elapsed since 08:00
    public int getRangeValues(Date rangeValue) {

        // Uses the device's default time zone through Calendar.getInstance. Example: 10:30 gives
        // 2*60+30 = 150; any hour up to 8 returns only the minutes, so 08:45 gives 45 and 07:20
        // gives 20.
        Calendar calendar = DateToCalendar(rangeValue);

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int finalMinutes = 0;
        if (hours <= 8) {
            finalMinutes = minutes;
        } else {
            finalMinutes = ((hours - 8) * 60) + minutes;
        }

        return finalMinutes;
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;

    }


    // date on the given day at 08:00 plus the given minutes
    public Date getRangeDate(int time, Date currentDate) {

        // Keeps the day of currentDate and replaces only the time of day. Example: 150 gives hour
        // 2+8 = 10 and minute 30, so 10:30:00.000. Values of 960 or more give an hour of 24 or
        // more, which the default lenient Calendar rolls into the next day.
        Calendar calendar = DateToCalendar(currentDate);

        int hours = 0;
        int minutes = 0;
        hours = (time / 60) + 8;
        minutes = (time % 60);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Shows a one-button PowerMenu message centred over the screen's root view. The footer's
     * divider and second button are hidden, and OK only dismisses it. The width is the base
     * activity's width field minus 100.
     */
    public void readAlertDialog(String message) {
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width - 100)
                .setSelectedEffect(false)
                .build();

        if (!dialogMenu.isShowing()) {
            View anchor = findViewById(R.id.skill_rating_activity);
            View footerView = dialogMenu.getFooterView();
            View viewDivider = footerView.findViewById(R.id.divider_line);
            TextView textViewYes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView textViewNo = (TextView) footerView.findViewById(R.id.textView_no);
            TextView textView_message = (TextView) footerView.findViewById(R.id.dialog_message);
            viewDivider.setVisibility(View.GONE);
            textViewNo.setVisibility(View.GONE);
            textView_message.setText(message);
            textViewYes.setText("OK");
            dialogMenu.showAtCenter(anchor);

            textViewYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });


        } else if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        }
    }
}
