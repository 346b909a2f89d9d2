/*
 * Shows a feedback and contact screen: a free-text message that is sent to the Parse backend, plus
 * buttons that dial a phone number or open an email chooser. onCreate wires the views, resolves
 * the current kid and picks the contact email and phone, which start as built-in defaults and may
 * be replaced by the school's own details. The click handlers later read those two fields. Sending
 * runs in FeedbackSend, an AsyncTask that disables the send button and shows the spinner, saves in
 * the background, then restores the UI, reports the outcome and closes the screen on success.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.sql.SQLException;

public class JuniorFeedbackComposeActivity extends JuniorBaseActivity {


    /**
     * Send button; FeedbackSend turns its clickability off while a send is in flight and back on
     * afterwards.
     */
    Button saveFeedback;
    RelativeLayout emailUs,callUs;
    /**
     * Kid whose school, classroom and name feed the help-screen contact lookup and the parent
     * email subject; it can stay null if resolving it throws.
     */
    Kid kid;

    private TextViewGotham emailTv,phoneNumberTv;
    private GifImageView progressSpinner;
    private TextViewGotham closeApp;
    private EditTextGotham message;

    /**
     * Defaults used by the call and email actions unless onCreate replaces them with school or
     * package-specific values.
     */
    String emailId = "hello@support.example", phoneNumber = "+910000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_about_us);


        message = findViewById(R.id.feedback);
        progressSpinner = findViewById(R.id.progress_spinner);
        saveFeedback = findViewById(R.id.sendButton);
        emailUs = findViewById(R.id.emailUs);
        callUs = findViewById(R.id.callUs);
        emailTv = findViewById(R.id.emailTv);
        phoneNumberTv = findViewById(R.id.phoneNumberTv);

        try {
            // Reads the whole GIF asset into a buffer sized from available() and hands it to the
            // spinner, which starts animating at once; on IOException the spinner is left without
            // an animation.
            InputStream input = getAssets().open("junior_loading_icon.gif");
            byte[] bytes = new byte[input.available()];
            input.read(bytes);
            input.close();
            progressSpinner.setBytes(bytes);
            progressSpinner.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The kid passed in by the caller takes priority; without it the base activity's
            // current kid is used, and any exception here is only printed.
            Serializable kidObject = getIntent().getSerializableExtra("kidobject");
            if (kidObject != null) {
                this.kid = (Kid) kidObject;
            }
            if (this.kid == null)
                this.kid = getSuperKid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        callUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGivenNumber();
            }
        });

        emailUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailSupport();
            }
        });

        saveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFeedback(view);
            }
        });

        // With the help-screen setting at 1 the contacts come from the school: for user type 1 it
        // is looked up in the database by the kid's school id, for other types the base activity's
        // school is used.
        if (juniorPreferences.getHelpScreenSetting() == 1) {
            School school = null;

            if(getApplicationUserType() == 1) {
                try {
                    school = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            else{
                school = getSuperSchool();
            }

            if (school != null) {
                // The support email wins over the general school email, and each value is only
                // taken when non-empty, so an empty field keeps the previous default.
                if (school.getSupportEmail() != null && school.getSupportEmail().length() > 0) {
                    emailId = school.getSupportEmail();
                    emailTv.setText(emailId);
                } else if (school.getEmail() != null && school.getEmail().length() > 0) {
                    emailId = school.getEmail();
                    emailTv.setText(emailId);
                }
                // The phone number is replaced independently of the email, again only when the
                // school's value is non-empty.
                if (school.getPhoneNumber() != null && school.getPhoneNumber().length() > 0) {
                    phoneNumber = school.getPhoneNumber();
                    phoneNumberTv.setText(phoneNumber);
                }
            }
        } else {
            // For one specific package name, both defaults are swapped for a different built-in
            // pair, and the views are updated to match.
            if (JuniorFeedbackComposeActivity.this.getPackageName().equals("com.liltriangle.adigurukul")) {
                phoneNumber = "+910000000001";
                emailId = "hello@partner.example";
                phoneNumberTv.setText("+910000000001");
                emailTv.setText(emailId);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Ends this screen; the View parameter matches the signature of a click handler.
     */
    public void closeApp(View view) {
        this.finish();
    }

    /**
     * The null check lets callers pass through even when the spinner view was not found in the
     * layout.
     */
    private void showProgress(int visibility) {
        if (this.progressSpinner != null) {
            this.progressSpinner.setVisibility(visibility);
        }
    }

    /**
     * This method allows to save the feedback that is passed from customer
     * to the parse backend infrastructure.
     *
     * @param view The view object of the layout inflater.
     */
    public void saveFeedback(View view) {
        // Only a non-empty message starts a FeedbackSend task with the text as its single
        // parameter; an empty field just shows a hint toast.
        if (message.getText().length() > 0) {
            new FeedbackSend(JuniorFeedbackComposeActivity.this).execute(message.getText().toString());
        } else {
            Toast.makeText(getApplicationContext(), "Please type your feedback to share with us.. ", Toast.LENGTH_SHORT).show();
        }
    }

    public void callGivenNumber(){
        // Builds a tel: URI from the current phoneNumber field, so the value chosen in onCreate is
        // the one dialled.
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // From API level 24, StrictMode's disableDeathOnFileUriExposure is looked up and called
        // reflectively; any failure is printed and the intent is still started.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
     }

    /**
     * Opens an email client chooser addressed to the support email, with the
     * user details as subject and the device details as body.
     */
    public void emailSupport() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",emailId, null));
        // User type 1 gets the parent-based subject; every other type gets the teacher-based one.
        if (juniorPreferences.getApplicationUserType() == 1) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, userParentDetails());
        } else {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, userTeacherDetails());
        }
        try {
            emailIntent.putExtra(Intent.EXTRA_TEXT, "osVersion:" + Build.VERSION.RELEASE + "\ndeviceModel:" + Build.MODEL + "\ndeviceManufacturer:" + Build.MANUFACTURER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public String userParentDetails() {
        // Starts as the bare user ID, which is what is returned if the parent is not found or a
        // database read throws.
        String messageToSend = juniorPreferences.getUserID();
        try {
            Parent parent = DBUtil.getParentUsingId(juniorPreferences.getUserID());
            Classroom classroom = this.kid.getClassroom();
            // The kid's classroom is refreshed from the database before its name is used, so the
            // subject shows stored values.
            DBUtil.refreshClassroom(classroom);
            if (parent != null) {
                // Produces text such as "From <name>(<relation> of <kid>, <classroom>, <school>) -
                // <phone>.", using the email when the phone is null and neither when both are
                // null.
                StringBuilder msg = new StringBuilder();
                msg.append("From ").append(parent.getName());
                msg.append("(").append(parent.getRelation());
                msg.append(" of ").append(kid.getName());
                msg.append(", ").append(classroom.getName());
                msg.append(", ").append(getSchoolName());
                msg.append(")");
                if (parent.getPhoneNumber() != null) {
                    msg.append(" - ").append(parent.getPhoneNumber());
                } else if (parent.getEmail() != null) {
                    msg.append(" - ").append(parent.getEmail());
                }
                msg.append(".");
                messageToSend = msg.toString();
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return messageToSend;
    }

    public String getSchoolName() {
        try {
            // Refreshes the kid's branch from the database and returns its name; a SQLException
            // yields an empty string, so the subject keeps its shape.
            School school = this.kid.getBranch();
            DBUtil.refreshSchool(school);
            return school.getName();

        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String userTeacherDetails() {
        // Falls back to the user ID if any of the teacher or school lookups throws, since the
        // whole builder is inside the catch-all.
        String messageToSend = juniorPreferences.getUserID();
        try {
            StringBuilder msg = new StringBuilder();
            // Produces "From <name>(<designation>) - <school>" from the base activity's current
            // teacher and school.
            msg.append("From ").append(getSuperTeacher().getName());
            msg.append("(").append(getSuperTeacher().getDesignation(getApplicationContext()));
            msg.append(") - ").append(getSuperSchool().getName());
            messageToSend = msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageToSend;
    }

    /**
     * FeedbackSend class helps to create feedback using attributes like app version,
     * user Id and type of user and the feedback itself passed from the EditText
     * widget through ParseAPI to the back-end.
     */
    private class FeedbackSend extends AsyncTask<String, ParseObject, Boolean> {

        /**
         * A weak reference so the task does not keep the activity alive; onPostExecute only
         * touches the UI when the activity is still reachable.
         */
        private WeakReference<JuniorFeedbackComposeActivity> juniorFeedbackComposeActivityWeakReference = null;

        public FeedbackSend(JuniorFeedbackComposeActivity mJuniorFeedbackComposeActivity) {
            this.juniorFeedbackComposeActivityWeakReference = new WeakReference(mJuniorFeedbackComposeActivity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String message = params[0];
                // The app's version name is read from the package manager and sent with the
                // feedback.
                String version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                String userType = "Parent";
                // User type 2 reports Center Head, Director or Teacher, checked in that order; any
                // other type reports Student or Parent from the student-login flag.
                if (getApplicationUserType() == 2) {
                    //teacher app.
                    userType = isCenterHeadApplication() ? "Center Head" : (isDirectorApplication() ? "Director" : "Teacher");
                } else {
                    userType = juniorPreferences.getIsStudentLogin() ? "Student" : "Parent";
                }
                ParseUtil.saveFeedback(version, juniorPreferences.getUserID(), userType, message, false, getPackageName());
                return true;

            } catch (Exception e) {
                // Any exception, including a failed package lookup or save, is reported to
                // onPostExecute as false rather than thrown.
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, blocking repeat taps and showing the
            // spinner while the save is running.
            saveFeedback.setClickable(false);
            showProgress(View.VISIBLE);
            saveFeedback.setClickable(false);
            Toast.makeText(getApplicationContext(), "We are posting your feedback. ", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // UI reset and the result toast only happen while the activity is still referenced.
            if (this.juniorFeedbackComposeActivityWeakReference.get() != null) {
                JuniorFeedbackComposeActivity mJuniorFeedbackComposeActivity = this.juniorFeedbackComposeActivityWeakReference.get();
                mJuniorFeedbackComposeActivity.saveFeedback.setClickable(true);
                mJuniorFeedbackComposeActivity.showProgress(View.GONE);
                if (result) {
                    Toast.makeText(getApplicationContext(), "Thanks for your valuable feedback", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Could not send your feedback. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
            // A successful send closes the screen even if the weak reference was cleared; a
            // failure leaves it open so the user can retry.
            if (result) {
                JuniorFeedbackComposeActivity.this.finish();
            }
        }
    }

}
