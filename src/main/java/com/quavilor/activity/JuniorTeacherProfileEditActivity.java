/*
 * Lets a teacher edit their email and saves it to Parse and then to the local database. onCreate
 * reads the Teacher passed under "Teacher", fills in the email field and wires the back and save
 * buttons. Saving checks the network and runs TeacherProfileSave: onPreExecute copies the trimmed
 * field into teacher, doInBackground writes it, and onPostExecute finishes the screen on success.
 * Back, close and a successful save all set result code 2 with a "PROFILE" flag that tells whether
 * a save succeeded.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.EditTextWithoutBorder;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;

public class JuniorTeacherProfileEditActivity extends JuniorBaseActivity {

    private EditTextWithoutBorder teacherEmail;
    private TextViewGotham saveProfile;
    private TextViewGotham closeApp;
    private boolean isProfileEdited;
    private Teacher teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent dataReceived = getIntent();
        Bundle b = dataReceived.getExtras();
        // teacher is null when the extra is absent; the field is filled in only when both the
        // teacher and its email are present.
        teacher=(Teacher) b.getSerializable("Teacher");
        setContentView(R.layout.teacher_profile_edit_activity);
        teacherEmail=(EditTextWithoutBorder) findViewById(R.id.teacher_profile_email_value);
        if(teacher!=null && teacher.getEmail() !=null){
            teacherEmail.setText(teacher.getEmail());
        }
        saveProfile=(TextViewGotham)findViewById(R.id.teacher_profile_save);
        closeApp=(TextViewGotham) findViewById(R.id.teacher_profile_btn_back);
        closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThis(v);

            }
        });
        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParentProfile(v);
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void closeThis(View v) {
        tellcalledActivityWhetherProfileUpdated();
        finish();
    }

    /**
     * The save runs only when checkNetworkConnection reports a connection; otherwise a toast is
     * shown and nothing changes.
     */
    public void saveParentProfile(View v) {
        if (checkNetworkConnection()) {
            new TeacherProfileSave().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network seems to be not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        tellcalledActivityWhetherProfileUpdated();
        finish();
    }


    /**
     * isProfileEdited stays false until a save succeeds, so backing out earlier reports "PROFILE"
     * as false with result code 2.
     */
    private void tellcalledActivityWhetherProfileUpdated() {
        Intent localIntent = new Intent();
        localIntent.putExtra("PROFILE", isProfileEdited);
        setResult(2, localIntent);
    }

    /**
     * Writes "EMail" only when the teacher has an id and Parse returns an object; otherwise it
     * returns quietly and the task still counts as a success. After the blocking save, the
     * server's updatedAt is copied to the teacher before the local update. A SQLException is
     * wrapped so that the task's catch turns it into false.
     */
    private void saveTeacherInParse(Teacher t) throws ParseException {
        if (t.getTeacherID() != null) {
            ParseObject parseTeacher = ParseUtil.getParseObject("Teacher", t.getTeacherID());
            if (parseTeacher != null) {
                parseTeacher.put("EMail", t.getEmail());
                parseTeacher.save();
                t.setUpdatedAt(parseTeacher.getUpdatedAt());
                try {
                    DBUtil.updateTeacher(t);
                } catch (SQLException localSQLException) {
                    throw new RuntimeException(localSQLException);
                }

            }
        }
    }

    private class TeacherProfileSave extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // A null teacher skips the save and still returns true.
                if (teacher != null) {
                    saveTeacherInParse(teacher);

                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), "Saving.. Please wait for sometime", Toast.LENGTH_LONG).show();
            // The field is read here, on the UI thread, before doInBackground uses teacher. The
            // in-memory email stays changed even if the save later fails.
            teacher.setEmail(teacherEmail.getText().toString().trim());

        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // status is never null here, because doInBackground returns only true or false.
            if (status == true) {
                isProfileEdited = true;
                // The result is set before finish so the calling screen receives "PROFILE" as
                // true.
                tellcalledActivityWhetherProfileUpdated();
                Toast.makeText(getApplicationContext(), "Profile update successfully", Toast.LENGTH_SHORT).show();
                tellcalledActivityWhetherProfileUpdated();
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Profile update failure", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
