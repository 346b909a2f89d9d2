/*
 * Collects reasons behind an app rating passed in as the "RATING" intent extra. It shows a list of
 * tappable reason tags and reveals a free-text box while "Others" is selected. Saving submits the
 * rating, chosen tags and text through ParseUtil.saveFeedback. Chosen tags live in selectedTags,
 * and every tap redraws the whole tag view from actualTags so the colours follow the selection.
 * Leaving through closeApp or the back key submits only the bare rating.
 */
package com.quavilor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class JuniorPopupFeedbackActivity extends JuniorBaseActivity {

    private TagView selectedTagView;
    /**
     * actualTags fixes the display order of the offered reasons; selectedTags keeps chosen texts
     * in tap order, and never holds duplicates because a text is added only when it is absent.
     */
    private List<String> actualTags = new ArrayList<>();
    private List<String> selectedTags = new ArrayList<>();
    EditTextGotham feedbackET;
    TextView saveFeedback;
    float rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_popup_feedback);
        // Falls back to 1 when the extra is missing.
        rating=getIntent().getFloatExtra("RATING",1);

        selectedTagView = (TagView) findViewById(R.id.tags_list);
        feedbackET=(EditTextGotham) findViewById(R.id.feedback);
        saveFeedback=(TextView) findViewById(R.id.saveFeedback);
        // The text box stays hidden until "Others" is selected.
        feedbackET.setVisibility(View.GONE);
        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {

                if (tag != null) {

                    // Each tap toggles the tag: a chosen text is removed, otherwise added, and
                    // "Others" also toggles the text box. Typed text stays in the hidden box, but
                    // saveRating only sends it while "Others" is selected.
                    if (selectedTags.contains(tag.text)) {
                        if (tag.text.equals("Others")) {
                            feedbackET.setVisibility(View.GONE);
                        }
                        selectedTags.remove(tag.text);

                    }
                    else {
                        selectedTags.add(tag.text);
                        if (tag.text.equals("Others")) {
                            feedbackET.setVisibility(View.VISIBLE);
                        }
                    }

                    addTags();
                }
            }
        });

        saveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveFeedback(v);

            }
        });

        actualTags.add("Messages are not loading");
        actualTags.add("App notifications are not coming");
        actualTags.add("Unable download photos");
        // Four reasons are always offered, up to two more only for user type 1, and "Others" last,
        // so the list holds five to seven tags.
        actualTags.add("Unable to use the app");
        // user type 1 is a parent
        if(getApplicationUserType()== 1 && juniorPreferences.getfeatureParentTransport()!=2)
            actualTags.add("Unable to send message to school");
        if(getApplicationUserType()== 1 && juniorPreferences.getfeatureTransport() == 1)
            actualTags.add("Unable to track school bus");
        actualTags.add("Others");

        // First render with nothing chosen, so every tag is drawn white with black text.
        addTags();
    }

    public void closeApp(View view) {
        // Records the rating without any reasons before closing.
        saveNeglectedRating();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity has started finishing, yet it still submits the bare rating.
        saveNeglectedRating();
    }

    private void addTags() {
        // Rebuilds every tag rather than restyling one, so the view always mirrors selectedTags:
        // chosen tags are black with white text and a white border, the rest the inverse.
        selectedTagView.removeAllTags();
        selectedTagView.setVisibility(View.VISIBLE);
        for (String tagString : actualTags) {
            Tag tag = new Tag(tagString);
            tag.radius = 10f;
            if (selectedTags.contains(tagString)) {
                tag.layoutColor = getResources().getColor(R.color.black);
                tag.tagTextColor = getResources().getColor(R.color.white);
                tag.layoutBorderColor = getResources().getColor(R.color.white);
                tag.layoutBorderSize = 2;
            } else {
                tag.layoutColor = getResources().getColor(R.color.white);
                tag.tagTextColor = getResources().getColor(R.color.black);
                tag.layoutBorderColor = getResources().getColor(R.color.black);
                tag.layoutBorderSize = 2;
            }
            tag.tagTextSize = 16f;
            selectedTagView.addTag(tag);
        }
    }

    public void onClickSaveFeedback(View view) {
        // One chosen tag is enough; with only "Others" chosen and an empty box, just the rating
        // line is sent.
        if (selectedTags != null && selectedTags.size() != 0) {
            saveRating();
            finish();
        }
        else {
            Toast.makeText(getApplicationContext(), "Please chose your reason ", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveRating() {
        try {

            String APP_VERSION = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            String loginType = "Parent";
            // user type 2 is staff
            if (getApplicationUserType() == 2) {
                if (isCenterHeadApplication()) {
                    loginType = "Center Head";
                } else if (isDirectorApplication()) {
                    loginType = "Director";
                } else {
                    loginType = "Teacher";
                }
            } else if(juniorPreferences.getIsStudentLogin()) {
                loginType = "Student";
            }

            // For rating 2.0, tags "Unable to use the app" then "Others", and text "slow", the
            // message becomes " Rating -2.0\nUnable to use the app,\nslow", keeping the leading
            // space and trailing comma.
            StringBuilder stringBuilder=new StringBuilder(" ")
                    .append("Rating -").append(rating)
                    .append("\n");

            for(String tag:selectedTags) {
                if(!tag.equals("Others")) { stringBuilder.append(tag).append(",") ;}
            }
             if(selectedTags.contains("Others") && feedbackET.getText().length()>0){
                 stringBuilder.append("\n").append(feedbackET.getText().toString());
             }

            ParseUtil.saveFeedback(APP_VERSION, juniorPreferences.getUserID(), loginType, stringBuilder.toString(), true, getPackageName());

        } catch (Exception e) {
            // Failures, such as missing package info, are only printed; onClickSaveFeedback still
            // finishes the screen.
            e.printStackTrace();
        }
    }

    private void saveNeglectedRating() {
        try {

            String APP_VERSION = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            String loginType = "Parent";
            if (getApplicationUserType() == 2) {
                if (isCenterHeadApplication()) {
                    loginType = "Center Head";
                } else if (isDirectorApplication()) {
                    loginType = "Director";
                } else {
                    loginType = "Teacher";
                }
            } else if(juniorPreferences.getIsStudentLogin()) {
                loginType = "Student";
            }
            // Sends just "Rating -" plus the number, with no leading space or reasons.
            ParseUtil.saveFeedback(APP_VERSION, juniorPreferences.getUserID(), loginType, "Rating -" + rating, true, getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
