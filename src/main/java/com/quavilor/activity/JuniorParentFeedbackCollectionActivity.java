/*
 * Collects a parent's ratings of the current school. An AsyncTask loads the "SchoolRatingParams"
 * objects that match the school's type and hands them to ParentFeedbackAdapter. The submit button
 * is added as a list footer, and a second button row is shown only when the list rests scrolled to
 * its end. Submitting turns each loaded parameter into a "SchoolRatings" object from the value
 * stored on it. After checking the required ones, it saves them all in one background call and
 * shows a result dialog that closes the screen on success.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.ParentFeedbackAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class JuniorParentFeedbackCollectionActivity extends JuniorBaseActivity {

    private List<ParseObject> feedbackItemList;
    private ListView feedbackItemListView;
    private MyCustomProgressDialog progressDialog;
    private ParentFeedbackAdapter parentFeedbackAdapter;
    /**
     * Rebuilt on each submit, so a retry after a failed save does not resend ratings from an
     * earlier attempt.
     */
    List<ParseObject> finalRatings = new ArrayList<>();
    private LinearLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_parent_feedback_collection);
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        feedbackItemListView = findViewById(R.id.feedback_item_list);
        buttonLayout = findViewById(R.id.buttonLayout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.message_footer, null, false);
        Button submitFeedbackButton = footerView.findViewById(R.id.loadMoreMessage);
        // The footer layout is reused for the submit button, so only its background and label
        // change here.
        submitFeedbackButton.setBackground(getResources().getDrawable(R.drawable.learning_next_button_background));
        submitFeedbackButton.setText("SUBMIT");
        feedbackItemListView.addFooterView(footerView);
        buttonLayout.setVisibility(View.GONE);
        new getFeedbackItems().execute();
        feedbackItemListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Compares positions without the header and footer rows. For example, with 10
                // items, no header and 1 footer, the footer at position 10 gives 10 - 0 - 1 = 9,
                // which meets 10 - 1, so the row shows. Any scroll state other than idle hides it.
                if (scrollState == SCROLL_STATE_IDLE
                        && feedbackItemListView.getLastVisiblePosition() - feedbackItemListView.getHeaderViewsCount() -
                        feedbackItemListView.getFooterViewsCount() >= (parentFeedbackAdapter.getCount() - 1)) {
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        submitFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit(view);
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Scale type 1 reads "barRating", type 2 reads "textRating" and type 3 reads "thumbRating".
     * Types 1 and 3 are required, type 2 is optional, and other types add no rating.
     */
    public void onClickSubmit(View view) {
        finalRatings = new ArrayList<>();
        for (ParseObject feedback : feedbackItemList) {
            ParseObject schoolRatingParseObject = new ParseObject("SchoolRatings");
            // Every rating carries the school's branch id, the parameter's object id and the
            // current user id, which link it back to what was rated and who rated it.
            schoolRatingParseObject.put("schoolId", getSuperSchool().getBranchId());
            schoolRatingParseObject.put("paramId", feedback.getObjectId());
            schoolRatingParseObject.put("createdBy", juniorPreferences.getUserID());
            int type = feedback.getInt("scaleType");
            if (type == 1) {
                if (feedback.getString("barRating") != null) {
                    schoolRatingParseObject.put("value", feedback.getString("barRating"));
                    finalRatings.add(schoolRatingParseObject);
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill all mandatory fields", Toast.LENGTH_SHORT).show();
                    // Returning here means nothing is saved, not even ratings already built. The
                    // progress dialog has not been shown yet, so there is none to dismiss.
                    return;
                }
            } else if (type == 2) {
                if (feedback.getString("textRating") != null) {
                    schoolRatingParseObject.put("value", feedback.getString("textRating"));
                    finalRatings.add(schoolRatingParseObject);
                }
            } else if (type == 3) {
                if (feedback.getString("thumbRating") != null) {
                    schoolRatingParseObject.put("value", feedback.getString("thumbRating"));
                    finalRatings.add(schoolRatingParseObject);
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill all mandatory fields", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        progressDialog.show();
        // All the ratings go in one saveAllInBackground call, and the callback dismisses the
        // progress dialog on both success and failure.
        ParseObject.saveAllInBackground(finalRatings, new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    showErrorMessage("Thanks for providing your views", true);
                    // Recorded only on success, so a failed save leaves the flag unchanged and the
                    // user can submit again.
                    juniorPreferences.setFeedbackTaken(true);
                } else {
                    showErrorMessage("Something went wrong please try again", false);

                }
            }
        });
    }

    /**
     * Shows a message dialog with only OK. When status is true, OK also closes this activity, and
     * when false, it only closes the dialog.
     */
    public void showErrorMessage(String message, boolean status) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham textViewGotham = dialog
                .findViewById(R.id.dialog_message);
        textViewGotham.setText(message);
        TextViewGotham ok = dialog
                .findViewById(R.id.dialog_ok);

        TextViewGotham cancel = dialog
                .findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private class getFeedbackItems extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Blocking fetch on the background thread. A ParseException makes the task return
                // false, and onPostExecute then closes the screen.
                feedbackItemList = ParseUtil.getParseObjects("SchoolRatingParams", "schoolType", getSuperSchool().getSchoolType());
                return true;
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            JuniorParentFeedbackCollectionActivity.this.progressDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The adapter gets the same list that onClickSubmit later reads, so rating values
                // stored on those objects end up in the submitted ratings.
                parentFeedbackAdapter = new ParentFeedbackAdapter(getApplicationContext(), getLayoutInflater(), feedbackItemList);
                feedbackItemListView.setAdapter(parentFeedbackAdapter);
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                finish();
            }
        }

    }

    /**
     * Saves finalRatings with the blocking saveAll on a background thread and reports through
     * showErrorMessage. It uses a different thank-you text from the callback in onClickSubmit.
     */
    private class saveRatingsInParse extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ParseObject.saveAll(finalRatings);
                return true;
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            JuniorParentFeedbackCollectionActivity.this.progressDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            JuniorParentFeedbackCollectionActivity.this.progressDialog.dismiss();
            // A failure keeps the screen open through status false, and success closes it after
            // OK.
            if (!result) {
                showErrorMessage("Something went wrong please try again", false);
            } else {
                showErrorMessage("Thanks for your feedback", true);
            }
        }

    }
}
