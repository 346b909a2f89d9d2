/*
 * Dashboard that lists a kid's learning categories in a grid, read from the local database by
 * school. The kid comes from the intent extra, or else from the super kid. User type 1 takes the
 * school from the kid and stores it in preferences, and user type 2 uses the stored school ID. If
 * the local lookup returns null, a background task pulls the data from Parse into SQL and then
 * fills the grid. Tapping a category opens the analytics screen only when that category has
 * measure mappings, and a learning-style button appears when a scale-type-5 measure exists for the
 * school.
 */
package com.quavilor.activity.childDevelopment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningDashBoardAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JuniorLearningDashboardActivity extends JuniorBaseActivity {

    TextView activityName;
    GridView gridView;
    /**
     * Starts empty rather than null, so a user type other than 1 or 2 leaves it empty; that empty
     * grid is shown without the Parse download.
     */
    List<LearningCategory> learningCategories = new ArrayList<LearningCategory>();
    LearningDashBoardAdapter learningDashBoardAdapter;

    /**
     * Set on each grid tap and read by goToChartActivity, so that method relies on a tap having
     * assigned it first.
     */
    LearningCategory currentLearningCategory;

    /**
     * Resolved in onCreate, passed on to both analytics launches, and used by the background task
     * to find the kid's school.
     */
    Kid kid;
    MyCustomProgressDialog progressDialog;
    LinearLayout learningStyleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_dashboard);
        activityName = (TextView) findViewById(R.id.activity_name);
        // Shown by the background download task before it starts and dismissed when it finishes.
        progressDialog = new MyCustomProgressDialog(this, "Loading...");

        try {
            // Transparent window background so only the dialog's own content is drawn; a failure
            // here is only logged.
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            e.printStackTrace();
        }
        gridView = (GridView) findViewById(R.id.dashboardGrid);
        learningStyleLayout = (LinearLayout) findViewById(R.id.learning_style_layout);

        activityName.setText("Learning & Development");
        // The launching intent is expected to carry extras, but the kid object inside them is
        // optional.
        Bundle extras = getIntent().getExtras();
        Serializable serializableExtra = extras.getSerializable("kidobject");
        if (serializableExtra != null) {
            kid = (Kid) serializableExtra;
        }

        if(kid == null) {
            kid = getSuperKid();
        }

        try {
            // Type 1 refreshes the kid's branch school from the database and saves its ID and name
            // to preferences, so later lookups by the stored school ID, including the measure
            // check below and the background task, use this school.
            if(juniorPreferences.getApplicationUserType() == 1){
                School school = kid.getBranch();
                DBUtil.refreshSchool(school);

                juniorPreferences.setSchoolID(school.getBranchId());
                juniorPreferences.setSchoolName(school.getName());

                learningCategories = LearningUtil.getLearningCategoryForGivenSchoolId(school.getBranchId());
            }
            else if(juniorPreferences.getApplicationUserType() == 2){
                learningCategories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
            }

            // Null means no categories are stored locally for this school yet, so they are fetched
            // from Parse and the grid is filled later in onPostExecute.
            if (learningCategories == null) {
                new getLearningMeasuresFromParse().execute();
            } else {
                // Sort categories alphabetically by name
                for (int i = 0; i < learningCategories.size() - 1; i++) {
                    for (int j = 0; j < learningCategories.size() - 1; j++) {
                        if (learningCategories.get(j).getLearningCategoryName().trim().compareToIgnoreCase(learningCategories.get(j + 1).getLearningCategoryName().trim()) > 0) {
                            LearningCategory temp = learningCategories.get(j);

                            learningCategories.set(j, learningCategories.get(j + 1));
                            learningCategories.set(j + 1, temp);

                        }
                    }
                }


                // The adapter is given this same list, so grid positions match list indexes after
                // sorting.
                learningDashBoardAdapter = new LearningDashBoardAdapter(getApplicationContext(), getLayoutInflater(), learningCategories);
                gridView.setAdapter(learningDashBoardAdapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            // A scale-type-5 measure for the stored school reveals the learning-style button;
            // otherwise its visibility is left as it was.
            Object learningMeasures = LearningUtil.getLearningMeasuresFromDB("schoolId", juniorPreferences.getSchoolID(), "scaleType", 5);
            if(learningMeasures != null){
                learningStyleLayout.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i indexes the sorted list the adapter shows; errors from the lookup
                    // or launch are only logged.
                    currentLearningCategory = learningCategories.get(i);
                    goToChartActivity();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the measure mappings for the current category, then loads each mapped measure by
     * objectId. With at least one mapping it opens analytics with the category, the kid and
     * forLearningStyle false; otherwise it shows a no-progress dialog.
     */
    public void goToChartActivity(){

        List<LearningCategoryMeasuresMap> learningCategoryMeasuresFromDBForGivenCategoryId;
        try {
            learningCategoryMeasuresFromDBForGivenCategoryId = LearningUtil.getLearningCategoryMeasuresFromDBForGivenCategoryId(this.currentLearningCategory.getObjectId());

            List<Object> learningMeasuresList = new ArrayList<Object>();
            if (learningCategoryMeasuresFromDBForGivenCategoryId != null && learningCategoryMeasuresFromDBForGivenCategoryId.size() > 0) {
                for (LearningCategoryMeasuresMap learningCategoryMeasuresMap : learningCategoryMeasuresFromDBForGivenCategoryId) {
                    learningMeasuresList.add(LearningUtil.getLearningMeasuresFromDB("objectId", learningCategoryMeasuresMap.getLearningCategoryMeasureId()));
                }
            }

            // The list gains one entry per mapping even when a lookup returns null, so this test
            // counts mappings rather than found measures.
            if(learningMeasuresList.size() > 0) {
                Intent intent = new Intent(this, JuniorLearningAnalyticsActivity.class);
                intent.putExtra("name", this.currentLearningCategory);
                intent.putExtra("forLearningStyle", false);
                intent.putExtra("kidobject", kid);
                startActivity(intent);
            } else {
                displayMessage("No progress recorded.");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads learning details for the stored school ID and the curriculum of the kid's school
     * into the local database off the main thread, returning false if any exception is thrown.
     */
    private class getLearningMeasuresFromParse extends AsyncTask<Void, ParseObject, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                String curriculumId = null;
                // The curriculum ID stays null when the kid's school is not in the local database,
                // and it is passed on as null.
                School schoolFromDB = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                if(schoolFromDB != null){
                    curriculumId = schoolFromDB.getCurriculumId();
                }

                LearningUtil.getLearningDetailsFromParseAndAddInSQl(juniorPreferences.getSchoolID(), curriculumId);
                return true;
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Covers the download and is dismissed first in onPostExecute on both success and
            // failure.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();

            try {
                // On failure nothing is reloaded, so the list is still the null that started this
                // task and the grid stays empty.
                if (aBoolean) {
                    learningCategories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to load learning data.", Toast.LENGTH_SHORT).show();
                }

                // Repeats the sort, adapter setup and learning-style check that onCreate skipped
                // while the list was null.
                if (learningCategories != null) {
                    // Sort categories alphabetically by name
                    for (int i = 0; i < learningCategories.size() - 1; i++) {
                        for (int j = 0; j < learningCategories.size() - 1; j++) {
                            if (learningCategories.get(j).getLearningCategoryName().trim().compareToIgnoreCase(learningCategories.get(j + 1).getLearningCategoryName().trim()) > 0) {
                                LearningCategory temp = learningCategories.get(j);

                                learningCategories.set(j, learningCategories.get(j + 1));
                                learningCategories.set(j + 1, temp);

                            }
                        }
                    }
                    learningDashBoardAdapter = new LearningDashBoardAdapter(getApplicationContext(), getLayoutInflater(), learningCategories);
                    gridView.setAdapter(learningDashBoardAdapter);

                    try {
                        Object learningMeasures = LearningUtil.getLearningMeasuresFromDB("schoolId", juniorPreferences.getSchoolID(), "scaleType", 5);
                        if(learningMeasures != null){
                            learningStyleLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with only an OK button; OK dismisses it in every case, and
     * when offline it also shows a network warning toast.
     */
    public void displayMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialog_message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_message.setText(message);

        TextViewGotham buttonSure = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham buttonCancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkNetworkConnection()) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        buttonSure.getKeyDispatcherState();
        // Hides the cancel button, leaving OK as the only way to close the dialog.
        buttonCancel.setVisibility(View.GONE);

        dialog.setCancelable(false);
        dialog.show();
    }

    public void goBack(View view){
        finish();
    }

    /**
     * Opens analytics in learning-style mode with the kid but without a category extra.
     */
    public void onClickLearningStyle(View view) {

        Intent intent = new Intent(this, JuniorLearningAnalyticsActivity.class);
        intent.putExtra("forLearningStyle", true);
        intent.putExtra("kidobject", kid);
        startActivity(intent);

    }

}
