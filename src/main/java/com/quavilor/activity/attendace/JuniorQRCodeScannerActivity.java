/*
 * Records kid and teacher attendance from a scanned code, which comes either from a camera scan
 * returned by SimpleScannerActivity or from an NFC NDEF intent read in onResume. The code is
 * looked up as a kid tag in the local database, then as a teacher ID when isCenterHeadApplication
 * or isDirectorApplication is true, and finally on Parse, which also stores what it finds locally.
 * For a kid, loadAttendance fetches today's Attendance and DaycareTimeSheet rows, and
 * KidAttendanceUpdate then routes to a school or daycare check-in or check-out, sometimes after
 * asking in a dialog. Writes are saved on Parse by AsyncTasks and mirrored into the local
 * database; parent and escort cards are first verified by validateEscortCard. Per-scan state is
 * shared through fields: scannedValue, kid, teacher, the attendance lists and the role and daycare
 * flags. startScan and validateScannedValue reset these fields before each lookup.
 */
package com.quavilor.activity.attendace;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.android.gms.vision.barcode.Barcode;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.SimpleScannerActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningWebHookActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class JuniorQRCodeScannerActivity extends JuniorBaseActivity {


    /**
     * Request code for the scanner launch; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;
    public static final String BARCODE_KEY = "BARCODE";
    private MyCustomProgressDialog progressDialog;
    private PowerMenu dialogMenu;
    RelativeLayout bottomLayout;
    private Barcode barcodeResult;
    private TextView kidName, attendanceStatusTv, historyTimeTv;
    /**
     * Static, so it is shared by every instance of this activity. KidAttendanceUpdate and
     * TeacherAttendanceUpdate overwrite it with the current time on each run.
     */
    private static Calendar calendar;
    ImageView kidImage;
    Button scanButton;
    Kid kid;
    Teacher teacher;
    String scannedValue;
    /**
     * 12-hour clock with the default locale's AM/PM marker. For example, 14:05 is shown as "02:05
     * PM", and 00:30 as "12:30 AM".
     */
    private static final String TIME_FORMAT = "hh:mm a";
    int status = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
    /**
     * Today's Attendance rows for the scanned kid, keeping only rows that have ReachedSchoolAt.
     * Element 0 is treated as the current school record everywhere. It is null until loaded, and
     * an empty list means no check-in today. The teacher list holds today's TeacherAttendance
     * rows, loaded in TeacherAttendanceUpdate.
     */
    List<ParseObject> kidAttendanceObject, teacherAttendanceObject;
    /**
     * Today's DaycareTimeSheet rows for the kid. A row without checkOutTime is an open daycare
     * stay. The list is only fetched under the daycare condition in loadAttendance; otherwise it
     * stays null after startScan clears it.
     */
    List<ParseObject> daycareAttendanceObject;
    boolean isScan = false;
    /**
     * NFCVerification commits only while this is false. onResume clears it when an NFC tag
     * arrives, and scan() sets it before finishing, so pressing the button during the countdown
     * stops the save.
     */
    boolean isNfc = true;
    boolean isFirst = true;

    /**
     * Tells DaycareAttendanceUpdateAsyncTask whether to create a new DaycareTimeSheet row (true)
     * or close an open one (false), and picks its success message. Every caller in this class sets
     * it just before starting the task.
     */
    boolean isDaycareCheckin = true;
    /**
     * True when the kid's classroom is not in the user's class list (apps other than director or
     * center head), or when the kid has no classroom but qualifies through the daycare rule in
     * updateKidProfile. Such kids skip class attendance and go to a daycare check-in.
     */
    boolean isNonClassKid = false;

    /**
     * Middle token of a "P-" or "E-" card: the objectId of the Parent or PickNDrop row. It is
     * written as the escort id on the check-in and check-out records. It is null for plain tag
     * codes.
     */
    private String handoverUserId;
    private boolean isParent = false, isEscort = false;
    /**
     * Limits updateKidProfile to one Parse re-fetch when the kid has no usable classroom. A second
     * pass with this flag set shows the error layout instead of fetching again.
     */
    private boolean isKidRefetched = false;
    /**
     * Splits TeacherAttendanceUpdate into two phases. While false, the method loads rows on a
     * worker thread and calls itself again. When true, it decides and then resets the flag so the
     * next scan reloads.
     */
    private boolean isTeacherAttendanceLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_junior_qrcode_scaner);
        kidImage = (ImageView) findViewById(R.id.kidImage);
        kidName = (TextView) findViewById(R.id.kidName);
        attendanceStatusTv = (TextView) findViewById(R.id.attendanceStatusTv);
        scanButton = (Button) findViewById(R.id.doneButton);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        historyTimeTv = (TextView) findViewById(R.id.historyTimeTv);

        bottomLayout.setVisibility(View.GONE);

        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        try {
            // Only the window background is changed here; a failure is logged, and the dialog
            // still works with its default background.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before any resume runs. onResume finishes the activity whenever this preference
        // reads false, so setting it here keeps the first resume from closing the screen.
        juniorPreferences.setAttendanceScannedStatus(true);

        // With no network, the activity closes at once after a toast. With attendance feature
        // setting 2 or 4 the camera flow starts immediately. Any other setting hides the scan
        // button and leaves the work to the NFC branch in onResume.
        if (checkNetworkConnection()) {
            if (juniorPreferences.getfeatureAttendance() == 2
                    || juniorPreferences.getfeatureAttendance() == 4) {
                onClickScanQRCode();
            } else {
                scanButton.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public void onClickScanQRCode() {
        // Request the CAMERA permission; scanning starts once it is granted.
        if (checkNetworkConnection()) {

            PermissionsManager.getInstance()
                    .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    startScan();
                                }

                                @Override
                                public void onDenied(String permission) {
                                    showPermissionDeniedPopUp(permission);
                                }
                            });
        } else {
            // Offline scans are not queued: the toast is shown and the activity closes.
            Toast.makeText(getApplicationContext(), " please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void backToHomeScreen(View view) {
        finish();
    }

    /**
     * Clears the previous scan's lookup state before launching the scanner, so a stale attendance
     * list or flag cannot drive the next person's decision. The result comes back to
     * onActivityResult under SECOND_ACTIVITY_RESULT_CODE.
     */
    private void startScan() {

        isFirst = false;
        isNonClassKid = false;
        scannedValue = "";
        kidAttendanceObject = null;
        daycareAttendanceObject = null;
        final Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);

        startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SECOND_ACTIVITY_RESULT_CODE) {
            // Any result other than RESULT_OK, such as backing out of the scanner, closes this
            // screen as well.
            if (resultCode == RESULT_OK) {
                isScan = false;
                scannedValue = data.getStringExtra("SCAN_RESULT");

                // Values starting with "<LEARN>" are not attendance codes. They are handed
                // unchanged to JuniorLearningWebHookActivity, and this screen closes. Everything
                // else goes through checkForAttendance.
                if (scannedValue != null && scannedValue.startsWith("<LEARN>")) {
                    Intent intent = new Intent(this, JuniorLearningWebHookActivity.class);
                    intent.putExtra("scannedValue", scannedValue);
                    startActivity(intent);
                    finish();
                } else {
                    checkForAttendance();
                }
            } else {
                finish();
            }
        }

    }

    /**
     * Resets the result area to its blank state; showKidAndOptions calls it first, so nothing from
     * the last person stays on screen while the next lookup runs.
     */
    public void clearLayoutData() {
        kidName.setText("");
        historyTimeTv.setText("");
        attendanceStatusTv.setText("");
        bottomLayout.setVisibility(View.GONE);
        kidImage.setImageResource(R.drawable.profile_pic_new);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String action = getIntent().getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // Clearing the action makes this branch run once per NFC intent. Without it, every
            // later resume, for example after a dialog or a child activity, would process the same
            // tag again.
            getIntent().setAction(null);
            Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            // Arms NFCVerification: its countdown only commits while isNfc is false.
            isNfc = false;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
            if (msgs != null && msgs.length > 0) {
                // Only the payload of the first record of the first NDEF message is read; any
                // further records or messages are ignored.
                byte[] messages = msgs[0].getRecords()[0].getPayload();
                try {
                    // The payload is decoded as UTF-8 and its first three characters are dropped.
                    // For example, a 10-character decoded string leaves a 7-character code.
                    scannedValue = new String(messages, "UTF-8").substring(3);
                    // NFC tags are processed only when the attendance feature setting is 3; with
                    // any other setting the screen closes. This path calls validateScannedValue
                    // directly, so the branch-ID self check-in in checkForAttendance is never
                    // tried for NFC.
                    if (juniorPreferences.getfeatureAttendance() == 3) {

                        validateScannedValue();
                    } else {
                        finish();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (!juniorPreferences.getAttendanceScannedStatus()) {
            juniorPreferences.setAttendanceScannedStatus(true);
            finish();

        }


    }

    /**
     * Handler for the bottom button. Under settings 2 or 4 it starts another camera scan.
     * Otherwise it sets isNfc, so a running NFCVerification countdown will not save (its label
     * reads "CANCEL"), and closes the screen.
     */
    public void scan(View view) {
        if (checkNetworkConnection()) {
            if (juniorPreferences.getfeatureAttendance() == 2
                    || juniorPreferences.getfeatureAttendance() == 4) {
                onClickScanQRCode();
            } else {
                isNfc = true;
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please check network connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void checkForAttendance() {


        // A code equal to the branch ID of getSuperSchool() is the school's own code. It leads to
        // self check-in once coarse location permission is granted. Any other value is parsed as a
        // person code.
        if (scannedValue.equals(JuniorBaseActivity.getSuperSchool().getBranchId())) {

            PermissionsManager.getInstance()
                    .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    selfCheckIn();
                                }

                                @Override
                                public void onDenied(String permission) {
                                    showPermissionDeniedPopUp(permission);
                                }
                            });

        } else {
            validateScannedValue();
        }
    }

    /**
     * Passes the raw scanned value on and finishes, so returning from JuniorSelfQRActivity does
     * not land back on this screen.
     */
    public void selfCheckIn() {
        Intent intent = new Intent(JuniorQRCodeScannerActivity.this, JuniorSelfQRActivity.class);
        intent.putExtra("scannedValue", scannedValue);
        startActivity(intent);
        this.finish();
    }


    /**
     * Parses card prefixes and resets the role flags and isKidRefetched, which a previous scan may
     * have set, then starts the lookup.
     */
    public void validateScannedValue() {

        List<String> item = new ArrayList<String>();
        isParent = false;
        isEscort = false;
        isKidRefetched = false;


        if (scannedValue.startsWith("P-")) {
            isParent = true;
        } else if (scannedValue.startsWith("E-")) {
            isEscort = true;
        }


        // Escort cards look like "P-<userId>-<tag>" or "E-<userId>-<tag>"
        if (isParent || isEscort) {

            StringTokenizer st = new StringTokenizer(scannedValue, "-");

            while (st.hasMoreTokens()) {
                item.add(st.nextToken());
            }

        }

        // Exactly three dash-separated tokens are required. "P-abc-T1" gives isParent,
        // handoverUserId "abc" and the tag "T1". "P-abc" or "P-a-b-c" clears the flags and keeps
        // the full text as the tag. StringTokenizer skips empty tokens, so "P--T1" yields two
        // tokens and is rejected.
        if (item.size() == 3) {
            scannedValue = item.get(2);
            handoverUserId = item.get(1);

        } else {
            isParent = false;
            isEscort = false;
            handoverUserId = null;
        }

        showKidAndOptions();

    }

    /**
     * Lookup order: local kid by tag ID, then a local teacher by teacherID (director or center
     * head apps only), then an asynchronous Parse search. An empty code closes the screen.
     */
    public void showKidAndOptions() {
        clearLayoutData();
        if (!scannedValue.equals("")) {

            kid = DBUtil.getKidForGivenTagId(scannedValue);

            if (kid != null) {
                updateKidProfile();
            } else {
                try {
                    // The teacher query runs only for director and center head apps; for other
                    // apps the teacher field is not assigned here.
                    if (isCenterHeadApplication() || isDirectorApplication()) {
                        teacher = DBUtil.getTeacherFromDB("teacherID", scannedValue);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (teacher != null) {
                    updateTeacherProfile();
                } else {
                    new CheckScannedCodeInParse().execute();

                }
            }

        } else {
            finish();
        }
    }

    /**
     * Shows the kid and decides whether their class makes them a non-class kid, then starts
     * loadAttendance. Gated by checkForWritePermission(1), and any exception is only logged.
     */
    public void updateKidProfile() {
        try {

            if (checkForWritePermission(1)) {

                kidName.setText(kid.getName());
                Classroom classroom = kid.getClassroom();


                try {
                    // The classroom is refreshed through DBUtil before its ID and name are read. A
                    // SQLException is logged, and the checks below run on the object as it is.
                    DBUtil.refreshClassroom(classroom);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (classroom != null && classroom.getClassroomId() != null) {
                    String name = " (" + kid.getClassroom().getName() + ")";
                    kidName.append(name);


                    Set<String> classlist = juniorPreferences.getClassLists();

                    // Director and center head apps never mark a kid as non-class here. For other
                    // apps the flag starts true and is cleared on a match. For example, with class
                    // list {c1, c2} a kid in c3 stays non-class.
                    if (!isCenterHeadApplication() && !isDirectorApplication()) {

                        isNonClassKid = true;

                        for (String value : classlist) {
                            if (classroom.getClassroomId().equals(value)) {
                                isNonClassKid = false;
                            }
                        }
                    }
                } else if (juniorPreferences.getfeatureCustomDiary() == 2 && kid.getIsDaycareChild() == 1 && hasDaycareClass()) {
                    // A kid without a classroom is still accepted when custom diary setting 2 is
                    // on, the kid is a daycare child, and the user can see a type-2 classroom.
                    isNonClassKid = true;
                } else if (!isKidRefetched) {
                    // Otherwise the kid is fetched once more from Parse. CheckScannedCodeInParse
                    // stores the fresh record and calls this method again, and that second pass
                    // shows the error layout if the classroom is still missing.
                    isKidRefetched = true;
                    new CheckScannedCodeInParse().execute();
                    return;
                } else {
                    errorMessage();
                    return;
                }

                // A gender of "female" (any case) picks the "she" placeholder; anything else,
                // including null, picks the "he" placeholder. The same drawable serves as
                // placeholder and error image.
                if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
                    GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidImage, R.drawable.junior_she_new, R.drawable.junior_she_new);
                } else {
                    GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidImage, R.drawable.junior_he_new, R.drawable.junior_he_new);
                }
                // Attendance is loaded only after the profile is shown; its onPostExecute
                // continues in KidAttendanceUpdate.
                new loadAttendance().execute();
            } else {
                readAlertDialog("You don't have permission to mark attendance, please contact school admin team. ");
                errorMessage();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the teacher with the designation in brackets and starts TeacherAttendanceUpdate, using
     * the same write-permission gate as the kid path.
     */
    public void updateTeacherProfile() {

        if (checkForWritePermission(1)) {
            kidName.setText(teacher.getName() + " (" + teacher.getDesignation(getApplicationContext()) + ")");
            GlideUtil.loadImage(this, teacher.getProfileImageUrl(), kidImage, R.drawable.profile_pic_new, R.drawable.profile_pic_new);

            TeacherAttendanceUpdate();
        } else {
            readAlertDialog("You don't have permission to mark attendance, please contact school admin team. ");
            errorMessage();
        }

    }

    /**
     * Shows "Unauthorised Code." and brings the scan button back, so the user can try another code
     * without leaving the screen.
     */
    public void errorMessage() {

        GlideUtil.loadImage(this, "", kidImage, R.drawable.error_code, R.drawable.error_code);
        kidImage.setImageResource(R.drawable.profile_pic_new);
        kidName.setText("Unauthorised Code. ");
        attendanceStatusTv.setText("");
        scanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Director and center head apps start with every classroom of the school. A stored class list,
     * if present, replaces that set. The method returns true only when custom diary setting 2 is
     * on and some classroom has type 2, and a SQLException returns false.
     */
    public boolean hasDaycareClass() {
        try {
            Set<String> classlist = juniorPreferences.getClassLists();
            List<Classroom> classlists = new ArrayList<Classroom>();
            if (isDirectorApplication() || isCenterHeadApplication()) {
                classlists = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
            }
            if (classlist != null) {
                classlists = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<>(classlist));
            }


            if (classlists.size() > 0 && juniorPreferences.getfeatureCustomDiary() == 2) {

                for (Classroom val : classlists) {
                    if (val.getClassroomType() == 2)
                        return true;
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies presence and the in-memory kid's status into the stored row, looked up by ID. If no
     * stored row exists, nothing is written.
     */
    private void updateKidStatusInDB(Kid kid, boolean present) throws SQLException {
        Kid kidFromDB = DBUtil.GetKidFromkidID(kid.getId());
        if (kidFromDB != null) {
            kidFromDB.setIsPresent(present);
            kidFromDB.setAttendanceStatus(kid.getAttendanceStatus());
            DBUtil.updateKid(kidFromDB);
        }
    }

    /**
     * Starts an 8-second countdown with 1-second ticks. Each tick shows the whole seconds left by
     * integer division, so 7999 ms reads "CANCEL: 7". At the end AttendanceUpdateAsynchtask runs,
     * provided isNfc is still false.
     */
    public void NFCVerification() {
        attendanceStatusTv.setText("Checking-In...");
        scanButton.setVisibility(View.VISIBLE);
        new CountDownTimer(8000, 1000) {

            public void onTick(long millisUntilFinished) {
                scanButton.setText("CANCEL: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                if (!isNfc) {
                    scanButton.setVisibility(View.GONE);
                    new JuniorQRCodeScannerActivity.AttendanceUpdateAsynchtask().execute();
                }
            }
        }.start();
    }


    public void KidAttendanceUpdate() {
        // Refreshes the static calendar to now; the branches below only read the loaded lists.
        calendar = Calendar.getInstance();
        scanButton.setVisibility(View.GONE);
        attendanceStatusTv.setText("Loading...");

        try {

            // The daycare decision tree applies only to a daycare child, or a kid in a type-2
            // classroom, while custom diary setting 2 is on. Every other kid goes straight to
            // classAttendance.
            if ((kid.getIsDaycareChild() == 1 || isKidFromDayCareClass()) && juniorPreferences.getfeatureCustomDiary() == 2) {


                // Entered when there is no school record today or there are daycare rows. The
                // final else covers a school record with no daycare rows.
                if (kidAttendanceObject == null || kidAttendanceObject.size() == 0 || (daycareAttendanceObject != null && daycareAttendanceObject.size() != 0)) {
                    // With both school and daycare rows, an open daycare stay is closed first, by
                    // escort card or by DaycareAttendanceUpdateAsyncTask, and the loop stops at
                    // the first open row.
                    if (daycareAttendanceObject != null && daycareAttendanceObject.size() != 0 && (kidAttendanceObject != null && kidAttendanceObject.size() != 0)) {
                        boolean idDaycareCheckedIn = false;
                        for (ParseObject parseObject : daycareAttendanceObject) {
                            if (parseObject.getDate("checkOutTime") == null) {
                                isDaycareCheckin = false;
                                idDaycareCheckedIn = true;
                                if (isEscort || isParent) {
                                    validateEscortCard(true, false);
                                } else {
                                    new DaycareAttendanceUpdateAsyncTask().execute();
                                }


                                break;
                            }
                        }
                        // No open daycare stay: while the kid is still checked into school, a
                        // non-class kid starts a daycare stay and others go through
                        // classAttendance. Example: school in at 09:00 with no leave time, daycare
                        // 07:30 to 08:55 closed, regular class kid; classAttendance marks PRESENT
                        // and the update task checks the kid out of school.
                        if (!idDaycareCheckedIn) {
                            if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                                if (isNonClassKid) {
                                    isDaycareCheckin = true;
                                    if (isEscort || isParent) {
                                        validateEscortCard(true, true);
                                    } else {
                                        new DaycareAttendanceUpdateAsyncTask().execute();
                                    }

                                } else {
                                    classAttendance();
                                }

                            } else {

                                // The kid has already left school, so the history is shown and the
                                // user is offered a daycare check-in.
                                if (juniorPreferences.getfeatureAttendance() == 2
                                        || juniorPreferences.getfeatureAttendance() == 4) {
                                    scanButton.setVisibility(View.VISIBLE);
                                }
                                Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                                Date checkedOutAt = kidAttendanceObject.get(0).getDate("LeftSchoolAt");

                                if (reachedSchoolAt != null && checkedOutAt != null) {
                                    historyTimeTv.setText(getString(R.string.school_checkin_history) + " " + timeFormat.format(reachedSchoolAt) + "\n" + getString(R.string.school_checkout_history) + " " + timeFormat.format(checkedOutAt) + "\n");
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }

                                displayDaycareAttendance();
                                daycareLoginConfirmation();

                            }

                        }


                    } else if (daycareAttendanceObject != null && daycareAttendanceObject.size() != 0) {
                        // Only daycare rows exist today: an open stay is closed; otherwise the
                        // history is shown, and the kid is checked in to daycare directly or asked
                        // to choose.
                        boolean idCheckOut = false;
                        for (ParseObject parseObject : daycareAttendanceObject) {
                            if (parseObject.getDate("checkOutTime") == null) {
                                isDaycareCheckin = false;
                                idCheckOut = true;
                                if (isEscort || isParent) {
                                    validateEscortCard(true, false);
                                } else {
                                    new DaycareAttendanceUpdateAsyncTask().execute();
                                }
                                break;
                            }
                        }

                        if (!idCheckOut) {
                            displayDaycareAttendance();
                            if (isKidFromDayCareClass() || isNonClassKid) {
                                isDaycareCheckin = true;
                                if (isEscort || isParent) {
                                    validateEscortCard(true, true);
                                } else {
                                    new DaycareAttendanceUpdateAsyncTask().execute();
                                }
                            } else {
                                showLoginOptions();
                            }
                        }

                    } else {

                        // No rows at all today. A kid in a type-2 class, or a non-class kid, is
                        // checked in to daycare at once; any other kid gets the SCHOOL or DAYCARE
                        // choice.
                        if (isKidFromDayCareClass() || isNonClassKid) {
                            isDaycareCheckin = true;
                            if (isEscort || isParent) {
                                validateEscortCard(true, true);
                            } else {
                                new DaycareAttendanceUpdateAsyncTask().execute();
                            }
                        } else {
                            showLoginOptions();
                        }

                    }


                } else {

                    // School record but no daycare rows: the same rule as the branch at the top,
                    // except that the history text is appended rather than replaced.
                    if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {

                        if (isNonClassKid) {
                            isDaycareCheckin = true;
                            if (isEscort || isParent) {
                                validateEscortCard(true, true);
                            } else {
                                new DaycareAttendanceUpdateAsyncTask().execute();
                            }

                        } else {
                            classAttendance();
                        }


                    } else {

                        if (juniorPreferences.getfeatureAttendance() == 2
                                || juniorPreferences.getfeatureAttendance() == 4) {
                            scanButton.setVisibility(View.VISIBLE);
                        }
                        Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                        Date checkedOutAt = kidAttendanceObject.get(0).getDate("LeftSchoolAt");

                        if (reachedSchoolAt != null && checkedOutAt != null) {
                            historyTimeTv.append(getString(R.string.school_checkin_history) + " " + timeFormat.format(reachedSchoolAt) + "\n" + getString(R.string.school_checkout_history) + " " + timeFormat.format(checkedOutAt) + "\n");
                            bottomLayout.setVisibility(View.VISIBLE);
                        }

                        daycareLoginConfirmation();

                    }
                }
            } else {
                classAttendance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * True only when the kid's classroom, after a DBUtil refresh, has type 2. Any exception or a
     * missing classroom gives false. loadAttendance also calls this from its background thread.
     */
    public boolean isKidFromDayCareClass() {
        try {
            Classroom classroom = kid.getClassroom();

            if (classroom != null) {
                DBUtil.refreshClassroom(classroom);
                if (classroom.getClassroomType() == 2) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Shows a two-button dialog: SCHOOL runs classAttendance and DAYCARE starts a daycare
     * check-in. When offline, the dialog stays open after the toast so the user can retry.
     */
    public void showLoginOptions() {

        scanButton.setVisibility(View.VISIBLE);
        attendanceStatusTv.setText("");


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        TextViewGotham okBtn = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelBtn = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        dialogMessage.setText("Please choose your check-In option");
        okBtn.setText("SCHOOL");
        cancelBtn.setText("DAYCARE");


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection()) {

                    isDaycareCheckin = true;
                    if (isEscort || isParent) {
                        validateEscortCard(true, true);
                    } else {
                        new DaycareAttendanceUpdateAsyncTask().execute();
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection()) {

                    classAttendance();
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();

    }

    /**
     * Offers only a daycare check-in. The NO button is hidden, so closing the dialog another way
     * records nothing.
     */
    public void daycareLoginConfirmation() {
        scanButton.setVisibility(View.VISIBLE);
        attendanceStatusTv.setText("");

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        TextViewGotham okBtn = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelBtn = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        dialogMessage.setText("Do you want to check-in to daycare !");
        okBtn.setText("CHECK-IN");
        cancelBtn.setText("NO");
        cancelBtn.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection()) {

                    isDaycareCheckin = true;
                    if (isEscort || isParent) {
                        validateEscortCard(true, true);
                    } else {
                        new DaycareAttendanceUpdateAsyncTask().execute();
                    }
                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Derives the next action from the current school record. An open record marks the kid PRESENT
     * so the update task checks them out, and no record marks ABSENT so it checks them in.
     * Settings 2 and 4 save at once, setting 3 goes through the NFC countdown, and any other
     * setting only changes the in-memory status.
     */
    public void classAttendance() {

        try {

            if (kidAttendanceObject != null && kidAttendanceObject.size() != 0) {
                if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                    kid.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                    kid.setIsPresent(true);
                    bottomLayout.setVisibility(View.GONE);
                    if (juniorPreferences.getfeatureAttendance() == 2
                            || juniorPreferences.getfeatureAttendance() == 4) {
                        // Escort cards take the verified path instead: false selects the school
                        // record, and the second argument picks check-out (false) or check-in
                        // (true).
                        if (isEscort || isParent) {
                            validateEscortCard(false, false);
                        } else {
                            new AttendanceUpdateAsynchtask().execute();
                        }
                    } else if (juniorPreferences.getfeatureAttendance() == 3) {
                        NFCVerification();
                    }


                } else {

                    // A closed school record today blocks a second school check-in from this
                    // screen; only the times are shown.
                    attendanceStatusTv.setText("already left school");
                    if (juniorPreferences.getfeatureAttendance() == 2
                            || juniorPreferences.getfeatureAttendance() == 4) {
                        scanButton.setVisibility(View.VISIBLE);
                    }

                    Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                    Date checkedOutAt = kidAttendanceObject.get(0).getDate("LeftSchoolAt");

                    if (reachedSchoolAt != null && checkedOutAt != null) {

                        historyTimeTv.append("Checked-In at " + timeFormat.format(reachedSchoolAt) + "\nChecked-out at " + timeFormat.format(checkedOutAt) + "\n");
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }

            } else {

                kid.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                bottomLayout.setVisibility(View.GONE);
                if (juniorPreferences.getfeatureAttendance() == 2
                        || juniorPreferences.getfeatureAttendance() == 4) {
                    if (isEscort || isParent) {
                        validateEscortCard(false, true);
                    } else {
                        new AttendanceUpdateAsynchtask().execute();
                    }

                } else if (juniorPreferences.getfeatureAttendance() == 3) {
                    NFCVerification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sorts daycareAttendanceObject in place by createdAt, oldest first, with a bubble sort, then
     * appends one line per check-in and per check-out. Example: created 10:00, 08:00, 09:00
     * becomes 08:00, 09:00, 10:00. The reorder stays in the shared list, so later scans for an
     * open row see this order. The caller must pass a non-null list whose rows have checkInTime.
     */
    public void displayDaycareAttendance() {


        for (int i = 0; i < daycareAttendanceObject.size() - 1; i++) {

            for (int j = 0; j < daycareAttendanceObject.size() - 1; j++) {
                if (daycareAttendanceObject.get(j + 1) != null) {
                    if (daycareAttendanceObject.get(j).getCreatedAt().after(daycareAttendanceObject.get(j + 1).getCreatedAt())) {
                        // Swapping elements if not in order
                        ParseObject temp = daycareAttendanceObject.get(j);
                        daycareAttendanceObject.set(j, daycareAttendanceObject.get(j + 1));
                        daycareAttendanceObject.set(j + 1, temp);
                    }
                }

            }
        }

        for (ParseObject parseObject : daycareAttendanceObject) {
            historyTimeTv.append(getString(R.string.daycare_checkin_history) + " " + timeFormat.format(parseObject.getDate("checkInTime")));
            historyTimeTv.append("\n");
            if (parseObject.getDate("checkOutTime") != null) {
                historyTimeTv.append(getString(R.string.daycare_checkout_history) + " " + timeFormat.format(parseObject.getDate("checkOutTime")));
                historyTimeTv.append("\n");
            }
        }
        // Text is appended, not replaced, so callers clear historyTimeTv first when they want only
        // these lines.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A parent card is valid when a Parent row with objectId handoverUserId has the kid's
     * FamilyID. An escort card is valid when a PickNDrop row with that objectId has the kid's
     * KidID and is not marked Deleted; a missing Deleted field counts as not deleted. The queries
     * run synchronously on the calling thread. A ParseException shows the network message and the
     * scan button.
     */
    public void validateEscortCard(boolean isDaycare, boolean checkin) {

        List<Kid> kids = new ArrayList<>();
        List<String> escortCardIds = new ArrayList<>();
        if (isParent) {
            try {

                List<ParseObject> parentObjects = ParseUtil.getParseObjects("Parent", "objectId", handoverUserId, "FamilyID", kid.getFamilyId());
                if (parentObjects != null && parentObjects.size() > 0) {

                    if (checkin) {
                        markCheckInWithEscortCard(isDaycare);
                    } else {

                        markCheckOutWithEscortCard(isDaycare);
                    }

                } else {
                    readAlertDialog("Invalid or deleted escort card, Check-out is blocked ");
                }
            } catch (ParseException e) {
                e.printStackTrace();
                attendanceStatusTv.setText(R.string.check_network);
                scanButton.setVisibility(View.VISIBLE);
            }
        } else if (isEscort) {

            try {

                List<ParseObject> escortObjects = ParseUtil.getParseObjects("PickNDrop", "objectId", handoverUserId, "KidID", kid.getKidId());
                if (escortObjects != null && escortObjects.size() > 0) {

                    if (escortObjects.get(0).get("Deleted") != null && escortObjects.get(0).getBoolean("Deleted")) {
                        readAlertDialog("Invalid or deleted escort card, Check-out is blocked ");
                    } else {
                        if (checkin) {
                            markCheckInWithEscortCard(isDaycare);
                        } else {

                            markCheckOutWithEscortCard(isDaycare);
                        }
                    }
                } else {
                    readAlertDialog("Invalid or deleted escort card, Check-out is blocked ");
                }
            } catch (ParseException e) {
                e.printStackTrace();
                attendanceStatusTv.setText(R.string.check_network);
                scanButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Creates a new row, DaycareTimeSheet or Attendance, with checkInEscortType 1 for a parent
     * card and 2 for an escort card. The row is saved in the background and is not added to the
     * loaded lists, so displayAttendance shows the history as loaded. A failure shows a toast.
     */
    public void markCheckInWithEscortCard(boolean isDaycare) {

        if (isDaycare) {


            final ParseObject parseObject = new ParseObject("DaycareTimeSheet");
            parseObject.put("checkInTime", new Date());
            parseObject.put("checkedInBy", juniorPreferences.getUserID());
            parseObject.put("checkInType", "QR");
            parseObject.put("checkInEscortId", handoverUserId);
            parseObject.put("kidId", kid.getKidId());
            parseObject.put("schoolId", kid.getParseKidSchoolId());

            if (isParent) {
                parseObject.put("checkInEscortType", 1);
            } else if (isEscort) {
                parseObject.put("checkInEscortType", 2);
            }

            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {

                    if (e == null) {
                        scanButton.setVisibility(View.VISIBLE);
                        Date date = new Date();
                        String attendanceDate = timeFormat.format(date.getTime());
                        attendanceStatusTv.setText("Checked-In to daycare Successfully\nat " + attendanceDate);

                        displayAttendance(isDaycare);
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Something went wrong please after some time", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        } else {
            final ParseObject parseAttendanceObj = new ParseObject("Attendance");

            parseAttendanceObj.put("checkedInBy", juniorPreferences.getUserID());
            parseAttendanceObj.put("checkInType", "QR");
            parseAttendanceObj.put("ReachedSchoolAt", new Date());
            parseAttendanceObj.put("checkInEscortId", handoverUserId);
            parseAttendanceObj.put("Kid", kid.getKidId());
            parseAttendanceObj.put("School", kid.getParseKidSchoolId());
            parseAttendanceObj.put("Class", kid.getKidClassroomId());

            if (isParent) {
                parseAttendanceObj.put("checkInEscortType", 1);
            } else if (isEscort) {
                parseAttendanceObj.put("checkInEscortType", 2);
            }

            parseAttendanceObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {

                    if (e == null) {
                        scanButton.setVisibility(View.VISIBLE);
                        Date date = new Date();
                        String attendanceDate = timeFormat.format(date.getTime());
                        attendanceStatusTv.setText("Checked-In to School Successfully\nat " + attendanceDate);

                        displayAttendance(isDaycare);
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Something went wrong please after some time", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * For daycare, the first open stay in list order is closed; if none is open, nothing is saved
     * and no message appears. For school, element 0 of kidAttendanceObject is closed, and callers
     * reach this only when that list has rows. Escort type codes match those used for check-in.
     */
    public void markCheckOutWithEscortCard(boolean isDaycare) {

        if (isDaycare) {

            ParseObject parseObject = null;

            for (ParseObject parseObject1 : daycareAttendanceObject)
                if (parseObject1.get("checkOutTime") == null) {
                    parseObject = parseObject1;
                    break;
                }

            if (parseObject != null) {

                parseObject.put("checkOutTime", new Date());
                parseObject.put("checkOutEscortId", handoverUserId);
                parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                parseObject.put("checkOutType", "QR");
                if (isParent) {
                    parseObject.put("checkOutEscortType", 1);
                } else if (isEscort) {
                    parseObject.put("checkOutEscortType", 2);
                }
                parseObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {

                        if (e == null) {
                            scanButton.setVisibility(View.VISIBLE);
                            Date date = new Date();
                            String attendanceDate = timeFormat.format(date.getTime());
                            attendanceStatusTv.setText("Checked-Out from daycare Successfully\nat " + attendanceDate);

                            displayAttendance(isDaycare);
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Something went wrong please after some time", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });

            }
        } else {
            ParseObject parseObject = kidAttendanceObject.get(0);

            if (parseObject != null) {
                parseObject.put("LeftSchoolAt", new Date());
                parseObject.put("checkOutEscortId", handoverUserId);
                parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                parseObject.put("checkOutType", "QR");
                if (isParent) {
                    parseObject.put("checkOutEscortType", 1);
                } else if (isEscort) {
                    parseObject.put("checkOutEscortType", 2);
                }
                parseObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {

                        if (e == null) {
                            scanButton.setVisibility(View.VISIBLE);
                            Date date = new Date();
                            String attendanceDate = timeFormat.format(date.getTime());
                            attendanceStatusTv.setText("Checked-Out from School Successfully\nat " + attendanceDate);

                            displayAttendance(isDaycare);
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Something went wrong please after some time", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });

            }
        }
    }

    /**
     * Rebuilds the history after an escort-card save. In daycare mode an open stay shows the
     * current time as its check-out. A school record with both times then replaces the daycare
     * lines through setText. In school mode the current time stands in for the school check-out,
     * and the daycare lines are appended after it.
     */
    public void displayAttendance(boolean isDaycare) {

        Date date = new Date();
        historyTimeTv.setText("");
        if (isDaycare) {

            if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {

                for (ParseObject parseObject1 : daycareAttendanceObject) {
                    historyTimeTv.append(getString(R.string.daycare_checkin_history) + " " + timeFormat.format(parseObject1.getDate("checkInTime")));
                    historyTimeTv.append("\n");
                    if (parseObject1.getDate("checkOutTime") != null) {
                        historyTimeTv.append(getString(R.string.daycare_checkout_history) + " " + timeFormat.format(parseObject1.getDate("checkOutTime")));
                        historyTimeTv.append("\n");
                    } else {
                        historyTimeTv.append(getString(R.string.daycare_checkout_history) + " " + timeFormat.format(date));
                    }
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }

            if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {

                Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                Date checkedOutAt = kidAttendanceObject.get(0).getDate("LeftSchoolAt");

                if (reachedSchoolAt != null && checkedOutAt != null) {

                    historyTimeTv.setText(getString(R.string.school_checkin_history) + " " + timeFormat.format(reachedSchoolAt) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(checkedOutAt) + "\n");
                }
            }

        } else {

            historyTimeTv.setText("");
            if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {
                Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");

                if (reachedSchoolAt != null) {
                    historyTimeTv.setText(getString(R.string.school_checkin_history) + " " + timeFormat.format(reachedSchoolAt) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(date) + "\n");
                }
            }

            if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {
                for (ParseObject parseObject1 : daycareAttendanceObject) {
                    historyTimeTv.append(getString(R.string.daycare_checkin_history) + " " + timeFormat.format(parseObject1.getDate("checkInTime")));
                    historyTimeTv.append("\n");
                    if (parseObject1.getDate("checkOutTime") != null) {
                        historyTimeTv.append(getString(R.string.daycare_checkout_history) + " " + timeFormat.format(parseObject1.getDate("checkOutTime")));
                        historyTimeTv.append("\n");
                    }

                }
                bottomLayout.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Two-phase. The first call fetches today's TeacherAttendance rows on a plain thread and calls
     * this method again on the UI thread with isTeacherAttendanceLoaded set. The second call makes
     * the same check-in or check-out decision as classAttendance.
     */
    public void TeacherAttendanceUpdate() {

        final String teacherId = teacher.getTeacherID();
        calendar = Calendar.getInstance();
        scanButton.setVisibility(View.GONE);
        attendanceStatusTv.setText("Loading...");
        if (!isTeacherAttendanceLoaded) {
            // The day is copied to a local because the static calendar can be reassigned by
            // another scan before the worker thread reads it.
            final Calendar day = calendar;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<ParseObject> objects = ParseUtil.getParseObjectsForGivenDay("TeacherAttendance", "teacherId", teacherId, day);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                teacherAttendanceObject = objects;
                                isTeacherAttendanceLoaded = true;
                                TeacherAttendanceUpdate();
                            }
                        });
                    } catch (ParseException e) {
                        // On a ParseException no second phase runs; the flag stays false and the
                        // status text keeps "Loading...".
                        e.printStackTrace();
                    }
                }
            }).start();
            return;
        }
        // Cleared before deciding, so the next teacher scan fetches fresh rows instead of reusing
        // these.
        isTeacherAttendanceLoaded = false;
        try {
            if (teacherAttendanceObject != null && teacherAttendanceObject.size() != 0) {
                if (teacherAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                    teacher.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                    teacher.setIsPresent(true);
                    bottomLayout.setVisibility(View.GONE);
                    if (juniorPreferences.getfeatureAttendance() == 2
                            || juniorPreferences.getfeatureAttendance() == 4) {
                        new AttendanceTeacherUpdateAsynchtask().execute();
                    } else if (juniorPreferences.getfeatureAttendance() == 3) {
                        NFCVerification();
                    }

                } else {

                    attendanceStatusTv.setText("already left school");


                    if (juniorPreferences.getfeatureAttendance() == 2
                            || juniorPreferences.getfeatureAttendance() == 4) {
                        scanButton.setVisibility(View.VISIBLE);
                    } else {
                        scanButton.setVisibility(View.GONE);
                    }

                    Date reachedSchoolAt = teacherAttendanceObject.get(0).getDate("ReachedSchoolAt");
                    Date checkedOutAt = teacherAttendanceObject.get(0).getDate("LeftSchoolAt");

                    if (reachedSchoolAt != null && checkedOutAt != null) {

                        historyTimeTv.setText("Checked-In at " + timeFormat.format(reachedSchoolAt) + "\nChecked-out at " + timeFormat.format(checkedOutAt) + "\n");
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                bottomLayout.setVisibility(View.GONE);
                teacher.setAttendanceStatus(ATTENDANCE_STATUS.ABSENT.getValue());
                if (juniorPreferences.getfeatureAttendance() == 2
                        || juniorPreferences.getfeatureAttendance() == 4) {
                    new AttendanceTeacherUpdateAsynchtask().execute();
                } else if (juniorPreferences.getfeatureAttendance() == 3) {
                    NFCVerification();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies presence from the given person onto the teacher field and stores it; the only call
     * passes that same teacher.
     */
    private void updateStatusInDB(Person person) throws SQLException {
        if (teacher != null) {
            teacher.setIsPresent(person.getIsPresent());
            DBUtil.updateTeacher(teacher);
        }
    }


    /**
     * Loads today's school and daycare rows for the kid and hands off to KidAttendanceUpdate on
     * success. A ParseException returns false, which shows the network message and the scan button
     * instead.
     */
    public class loadAttendance extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only if it is not already animating, so a second load
            // does not open it twice.
            if (!progressDialog.isAnimating())
                progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Calendar calendar = Calendar.getInstance();
            kidAttendanceObject = new ArrayList<>();

            try {
                kidAttendanceObject = new ArrayList<>();
                List<ParseObject> parseObjects = ParseUtil.getParseObjectsForGivenDay("Attendance", "Kid", kid.getKidId(), calendar);
                if (parseObjects != null && parseObjects.size() > 0) {


                    // Rows without ReachedSchoolAt are dropped. For example, three rows today with
                    // one lacking that date leave two, and element 0 is the first kept one in the
                    // order ParseUtil returned.
                    for (ParseObject parseObject : parseObjects) {
                        if (parseObject.get("ReachedSchoolAt") != null) {
                            kidAttendanceObject.add(parseObject);
                        }
                    }
                }

                // The same daycare condition as KidAttendanceUpdate. When it is false the daycare
                // list keeps whatever value it had, which is null after startScan.
                if ((kid.getIsDaycareChild() == 1 || isKidFromDayCareClass()) && juniorPreferences.getfeatureCustomDiary() == 2) {
                    daycareAttendanceObject = ParseUtil.getParseObjectsForGivenDay("DaycareTimeSheet", "kidId", kid.getKidId(), calendar);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            if (result) {
                KidAttendanceUpdate();
            } else {
                attendanceStatusTv.setText(R.string.check_network);
                scanButton.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Toggles a teacher's day. ABSENT creates a TeacherAttendance row under the super school's
     * branch and marks present ("In"); PRESENT closes element 0 and marks LEFT_SCHOOL ("Out").
     * Saves are synchronous on the background thread, and any exception or a null teacher returns
     * false.
     */
    public class AttendanceTeacherUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

        String attendanceStatus = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            attendanceStatusTv.setText("Loading...");
            scanButton.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            ParseObject parseObject = null;

            if (teacher != null) {

                try {

                    if (teacher.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {

                        parseObject = new ParseObject("TeacherAttendance");
                        parseObject.put("ReachedSchoolAt", new Date());
                        parseObject.put("checkedInBy", juniorPreferences.getUserID());
                        parseObject.put("teacherId", teacher.getTeacherID());
                        parseObject.put("schoolId", JuniorBaseActivity.getSuperSchool().getBranchId());
                        parseObject.put("checkInType", "QR");
                        parseObject.save();

                        teacher.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());
                        teacher.setIsPresent(true);
                        attendanceStatus = "In";
                    } else if (teacher.getAttendanceStatus() == ATTENDANCE_STATUS.PRESENT.getValue()) {
                        parseObject = teacherAttendanceObject.get(0);
                        parseObject.put("LeftSchoolAt", new Date());
                        parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                        parseObject.put("schoolId", JuniorBaseActivity.getSuperSchool().getBranchId());
                        parseObject.put("checkOutType", "QR");
                        parseObject.save();
                        teacher.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                        attendanceStatus = "Out";


                    }
                    // Runs for any status. With a status other than ABSENT or PRESENT nothing is
                    // saved, true is returned, and attendanceStatus stays empty, so no message is
                    // shown.
                    updateStatusInDB(teacher);
                } catch (Exception e) {
                    return false;
                }


                return true;
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);


            // The scan button's visibility is restored before the result is checked; on false no
            // other text changes.
            if (juniorPreferences.getfeatureAttendance() == 2
                    || juniorPreferences.getfeatureAttendance() == 4) {
                scanButton.setVisibility(View.VISIBLE);
            } else {
                scanButton.setVisibility(View.GONE);
            }

            if (aBoolean) {
                Date date = new Date();
                String attendanceDate = timeFormat.format(date.getTime());

                if (attendanceStatus.equalsIgnoreCase("In")) {

                    bottomLayout.setVisibility(View.GONE);
                    attendanceStatusTv.setText("Checked-In Successfully\nat " + attendanceDate);
                } else if (attendanceStatus.equalsIgnoreCase("Out")) {
                    attendanceStatusTv.setText("Checked-Out Successfully\nat " + attendanceDate);

                    if (teacherAttendanceObject != null && teacherAttendanceObject.size() > 0) {
                        if (teacherAttendanceObject.get(0).getDate("ReachedSchoolAt") != null) {
                            Date checkIn = teacherAttendanceObject.get(0).getDate("ReachedSchoolAt");
                            if (checkIn != null) {
                                String checkInTime = timeFormat.format(checkIn);
                                historyTimeTv.setText("Checked-In at" + checkInTime);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Closes every open daycare stay, not just the first one, and then toggles school attendance
     * the same way as the teacher task. For example, open stays at indexes 0 and 2 are both closed
     * before the kid is checked in.
     */
    public class AttendanceUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {

        String attendanceStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            attendanceStatusTv.setText("Loading...");
            scanButton.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ParseObject parseObject = null;
            if (kid != null) {
                try {
                    if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {
                        for (int i = 0; i < daycareAttendanceObject.size(); i++) {
                            if (daycareAttendanceObject.get(i).get("checkOutTime") == null) {
                                parseObject = daycareAttendanceObject.get(i);
                                parseObject.put("checkOutTime", new Date());
                                parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                                parseObject.put("checkOutType", "QR");
                                parseObject.save();
                                daycareAttendanceObject.set(i, parseObject);
                            }
                        }
                    }
                    if (kid.getAttendanceStatus() == ATTENDANCE_STATUS.ABSENT.getValue()) {

                        // For ABSENT, the first loaded row is reused if present; otherwise a new
                        // Attendance row is created. The local kid row is then marked present
                        // through updateKidStatusInDB.
                        if (kidAttendanceObject == null || kidAttendanceObject.size() == 0) {
                            parseObject = new ParseObject("Attendance");
                        } else {
                            parseObject = kidAttendanceObject.get(0);
                        }

                        parseObject.put("ReachedSchoolAt", new Date());
                        parseObject.put("Kid", kid.getKidId());
                        parseObject.put("Class", kid.getKidClassroomId());
                        parseObject.put("School", kid.getParseKidSchoolId());
                        parseObject.put("checkedInBy", juniorPreferences.getUserID());
                        parseObject.put("checkInType", "QR");
                        parseObject.save();
                        kid.setAttendanceStatus(ATTENDANCE_STATUS.PRESENT.getValue());

                        updateKidStatusInDB(kid, true);
                        attendanceStatus = "In";
                    } else if (kid.getAttendanceStatus() == ATTENDANCE_STATUS.PRESENT.getValue()) {
                        // PRESENT expects element 0 to exist. Any failure, including an empty
                        // list, lands in the catch and returns false.
                        parseObject = kidAttendanceObject.get(0);
                        parseObject.put("LeftSchoolAt", new Date());
                        parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                        parseObject.put("checkOutType", "QR");
                        parseObject.save();
                        kid.setAttendanceStatus(ATTENDANCE_STATUS.LEFT_SCHOOL.getValue());
                        attendanceStatus = "Out";
                        DBUtil.updateKid(kid);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (juniorPreferences.getfeatureAttendance() == 2
                    || juniorPreferences.getfeatureAttendance() == 4) {
                scanButton.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Date date = new Date();
                String attendanceDate = timeFormat.format(date.getTime());
                historyTimeTv.setText("");
                // When daycare rows exist, the history is rebuilt from them first and the school
                // check-in time is appended after them. Without daycare rows only the school
                // check-in time is added after a check-out.
                if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {

                    displayDaycareAttendance();

                    if (attendanceStatus.equalsIgnoreCase("In")) {
                        attendanceStatusTv.setText("Checked-In to School Successfully\nat " + attendanceDate);
                    } else if (attendanceStatus.equalsIgnoreCase("Out")) {
                        attendanceStatusTv.setText("Checked-Out from School Successfully\nat " + attendanceDate);

                        if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {
                            if (kidAttendanceObject.get(0).getDate("ReachedSchoolAt") != null) {
                                Date checkIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                                if (checkIn != null) {
                                    String checkInTime = timeFormat.format(checkIn);
                                    historyTimeTv.append(getString(R.string.school_checkin_history) + " " + checkInTime);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    if (attendanceStatus.equalsIgnoreCase("In")) {

                        bottomLayout.setVisibility(View.GONE);
                        attendanceStatusTv.setText("Checked-In Successfully\nat " + attendanceDate);
                    } else if (attendanceStatus.equalsIgnoreCase("Out")) {
                        attendanceStatusTv.setText("Checked-Out Successfully\nat " + attendanceDate);

                        if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {
                            if (kidAttendanceObject.get(0).getDate("ReachedSchoolAt") != null) {
                                Date checkIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                                if (checkIn != null) {
                                    String checkInTime = timeFormat.format(checkIn);
                                    historyTimeTv.append("Checked-In at " + checkInTime);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

            } else {
                // Shown for any false result, whether the kid was null or a save or DB update
                // failed.
                attendanceStatusTv.setText("Something went wrong please after some time");
            }
        }
    }

    /**
     * Moves a kid between school and daycare. An open school record is closed first, then a
     * daycare stay is opened or closed according to isDaycareCheckin. Saves are synchronous on the
     * background thread, and any exception returns false.
     */
    public class DaycareAttendanceUpdateAsyncTask extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ParseObject parseObject = null;
            try {

                if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {

                    if (kidAttendanceObject.get(0).get("LeftSchoolAt") == null) {
                        parseObject = kidAttendanceObject.get(0);
                        parseObject.put("LeftSchoolAt", new Date());
                        parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                        parseObject.put("checkOutType", "QR");
                        parseObject.save();
                        kidAttendanceObject.set(0, parseObject);
                    }
                }

                // A new daycare row is saved but not added to daycareAttendanceObject, so
                // onPostExecute lists only the rows loaded before this save.
                if (isDaycareCheckin) {

                    parseObject = new ParseObject("DaycareTimeSheet");
                    parseObject.put("checkInTime", new Date());
                    parseObject.put("kidId", kid.getKidId());
                    parseObject.put("schoolId", kid.getParseKidSchoolId());
                    parseObject.put("checkedInBy", juniorPreferences.getUserID());
                    parseObject.put("checkInType", "QR");
                    parseObject.save();


                } else {

                    // Reached only when isDaycareCheckin is false, which KidAttendanceUpdate sets
                    // only in branches where daycareAttendanceObject has rows.
                    parseObject = null;

                    // The last entry without a check-out time is the one closed here
                    for (ParseObject parseObject1 : daycareAttendanceObject)
                        if (parseObject1.get("checkOutTime") == null) {
                            parseObject = parseObject1;
                        }

                    if (parseObject != null) {
                        parseObject.put("checkOutTime", new Date());
                        parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                        parseObject.put("checkOutType", "QR");
                        parseObject.save();
                    }


                }

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Date date = new Date();
            String attendanceDate = timeFormat.format(date.getTime());

            // The scan button is shown whether or not the save succeeded. On false the status text
            // is left unchanged.
            scanButton.setVisibility(View.VISIBLE);

            if (aBoolean) {

                if (isDaycareCheckin) {
                    attendanceStatusTv.setText("Checked-In to Daycare Successfully\nat " + attendanceDate);
                } else {
                    attendanceStatusTv.setText("Checked-Out from Daycare Successfully\nat " + attendanceDate);
                }

                // The history is rebuilt from scratch: school times when both exist, then the
                // daycare rows, sorted and appended by displayDaycareAttendance.
                if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {

                    historyTimeTv.setText("");

                    if (juniorPreferences.getfeatureAttendance() == 2
                            || juniorPreferences.getfeatureAttendance() == 4) {
                        scanButton.setVisibility(View.VISIBLE);
                    }

                    Date reachedSchoolAt = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                    Date checkedOutAt = kidAttendanceObject.get(0).getDate("LeftSchoolAt");

                    if (reachedSchoolAt != null && checkedOutAt != null) {

                        historyTimeTv.append(getString(R.string.school_checkin_history) + " " + timeFormat.format(reachedSchoolAt) + "\n" + getString(R.string.school_checkout_history) + " " + timeFormat.format(checkedOutAt) + "\n");
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    historyTimeTv.setText("");
                }

                if (daycareAttendanceObject != null) {
                    displayDaycareAttendance();
                }
            }
        }
    }

    /**
     * Searches Parse for a code that is not in the local database. A kid found this way is stored
     * locally and becomes kid. Director and center head apps also search Teacher by objectId.
     * onPostExecute shows the profile or the error layout.
     */
    public class CheckScannedCodeInParse extends AsyncTask<ParseObject, ParseObject, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {

                List<ParseObject> kidObject = null;
                // Director and center head apps search only schools stored locally. With no local
                // schools, kidObject stays null and the teacher search runs next.
                if (isCenterHeadApplication() || isDirectorApplication()) {
                    List<String> schoolIds = new ArrayList<>();
                    List<School> schoolLists = DBUtil.getSchools();
                    if (schoolLists != null && schoolLists.size() > 0) {
                        for (School school : schoolLists) {
                            schoolIds.add(school.getBranchId());
                        }
                        kidObject = ParseUtil.getParseObjects("Kid", "tagId", scannedValue, "SchoolID", schoolIds, "Deleted", false);
                    }
                } else {
                    // Other apps need a stored class list. With none, kidObject stays null. With
                    // one, a kid matches by ClassRoomID or daycareClassId; for example, list [c1]
                    // with ClassRoomID c9 and daycareClassId c1 keeps the kid.
                    if (juniorPreferences.getClassLists() != null) {
                        List<String> classlist = new ArrayList<>(juniorPreferences.getClassLists());
                        kidObject = ParseUtil.getParseObjects("Kid", "tagId", scannedValue, "Deleted", false);

                        // Only keep a kid from one of this user's classes (regular or daycare)
                        if (kidObject != null && kidObject.size() > 0
                                && !(kidObject.get(0).get("ClassRoomID") != null && classlist.contains(kidObject.get(0).getString("ClassRoomID"))
                                || kidObject.get(0).get("daycareClassId") != null && classlist.contains(kidObject.get(0).getString("daycareClassId")))) {
                            kidObject = null;
                        }
                    }
                }

                if (kidObject != null && kidObject.size() > 0) {

                    // Only the first matching Kid row is used; its classroom and school are
                    // resolved from the local database before the kid is inserted.
                    Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kidObject.get(0).getString("ClassRoomID"));
                    School school = DBUtil.getSchoolFromDB(kidObject.get(0).getString("SchoolID"));
                    kid = DBUtil.insertKid(kidObject.get(0), classroom, school);
                    return true;
                } else if (isCenterHeadApplication() || isDirectorApplication()) {

                    List<ParseObject> teacherObject = ParseUtil.getParseObjects("Teacher", "objectId", scannedValue, "Deleted", false);

                    if (teacherObject != null && teacherObject.size() > 0) {
                        teacher = DBUtil.insertTeacher(teacherObject.get(0));
                        return true;
                    }
                }
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Reached when nothing matched or a Parse or SQL error occurred; both show the error
            // layout.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();
            if (aBoolean) {

                // kid is checked first. It may be non-null for a kid found by this search, or for
                // the retry from updateKidProfile, and teacher is used only when kid is null.
                if (kid != null) {
                    updateKidProfile();
                } else if (teacher != null) {
                    updateTeacherProfile();
                } else {
                    errorMessage();
                }
            } else {
                errorMessage();
            }
        }
    }

    /**
     * Builds a new PowerMenu on every call, 70% of getWidth() wide; for example, 1080 gives 756.
     * Only the OK button is shown: the divider and second button are hidden, and OK dismisses the
     * menu.
     */
    public void readAlertDialog(String message) {

        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            final View mainLayout = findViewById(R.id.qr_activity_layout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);
            TextView yesBtn = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noBtn = (TextView) footerView.findViewById(R.id.textView_no);
            TextView dialogMessage = (TextView) footerView.findViewById(R.id.dialog_message);

            divider.setVisibility(View.GONE);
            noBtn.setVisibility(View.GONE);
            dialogMessage.setText(message);
            yesBtn.setText("OK");
            dialogMenu.showAtCenter(mainLayout);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

}
