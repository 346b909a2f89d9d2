/*
 * Loads learning activities from Parse in one of two modes and shows them in a sticky-header list,
 * each with the files of its resource folder. With filter objects it builds one LearningActivity
 * query from the picked values; with a kid it reads the kid's OnlineLearningTracking rows and
 * loads the activities they name. Adapter callbacks drive selection, resource opening and the
 * submissions screen. Publishing takes two steps: the Publish button swaps the list for a
 * recipient fragment, the "recipientListForLearning" local broadcast delivers the picks, and a
 * background task writes sessions and tracking rows, closing the screen on success.
 */
package com.quavilor.activity.childDevelopment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningSectionedActivitiesAdapter;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.listeners.ActivitiesListener;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningCategory;
import com.quavilor.util.DBUtil;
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
 * kid's submissions of an activity. Staff publish the ticked activities to the kids they pick (RecipientFragment):
 * an OnlineLearningSession per activity and an OnlineLearningTracking per kid, as the published-session screen
 * and a kid's list read them.
 */
public class JuniorLearningActivitiesListActivity extends JuniorBaseActivity implements ActivitiesListener {
    private StickyListHeadersListView listView;
    private LearningSectionedActivitiesAdapter adapter;
    private MyCustomProgressDialog progressDialog;
    /**
     * Non-null selects the filter mode, even when a kid is also passed.
     */
    private List<FilterObject> filterObjects;
    private String curriculumId;
    private boolean isSchoolCurriculum;
    /**
     * Set only in kid mode; it also hides the Publish button and tells the adapter which mode it
     * serves.
     */
    private Kid kid;
    /**
     * Replaced by a new list on every load; the resource lookup and Publish both read it, so only
     * activities listed here can be published.
     */
    private List<ActivityContentObject> activityContentObjects = new ArrayList<>();
    /**
     * Filled only in kid mode; it stays null in filter mode and goes to the adapter as is.
     */
    private List<ParseObject> tracking;
    /**
     * Replaced whole by the adapter through onSelectActivity; holds the object ids of the ticked
     * activities.
     */
    private List<String> selectedActivitiesIds = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new StickyListHeadersListView(this);
        // The recipient fragment is placed into this container through its id
        // R.id.fragmentContainer; it stays hidden until publishing starts.
        recipientContainer = new FrameLayout(this);
        recipientContainer.setId(R.id.fragmentContainer);
        recipientContainer.setVisibility(View.GONE);
        publishButton = new Button(this);
        publishButton.setText("Publish");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPublish();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // List and container each take weight 1 at zero height, so whichever is visible fills the
        // space above the button.
        screen.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(recipientContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(publishButton);
        setContentView(screen);
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        // A failure here only leaves the dialog's default background and does not stop the screen
        // from loading.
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
        // Shown only when no kid was passed and getApplicationUserType() returns 2; kid mode never
        // offers publishing.
        publishButton.setVisibility(kid == null && getApplicationUserType() == 2 ? View.VISIBLE : View.GONE);
        // Registered before the load starts and removed in onDestroy, so recipient picks are
        // handled only while this screen lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(recipientsReceiver, new IntentFilter("recipientListForLearning"));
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
                // Filters win over a kid; with neither, activities stays null and the list ends up
                // empty with "No activities found".
                if (filterObjects != null) {
                    activities = getFilteredActivities();
                } else if (kid != null) {
                    tracking = ParseUtil.getParseObjects("OnlineLearningTracking", "kidId", kid.getKidId());
                    if (tracking != null && tracking.size() > 0) {
                        List<String> activityIds = new ArrayList<>();
                        for (ParseObject trackingObject : tracking) {
                            // Collects each distinct activity id: tracking rows for activities A,
                            // A and B give the query ids [A, B].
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
                        // One more Parse query per activity with a non-empty folder id, so load
                        // time grows with the number of activities.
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
                // Any failure, including one in a later resource query, marks the load failed; the
                // activities converted before it still reach the adapter.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (!success) {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "Failed to load activities", Toast.LENGTH_SHORT).show();
            } else if (activityContentObjects.isEmpty()) {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "No activities found", Toast.LENGTH_SHORT).show();
            }
            // Built even after a failure or an empty result, so the list is always replaced; kid
            // == null tells the adapter this is filter mode.
            adapter = new LearningSectionedActivitiesAdapter(getApplicationContext(), getLayoutInflater(),
                    activityContentObjects, kid == null, JuniorLearningActivitiesListActivity.this);
            adapter.setOnItemClickListener(JuniorLearningActivitiesListActivity.this);
            adapter.setSessionAndTracking(null, tracking);
            listView.setAdapter(adapter);
        }
    }

    /** The subject's activities (category by id) that hold one of the picked values of every other filter. */
    private List<ParseObject> getFilteredActivities() throws Exception {
        // No curriculum id uses the school's categories, a school curriculum uses that
        // curriculum's categories within the school, and any other curriculum uses its own.
        List<LearningCategory> categories;
        if (curriculumId == null) {
            categories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
        } else if (isSchoolCurriculum) {
            categories = LearningUtil.getCategoriesForCurriculumAndSchoolId(curriculumId, juniorPreferences.getSchoolID());
        } else {
            categories = LearningUtil.getCategoriesForCurriculumId(curriculumId);
        }
        ParseQuery<ParseObject> query = new ParseQuery<>("LearningActivity");
        // Each filter with picks adds its own whereContainedIn and Parse combines them with AND,
        // so an activity must hold one picked value of every such filter; filters without picks
        // add nothing.
        for (FilterObject filterObject : filterObjects) {
            if (filterObject.selectedFilters == null || filterObject.selectedFilters.isEmpty()) {
                continue;
            }
            if (filterObject.columnName.equals("category")) {
                // Picked category names become ids through the loaded categories; a name with no
                // matching category adds no id.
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
                    // Picks are labels: "Month 3" loses "Month", is trimmed and parsed to 3; a
                    // label that is not a number throws and fails the whole load.
                    months.add(Integer.parseInt(month.replace("Month", "").trim()));
                }
                query.whereContainedIn("month", months);
            } else {
                query.whereContainedIn(filterObject.columnName, filterObject.selectedFilters);
            }
        }
        // Deleted activities are left out, rows follow the orderBy column, and at most 1000 come
        // back.
        query.whereNotEqualTo("isDeleted", true);
        query.orderByAscending("orderBy");
        query.setLimit(1000);
        return query.find();
    }

    @Override
    public void onSelectActivity(List<String> selectedActivitiesIds) {
        // Kept by reference; onClickPublish and Publish read this list.
        this.selectedActivitiesIds = selectedActivitiesIds;
    }

    @Override
    public void onClickActivity(String activityId) {
        // Marks the tapped activity in the adapter so it can show that activity's resources and
        // description.
        adapter.setSelectedId(activityId);
    }

    @Override
    public void onClickPreviewQuiz(ParseObject quizObject) {
    }

    @Override
    public void onClickStatus(String activityId) {
        // Status taps open submissions only in kid mode.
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
        // Linear search over every activity's resources; the first resource with the id decides,
        // and the search ends there even if it has no link.
        for (ActivityContentObject contentObject : activityContentObjects) {
            if (contentObject.resourceObjects == null)
                continue;
            for (ParseObject resource : contentObject.resourceObjects) {
                if (resource.getObjectId().equals(resourceId)) {
                    ParseFile file = resource.getParseFile("file");
                    // An uploaded file's URL wins over the resource's "url" string; the link goes
                    // to whatever app handles ACTION_VIEW.
                    String link = file != null ? file.getUrl() : resource.getString("url");
                    if (link != null)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    return;
                }
            }
        }
    }

    private FrameLayout recipientContainer;
    private Button publishButton;

    /** Publish: the ticked activities go to the kids picked next. */
    private void onClickPublish() {
        // Publishing needs at least one ticked activity.
        if (selectedActivitiesIds.isEmpty()) {
            Toast.makeText(this, "Please select the activities to publish", Toast.LENGTH_SHORT).show();
            return;
        }
        listView.setVisibility(View.GONE);
        publishButton.setVisibility(View.GONE);
        recipientContainer.setVisibility(View.VISIBLE);
        // Each press puts a new RecipientFragment into the container, replacing any earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new RecipientFragment()).commit();
    }

    private final BroadcastReceiver recipientsReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // The picks arrive as a serializable list under "selectedLearningClassDetails"; every
            // broadcast starts its own Publish task.
            List<SelectedObjectForLearning> recipients = (List<SelectedObjectForLearning>) intent.getExtras().getSerializable("selectedLearningClassDetails");
            new Publish(recipients).execute();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recipientsReceiver);
        super.onDestroy();
    }

    /**
     * Turns the picked recipients into kid ids and, for each ticked activity, saves one session
     * plus one tracking row per kid. Returns true on success, false when no kid was found, and
     * null when an exception stopped it part way.
     */
    private class Publish extends AsyncTask<Void, Void, Boolean> {
        private final List<SelectedObjectForLearning> recipients;

        Publish(List<SelectedObjectForLearning> recipients) {
            this.recipients = recipients;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<String> kidIds = new ArrayList<>();
                String classroomId = null;
                int classCount = 0;
                // KID adds its id directly, TEACHERCLASS adds every kid of the class, GROUPS adds
                // members of type KID; class and group kids are added only when not already
                // listed.
                for (SelectedObjectForLearning recipient : recipients) {
                    List<Kid> kids = new ArrayList<>();
                    if (recipient.recipientType.equalsIgnoreCase(Constants.KID)) {
                        kidIds.add(recipient.objectID);
                    } else if (recipient.recipientType.equalsIgnoreCase("TEACHERCLASS")) {
                        // Keeps the last class seen; it reaches the session only in the
                        // single-class case below.
                        classCount++;
                        classroomId = recipient.objectID;
                        kids = DBUtil.getAllKidsInOrderForGivenClassId(recipient.objectID);
                    } else if (recipient.recipientType.equalsIgnoreCase("GROUPS")) {
                        Group group = DBUtil.getGroupForGivenGroupId(recipient.objectID);
                        if (group != null)
                            for (GroupMap groupMap : group.getGroupMaps())
                                if (groupMap.getType().equals(Constants.KID))
                                    kids.add(DBUtil.getKid(groupMap.getUserId()));
                    }
                    for (Kid k : kids)
                        if (k != null && !kidIds.contains(k.getObjectId()))
                            kidIds.add(k.getObjectId());
                }
                // An empty result, such as an empty class, stops before anything is saved and
                // shows the no-children message.
                if (kidIds.isEmpty())
                    return false;
                for (ActivityContentObject content : activityContentObjects) {
                    if (!selectedActivitiesIds.contains(content.activityObject.getObjectId()))
                        continue;
                    ParseObject session = new ParseObject("OnlineLearningSession");
                    session.put("activityId", content.activityObject.getObjectId());
                    session.put("categoryId", content.activityObject.getString("category"));
                    session.put("schoolId", juniorPreferences.getSchoolID());
                    session.put("createdBy", juniorPreferences.getUserID());
                    // Every session lists all kid ids, whichever class or group they came from.
                    session.put("recipients", kidIds);
                    session.put("isDeleted", false);
                    // A lone class recipient ties the session to that classroom; a class plus a
                    // kid, or two classes, leaves classroomId unset.
                    if (classCount == 1 && recipients.size() == 1)
                        session.put("classroomId", classroomId);
                    // Saved before the tracking rows because each row stores
                    // session.getObjectId(), which Parse assigns only once the save succeeds.
                    session.save();
                    LearningUtil.createOnlineLearningSessionFromParse(session);
                    List<ParseObject> trackingObjects = new ArrayList<>();
                    // One row per kid and activity: 2 ticked activities for 3 kids give 2 sessions
                    // and 6 tracking rows, saved with one saveAll per activity.
                    for (String kidId : kidIds) {
                        ParseObject tracking = new ParseObject("OnlineLearningTracking");
                        tracking.put("kidId", kidId);
                        tracking.put("activityId", content.activityObject.getObjectId());
                        tracking.put("categoryId", content.activityObject.getString("category"));
                        tracking.put("schoolId", juniorPreferences.getSchoolID());
                        tracking.put("learningSessionId", session.getObjectId());
                        tracking.put("isDeleted", false);
                        trackingObjects.add(tracking);
                    }
                    ParseObject.saveAll(trackingObjects);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Null rather than false separates an error from "no kids"; sessions saved for
                // earlier activities stay saved, which the failure message warns about.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean published) {
            progressDialog.dismiss();
            if (published == null) {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "Publishing failed; some activities may already have been published", Toast.LENGTH_LONG).show();
            } else if (published) {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "Published", Toast.LENGTH_SHORT).show();
                // Only success closes the screen; on failure the recipient view stays shown.
                finish();
            } else {
                Toast.makeText(JuniorLearningActivitiesListActivity.this, "Selected class or group doesn't have children", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
