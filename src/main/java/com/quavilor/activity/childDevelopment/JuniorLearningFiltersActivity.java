/*
 * Loads a school's curricula, learning filter definitions, academic cycles and learning categories
 * in a background task, then builds a list of FilterObject rows that an adapter shows in a
 * ListView. When more than one curriculum is found, a tag row is added as the list header. Picking
 * a tag, or a cycle inside the list, rebuilds the rows through createFiltersList and
 * updateFilterBasedOnCycle, and displayFilters then appends a month row and binds a fresh adapter.
 * The fields curriculumObjects, parseFilterObjectList and academicCyclesObjectList are filled by
 * the task and read later on the UI thread. Apply sends the chosen rows, curriculum id and cycle
 * id to the activities list screen.
 */
package com.quavilor.activity.childDevelopment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningFiltersAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.ParseObjectListener;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * Acts as the adapter's ParseObjectListener, so a cycle picked inside a list row comes back
 * through listViewCallback.
 */
public class JuniorLearningFiltersActivity extends JuniorBaseActivity implements ParseObjectListener {

    ListView filterListView;
    LearningFiltersAdapter learningFiltersAdapter;


    /**
     * The rows shown in the list. They are rebuilt as a new list on every refresh, and each
     * adapter is built around the list that existed when it was created.
     */
    List<FilterObject> filterObjects = new ArrayList<>();
    /**
     * Filter definitions fetched by the background task; they stay null until the task assigns
     * them.
     */
    List<ParseObject> parseFilterObjectList;
    List<LearningCategory> learningCategories;

    MyCustomProgressDialog progressDialog;

    LinearLayout curriculumLayout;
    TagView tagView;
    TextView filterNameTv;
    /**
     * Tag positions match this list's order, because setUpCurriculumFilter adds one tag per entry
     * in sequence; the click index is used directly as a list index.
     */
    List<ParseObject> curriculumObjects;
    List<ParseObject> academicCyclesObjectList;
    ParseObject selectedCurriculum = null;
    /**
     * The cycle passed on as CycleId when filters are applied; it may be the unsaved "DummyCycle"
     * object, which has no objectId.
     */
    ParseObject selectedCycle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this activity
        setContentView(R.layout.activity_junior_learning_filters);

        filterListView = (ListView) this.findViewById(R.id.filterListView);
        // Inflated with no parent; it becomes visible and is attached as the list header only when
        // the school has more than one curriculum.
        curriculumLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.learning_filter_item, null);
        tagView = (TagView) curriculumLayout.findViewById(R.id.tag_view);
        filterNameTv = (TextView) curriculumLayout.findViewById(R.id.filterNameTv);

        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        // A failure here only logs the exception; the dialog still works without the transparent
        // background.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                // Redraws the tags so the clicked one is highlighted, then rebuilds with a null
                // cycle so the first cycle of the new curriculum is preselected.
                if (tag != null) {
                    selectedCurriculum = curriculumObjects.get(i);
                    setUpCurriculumFilter();
                    createFiltersList(selectedCurriculum, null);
                }
            }
        });
        // Runs once per activity creation; its onPostExecute makes the first call to
        // createFiltersList.
        Filters filters = new Filters();
        filters.execute();

    }


    /**
     * Clears and re-adds every curriculum tag, filling the one whose objectId matches
     * selectedCurriculum in black with white text and the rest in white with black text.
     */
    public void setUpCurriculumFilter() {
        tagView.removeAllTags();
        filterNameTv.setText("Select Curriculum");
        Tag mTag;
        for (ParseObject parseObject : curriculumObjects) {
            String name = parseObject.getString("name");
            mTag = new Tag(name);
            mTag.radius = 10f;
            mTag.layoutBorderSize = 1f;
            mTag.tagTextSize = 12f;
            mTag.layoutBorderColor = getResources().getColor(R.color.black);
            if (selectedCurriculum != null && selectedCurriculum.getObjectId().equals(parseObject.getObjectId())) {
                mTag.layoutColor = getResources().getColor(R.color.black);
                mTag.tagTextColor = getResources().getColor(R.color.white);
            } else {
                mTag.layoutColor = getResources().getColor(R.color.white);
                mTag.tagTextColor = getResources().getColor(R.color.black);
            }
            tagView.addTag(mTag);
        }
    }

    /**
     * Keeps the current curriculum and rebuilds the rows for the cycle the adapter reports.
     */
    @Override
    public void listViewCallback(ParseObject object) {
        createFiltersList(selectedCurriculum, object);
    }

    /**
     * Picks the category source from the curriculum: null means all school categories, a
     * school-owned curriculum uses the curriculum plus school query, and any other curriculum uses
     * the curriculum-only query. It then builds either cycle-aware rows or a single subjects row,
     * and hands off to displayFilters.
     */
    public void createFiltersList(ParseObject curriculumName, ParseObject academicCyclesObject) {

        Integer showMsgFlag = -1;
        try {
            // Set first so a picked cycle is kept; it is overwritten below with the first cycle
            // when none is given.
            selectedCycle = academicCyclesObject;
            if (curriculumName == null) {
                learningCategories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
            } else if (curriculumName.getString("ownerId") != null && curriculumName.getString("ownerId").equals(juniorPreferences.getSchoolID())) {
                learningCategories = LearningUtil.getCategoriesForCurriculumAndSchoolId(curriculumName.getObjectId(), juniorPreferences.getSchoolID());
            } else {
                learningCategories = LearningUtil.getCategoriesForCurriculumId(curriculumName.getObjectId());
            }

            // A new list, not a cleared one, so the previous adapter keeps its own rows until
            // displayFilters swaps in a new adapter.
            filterObjects = new ArrayList<>();

            FilterObject filterObject;

            // The cycle-aware path needs a curriculum, at least one category, and either filter
            // definitions or cycles. With a null curriculum this is false, so only the plain
            // subjects row below is built.
            if (((parseFilterObjectList != null && parseFilterObjectList.size() > 0) || (academicCyclesObjectList != null && academicCyclesObjectList.size() > 0))
                    && learningCategories != null && learningCategories.size() > 0 && curriculumName != null) {


                // Keeps only the cycles whose curriculumId matches the selected curriculum;
                // entries without a curriculumId are skipped.
                List<ParseObject> cycleObjectList = new ArrayList<>();
                if (academicCyclesObjectList != null && academicCyclesObjectList.size() > 0) {
                    for (ParseObject cycleParseObject : academicCyclesObjectList) {
                        if (cycleParseObject.get("curriculumId") != null && cycleParseObject.getString("curriculumId").equals(curriculumName.getObjectId())) {
                            cycleObjectList.add(cycleParseObject);
                        }
                    }
                }

                if (cycleObjectList.size() > 0) {
                    filterObject = new FilterObject();
                    filterObject.isMultiSelection = false;
                    filterObject.name = "Class Wise Syllabus";
                    List<String> cycleStringList = new ArrayList<>();
                    List<ParseObject> selectedCycleObjects = new ArrayList<>();
                    for (ParseObject cycleParseObject : cycleObjectList) {
                        cycleStringList.add(cycleParseObject.getString("schoolCycle"));
                        selectedCycleObjects.add(cycleParseObject);
                    }
                    // The "Not Mapped" entry always goes last in both lists, so labels and objects
                    // stay index-aligned. For example, cycles A and B give labels [A, B, Not
                    // Mapped] and objects [A, B, dummy].
                    cycleStringList.add("Not Mapped");

                    // This object is never saved and so has no objectId. Later code recognises it
                    // by its class name "DummyCycle", and onClickApplyFilters sends
                    // "NotMappedCycle" for it.
                    ParseObject notMappedParseObject = new ParseObject("DummyCycle");
                    notMappedParseObject.put("schoolCycle", "Not Mapped");
                    selectedCycleObjects.add(notMappedParseObject);

                    filterObject.filters = cycleStringList;
                    filterObject.filtersParseObjects = selectedCycleObjects;
                    filterObject.columnName = "AcademicCycles";
                    List<String> selectedFilters = new ArrayList<>();
                    // With no cycle chosen yet, the first cycle of this curriculum is preselected
                    // and becomes selectedCycle.
                    if (academicCyclesObject==null){
                        selectedFilters.add(cycleStringList.get(0));
                        filterObject.selectedFilters = selectedFilters;
                        filterObject.selectedFiltersParseObject = selectedCycleObjects.get(0);
                        selectedCycle = selectedCycleObjects.get(0);
                        // The cycle row is added before updateFilterBasedOnCycle appends the
                        // others, so it is always the first row.
                        filterObjects.add(filterObject);
                        updateFilterBasedOnCycle(curriculumName, selectedCycleObjects.get(0));
                    }else {
                        selectedFilters.add(academicCyclesObject.getString("schoolCycle"));
                        filterObject.selectedFilters = selectedFilters;
                        filterObject.selectedFiltersParseObject = academicCyclesObject;
                        filterObjects.add(filterObject);
                        updateFilterBasedOnCycle(curriculumName, academicCyclesObject);
                    }

                }else {
                    // The curriculum has no cycles, so every category is listed without cycle
                    // filtering.
                    updateFilterBasedOnCycle(curriculumName, null);
                }

            } else if (learningCategories != null && learningCategories.size() > 0) {
                List<String> cateNames = new ArrayList<>();
                for (LearningCategory learningCategory : learningCategories) {
                    cateNames.add(learningCategory.getLearningCategoryName());
                }

                filterObject = new FilterObject();
                filterObject.isMultiSelection = false;
                filterObject.columnName = "category";
                filterObject.name = "Select Subjects";
                filterObject.filters = cateNames;
                filterObjects.add(filterObject);
            }


            displayFilters(showMsgFlag, curriculumName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Appends rows to filterObjects without clearing it, so callers must reset the list first. It
     * relies on parseFilterObjectList being set and, for the fallback subjects row, on
     * learningCategories being non-null, which the caller's checks ensure.
     */
    public void updateFilterBasedOnCycle(ParseObject curriculumName, ParseObject academicCyclesObject) {
        FilterObject filterObject;
        boolean isCategoryAdded = false;
        List<ParseObject> filterObjectListTmp = new ArrayList<>();
        List<ParseObject> currentCurriculumFilters = new ArrayList<>();
        // Keeps only the definitions tagged with this curriculum's id; entries without a
        // curriculumId are skipped.
        for (ParseObject object : parseFilterObjectList) {
            if (object.get("curriculumId") != null && object.getString("curriculumId").equals(curriculumName.getObjectId())) {
                currentCurriculumFilters.add(object);
            }
        }

        if (currentCurriculumFilters.size() > 0) {

            // Single-selection filters first, then the rest
            for (ParseObject object : currentCurriculumFilters) {
                if (object.get("multiSelection") != null && !object.getBoolean("multiSelection")) {
                    filterObjectListTmp.add(object);
                }
            }
            // Definitions with no multiSelection value land in this second group and are treated
            // as multi-select below. Each group keeps the fetched order.
            for (ParseObject object : currentCurriculumFilters) {
                if (object.get("multiSelection") != null && !object.getBoolean("multiSelection")) {
                } else {
                    filterObjectListTmp.add(object);
                }
            }

            for (ParseObject object : filterObjectListTmp) {
                filterObject = new FilterObject();
                filterObject.isMultiSelection = (object.get("multiSelection") != null) ? object.getBoolean("multiSelection") : true;
                // Definitions without a columnName produce no row at all.
                if (object.get("columnName") != null && object.getString("columnName").length() > 0) {
                    filterObject.columnName = object.getString("columnName");

                    // A "category" definition takes its values from the local categories rather
                    // than filterValues, and lists all of them without cycle filtering.
                    // isCategoryAdded is set even when there are no categories, in which case no
                    // subjects row is added.
                    if (object.getString("columnName").equals("category")) {
                        isCategoryAdded = true;
                        if (learningCategories != null && learningCategories.size() > 0) {
                            List<String> cateNames = new ArrayList<>();
                            for (LearningCategory learningCategory : learningCategories) {
                                cateNames.add(learningCategory.getLearningCategoryName());
                            }
                            filterObject.name = "Select Subjects";
                            filterObject.filters = cateNames;
                            filterObjects.add(filterObject);
                        }
                    } else {
                        filterObject.name = object.getString("name");
                        if (object.getList("filterValues") != null && object.getList("filterValues").size() > 0) {
                            // The "Class" filter is shown only when no real cycle is selected
                            if (!object.getString("name").equals("Class") || (academicCyclesObject == null) || (academicCyclesObject.getClassName().equals("DummyCycle"))) {
                                filterObject.filters = object.getList("filterValues");
                                filterObject.columnName = object.getString("columnName");
                                if (object.getString("name").equals("Class")) {
                                    filterObject.name = "Select Class Tags";
                                } else {
                                    filterObject.name = "Select " + object.getString("name");
                                }
                                filterObjects.add(filterObject);
                            }
                        }
                    }
                }
            }

        }

        // Fallback subjects row, filtered by cycle. A null cycle keeps every category, "Not
        // Mapped" keeps categories with an empty or null cycle id, and a real cycle keeps
        // categories whose cycle id equals its objectId. The row is added even if no name matches.
        if (!isCategoryAdded) {
            List<String> cateNames = new ArrayList<>();
            for (LearningCategory learningCategory : learningCategories) {
                if (academicCyclesObject == null) {
                    cateNames.add(learningCategory.getLearningCategoryName());
                } else {
                    if (academicCyclesObject.getClassName().equals("DummyCycle")) {
                        if (learningCategory.getCycleId() == null || learningCategory.getCycleId().length() == 0) {
                            cateNames.add(learningCategory.getLearningCategoryName());
                        }
                    } else if (academicCyclesObject.getObjectId().equals(learningCategory.getCycleId())) {
                        cateNames.add(learningCategory.getLearningCategoryName());
                    }
                }
            }

            filterObject = new FilterObject();
            filterObject.isMultiSelection = false;
            filterObject.columnName = "category";
            filterObject.name = "Select Subjects";
            filterObject.filters = cateNames;
            filterObjects.add(filterObject);
        }

    }



    /**
     * Appends a multi-select Month row when any row exists; otherwise it shows a toast and binds
     * an empty adapter. Either way, a new adapter with this activity as its click listener
     * replaces the old one.
     */
    public void displayFilters(Integer showMsgFlag, ParseObject curriculumName) {

        FilterObject filterObject;
        boolean add = false;
        Integer displayListStatus = 0;


        if (filterObjects.size() > 0) {
            add = true;
        }

        // The Month row always comes last. Its labels run from "Month 1" to "Month 12".
        if (add) {
            String[] monthsArray = {"Month 1", "Month 2", "Month 3", "Month 4", "Month 5", "Month 6", "Month 7", "Month 8", "Month 9", "Month 10", "Month 11", "Month 12"};
            filterObject = new FilterObject();
            filterObject.isMultiSelection = true;
            filterObject.columnName = "month";
            filterObject.name = "Month";
            filterObject.filters = Arrays.asList(monthsArray);
            filterObjects.add(filterObject);
            displayListStatus = 1;
        }

        if (displayListStatus == 0) {
            if (curriculumName == null) {
                Toast.makeText(this, "There are no activities to your school", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "There are no activities in selected curriculum", Toast.LENGTH_SHORT).show();
            }
            // Binding an empty adapter clears rows left over from a previous curriculum.
            filterObjects = new ArrayList<>();
            learningFiltersAdapter = new LearningFiltersAdapter(getApplicationContext(), getLayoutInflater(), filterObjects);
            learningFiltersAdapter.setOnItemClickListener(JuniorLearningFiltersActivity.this);
            filterListView.setAdapter(learningFiltersAdapter);
        } else if (displayListStatus == 1) {
            if (filterObjects == null) {
                filterObjects = new ArrayList<>();
            }
            learningFiltersAdapter = new LearningFiltersAdapter(getApplicationContext(), getLayoutInflater(), filterObjects);
            learningFiltersAdapter.setOnItemClickListener(JuniorLearningFiltersActivity.this);
            filterListView.setAdapter(learningFiltersAdapter);
        } else if (displayListStatus == -1) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    public void leftButtonClicked(View view){
        finish();
    }

    /**
     * Requires at least one row, a selection in the category row, and a network connection before
     * starting the activities list.
     */
    public void onClickApplyFilters(View view) {

        if (filterObjects == null || filterObjects.size() == 0) {
            Toast.makeText(this, "There are no activities to your school", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, JuniorLearningActivitiesListActivity.class);
        boolean isCategorySelected = false;
        List<FilterObject> filterObjectsTmp = new ArrayList<>();


        // A selection in any row whose column is "category" allows the apply. The cycle row is
        // left out of the passed list because the cycle is sent separately as CycleId.
        for (FilterObject currentFilterObject : filterObjects) {
            if (currentFilterObject.selectedFilters != null && currentFilterObject.selectedFilters.size() > 0 && currentFilterObject.columnName.equals("category")) {
                isCategorySelected = true;
            }
            if (!currentFilterObject.columnName.equals("AcademicCycles"))
                filterObjectsTmp.add(currentFilterObject);
        }


        // Checked only after the rows have been scanned, but before anything is put into the
        // intent.
        if (!checkNetworkConnection()) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isCategorySelected) {
            Bundle bundle = new Bundle();
            // The cast works because the list is an ArrayList, which implements Serializable.
            bundle.putSerializable("FILTER_OBJECTS", (Serializable) filterObjectsTmp);
            intent.putExtras(bundle);

            if (selectedCurriculum != null) {
                intent.putExtra("CurriculumId", selectedCurriculum.getObjectId());
                // The isSchoolCurriculum extra is only added when the curriculum's ownerId equals
                // the school id; otherwise the extra is absent.
                if (selectedCurriculum.getString("ownerId") != null && selectedCurriculum.getString("ownerId").equals(juniorPreferences.getSchoolID())) {
                    intent.putExtra("isSchoolCurriculum", true);
                }
            }
            if (selectedCycle != null) {
                // The "Not Mapped" DummyCycle has no objectId, so it is sent as "NotMappedCycle".
                String cycleId = "NotMappedCycle";
                if (selectedCycle.getObjectId()!=null){
                    cycleId = selectedCycle.getObjectId();
                }
                intent.putExtra("CycleId", cycleId);
            }
            startActivity(intent);
        } else {
            Toast.makeText(this, "select subject", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties only each row's selectedFilters; selectedFiltersParseObject and selectedCycle keep
     * their values.
     */
    public void onClickClearFilters(View view) {
        if (filterObjects != null && filterObjects.size() > 0 && learningFiltersAdapter != null) {
            for (FilterObject filterObj : filterObjects) {
                filterObj.selectedFilters = new ArrayList<String>();
            }
            learningFiltersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches all data off the UI thread between showing and dismissing the progress dialog. It
     * returns 1 on success and -1 when a ParseException or SQLException is caught.
     */
    public class Filters extends AsyncTask<ParseObject, ParseObject, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(ParseObject... parseObject) {

            try {
                // The school record is read from the local database using the id stored in
                // preferences.
                School school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                String schoolCurriculumId = null;

                if (school != null && school.getCurriculumId() != null && school.getCurriculumId().length() > 0) {
                    schoolCurriculumId = school.getCurriculumId();
                }

                List<String> GNB = new ArrayList<>();

                // The franchise id is added only when non-null; the institute and branch ids are
                // added as they are, in that order.
                if (school != null) {
                    if (school.getFranchiseId() != null) {
                        GNB.add(school.getFranchiseId());
                    }
                    GNB.add(school.getInstituteId());
                    GNB.add(school.getBranchId());
                }
                curriculumObjects = LearningUtil.getCarriculumsForSchool(schoolCurriculumId, GNB);
                List<String> curriculumIdsList = new ArrayList<>();

                if (curriculumObjects != null && curriculumObjects.size() > 0) {
                    for (ParseObject data : curriculumObjects) {
                        curriculumIdsList.add(data.getObjectId());
                    }
                }

                // The curriculum ids are saved to preferences as a set under a per-school key.
                // Filter definitions are then fetched by school id and curriculum ids, sorted on
                // "order", and categories are loaded into local storage. Cycles are fetched for
                // the same ids, sorted on "order".
                if (curriculumIdsList.size() > 0) {
                    HashSet<String> curriculum = new HashSet<>(curriculumIdsList);
                    juniorPreferences.setArrayListForKey(curriculum, "learningCurriculum_" + juniorPreferences.getSchoolID());
                    parseFilterObjectList = ParseUtil.getParseObjectsFromTwoColumns("LearningFilters", "schoolId", juniorPreferences.getSchoolID(), "curriculumId", curriculumIdsList, "order", true);
                    LearningUtil.getLearningCategoryFromParseAndAddInSQl(juniorPreferences.getSchoolID(),curriculumIdsList);

                    academicCyclesObjectList = ParseUtil.getParseObjectsOrderBy("AcademicCycles", "curriculumId", curriculumIdsList, "isDeleted", true, "order");

                } else {
                    // With no curricula an empty set is saved under the same key, and filter
                    // definitions are fetched by school id alone. academicCyclesObjectList is left
                    // unassigned here.
                    HashSet<String> curriculum = new HashSet<>();
                    juniorPreferences.setArrayListForKey(curriculum, "learningCurriculum_" + juniorPreferences.getSchoolID());
                    parseFilterObjectList = ParseUtil.getParseObjectsOrderBy("LearningFilters", "schoolId", juniorPreferences.getSchoolID(), "order");
                    LearningUtil.getLearningCategoryFromParseAndAddInSQl(juniorPreferences.getSchoolID());

                }
                return 1;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            // On failure, no rows are built and only a retry toast is shown.
            if (integer == -1) {
                Toast.makeText(JuniorLearningFiltersActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            if (curriculumObjects != null && curriculumObjects.size() > 0) {
                // The first curriculum is preselected, so its tag starts highlighted when the
                // header is shown.
                selectedCurriculum = curriculumObjects.get(0);
                if (curriculumObjects.size() > 1) {
                    setUpCurriculumFilter();
                    curriculumLayout.setVisibility(View.VISIBLE);
                    // The header is added before createFiltersList sets the adapter; on older
                    // Android releases a ListView needs its headers added before setAdapter.
                    filterListView.addHeaderView(curriculumLayout);
                } else {
                    curriculumLayout.setVisibility(View.GONE);
                }
                createFiltersList(selectedCurriculum, null);
            } else {
                curriculumLayout.setVisibility(View.GONE);
                // With no curricula, the rows are built from the school-wide categories: one
                // subjects row plus the Month row.
                createFiltersList(null, null);
            }


        }
    }

}
