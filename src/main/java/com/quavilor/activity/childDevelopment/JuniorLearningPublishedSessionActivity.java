/*
 * Shows one published learning session (or, when no session is passed, every tracking record for
 * one learning activity across the school), with published, progress and completed counts, a
 * per-child list and per-child quiz scores. onCreate reads the session or an activity id from the
 * intent, fills the header and starts ActivitiesAndTracking. That task fills shared fields
 * (kidList, trackingObjects, quizObject, quizQuestions, quizResults, resultMapObjects) off the
 * main thread, and onPostExecute reads them to build the summary and the list adapter. Swipe
 * refresh reruns the same task, guarded by isRefreshing. Deleting the session also soft-deletes
 * whatever tracking records the last task run loaded.
 */
package com.quavilor.activity.childDevelopment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.MultiImageActivity;
import com.quavilor.adapter.LearningOnlineSessionHistoryAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.StringListener;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.OnlineLearningSession;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JuniorLearningPublishedSessionActivity extends JuniorBaseActivity implements StringListener {

    private LinearLayout progressLayout;
    private TextView countTv, progressTv, completedTv;
    private TextView activityNameTv, dateTv;
    private ListView listView;
    /**
     * Children shown in the list; reassigned by each task run, and left unassigned on paths where
     * no branch sets it.
     */
    private List<Kid> kidList;
    /**
     * Taken from the session when one is passed, otherwise from the "LearningActivity" string
     * extra.
     */
    private String activityId;
    private String categoryId;
    /**
     * Null when the screen is opened with only an activity id; tracking is then looked up by
     * activity rather than by session.
     */
    private OnlineLearningSession onlineLearningSession;
    private LearningOnlineSessionHistoryAdapter learningOnlineSessionHistoryAdapter;
    /**
     * OnlineLearningTracking rows loaded by the task; used for the summary counts, the adapter and
     * deleteTheSession.
     */
    private List<ParseObject> trackingObjects;
    private ImageButton deleteButton;
    private PowerMenu dialogMenu;
    private MyCustomProgressDialog progressDialog;
    private SwipeRefreshLayout RefreshLayout;

    private List<ParseObject> quizQuestions;
    private List<ParseObject> quizResults;
    private ParseObject quizObject = null;
    /**
     * Static, so it is shared by every instance of this activity class; set in onPreExecute and
     * cleared in onPostExecute so a swipe cannot start a second task while one runs.
     */
    private static boolean isRefreshing = false;
    /**
     * Keyed by Kid.getKidId(); built only when a quiz exists for the activity, so it can stay
     * null.
     */
    HashMap<String, ResultObject> resultMapObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_published);

        Bundle b = getIntent().getExtras();
        // The session arrives as a Serializable extra; when it is absent the activity id is read
        // from a string extra further down.
        Serializable localObj = b.getSerializable("OnlineLearningSession");
        if (localObj != null) {
            onlineLearningSession = (OnlineLearningSession) localObj;
        }
        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        // Any exception while making the dialog background transparent is printed and onCreate
        // carries on.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.listView);
        activityNameTv = (TextView) findViewById(R.id.activityNameTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        countTv = (TextView) findViewById(R.id.countTv);
        progressTv = (TextView) findViewById(R.id.progressTv);
        completedTv = (TextView) findViewById(R.id.completedTv);
        deleteButton = (ImageButton) findViewById(R.id.deleteButton);
        // Hidden by default; shown only for the center head or director applications, or when the
        // current user created the session.
        deleteButton.setVisibility(View.GONE);

        if (onlineLearningSession != null) {
            categoryId = onlineLearningSession.getCategoryId();
            activityId = onlineLearningSession.getActivityId();

            // Day, abbreviated month and two-digit year, in the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
            dateTv.setText(sdf.format(onlineLearningSession.getCreatedAt()));

            if (isCenterHeadApplication() || isDirectorApplication()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else if (onlineLearningSession.getCreatedBy() != null && onlineLearningSession.getCreatedBy().equals(juniorPreferences.getUserID())) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            activityId = getIntent().getStringExtra("LearningActivity");
        }

        try {
            // The activity name comes from the local database; on SQLException or a missing row
            // the name view is left as the layout set it.
            LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(activityId);
            if (learningActivity != null) {
                activityNameTv.setText(learningActivity.getLearningActivityName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()) {
                    // While a task is running the swipe is ignored, and the spinner stays as the
                    // running task set it.
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new ActivitiesAndTracking().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    // No task is started, so the spinner has to be stopped here or it would keep
                    // spinning.
                    RefreshLayout.setRefreshing(false);
                }

            }
        });
        // Initial load; its onPreExecute sets isRefreshing, so a swipe during this load is
        // ignored.
        new ActivitiesAndTracking().execute();
    }

    /**
     * Called through StringListener by the adapter; the string is opened as a URL in a Custom Tab
     * with a pink toolbar and a white left arrow as the close icon.
     */
    @Override
    public void onClickString(String string) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.pink));
        builder.setCloseButtonIcon(MultiImageActivity.drawableToBitmap(getResources().getDrawable(R.drawable.junior_left_arrow_white)));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(string));
    }

    /**
     * Builds a three-argument adapter from the session's classroom kids; needs
     * onlineLearningSession to be non-null, and on SQLException the list is left unchanged.
     */
    public void setUpList() {
        try {
            kidList = DBUtil.getAllKidsInOrderForGivenClassId(onlineLearningSession.getClassroomId());
            learningOnlineSessionHistoryAdapter = new LearningOnlineSessionHistoryAdapter(getApplicationContext(), getLayoutInflater(), kidList);
            learningOnlineSessionHistoryAdapter.setOnItemClickListener(this);
            listView.setAdapter(learningOnlineSessionHistoryAdapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    public void leftButtonClicked(View v) {
        finish();
    }

    /**
     * Deletion happens only after the user confirms in the dialog built by readAlertDialog.
     */
    public void onClickDeleteSession(View v) {
        readAlertDialog("Are you sure you want delete these published activities?");
    }

    /**
     * The inherited width value minus 100 sets the menu width. The footer layout supplies the
     * message and two buttons: the view with id textView_yes is relabelled "Cancel" and only
     * dismisses, and the view with id textView_no is relabelled "Delete" in red and starts
     * deletion.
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
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else
        {
            View view = findViewById(R.id.sessionHistoryLayout);
            View footerView = dialogMenu.getFooterView();
            View divierLine = footerView.findViewById(R.id.divider_line);
            TextView yesButton = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noButton = (TextView) footerView.findViewById(R.id.textView_no);
            TextView messageTv = (TextView) footerView.findViewById(R.id.dialog_message);
            messageTv.setText(message);
            yesButton.setText("Cancel");
            noButton.setText("Delete");
            noButton.setTextColor(getResources().getColor(R.color.red));
            // The menu is centred over the sessionHistoryLayout view.
            dialogMenu.showAtCenter(view);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is dismissed before deletion so it is gone when the progress dialog
                    // appears.
                    dialogMenu.dismiss();
                    deleteTheSession();
                }
            });
        }
    }

    /**
     * Soft delete: a ParseObject given the session's existing objectId is saved with isDeleted and
     * deletedBy, so Parse updates the stored row instead of creating a new one. The local session
     * row is removed only after the server saves succeed.
     */
    public void deleteTheSession()
    {
        try {
            progressDialog.show();
            ParseObject parseObject = new ParseObject("OnlineLearningSession");
            parseObject.setObjectId(onlineLearningSession.getObjectId());
            parseObject.put("isDeleted", true);
            parseObject.put("deletedBy", juniorPreferences.getUserID());
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Three outcomes. If the session saved and tracking rows are loaded, each row
                    // is marked and all are saved in one batch. If the session saved with no rows,
                    // the local copy is removed and the screen closes. If the save failed, a retry
                    // toast is shown.
                    if (e==null && trackingObjects != null && trackingObjects.size() > 0){
                        //apply for all tracking objects
                        for (ParseObject obj : trackingObjects){
                            obj.put("isDeleted", true);
                            obj.put("deletedBy", juniorPreferences.getUserID());
                        }
                        ParseObject.saveAllInBackground(trackingObjects, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The dialog closes before the error check, so it goes away
                                // whether the batch save succeeded or failed.
                                progressDialog.dismiss();
                                if (e == null) {
                                    //delete the local db object
                                    try {
                                        // A local SQLException is only printed; the screen still
                                        // closes because the server side is already marked
                                        // deleted.
                                        LearningUtil.deleteOnlineLearningSession(onlineLearningSession);
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                    finish();
                                } else {
                                    // On a failed batch the session row on the server is already
                                    // marked deleted, but the local row is kept and the screen
                                    // stays open.
                                    Toast.makeText(JuniorLearningPublishedSessionActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else if (e == null) {
                        //delete the local db object
                        try {
                            LearningUtil.deleteOnlineLearningSession(onlineLearningSession);
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        progressDialog.dismiss();
                        finish();
                    }
                    else {
                        progressDialog.dismiss();
                        Toast.makeText(JuniorLearningPublishedSessionActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            // Catches only what is thrown while starting the save; errors reported to the
            // callbacks are handled there.
            e.printStackTrace();
        }
    }


    /**
     * Loads the children, tracking rows and quiz data in the background. Every SQLException or
     * ParseException is printed and the task still returns true, so onPostExecute renders whatever
     * fields were filled before the failure.
     */
    public class ActivitiesAndTracking extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... params) {

            try {
                List<String> recipients = new ArrayList<>();
                List<String> classIds = new ArrayList<>();
                if (onlineLearningSession != null) {
                    // Center heads and directors see every recipient: the session's recipients
                    // array if it is non-empty, otherwise all kids of its classroom, and the
                    // tracking rows are filtered by those kid ids and this session's id.
                    if (isCenterHeadApplication() || isDirectorApplication()) {
                        if (onlineLearningSession.getRecipients() != null && onlineLearningSession.getRecipients().length > 0) {
                            kidList = DBUtil.getAllKidsForGivenIds(Arrays.asList(onlineLearningSession.getRecipients()));
                        } else if (onlineLearningSession.getClassroomId() != null && onlineLearningSession.getClassroomId().length() > 0) {
                            kidList = DBUtil.getAllKidsInOrderForGivenClassId(onlineLearningSession.getClassroomId());
                        }

                        if (kidList != null) {
                            for (Kid kid : kidList) {
                                recipients.add(kid.getObjectId());
                            }
                        }
                        if (recipients.size() > 0) {
                            trackingObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("OnlineLearningTracking",
                                    "kidId", recipients, "learningSessionId", onlineLearningSession.getObjectId(), 0);
                        }
                    }
                    else {
                        // Other users see only recipients who belong to one of their classes. If
                        // the session has no recipients array, kidList and trackingObjects are not
                        // reassigned here.
                        if (onlineLearningSession.getRecipients() != null && onlineLearningSession.getRecipients().length > 0) {
                            if (juniorPreferences.getClassLists() != null && juniorPreferences.getClassLists() != null) {
                                classIds.addAll(juniorPreferences.getClassLists());
                            }
                            // Kids are read for the whole school, then narrowed to session
                            // recipients who are in the user's classes.
                            List<Kid> kidsList = DBUtil.getAllKidsInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
                            kidList = new ArrayList<>();
                            List<String> kidIds = Arrays.asList(onlineLearningSession.getRecipients());
                            // With no class list, kidList ends up empty and no tracking query
                            // runs. Example: recipients k1, k2, k3 and classes [c1], where k1's
                            // classroom is c1, k2's daycare class is c1 and k3's classroom is c2;
                            // the recipients become k1 and k2.
                            if (classIds.size() > 0 && kidsList != null && kidsList.size() > 0) {
                                for(Kid kid1 : kidsList) {
                                    if(kidIds.contains(kid1.getObjectId())) {
                                        if(classIds.contains(kid1.getKidClassroomId())
                                                || (kid1.getDaycareClassId() != null && classIds.contains(kid1.getDaycareClassId()))) {
                                            recipients.add(kid1.getObjectId());
                                            kidList.add(kid1);
                                        }
                                    }
                                }
                            }
                            if(recipients.size() > 0) {
                                trackingObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("OnlineLearningTracking",
                                        "kidId", recipients, "learningSessionId", onlineLearningSession.getObjectId(), 0);

                            }
                        }
                    }
                } else {
                    // Without a session, every kid in the school is a candidate and tracking rows
                    // are matched by activityId instead of a session id.
                    List<Kid> kidsList = DBUtil.getAllKidsInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
                    kidList = new ArrayList<>();
                    if (kidsList != null && kidsList.size() > 0) {
                        for(Kid kid2:kidsList) {
                            recipients.add(kid2.getObjectId());
                        }
                    }
                    if (recipients.size() > 0) {
                        trackingObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("OnlineLearningTracking",
                                "kidId", recipients, "activityId", activityId, 0);
                    }
                    // Recipients are rebuilt from the kidId of each tracking row, so the quiz
                    // results query below covers only kids who have tracking rows.
                    recipients = new ArrayList<>();
                    if (trackingObjects != null && trackingObjects.size() > 0) {
                        for(ParseObject parseObject:trackingObjects) {
                            recipients.add(parseObject.getString("kidId"));
                        }
                    }
                    // kidList keeps only school kids with at least one tracking row. Example:
                    // school kids k1, k2, k3 and rows for k1 and k3 give kidList k1, k3, in school
                    // order.
                    if (recipients.size() > 0 && kidsList != null) {
                        for(Kid kid3 : kidsList) {
                            if(recipients.contains(kid3.getObjectId())) {
                                kidList.add(kid3);
                            }
                        }
                    }
                }

                //get Quiz
                List<String> activitiesList = new ArrayList<>();
                activitiesList.add(activityId);
                List<ParseObject> quizObjects = ParseUtil.getListOfParseObjects("Quiz", "activityId", activitiesList, "isDeleted");
                if (quizObjects != null && quizObjects.size() > 0) {
                    // Only the first quiz returned for the activity is used; its questions are
                    // loaded next.
                    quizObject = quizObjects.get(0);
                    List<String> quizList = new ArrayList<>();
                    quizList.add(quizObject.getObjectId());
                    quizQuestions = ParseUtil.getListOfParseObjects("QuizQuestion", "quizId", quizList, "isDeleted");
                    quizResults = new ArrayList<>();
                    int skip = 0;
                    boolean resultsAreAvailable = true;
                    // Results are paged with skip offsets in steps of 1000. A full page of 1000
                    // means more may exist; a shorter page or null ends the loop. Example: 2300
                    // results are fetched as 1000, 1000 and 300 with skip 0, 1000 and 2000.
                    while (resultsAreAvailable) {
                        List<ParseObject> results = ParseUtil.getMoreThenThousandObjects("QuizResults", "quizId", quizObject.getObjectId(),
                                "userId", recipients, "isDeleted", skip);
                        if (results != null) {
                            quizResults.addAll(results);
                            if (results.size() != 1000) {
                                resultsAreAvailable = false;
                            } else {
                                skip += 1000;
                            }
                        } else {
                            resultsAreAvailable = false;
                        }
                    }
                    if (quizQuestions != null && quizResults != null && kidList != null) {
                        resultMapObjects = new HashMap<>();
                        // For each kid, every quiz result whose userId equals the kid's getKidId()
                        // is gathered and matched to its question by questionId.
                        for (Kid kid: kidList) {
                            ResultObject resultObject = new ResultObject();
                            resultObject.questionsCount = quizQuestions.size();
                            int count = 0;
                            List<ParseObject> parseObjects = new ArrayList<>();
                            for (ParseObject object : quizResults) {
                                if (kid.getKidId().equals(object.getString("userId"))) {
                                    parseObjects.add(object);
                                    for (ParseObject obj : quizQuestions) {
                                        if (object.getString("questionId").equals(obj.getObjectId())) {
                                            List<String> answers = obj.getList("answer");
                                            List<String> answers1 = object.getList("answer");
                                            if (answers != null && answers1 != null) {
                                                // An answer counts as correct only when both lists
                                                // have the same length and are equal element by
                                                // element. The loop stops at the shorter length, and
                                                // a length mismatch is already false. Example: key
                                                // [A, B] and answer [A] is false; key [A, B] and
                                                // answer [A, C] fails at index 1.
                                                int size = answers.size() > answers1.size() ? answers1.size() : answers.size();
                                                boolean isCorrect = answers.size() == answers1.size();
                                                for (int a = 0; size > a; a++) {
                                                    if (!answers.get(a).equals(answers1.get(a))) {
                                                        isCorrect = false;
                                                    }
                                                }
                                                if (isCorrect) {
                                                    count++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A kid with no result rows keeps the defaults (empty list, 0 correct,
                            // 0 percent) but still gets questionsCount and a map entry.
                            if (parseObjects.size() > 0) {
                                resultObject.resultObjects = parseObjects;
                                resultObject.correctAnswers = count;
                                if (count == 0) {
                                    resultObject.percentage = 0;
                                } else {
                                    // Truncating division: 2 correct of 3 questions gives 66.67,
                                    // stored as 66. A nonzero count implies a matching question
                                    // exists, so questionsCount is never zero here.
                                    resultObject.percentage = (int) (((float) resultObject.correctAnswers / (float) resultObject.questionsCount) * 100);
                                }
                            }
                            resultMapObjects.put(kid.getKidId(), resultObject);
                        }
                    }

                }
            } catch (SQLException | ParseException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;
            if (onlineLearningSession == null) {
                // Without a session there is no date to show; the view may be shown again below to
                // hold the access note.
                dateTv.setVisibility(View.GONE);
            }
            // The summary row appears only when tracking rows were loaded.
            if (trackingObjects != null && trackingObjects.size() > 0) {
                progressLayout.setVisibility(View.VISIBLE);

                countTv.setText("Published");
                countTv.append("\n");
                countTv.append("" + trackingObjects.size());
                int progress = 0;
                int completed = 0;
                // A ratingValue of 100 is counted as completed and 35 as progress; other or
                // missing values count toward neither. Example: ratings 100, 35, none and 50 give
                // Published 4, Progress 1, Completed 1.
                for (ParseObject parseObject : trackingObjects) {
                    if (parseObject.get("ratingValue") != null) {
                        if (parseObject.getInt("ratingValue") == 100) {
                            completed++;
                        } else if (parseObject.getInt("ratingValue") == 35) {
                            progress++;
                        }
                    }
                }

                progressTv.setText("Progress");
                progressTv.append("\n");
                progressTv.append("" + progress);

                completedTv.setText("Completed");
                completedTv.append("\n");
                completedTv.append("" + completed);

            } else {
                progressLayout.setVisibility(View.GONE);
            }

            // Users other than center heads and directors get an access note appended to the date
            // view, since their list is limited to their own classes.
            if (!isDirectorApplication() && !isCenterHeadApplication()) {
                if (onlineLearningSession != null) {
                    // A newline keeps the note on its own line below the date.
                    dateTv.append("\n");
                } else {
                    dateTv.setVisibility(View.VISIBLE);
                }
                if (kidList == null || kidList.size() == 0) {
                    dateTv.append("There are no children in this activity to whom you have access");
                } else {
                    dateTv.append("You can see only the children whom you have access");
                }
            }

            // A fresh adapter is built on every run from all the loaded state; quizObject and
            // resultMapObjects are null when the activity has no quiz.
            learningOnlineSessionHistoryAdapter = new LearningOnlineSessionHistoryAdapter(getApplicationContext(), getLayoutInflater(), kidList, onlineLearningSession, trackingObjects, activityId, quizObject, resultMapObjects);
            learningOnlineSessionHistoryAdapter.setOnItemClickListener(JuniorLearningPublishedSessionActivity.this);
            listView.setAdapter(learningOnlineSessionHistoryAdapter);
        }
    }

    /**
     * One kid's quiz score; the default values mean that no answers were found for that kid.
     */
    public class ResultObject {
        public List<ParseObject> resultObjects = new ArrayList<>();
        public int questionsCount = 0;
        public int correctAnswers = 0;
        public int percentage = 0;
    }
}
