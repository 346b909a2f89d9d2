/*
 * Builds a scrolling profile screen in code for the Kid passed as extra "kidobject", preferring
 * the copy in the local database. A vertical LinearLayout gets a photo through GlideUtil when
 * there is an image URL, then one TextView per filled-in detail, then one per parent of the kid's
 * family. Class and parent lookups call DBUtil from onCreate, on the UI thread; a SQLException in
 * either drops only that section.
 */
package com.quavilor.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows a kid's profile (extra "kidobject") as stored in the local database: details, class and parents.
 */
public class JuniorKidProfileActivity extends JuniorBaseActivity {

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        setContentView(scrollView);

        // With no extra the activity closes before showKid, so nothing is drawn.
        Kid kid = (Kid) getIntent().getSerializableExtra("kidobject");
        if (kid == null) {
            finish();
            return;
        }
        // The local record, found by kid id, replaces the passed object; when it is missing the
        // passed object is shown as it came.
        Kid stored = DBUtil.getKid(kid.getKidId());
        if (stored != null) {
            kid = stored;
        }
        showKid(kid);
    }

    private void showKid(Kid kid) {
        if (kid.getProfileImageUrl() != null && kid.getProfileImageUrl().length() > 0) {
            ImageView photo = new ImageView(this);
            photo.setLayoutParams(new LinearLayout.LayoutParams(dp(96), dp(96)));
            content.addView(photo);
            GlideUtil.loadImageWithCaches(this, kid.getProfileImageUrl(), photo);
        }
        TextView name = addText(kid.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        try {
            // Kept in its own try so a failed classroom lookup still lets the detail and parent
            // rows below appear.
            Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kid.getKidClassroomId());
            if (classroom != null) {
                addRow("Class", classroom.getName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        addRow("Gender", kid.getGender());
        // A null birth date passes null, which addRow skips, so no date row appears; otherwise it
        // reads like "05 Mar 2019" in the device locale.
        addRow("Date of birth", kid.getBirthdate() != null ? dateFormat.format(kid.getBirthdate()) : null);
        addRow("Admission number", kid.getAdmissionNumber());
        addRow("Phone", kid.getPhoneNumber());
        addRow("Email", kid.getEmail());
        addRow("Address", kid.getAddress());
        addRow("About", kid.getAbout());

        try {
            List<Parent> parents = DBUtil.getAllParents(kid.getFamilyId());
            if (parents != null) {
                for (Parent parent : parents) {
                    // Each parent gets one row labelled by relation (default "Parent"), holding
                    // the name and then phone and email on their own lines; a parent whose fields
                    // are all null yields an empty value and so no row.
                    String relation = parent.getRelation() != null ? parent.getRelation() : "Parent";
                    StringBuilder details = new StringBuilder(parent.getName() != null ? parent.getName() : "");
                    if (parent.getPhoneNumber() != null) {
                        details.append("\n").append(parent.getPhoneNumber());
                    }
                    if (parent.getEmail() != null) {
                        details.append("\n").append(parent.getEmail());
                    }
                    addRow(relation, details.toString());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null, empty and whitespace-only values, so a missing detail leaves no bare "Label: "
     * line.
     */
    private void addRow(String label, String value) {
        if (value != null && value.trim().length() > 0) {
            addText(label + ": " + value);
        }
    }

    /**
     * Returns the view so a caller can restyle it, as the name heading does with 22sp.
     */
    private TextView addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(0, dp(6), 0, dp(6));
        content.addView(textView);
        return textView;
    }

    /**
     * Converts dp to pixels and truncates: 16 dp at density 2.625 gives 42.0, so 42 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
