package com.quavilor.activity.childDevelopment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningSectionedActivitiesAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.ActivitiesListener;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningCategory;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The learning activities list. Started from the learning filters (FILTER_OBJECTS, CurriculumId,
 * isSchoolCurriculum): the activities of the picked subject that match every other picked filter.
 * Started for a kid (kidobject): the activities published to the kid, with the kid's tracking.
 * Tapping an activity shows its resources and description; a resource opens; a parent opens the
 * kid's submissions of an activity.
 */
public class JuniorLearningActivitiesListActivity extends JuniorBaseActivity implements ActivitiesListener {
    private StickyListHeadersListView listView;
    private LearningSectionedActivitiesAdapter adapter;
    private MyCustomProgressDialog progressDialog;
    private List<FilterObject> filterObjects;
    private String curriculumId;
    private boolean isSchoolCurriculum;
    private Kid kid;
    private List<ActivityContentObject> activityContentObjects = new ArrayList<>();
    private List<ParseObject> tracking;
    private List<String> selectedActivitiesIds = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new StickyListHeadersListView(this);
        setContentView(listView);
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filterObjects = (List<FilterObject>) extras.getSerializable("FILTER_OBJECTS");
            curriculumId = extras.getString("CurriculumId");
            isSchoolCurriculum = extras.getBoolean("isSchoolCurriculum", false);
            kid = (Kid) extras.getSerializable("kidobject");
        }
        new GetActivities().execute();
    }

    private class GetActivities extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<ParseObject> activities = null;
                if (filterObjects != null) {
                    activities = getFilteredActivities();
                } else if (kid != null) {
                    tracking = ParseUtil.getParseObjects("OnlineLearningTracking", "kidId", kid.getKidId());
                    if (tracking != null && tracking.size() > 0) {
                        List<String> activityIds = new ArrayList<>();
                        for (ParseObject trackingObject : tracking) {
                            if (trackingObject.getString("activityId") != null && !activityIds.contains(trackingObject.getString("activityId")))
                                activityIds.add(trackingObject.getString("activityId"));
                        }
                        activities = ParseUtil.getListOfParseObjects("LearningActivity", "objectId", activityIds, "isDeleted");
                    }
                }
                activityContentObjects = new ArrayList<>();
                if (activities != null) {
                    for (ParseObject activityObject : activities) {
                        ActivityContentObject contentObject = new ActivityContentObject();
                        contentObject.activityObject = activityObject;
                        String folderId = activityObject.getString("resourceFolderId");
                        if (folderId != null && folderId.length() > 0) {
                            List<String> folderIds = new ArrayList<>();
                            folderIds.add(folderId);
                            contentObject.resourceObjects = ParseUtil.getListOfParseObjects("Files", "folderId", folderIds, "isDeleted");
                        }
                        activityContentObjects.add(contentObject);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (activityContentObjects.isEmpty()) {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "No activities found", Toast.LENGTH_SHORT).show();
            }
            adapter = new LearningSectionedActivitiesAdapter(getApplicationContext(), getLayoutInflater(),
                    activityContentObjects, kid == null, JuniorLearningActivitiesListActivity.this);
            adapter.setOnItemClickListener(JuniorLearningActivitiesListActivity.this);
            adapter.setSessionAndTracking(null, tracking);
            listView.setAdapter(adapter);
        }
    }

    /** The subject's activities (category by id) that hold one of the picked values of every other filter. */
    private List<ParseObject> getFilteredActivities() throws Exception {
        List<LearningCategory> categories;
        if (curriculumId == null) {
            categories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
        } else if (isSchoolCurriculum) {
            categories = LearningUtil.getCategoriesForCurriculumAndSchoolId(curriculumId, juniorPreferences.getSchoolID());
        } else {
            categories = LearningUtil.getCategoriesForCurriculumId(curriculumId);
        }
        ParseQuery<ParseObject> query = new ParseQuery<>("LearningActivity");
        for (FilterObject filterObject : filterObjects) {
            if (filterObject.selectedFilters == null || filterObject.selectedFilters.isEmpty()) {
                continue;
            }
            if (filterObject.columnName.equals("category")) {
                List<String> categoryIds = new ArrayList<>();
                if (categories != null) {
                    for (LearningCategory category : categories) {
                        if (filterObject.selectedFilters.contains(category.getLearningCategoryName()))
                            categoryIds.add(category.getObjectId());
                    }
                }
                query.whereContainedIn("category", categoryIds);
            } else if (filterObject.columnName.equals("month")) {
                List<Integer> months = new ArrayList<>();
                for (String month : filterObject.selectedFilters) {
                    months.add(Integer.parseInt(month.replace("Month", "").trim()));
                }
                query.whereContainedIn("month", months);
            } else {
                query.whereContainedIn(filterObject.columnName, filterObject.selectedFilters);
            }
        }
        query.whereNotEqualTo("isDeleted", true);
        query.orderByAscending("orderBy");
        query.setLimit(1000);
        return query.find();
    }

    @Override
    public void onSelectActivity(List<String> selectedActivitiesIds) {
        this.selectedActivitiesIds = selectedActivitiesIds;
    }

    @Override
    public void onClickActivity(String activityId) {
        adapter.setSelectedId(activityId);
    }

    @Override
    public void onClickPreviewQuiz(ParseObject quizObject) {
    }

    @Override
    public void onClickStatus(String activityId) {
        if (kid != null) {
            onClickSubmissions(activityId);
        }
    }

    @Override
    public void onClickSubmissions(String activityId) {
        Intent intent = new Intent(this, JuniorLearningSubmissionsActivity.class);
        intent.putExtra("kidobject", kid);
        intent.putExtra("LearningActivity", activityId);
        startActivity(intent);
    }

    @Override
    public void onClickQuiz(ParseObject quizObject) {
    }

    @Override
    public void onClickResource(String resourceId) {
        for (ActivityContentObject contentObject : activityContentObjects) {
            if (contentObject.resourceObjects == null)
                continue;
            for (ParseObject resource : contentObject.resourceObjects) {
                if (resource.getObjectId().equals(resourceId)) {
                    ParseFile file = resource.getParseFile("file");
                    String link = file != null ? file.getUrl() : resource.getString("url");
                    if (link != null)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    return;
                }
            }
        }
    }
}
