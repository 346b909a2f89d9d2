/*
 * Lists the legend entries of one learning scale type. onCreate takes the LearningScaleType from
 * the "scaleType" intent extra, sets count from its type code, and starts getLegendList. The task
 * reads the legends for the scale type's object id from the local database off the UI thread and
 * sorts them by legend order. onPostExecute then binds them to the ListView through
 * LearningLegendAdapter, or shows a toast if the read threw.
 */
package com.quavilor.activity.childDevelopment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningLegendAdapter;
import com.quavilor.customview.TouchImageView;
import com.quavilor.model.LearningLegend;
import com.quavilor.model.LearningScaleType;
import com.quavilor.util.LearningUtil;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.List;

public class JuniorLearningLegendActivity extends JuniorBaseActivity {

    List<LearningLegend> learningLegends;
    ListView learningLegendView;
    LearningLegendAdapter learningLegendAdapter;
    ImageView imageView;
    int count = 0;
    int tempCount = 1;
    TouchImageView image5;
    LearningScaleType learningScaleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_legend);

        learningLegendView = (ListView) findViewById(R.id.legendList);
        imageView = (ImageView) findViewById(R.id.imageView);

        // getExtras() must be non-null here, and the extra must be a LearningScaleType for the
        // cast below.
        Serializable myObject = getIntent().getExtras().getSerializable("scaleType");
        if (myObject != null) {
            learningScaleType = (LearningScaleType) myObject;
        }

        // Type code "1" gives count 4 and "2" gives 3; any other code leaves count at 0.
        if (learningScaleType.getLearningScaleType().equalsIgnoreCase("1")) {
            count=4;
        }
        else if(learningScaleType.getLearningScaleType().equalsIgnoreCase("2")){
            count=3;
        }

        new getLegendList().execute();
    }

    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
    }

    public void previous(View view) {
    }

    private class getLegendList extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                learningLegends = LearningUtil.getLearningLegendListFromDB("scaleType", learningScaleType.getLearningScaleTypeObjectId());
                if (learningLegends != null) {
                    // Bubble sort by getLearningLegendOrder: size-1 passes, each swapping adjacent
                    // entries whose order is larger than the next. For orders [3, 1, 2], the first
                    // pass gives [1, 3, 2] then [1, 2, 3]. Equal orders are never swapped, so they
                    // keep their database order.
                    for (int i = 0; i < learningLegends.size() - 1; i++) {
                        for (int j = 0; j < learningLegends.size() - 1; j++) {
                            if (learningLegends.get(j).getLearningLegendOrder() > learningLegends.get(j + 1).getLearningLegendOrder()) {
                                LearningLegend temp = learningLegends.get(j);
                                learningLegends.set(j, learningLegends.get(j + 1));
                                learningLegends.set((j + 1), temp);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // A null list after a successful read leaves the ListView empty with no message.
                if (learningLegends != null) {
                    learningLegendAdapter = new LearningLegendAdapter(getApplicationContext(), getLayoutInflater(), learningLegends);
                    learningLegendView.setAdapter(learningLegendAdapter);
                }
            } else {
                Toast.makeText(JuniorLearningLegendActivity.this, "Unable to load the legend list. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
