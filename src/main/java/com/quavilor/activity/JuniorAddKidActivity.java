/*
 * Form screen for adding a kid and its parents to a classroom of the current school. onCreate
 * binds the fields, fills both country code boxes and wires the back and save buttons.
 * saveKidDetails validates the form and starts the AddNewKid task. That task snapshots the text on
 * the UI thread, creates Kid and Parent rows on the Parse server with a shared family id and ACL,
 * and copies them into the local database through DBUtil. It then closes the screen or reports
 * failure. addKidToServer offers a second route that passes the same data to a cloud function
 * instead.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.EditTextWithoutBorder;
import info.hoang8f.android.segmented.SegmentedGroup;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.model.Classroom;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnCheckedChangeListener so the activity itself receives gender changes from the
 * segmented control.
 */
public class JuniorAddKidActivity extends JuniorBaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextViewGotham closeApp;
    private Classroom classRoom;
    private EditTextWithoutBorder name;
    /**
     * Defaults to male until the segmented control reports a change; both save routes read it.
     */
    private String gender = "male";
    private EditTextWithoutBorder fatherName;
    private EditTextWithoutBorder motherName;
    private SegmentedGroup segmentedGroup;
    private EditTextWithoutBorder fatherNumber;
    private EditTextWithoutBorder motherNumber;
    private EditTextWithoutBorder fatherNumberCountryCode;
    private EditTextWithoutBorder motherNumberCountryCode;
    private TextViewGotham save;
    private GifImageView progressGifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_kid_activity);

        Bundle extras = getIntent().getExtras();
        // The classroom arrives as a Serializable under classobject; getExtras() is used without a
        // null check, so callers must start this activity with an extras bundle.
        Serializable classroom = extras.getSerializable("classobject");
        if (classroom != null) {
            this.classRoom = (Classroom) classroom;
        }
        // Falls back to the classroom held by JuniorBaseActivity when none was passed.
        if (classRoom == null)
            this.classRoom = getSuperClassroom();
        name = (EditTextWithoutBorder) findViewById(R.id.addkidName_value);
        motherName = (EditTextWithoutBorder) findViewById(R.id.addkidMother_value);
        motherNumber = (EditTextWithoutBorder) findViewById(R.id.addkid_Mother_Mobile_value);
        fatherName = (EditTextWithoutBorder) findViewById(R.id.addkid_Father_value);
        fatherNumber = (EditTextWithoutBorder) findViewById(R.id.addkid_Father_Mobile_value);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented2);
        segmentedGroup.setOnCheckedChangeListener(this);
        motherNumberCountryCode = (EditTextWithoutBorder) findViewById(R.id.addkid_Mother_Mobile_Country);
        fatherNumberCountryCode = (EditTextWithoutBorder) findViewById(R.id.addkid_Father_Mobile_Country);
        save = (TextViewGotham) findViewById(R.id.add_kid_save);

        // Both country code boxes start with the school's code, or +91 when the school has none;
        // the user can still edit them before saving.
        String countryCode = getSuperSchool().getCountryCode();
        if(countryCode==null || countryCode.length()<=0) {
            countryCode="+91";
        }
        motherNumberCountryCode.setText(countryCode.trim());
        fatherNumberCountryCode.setText(countryCode.trim());

        progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);
        // Reads the whole loading GIF from assets into memory; a read failure is only logged,
        // leaving the indicator without an animation.
        try {
            InputStream inputStream = getAssets().open("junior_loading_icon.gif");
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            progressGifImageView.setBytes(bytes);
            progressGifImageView.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        closeApp = (TextViewGotham) findViewById(R.id.add_kid_btn_back);

        closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThis(view);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveKidDetails(view);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Discards the form without saving.
     */
    public void closeThis(View btnClose) {
        finish();
    }

    private void showProgress(int visibility) {
        if (progressGifImageView != null)
            progressGifImageView.setVisibility(visibility);
    }

    /**
     * Turns the save button into a non-clickable saving label while a save runs, so repeated taps
     * cannot start a second task.
     */
    private void setSaveEnabled(boolean isEnabled) {
        if (save != null) {
            if (isEnabled) {
                save.setText(getResources().getString(R.string.save));
            } else {
                save.setText(getResources().getString(R.string.activity_rate_saving));
            }
            save.setClickable(isEnabled);
        }
    }

    public void saveKidDetails(View save) {

        // The check order decides the alert. An empty kid name is reported first, then a missing
        // parent, then a lost connection.
        if (name.getText().toString().trim().length() > 0) {
            // At least one parent needs both a name and a number longer than 7 characters after
            // trimming. For example, 98765432 (8 characters) passes while 9876543 (7) fails. The
            // other parent may be left partly or fully blank.
            if ((fatherName.getText().toString().trim().length() > 0 && fatherNumber.getText().toString().trim().length() > 7)
                    || (motherName.getText().toString().trim().length() > 0 && motherNumber.getText().toString().trim().length() > 7)) {
                if (checkNetworkConnection()) {
                    // The button is locked before execute, so it is already disabled when the
                    // task's onPreExecute reads the form.
                    setSaveEnabled(false);
                    AddNewKid addNewKid = new AddNewKid();
                    addNewKid.execute();
                } else {
                    showAlert(getString(R.string.check_network));
                }
            } else {
                showAlert(getString(R.string.parentname_mandatory));
            }
        } else {
            showAlert(getString(R.string.kidname_mandatory));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any other checked id leaves gender unchanged.
        if (i == R.id.button21) {
            gender = "male";
        } else if (i == R.id.button22) {
            gender = "female";
        }
    }

    /**
     * Single-button alert: the cancel button is hidden and OK dismisses the dialog.
     */
    private void showAlert(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_Message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_Message.setText(message);

        TextViewGotham positive_button = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham negative_button = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        negative_button.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Inner, non-static task so it can read the activity's views and call finish(); one instance
     * runs per valid save tap.
     */
    public class AddNewKid extends AsyncTask<ParseObject, ParseObject, Boolean> {

        private String kidName;
        private String mName;
        private String fName;
        private String mPhoneNumber;
        private String fPhoneNumber;
        private String mCountryCode;
        private String fCountryCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
            // Text is copied here on the UI thread so doInBackground never touches the views.
            kidName = name.getText().toString().trim();
            mName = motherName.getText().toString().trim();
            fName = fatherName.getText().toString().trim();
            mPhoneNumber = motherNumber.getText().toString().trim();
            fPhoneNumber = fatherNumber.getText().toString().trim();
            mCountryCode = motherNumberCountryCode.getText().toString().trim();
            fCountryCode = fatherNumberCountryCode.getText().toString().trim();
        }

        @Override
        protected Boolean doInBackground(ParseObject... p) {
            try {
                // A new random family id ties the kid, its parents and the family role name
                // together.
                String familyID = UUID.randomUUID().toString();
                ParseObject school = ParseUtil.getParseObject("School", getSuperSchool().getBranchId());
                // Counts Kid rows with this school's SchoolID before the new kid is saved; the
                // count feeds the admission number.
                int kidCount = ParseUtil.getParseObjectsCount("Kid", "SchoolID", getSuperSchool().getBranchId());
                // Branch admins can read and write, teachers can only read, and the role named
                // after the family id can read and write. The same ACL object is reused for both
                // parents.
                ParseACL parseACL = new ParseACL();
                parseACL.setRoleWriteAccess(getSuperSchool().getBranchId() + "_Admin", true);
                parseACL.setRoleReadAccess(getSuperSchool().getBranchId() + "_Admin", true);
                parseACL.setRoleWriteAccess(getSuperSchool().getBranchId() + "_Teacher", false);
                parseACL.setRoleReadAccess(getSuperSchool().getBranchId() + "_Teacher", true);
                parseACL.setRoleWriteAccess(familyID + "_Role", true);
                parseACL.setRoleReadAccess(familyID + "_Role", true);
                ParseObject kid = new ParseObject("Kid");
                kid.put("Name", kidName);
                kid.put("ClassRoomID", classRoom.getClassroomId());
                kid.put("SchoolID", getSuperSchool().getBranchId());
                kid.put("FamilyID", familyID);
                kid.put("Gender", gender);
                kid.setACL(parseACL);
                if (school != null) {
                    // The admission number is only set when the school has a non-empty schoolCode.
                    if (school.get("schoolCode") != null && school.getString("schoolCode").length() > 0) {
                        // Admission number: "<year>-<next year, two digits>/<school code>/<kid count + 1>"
                        Calendar now = Calendar.getInstance();
                        int year = now.get(Calendar.YEAR);
                        // Example: in 2024 with schoolCode ABC and 41 existing kids, this yields
                        // 2024-25/ABC/42. Year minus 2000 plus 1 gives the two-digit next year for
                        // years 2000 through 2098.
                        String acadamicYear = year + "-" + (year - 2000 + 1);
                        String admissionNumber = acadamicYear + "/" + school.getString("schoolCode") + "/" + (kidCount + 1);
                        kid.put("admissionNumber", admissionNumber);
                    }
                }
                // The kid is saved synchronously and copied to the local database before any
                // parent is built. A later failure still returns false, although the kid already
                // exists on the server and locally.
                kid.save();
                DBUtil.insertKid(kid, classRoom, getSuperSchool());
                List<ParseObject> parentlist = new ArrayList<>();
                // A parent row is created for each non-empty name, independent of the phone
                // validation. A parent with a name but no number is saved without PhoneNumber.
                if (fName.length() > 0) {
                    ParseObject fatherparent = new ParseObject("Parent");
                    fatherparent.put("Relation", "Father");
                    fatherparent.put("FamilyID", familyID);
                    // Both parents receive the same NotificationChoice value.
                    fatherparent.put("NotificationChoice", 16127);
                    fatherparent.put("Name", fName);
                    fatherparent.setACL(parseACL);

                    if (fPhoneNumber != null && fPhoneNumber.length() > 0) {
                        // Country code and number are joined and all whitespace is removed. For
                        // example, +91 and 98765 43210 become +919876543210.
                        fatherparent.put("PhoneNumber", (fCountryCode + fPhoneNumber).replaceAll("\\s", ""));
                    }
                    parentlist.add(fatherparent);
                }

                if (mName.length() > 0) {
                    ParseObject motherparent = new ParseObject("Parent");
                    motherparent.put("Relation", "Mother");
                    motherparent.put("FamilyID", familyID);
                    motherparent.put("NotificationChoice", 16127);
                    motherparent.put("Name", mName);
                    motherparent.setACL(parseACL);
                    if (mPhoneNumber != null && mPhoneNumber.length() > 0) {
                        motherparent.put("PhoneNumber", (mCountryCode + mPhoneNumber).replaceAll("\\s", ""));
                    }
                    parentlist.add(motherparent);
                }


                // Parents are saved in one batch call and only then inserted locally, one row at a
                // time.
                ParseObject.saveAll(parentlist);
                for (ParseObject obj : parentlist) {
                    DBUtil.insertParent(obj);
                }
            } catch (ParseException | SQLException e) {
                e.printStackTrace();
                // Only ParseException and SQLException are caught here and reported as failure.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Hides the loader in both outcomes.
            showProgress(View.GONE);
            if (aBoolean) {
                Toast.makeText(getApplicationContext(), R.string.kidadded_successfully, Toast.LENGTH_SHORT).show();
                // Success closes the form; failure keeps the entered data and re-enables save so
                // the user can retry.
                finish();
            } else {
                setSaveEnabled(true);
                showAlert(getString(R.string.kidadded_unsuccessful));
            }

        }
    }

    /**
     * Alternative save route: the function_AddNewKid cloud function creates the records, and the
     * app only fetches the resulting Kid and stores it locally.
     */
    private void addKidToServer() {
        showProgress(View.VISIBLE);
        setSaveEnabled(false);
        Toast.makeText(getApplicationContext(), R.string.savekid_toserver, Toast.LENGTH_LONG).show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("kidName", name.getText().toString().trim());
        String fatherPhoneNumber = fatherNumber.getText().toString().trim();
        // Unlike AddNewKid, parent fields are sent only when that parent's phone number is
        // non-empty, so a name without a number is dropped.
        if (fatherPhoneNumber.length() > 0) {
            params.put("fatherPhoneNumber", (fatherNumberCountryCode.getText().toString().trim() + fatherPhoneNumber).replaceAll("\\s", ""));
            params.put("fatherName", fatherName.getText().toString().trim());
        }

        String motherPhoneNumber = motherNumber.getText().toString().trim();
        if (motherPhoneNumber.length() > 0) {
            params.put("motherPhoneNumber", (motherNumberCountryCode.getText().toString().trim() + motherPhoneNumber).replaceAll("\\s", ""));
            params.put("motherName", motherName.getText().toString().trim());
        }
        params.put("kidGender", gender);
        params.put("schoolId", getSuperSchool().getBranchId());
        // Uses the classroom from JuniorBaseActivity, not the one passed in the extras.
        params.put("classId", getSuperClassroom().getClassroomId());
        ParseCloud.callFunctionInBackground("function_AddNewKid", params, new FunctionCallback<String>() {
            public void done(final String kidId, ParseException e) {
                showProgress(View.GONE);
                if (e == null && kidId != null) {
                    try {
                        // The strings -1 and -2 trigger the phone number failure alert; any other
                        // string is fetched as a Kid object id.
                        if (!kidId.equalsIgnoreCase("-1") && !kidId.equalsIgnoreCase("-2")) {
                            ParseObject kid = ParseUtil.getParseObject("Kid", kidId);
                            // If the fetch returns null, no message appears and the screen stays
                            // open.
                            if (kid != null) {
                                DBUtil.insertKid(kid, getSuperClassroom(), getSuperSchool());
                                Toast.makeText(getApplicationContext(), R.string.kidadded_successfully, Toast.LENGTH_SHORT).show();
                                // Result code 0 is set for the caller before finishing.
                                setResult(0);
                                finish();
                            }
                        } else {
                            showAlert(getString(R.string.kidadded_unsuccessful_phone_number));
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    // Error alerts are posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.kidadded_unsuccessful));
                        }
                    });
                }
                // Runs on every outcome, re-enabling save even when finish() was just called.
                setSaveEnabled(true);
            }
        });
    }

}
