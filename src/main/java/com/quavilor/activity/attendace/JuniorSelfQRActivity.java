/*
 * Lets a signed-in user record their own school, daycare or teacher attendance by scanning a QR
 * code and proving they are near the school. The teacher path (user type 2) reads the scanned
 * value from the launching intent and loads the teacher's record for today. Every other user opens
 * the camera scanner, and the result is matched against a school to choose a kid. A background
 * task fetches today's Parse records, and KidAttendanceUpdate or teacherAttendanceUpdate turn them
 * into the next button's label and the mode flags that onClickNextButton reads. The click runs a
 * task that checks the distance between the school's stored location and currentLocation, which
 * both location sources keep updating, and only within range writes a check-in or check-out.
 */
package com.quavilor.activity.attendace;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.SimpleScannerActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningWebHookActivity;
import com.quavilor.adapter.MultiKidAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JuniorSelfQRActivity extends JuniorBaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, LocationListener {

    private final static String TIME_FORMAT = "hh:mm a";
    /**
     * Formats times on a 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM". Every
     * history line and status message on this screen uses it.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * When true, the next button only closes the screen. It is set after a successful save, or
     * when today's record is already complete, and KidAttendanceUpdate clears it for daycare kids.
     */
    private boolean isAttendanceDone = false;
    /**
     * Picks the path for a kid in onClickNextButton: true writes the school Attendance record, and
     * false goes through the daycare timesheet flow.
     */
    private boolean isSchoolAttendance = true;
    /**
     * On the daycare path, true means a new DaycareTimeSheet check-in is created, and false means
     * the first sheet still open today gets its check-out.
     */
    private boolean isDaycareLogin;
    private ImageView kidImage;
    private TextView kidName, attendanceStatusTv, historyTimeTv, titleTv, txtLocation;
    private Button nextButton;
    private RelativeLayout bottomLayout, kidLayout;
    private MyCustomProgressDialog progressDialog;
    /**
     * Today's records. kidAttendanceObject holds only Attendance rows whose ReachedSchoolAt is
     * set, and its first element is treated as the current school record. daycareAttendanceObject
     * is fetched only for daycare kids when the custom diary feature is 2, so for anyone else it
     * can be null.
     */
    private List<ParseObject> kidAttendanceObject, teacherAttendanceObject, daycareAttendanceObject;
    /**
     * Request code for the scanner activity; onActivityResult handles only this code.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;
    /**
     * The QR payload. It is compared with the kid's school object id, used to find the school in
     * the local database, and used as the School objectId whose location gates every write. An
     * empty string means nothing was scanned.
     */
    private String scannedValue;
    private School attendanceSchool;
    /**
     * The kid whose attendance is shown and written. It is set from the picker, from the single
     * kid of a school, or from the super kid.
     */
    private Kid selectedKid;
    /**
     * When true, the next button opens the SCHOOL/DAYCARE chooser instead of writing anything.
     */
    private boolean showOptions = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix from either SmartLocation or the fused provider. It stays null until the first
     * fix arrives, and CompareSchoolAndCurrentLocation refuses to mark attendance while it is
     * null.
     */
    private Location currentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private List<Kid> multiKidList;
    private ListView multiKidListView;
    private MultiKidAdapter multiKidAdapter;
    private LocationRequest locationRequest;

    Teacher teacher;

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by wrongScan and by failed attendance loads. The next button then restarts the scan and
     * clears the flag before doing anything else.
     */
    private boolean scanAgain = false;

    /**
     * Binds the views and keeps the next button and the history area hidden until attendance data
     * decides what to show. It then branches on the user type: the teacher path needs location
     * permission and the scanned value from the intent, and every other user starts with the
     * camera scanner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_junior_parent_qr);
        multiKidListView = findViewById(R.id.kid_list);
        kidLayout = findViewById(R.id.kid_layout);
        kidImage = findViewById(R.id.kidImage);
        kidName = findViewById(R.id.kidName);
        attendanceStatusTv = findViewById(R.id.attendanceStatusTv);
        nextButton = findViewById(R.id.nextButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        historyTimeTv = findViewById(R.id.historyTimeTv);
        titleTv = findViewById(R.id.titleTv);

        nextButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // onResume closes the screen whenever this preference reads false, so it is set to true
        // here before the first onResume runs.
        juniorPreferences.setAttendanceScannedStatus(true);


        progressDialog = new MyCustomProgressDialog(this, "Loading...");

        // Makes the progress dialog's window background transparent. A failure here is only
        // logged, and the dialog still works.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the Play Services client with this activity as its connection callback. Fused
        // updates are requested only in onConnected, after the client connects.
        buildGoogleApiClient();

        // User type 2 takes the teacher path. The location request starts first so that a fix can
        // arrive while the teacher record loads.
        if (getApplicationUserType() == 2) {
            try {
                getLocationPermission();
                scannedValue = getIntent().getStringExtra("scannedValue");
                verifyScanForTeacher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onClickScanQRCode();
        }

        // Picking a child replaces the list with the single-kid layout and loads that kid's
        // attendance through showKid. The list indexes match multiKidList because the adapter was
        // built from that same list.
        multiKidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titleTv.setText("");
                selectedKid = multiKidList.get(position);
                multiKidListView.setVisibility(View.GONE);
                titleTv.setVisibility(View.GONE);
                kidLayout.setVisibility(View.VISIBLE);
                showKid();
            }
        });

    }

    /**
     * Closes the screen when the scanned-status preference is found false. The preference is reset
     * to true first, so the next screen opened does not close at once for the same reason.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!juniorPreferences.getAttendanceScannedStatus()) {
            juniorPreferences.setAttendanceScannedStatus(true);
            finish();
        }
    }

    /**
     * Needs a network connection, and then asks for camera and both location permissions in one
     * request. When all are granted it starts the scanner, and each denied permission gets the
     * denial popup. Without a network it shows a toast and closes the screen.
     */
    public void onClickScanQRCode() {

        if (checkNetworkConnection()) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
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
            Toast.makeText(getApplicationContext(), " please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Used on the teacher path. It asks only for location permissions, and when they are granted
     * it starts location updates. No network means a toast and the screen closes.
     */
    public void getLocationPermission() {

        if (checkNetworkConnection()) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    startNewLocation();
                    // Play Services cannot be used on this device, so an ErrorLogs row is queued
                    // with saveEventually, which sends it once the Parse SDK can reach the server.
                    // The school id comes from the super school for user type 1 and from
                    // preferences for every other type.
                    if (!checkPlayServices()) {

                        ParseObject parseObject = new ParseObject("ErrorLogs");
                        parseObject.put("error", "PlayServicesError");
                        parseObject.put("userId", juniorPreferences.getUserID());
                        parseObject.put("clint", "Android");
                        if (getApplicationUserType() == 1) {
                            parseObject.put("schoolId", getSuperSchool().getBranchId());
                        } else {
                            parseObject.put("schoolId", juniorPreferences.getSchoolID());
                        }
                        parseObject.saveEventually();

                    }
                }

                @Override
                public void onDenied(String permission) {
                    showPermissionDeniedPopUp(permission);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), " please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For errors the user can fix, it also shows
     * the system resolution dialog under request code 9000 before returning false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public void closeAttendanceView(View view) {
        finish();
    }

    /**
     * Clears the old payload so showKidAndOptions can tell a cancelled scan from a real one.
     * Location updates start now so a fix is likely to exist by the time the user presses the next
     * button.
     */
    private void startScan() {
        scannedValue = "";
        startNewLocation();
        Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
        startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
    }

    /**
     * A scan that starts with "<LEARN>" goes to the learning webhook screen, and this screen
     * closes. Any other payload is matched to a kid: through the school's kid list when
     * isMultiKid() is true, otherwise against the super kid. A cancelled or failed scan closes the
     * screen, and intentData is read only for RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        switch (requestCode) {
            case SECOND_ACTIVITY_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    scannedValue = intentData.getStringExtra("SCAN_RESULT");
                    if (scannedValue != null && scannedValue.startsWith("<LEARN>")) {
                        Intent intent = new Intent(this, JuniorLearningWebHookActivity.class);
                        intent.putExtra("scannedValue", scannedValue);
                        startActivity(intent);
                        finish();
                    } else {
                        if (isMultiKid()) {
                            showMultiKidAndOptions();
                        } else {
                            multiKidListView.setVisibility(View.GONE);
                            kidLayout.setVisibility(View.VISIBLE);
                            showKidAndOptions();
                        }
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Looks up the scanned school in the local database and loads its kids. With more than one kid
     * it shows the picker, with exactly one kid it selects that kid, and with none, or no matching
     * school, it shows wrongScan. A SQLException is only logged and leaves the screen as it was.
     */
    public void showMultiKidAndOptions() {
        try {
            attendanceSchool = DBUtil.getSchoolFromDB(scannedValue);
            if (attendanceSchool != null) {
                multiKidList = DBUtil.getAllKidsForGivenSchool(attendanceSchool.getBranchId());
                if (multiKidList != null && multiKidList.size() > 1) {
                    multiKidListView.setVisibility(View.VISIBLE);
                    titleTv.setText("PICK A CHILD");
                    titleTv.setVisibility(View.VISIBLE);
                    multiKidAdapter = new MultiKidAdapter(getApplicationContext(), getLayoutInflater(), multiKidList);
                    multiKidListView.setAdapter(multiKidAdapter);
                } else if (multiKidList != null && multiKidList.size() == 1) {
                    selectedKid = multiKidList.get(0);
                    multiKidListView.setVisibility(View.GONE);
                    kidLayout.setVisibility(View.VISIBLE);
                    showKid();


                } else {
                    wrongScan();
                }

            } else {
                wrongScan();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the scan only when it equals the super kid's school object id. If the cached id is
     * null, the kid's branch is refreshed from the local database and its branch id is used
     * instead. For example, a scan of "abc" against a school id of "abc" shows the kid, and any
     * other value shows wrongScan.
     */
    public void showKidAndOptions() {

        if (!scannedValue.equals("")) {

            String schoolObjectID = getSuperKid().getParseKidSchoolId();
            if (schoolObjectID == null) {
                try {
                    School school = getSuperKid().getBranch();
                    DBUtil.refreshSchool(school);
                    schoolObjectID = school.getBranchId();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (scannedValue.equals(schoolObjectID)) {
                // The progress dialog is shown here; loadAttendance skips showing it again because
                // it is already animating.
                progressDialog.show();
                selectedKid = getSuperKid();
                showKid();
            } else {
                wrongScan();
            }
        } else {
            // An empty payload means no code was read, so the screen closes.
            finish();
        }
    }

    /**
     * Turns the kid area into an error state and makes the next button restart the scan, which
     * onClickNextButton does through the scanAgain flag.
     */
    public void wrongScan() {
        multiKidListView.setVisibility(View.GONE);
        kidLayout.setVisibility(View.VISIBLE);
        kidImage.setImageResource(R.drawable.profile_pic_new);
        kidName.setText("Unauthorised Code. ");
        // Glide gets an empty URL with error_code as both placeholder and error image, so the
        // error image replaces the profile picture set just above.
        GlideUtil.loadImage(this, "", kidImage, R.drawable.error_code, R.drawable.error_code);
        nextButton.setText("SCAN AGAIN");
        nextButton.setVisibility(View.VISIBLE);
        scanAgain = true;
    }

    /**
     * Shows the kid's name followed by the classroom in parentheses, after refreshing the
     * classroom from the local database; "Asha" in "Rose" becomes "Asha (Rose)". Gender "female",
     * in any case, picks the girl placeholder, and any other value, including null, picks the boy
     * placeholder. Then it loads today's attendance. A null selectedKid does nothing.
     */
    public void showKid() {
        if (selectedKid != null) {
            String classRoom = "";
            if (selectedKid.getClassroom() != null) {
                try {
                    DBUtil.refreshClassroom(selectedKid.getClassroom());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                classRoom = " (" + selectedKid.getClassroom().getName() + ")";
            }
            kidName.setText(selectedKid.getName() + classRoom);
            if (selectedKid.getGender() != null && selectedKid.getGender().equalsIgnoreCase("female")) {
                GlideUtil.loadImage(this, selectedKid.getProfileImageUrl(), kidImage, R.drawable.junior_she_new, R.drawable.junior_she_new);
            } else {
                GlideUtil.loadImage(this, selectedKid.getProfileImageUrl(), kidImage, R.drawable.junior_he_new, R.drawable.junior_he_new);
            }
            new loadAttendance().execute();

        }
    }

    /**
     * Turns today's records into the next button's label and the mode flags, after loadAttendance
     * has filled both lists. Daycare kids under diary feature 2 get one of four cases, based on
     * whether school rows exist, daycare rows exist, or both. All other kids go through
     * schoolAttendance. Any exception is only logged, and "Loading..." stays on screen.
     */
    public void KidAttendanceUpdate() {
        attendanceStatusTv.setVisibility(View.VISIBLE);
        attendanceStatusTv.setText("Loading...");
        try {

            // The loader already closes the dialog when it is animating; this also covers a dialog
            // still showing from showKidAndOptions.
            if (progressDialog.isAnimating())
                progressDialog.dismiss();

            // daycare attendance is only followed with diary type 2; everyone else gets plain school attendance
            if ((selectedKid.getIsDaycareChild() == 1 || isKidFromDayCareClass(selectedKid)) && juniorPreferences.getfeatureCustomDiary() == 2) {
                // Cleared so that the next button writes attendance instead of closing the screen.
                isAttendanceDone = false;
                attendanceStatusTv.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);

                // First event of the day. A kid in a daycare-type classroom goes straight to
                // daycare check-in, and any other daycare child gets the SCHOOL/DAYCARE chooser.
                if ((kidAttendanceObject == null || kidAttendanceObject.size() == 0) && (daycareAttendanceObject == null || daycareAttendanceObject.size() == 0)) {


                    if (isKidFromDayCareClass(selectedKid)) {
                        nextButton.setText("DAYCARE CHECK-IN");
                        showOptions = false;
                        isDaycareLogin = true;
                        isSchoolAttendance = false;
                    } else {
                        nextButton.setText("CHECK-IN");
                        showOptions = true;
                    }
                } else if (kidAttendanceObject != null && kidAttendanceObject.size() > 0 && (daycareAttendanceObject == null || daycareAttendanceObject.size() == 0)) {
                    // Only a school record exists. If it is still open, the next action is a
                    // school check-out. If it is closed, only a daycare check-in can follow.
                    if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                        isSchoolAttendance = true;
                        attendanceStatusTv.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setText("SCHOOL CHECK-OUT");
                        Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                        historyTimeTv.setText(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn));
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        isDaycareLogin = true;
                        isSchoolAttendance = false;
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setText("DAYCARE CHECK-IN");
                        Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                        Date scheckOut = kidAttendanceObject.get(0).getDate("LeftSchoolAt");
                        if (scheckIn != null && scheckOut != null) {
                            historyTimeTv.setText(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(scheckOut));
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (kidAttendanceObject == null || kidAttendanceObject.size() == 0) {
                    // Only daycare sheets exist. The first sheet without checkOutTime makes the
                    // next action a daycare check-out.
                    boolean daycareCheckOutPending = false;
                    displayOnlyDaycareTimings();
                    for (ParseObject o : daycareAttendanceObject) {
                        if (o.getDate("checkOutTime") == null) {
                            daycareCheckOutPending = true;
                            isDaycareLogin = false;
                            isSchoolAttendance = false;
                            nextButton.setText("DAYCARE CHECK-OUT");
                            break;
                        }
                    }
                    if (!daycareCheckOutPending) {
                        // displayOnlyDaycareTimings appends to the text, so the view is cleared
                        // before the second call. Without this, two sheets would show four history
                        // lines twice.
                        historyTimeTv.setText("");
                        displayOnlyDaycareTimings();
                        if (isKidFromDayCareClass(selectedKid)) {
                            nextButton.setText("DAYCARE CHECK-IN");
                            showOptions = false;
                            isDaycareLogin = true;
                            isSchoolAttendance = false;
                        } else {
                            nextButton.setText("CHECK-IN");
                            showOptions = true;
                        }
                    }
                } else {
                    // Both kinds exist. A closed school record leaves the daycare sheets to decide
                    // between check-out and a new check-in. An open school record makes the next
                    // action a school check-out.
                    if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") != null) {
                        Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                        Date scheckOut = kidAttendanceObject.get(0).getDate("LeftSchoolAt");
                        if (scheckIn != null && scheckOut != null) {
                            historyTimeTv.setText(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(scheckOut));
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        displayOnlyDaycareTimings();
                        boolean daycareCheckOutPending = false;
                        for (ParseObject d : daycareAttendanceObject) {
                            if (d.getDate("checkOutTime") == null) {
                                daycareCheckOutPending = true;
                                isDaycareLogin = false;
                                isSchoolAttendance = false;
                                nextButton.setText("DAYCARE CHECK-OUT");
                                break;
                            }
                        }
                        if (!daycareCheckOutPending) {
                            isDaycareLogin = true;
                            isSchoolAttendance = false;
                            nextButton.setText("DAYCARE CHECK-IN");
                        }
                    } else {
                        nextButton.setText("SCHOOL CHECK-OUT");
                        isSchoolAttendance = true;
                        Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                        historyTimeTv.setText(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn));
                        bottomLayout.setVisibility(View.VISIBLE);
                        displayOnlyDaycareTimings();
                    }
                }
            } else {
                // Kids not in daycare, and schools without diary feature 2, use plain school
                // check-in and check-out.
                schoolAttendance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the kid's classroom from the local database and reports true only for classroom
     * type 2. A null classroom or a SQLException gives false.
     */
    public boolean isKidFromDayCareClass(Kid kid) {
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
        }
        return false;
    }

    /**
     * Three states from the first school record: none gives CHECK-IN, open gives CHECK-OUT with
     * the check-in time, and closed gives CLOSE with both times. In the closed case
     * isAttendanceDone is set, so the button ends the screen.
     */
    public void schoolAttendance() {
        isSchoolAttendance = true;
        if (kidAttendanceObject == null || kidAttendanceObject.size() == 0) {
            //CHECK-IN
            attendanceStatusTv.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("CHECK-IN");

        } else {
            if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                attendanceStatusTv.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("CHECK-OUT");
                Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                historyTimeTv.setText("Checked-In at " + timeFormat.format(scheckIn));
                bottomLayout.setVisibility(View.VISIBLE);

            } else {
                attendanceStatusTv.setVisibility(View.VISIBLE);
                Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                Date scheckOut = kidAttendanceObject.get(0).getDate("LeftSchoolAt");
                isAttendanceDone = true;
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("CLOSE");
                attendanceStatusTv.setText("already checked-out from school");

                // Both times must be present before they are formatted; otherwise the history
                // stays hidden.
                if (scheckIn != null && scheckOut != null) {
                    historyTimeTv.setText("Checked-In at " + timeFormat.format(scheckIn) + "\nChecked-out at " + timeFormat.format(scheckOut));
                    bottomLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Checks in a fixed order: restart the scan, close after a finished day, teacher marking for
     * user type 2, the kid chooser, then school or daycare marking. The first test that matches
     * wins, so scanAgain overrides every other state.
     */
    public void onClickNextButton(View view) {

        if (scanAgain) {
            scanAgain = false;
            onClickScanQRCode();
        } else if (isAttendanceDone) {
            finish();
        } else if (juniorPreferences.getApplicationUserType() == 2) {
            markTeacherAttendance();
        } else {
            if (showOptions) {
                showLoginOptions();
            } else {
                if (isSchoolAttendance) {
                    // Status 1 is a check-in, used when there is no record or the record is
                    // already closed. Status 2 is a check-out of an open record.
                    if (kidAttendanceObject == null || kidAttendanceObject.size() == 0) {
                        markKidAttendance(1);
                    } else {

                        if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                            markKidAttendance(2);
                        } else {
                            markKidAttendance(1);
                        }
                    }
                } else {
                    CheckAndUpdateDaycareAttendance();
                }
            }
        }

    }

    /**
     * Offers SCHOOL or DAYCARE for a daycare child's first event. SCHOOL marks a school check-in,
     * and DAYCARE sets the flags for a new timesheet and starts the daycare flow. With no network
     * either choice only shows a toast and the dialog stays open.
     */
    public void showLoginOptions() {
        final Dialog dialog = new Dialog(JuniorSelfQRActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogMessageTextView = dialog.findViewById(R.id.dialog_message);
        dialogMessageTextView.setText("Please choose your check-In option");

        TextViewGotham optionOne, optionTwo;
        optionOne = dialog.findViewById(R.id.dialog_ok);
        optionTwo = dialog.findViewById(R.id.dialog_cancel);

        optionOne.setText("SCHOOL");
        optionTwo.setText("DAYCARE");

        optionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    showOptions = false;
                    isDaycareLogin = true;
                    isSchoolAttendance = false;
                    CheckAndUpdateDaycareAttendance();
                    dialog.dismiss();
                }
            }
        });

        optionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    showOptions = false;
                    isSchoolAttendance = true;
                    markKidAttendance(1);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * After fine location permission is granted, it checks that location is switched on before the
     * distance check runs. Status 1 starts a check-in and status 2 a check-out, and any other
     * value does nothing.
     */
    public void markKidAttendance(final int status) {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
            @Override
            public void onGranted() {

                try {
                    int location = 0;

                    try {
                        // A missing LOCATION_MODE setting leaves the value at 0, so the GPS
                        // provider check or the API level must pass instead.
                        location = Settings.Secure.getInt(getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    LocationManager service = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    // Location counts as on when GPS is enabled, when LOCATION_MODE is nonzero, or
                    // on API 19 and below. With GPS off and network location on, the mode is
                    // nonzero, so marking goes ahead.
                    if ((service != null && service.isProviderEnabled(LocationManager.GPS_PROVIDER)) || location != 0 || Build.VERSION.SDK_INT <= 19) {

                        if (status == 1) {
                            new CompareSchoolAndCurrentLocation(true, false, true).execute();
                        } else if (status == 2) {
                            new CompareSchoolAndCurrentLocation(true, false, false).execute();
                        }

                    } else {
                        showLocationSettingsMessage();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Teacher version of the location gate, reading LOCATION_MODE only on API 19 and above. A
     * check-in is requested when the teacher has no record today, and a check-out otherwise.
     */
    public void markTeacherAttendance() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
            @Override
            public void onGranted() {

                try {

                    int location = 0;

                    try {
                        if (Build.VERSION.SDK_INT >= 19) {
                            location = Settings.Secure.getInt(getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE);
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    LocationManager service = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    if ((service != null && service.isProviderEnabled(LocationManager.GPS_PROVIDER)) || location != 0 || Build.VERSION.SDK_INT <= 19) {

                        if (teacherAttendanceObject == null || teacherAttendanceObject.size() == 0) {
                            new CompareSchoolAndCurrentLocation(false, false, true).execute();
                        } else {
                            new CompareSchoolAndCurrentLocation(false, false, false).execute();
                        }
                    } else {
                        showLocationSettingsMessage();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Same location gate for daycare. The task is told it handles a kid on the daycare path, and
     * isDaycareLogin chooses between creating a sheet and closing one.
     */
    public void CheckAndUpdateDaycareAttendance() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
            @Override
            public void onGranted() {


                try {

                    int location = 0;

                    try {
                        location = Settings.Secure.getInt(getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    LocationManager service = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    if ((service != null && service.isProviderEnabled(LocationManager.GPS_PROVIDER)) || location != 0 || Build.VERSION.SDK_INT <= 19) {

                        new CompareSchoolAndCurrentLocation(true, true, isDaycareLogin).execute();
                    } else {
                        showLocationSettingsMessage();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Uses today's first school record, or builds a new Attendance row with kid, school and class
     * ids. A record without ReachedSchoolAt gets a check-in and loses its remarks. A record
     * without LeftSchoolAt gets a check-out. Any other case, including a new row, gets a QR-SELF
     * check-in. The save callback closes the progress dialog and shows either the new times or an
     * error.
     */
    public void markSchoolAttendance() {

        ParseObject parseObject = null;
        if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {
            parseObject = kidAttendanceObject.get(0);
        } else {
            parseObject = new ParseObject("Attendance");
            parseObject.put("Kid", selectedKid.getKidId());
            parseObject.put("School", selectedKid.getParseKidSchoolId());
            parseObject.put("Class", selectedKid.getKidClassroomId());
        }
        if (kidAttendanceObject != null && kidAttendanceObject.size() > 0 && kidAttendanceObject.get(0).getDate("ReachedSchoolAt") == null) {

            parseObject.put("ReachedSchoolAt", new Date());
            parseObject.put("checkedInBy", juniorPreferences.getUserID());
            parseObject.remove("remarks");
        } else {

            if (kidAttendanceObject != null && kidAttendanceObject.size() > 0 && kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                parseObject.put("LeftSchoolAt", new Date());
                parseObject.put("checkedOutBy", juniorPreferences.getUserID());
                parseObject.put("checkOutType", "QR-SELF");
            } else {
                parseObject.put("ReachedSchoolAt", new Date());
                parseObject.put("checkedInBy", juniorPreferences.getUserID());
                parseObject.put("checkInType", "QR-SELF");
            }
        }

        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    displayTimingsAfterSchoolAttendance();
                } else {
                    showErrorMessage(getString(R.string.error_message_for_check_in_out));
                }
            }
        });

    }

    /**
     * Check-in builds a new DaycareTimeSheet row stamped now. Check-out stamps the first open
     * sheet in today's list. When no sheet is open, parseObject stays null and nothing is saved.
     */
    public void markDaycareAttendance() {
        ParseObject parseObject = null;
        if (isDaycareLogin) {
            parseObject = new ParseObject("DaycareTimeSheet");
            parseObject.put("kidId", selectedKid.getKidId());
            parseObject.put("schoolId", selectedKid.getParseKidSchoolId());
            parseObject.put("checkInTime", new Date());
            parseObject.put("checkedInBy", juniorPreferences.getUserID());
            parseObject.put("checkInType", "QR-SELF");
        } else {
            // Daycare Check-Out Marking
            if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {
                for (ParseObject o : daycareAttendanceObject) {
                    if (o.getDate("checkOutTime") == null) {
                        parseObject = o;
                        o.put("checkOutTime", new Date());
                        o.put("checkedOutBy", juniorPreferences.getUserID());
                        o.put("checkOutType", "QR-SELF");
                        break;
                    }
                }
            }
        }

        if (parseObject != null) {
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    progressDialog.dismiss();
                    if (e == null) {
                        displayTimingsFroDaycare();
                    } else {
                        //timings not saved
                        showErrorMessage(getString(R.string.error_message_for_check_in_out));
                    }
                }
            });
        }
    }

    /**
     * Called after a successful school save. It reads kidAttendanceObject, which was loaded before
     * the save, so an empty list or a missing check-in means this save was a check-in. Otherwise
     * the save was a check-out and the stored check-in time is shown. The current time stands in
     * for the saved timestamp. With daycare sheets present, their history is written first and the
     * school line is appended after it.
     */
    private void displayTimingsAfterSchoolAttendance() {
        historyTimeTv.setText("");
        isAttendanceDone = true;
        nextButton.setText("CLOSE");
        Date currentDate = new Date();

        if ((daycareAttendanceObject != null && daycareAttendanceObject.size() > 0)) {
            displayOnlyDaycareTimings();

            if ((kidAttendanceObject == null || kidAttendanceObject.size() == 0) || kidAttendanceObject.get(0).get("ReachedSchoolAt") == null) {
                // had not checked-in before
                attendanceStatusTv.setText("Checked-In to School Successfully\nat " + timeFormat.format(currentDate));
                historyTimeTv.append(getString(R.string.school_checkin_history) + timeFormat.format(currentDate));
                bottomLayout.setVisibility(View.VISIBLE);
                attendanceStatusTv.setVisibility(View.VISIBLE);
            } else if (kidAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                // had checked-in and now checking out
                Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                historyTimeTv.append(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(currentDate));
                attendanceStatusTv.setText("Checked-Out from School Successfully\nat " + timeFormat.format(currentDate));
                bottomLayout.setVisibility(View.VISIBLE);
                attendanceStatusTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (kidAttendanceObject == null || kidAttendanceObject.size() == 0) {
                // school check-in

                historyTimeTv.append("Checked-In at " + timeFormat.format(currentDate));
                attendanceStatusTv.setText("Checked-In to School Successfully\nat " + timeFormat.format(currentDate));
                bottomLayout.setVisibility(View.VISIBLE);
                attendanceStatusTv.setVisibility(View.VISIBLE);

            } else {
                Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
                historyTimeTv.append("Checked-In at " + timeFormat.format(scheckIn));
                historyTimeTv.append("\n");
                historyTimeTv.append("Checked-out at " + timeFormat.format(currentDate));
                attendanceStatusTv.setText("Checked-Out from School Successfully\nat " + timeFormat.format(currentDate));
                bottomLayout.setVisibility(View.VISIBLE);
                attendanceStatusTv.setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * Called after a successful daycare save. isDaycareLogin chooses the check-in or check-out
     * message. The school times are shown only when both are known, and then all daycare lines are
     * appended. markDaycareAttendance set checkOutTime on the sheet held in this list, so a
     * check-out just made appears in the history.
     */
    public void displayTimingsFroDaycare() {
        nextButton.setText("CLOSE");
        historyTimeTv.setText("");
        isAttendanceDone = true;
        Date currentDate = new Date();
        String strDate = timeFormat.format(currentDate.getTime());

        attendanceStatusTv.setVisibility(View.VISIBLE);
        if (isDaycareLogin) {
            attendanceStatusTv.setText("Checked-In to Daycare Successfully\nat " + strDate);
        } else {
            attendanceStatusTv.setText("Checked-Out from Daycare Successfully\nat " + strDate);
        }
        if (kidAttendanceObject != null && kidAttendanceObject.size() > 0) {
            historyTimeTv.setText("");
            Date scheckIn = kidAttendanceObject.get(0).getDate("ReachedSchoolAt");
            Date scheckOut = kidAttendanceObject.get(0).getDate("LeftSchoolAt");
            if (scheckIn != null && scheckOut != null) {
                historyTimeTv.append(getString(R.string.school_checkin_history) + timeFormat.format(scheckIn) + "\n" + getString(R.string.school_checkout_history) + timeFormat.format(scheckOut) + "\n");
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        displayOnlyDaycareTimings();
    }

    /**
     * Appends one check-in line per sheet, plus a check-out line when the sheet has one, and never
     * clears the view first. A null list does nothing, and an empty list leaves the history area
     * as it was.
     */
    public void displayOnlyDaycareTimings() {
        if (daycareAttendanceObject != null) {
            // sort by creation time, oldest first
            for (int i = 0; i < daycareAttendanceObject.size() - 1; i++) {
                // Bubble sort by createdAt, oldest first. Sheets created at 09:00 and then 07:30
                // are swapped so the 07:30 sheet is listed first.
                for (int j = 0; j < daycareAttendanceObject.size() - 1; j++) {
                    if (daycareAttendanceObject.get(j + 1) != null) {
                        if (daycareAttendanceObject.get(j).getCreatedAt().after(daycareAttendanceObject.get(j + 1).getCreatedAt())) {
                            ParseObject tempObject = daycareAttendanceObject.get(j);
                            daycareAttendanceObject.set(j, daycareAttendanceObject.get(j + 1));
                            daycareAttendanceObject.set(j + 1, tempObject);
                        }
                    }
                }
            }
            for (ParseObject object : daycareAttendanceObject) {
                historyTimeTv.append(getString(R.string.daycare_checkin_history) + timeFormat.format(object.getDate("checkInTime")));
                historyTimeTv.append("\n");
                if (object.getDate("checkOutTime") != null) {
                    historyTimeTv.append(getString(R.string.daycare_checkout_history) + timeFormat.format(object.getDate("checkOutTime")));
                    historyTimeTv.append("\n");
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the dialog on the UI thread, so it can be called from any thread. The cancel button
     * is hidden, leaving a single OK that dismisses the dialog.
     */
    public void showErrorMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(JuniorSelfQRActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.triangle_dialog);
                TextViewGotham dialogMessageTextView = dialog.findViewById(R.id.dialog_message);
                dialogMessageTextView.setText(msg);

                TextViewGotham dialogOK = dialog.findViewById(R.id.dialog_ok);
                TextViewGotham dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                dialogCancel.setVisibility(View.GONE);
                dialogOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * OK opens the system location settings, and cancel only dismisses. Attendance is not retried;
     * the user has to press the next button again after turning location on.
     */
    public void showLocationSettingsMessage() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogMessageTextView = dialog.findViewById(R.id.dialog_message);
        dialogMessageTextView.setText("To mark attendance please turn on your location");
        TextViewGotham dialogOK = dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent turnONLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(turnONLocation);
                dialog.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Looks up the current user in the local teacher table by "teacherID" and shows the teacher's
     * name with their designation in parentheses, then loads today's attendance. If no teacher is
     * found, it shows the wrong-scan state. The scanned value from the intent is used later as the
     * School objectId for the distance check.
     */
    public void verifyScanForTeacher() {

        progressDialog.show();
        try {
            teacher = DBUtil.getTeacherFromDB("teacherID", getCurrentUserId());
            if (teacher != null) {
                kidName.setText(teacher.getName() + " (" + teacher.getDesignation(getApplicationContext()) + ")");
                GlideUtil.loadImage(this, teacher.getProfileImageUrl(), kidImage, R.drawable.profile_pic_new, R.drawable.profile_pic_new);
                new loadTeacherAttendance().execute();

            } else {
                progressDialog.dismiss();
                wrongScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three states from the teacher's first record: none gives CHECK-IN, open gives CHECK-OUT with
     * the check-in time if one is stored, and closed gives CLOSE and marks the day done.
     */
    public void teacherAttendanceUpdate() {
        nextButton.setVisibility(View.VISIBLE);

        if (teacherAttendanceObject == null || teacherAttendanceObject.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
            nextButton.setText("CHECK-IN");
        } else {
            if (teacherAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
                bottomLayout.setVisibility(View.GONE);
                nextButton.setText("CHECK-OUT");
                Date scheckIn = teacherAttendanceObject.get(0).getDate("ReachedSchoolAt");
                if (scheckIn != null) {
                    historyTimeTv.setText("Checked-In at " + timeFormat.format(scheckIn));
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                attendanceStatusTv.setText("already checked-out from school");
                Date scheckIn = teacherAttendanceObject.get(0).getDate("ReachedSchoolAt");
                Date scheckOut = teacherAttendanceObject.get(0).getDate("LeftSchoolAt");

                if ( scheckIn != null && scheckOut != null) {
                    historyTimeTv.setText("Checked-In at " + timeFormat.format(scheckIn) + "\nChecked-out at " + timeFormat.format(scheckOut) + "\n");
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                nextButton.setText("CLOSE");
                isAttendanceDone = true;
            }
        }
    }

    /**
     * isLogin decides only whether a new TeacherAttendance row may be created. Which field is
     * written depends on today's first record: open means a check-out, and anything else means a
     * check-in. For example, with no record and isLogin true, a new row gets ReachedSchoolAt set
     * to now.
     */
    public void markTeacherAttendance(final boolean isLogin) {
        ParseObject parseObject;
        if (isLogin) {
            if (teacherAttendanceObject == null || teacherAttendanceObject.size() <= 0) {
                parseObject = new ParseObject("TeacherAttendance");
                parseObject.put("teacherId", teacher.getTeacherID());
                parseObject.put("schoolId", getSuperSchool().getBranchId());
            } else {
                parseObject = teacherAttendanceObject.get(0);
            }

        } else {
            // Only reached with isLogin false, which markTeacherAttendance() passes only when
            // today's list is non-empty, so the first element exists.
            parseObject = teacherAttendanceObject.get(0);
        }
        // check if we have the teacher check in time or not
        if (teacherAttendanceObject != null && teacherAttendanceObject.size() > 0 && teacherAttendanceObject.get(0).getDate("LeftSchoolAt") == null) {
            // this is checkout call
            parseObject.put("LeftSchoolAt", new Date());
            parseObject.put("checkedOutBy", juniorPreferences.getUserID());
            parseObject.put("checkOutType", "QR-SELF");
        } else {
            parseObject.put("ReachedSchoolAt", new Date());
            parseObject.put("checkedInBy", juniorPreferences.getUserID());
            parseObject.put("checkInType", "QR-SELF");
        }
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    isAttendanceDone = true;
                    if (isLogin) {
                        displayTeacherAttendance("In");
                    } else {
                        displayTeacherAttendance("Out");
                    }
                } else {
                    //timings not saved
                    showErrorMessage(getString(R.string.error_message_for_check_in_out));
                }
            }
        });

    }

    /**
     * "In" hides the history area, and "Out" shows the stored check-in time above the new
     * check-out message. The argument is matched without regard to case. Any other value only sets
     * CLOSE and makes both text views visible.
     */
    public void displayTeacherAttendance(String Timing) {
        Date currentDate = new Date();
        nextButton.setText("CLOSE");

        String strDate = timeFormat.format(currentDate.getTime());
        attendanceStatusTv.setVisibility(View.VISIBLE);
        historyTimeTv.setVisibility(View.VISIBLE);
        if (Timing.equalsIgnoreCase("In")) {
            bottomLayout.setVisibility(View.GONE);
            attendanceStatusTv.setText("Checked-In Successfully\nat " + strDate);
        } else if (Timing.equalsIgnoreCase("Out")) {
            attendanceStatusTv.setText("Checked-Out Successfully\nat " + strDate);
            if (teacherAttendanceObject != null && teacherAttendanceObject.size() > 0 && teacherAttendanceObject.get(0).getDate("ReachedSchoolAt") != null) {
                Date scheckIn = teacherAttendanceObject.get(0).getDate("ReachedSchoolAt");
                if (scheckIn != null) {
                    historyTimeTv.setText("Checked-In at " + timeFormat.format(scheckIn) + "\n");
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fused-provider callback. It overwrites currentLocation just as the SmartLocation listener
     * does, so the distance check uses whichever fix arrived last.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        Log.d("lat", "" + location.getLatitude());
        Log.d("long", "" + location.getLongitude());

    }

    /**
     * Fetches today's TeacherAttendance rows by the teacher's objectId off the UI thread. On
     * failure it shows "Please try again!" and arms the scan-again button.
     */
    public class loadTeacherAttendance extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Calendar.getInstance() is the current moment in the device's time zone; ParseUtil
            // receives it as the day to query.
            Calendar cal = Calendar.getInstance();

            try {
                teacherAttendanceObject = ParseUtil.getParseObjectsForGivenDay("TeacherAttendance", "teacherId", teacher.getObjectId(), cal);
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            // show the teacher attendance status

            if (isSuccess) {
                teacherAttendanceUpdate();
            } else {
                attendanceStatusTv.setVisibility(View.VISIBLE);
                attendanceStatusTv.setText("Please try again!");
                scanAgain = true;
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("SCAN AGAIN");
            }
        }
    }

    /**
     * Fetches today's school rows for selectedKid, keeping only those with ReachedSchoolAt, and
     * fetches the daycare sheets under the same condition KidAttendanceUpdate uses for its daycare
     * branch. A ParseException in either query makes the result false.
     */
    public class loadAttendance extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Calendar cal = Calendar.getInstance();
            String kidObjectId = selectedKid.getKidId();

            // this is the attendance data for school
            kidAttendanceObject = new ArrayList<>();

            try {

                List<ParseObject> list = ParseUtil.getParseObjectsForGivenDay("Attendance", "Kid", kidObjectId, cal);
                if (list != null && list.size() > 0) {
                    for (ParseObject object : list) {
                        if (object.get("ReachedSchoolAt") != null)
                            kidAttendanceObject.add(object);
                    }
                }

                // take the daycare attendance if child is from daycare
                if ((selectedKid.getIsDaycareChild() == 1 || isKidFromDayCareClass(selectedKid)) && juniorPreferences.getfeatureCustomDiary() == 2) {
                    daycareAttendanceObject = ParseUtil.getParseObjectsForGivenDay("DaycareTimeSheet", "kidId", kidObjectId, cal);
                }

            } catch (com.parse.ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }

            // show the kid attendance status
            if (isSuccess) {
                KidAttendanceUpdate();
            } else {
                attendanceStatusTv.setVisibility(View.VISIBLE);
                attendanceStatusTv.setText("Please try again!");
                scanAgain = true;
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("SCAN AGAIN");
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Fetches the School whose objectId is the scanned value and reads its "location" geo point in
     * the background. It then allows the write only when the school has coordinates, a device fix
     * exists and the distance is within range. Each failure dismisses the progress dialog and
     * shows its own message.
     */
    public class CompareSchoolAndCurrentLocation extends AsyncTask<ParseObject, ParseObject, Boolean> {

        /**
         * Both stay 0.0 when the school has no location, and onPostExecute treats 0,0 as having no
         * coordinates.
         */
        Double schoolLat = 0.0, schoolLong = 0.0;

        boolean isDaycare;
        boolean isLogin;
        boolean isKid;

        /**
         * isKid chooses kid or teacher marking, and isDaycare chooses the timesheet or school
         * record for kids. Only the teacher path reads login; the kid writes decide from the
         * loaded records.
         */
        public CompareSchoolAndCurrentLocation(boolean isKid, boolean isDaycare, boolean login) {
            this.isDaycare = isDaycare;
            this.isLogin = login;
            this.isKid = isKid;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                ParseObject parseObject = ParseUtil.getParseObject("School", scannedValue);
                if (parseObject != null && parseObject.get("location") != null) {
                    ParseGeoPoint parseGeoPoint = parseObject.getParseGeoPoint("location");
                    if (parseGeoPoint != null) {
                        schoolLat = parseGeoPoint.getLatitude();
                        schoolLong = parseGeoPoint.getLongitude();
                    }
                }
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here; each failure branch dismisses it, and on success the save callback
            // dismisses it.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                if (schoolLat != 0 || schoolLong != 0) {
                    if (currentLocation != null) {
                        // Distance in metres from the school to the last fix. Points 0.002 degrees
                        // of latitude apart are about 222 m apart, which passes.
                        float distance = getDistance(schoolLat, schoolLong, currentLocation.getLatitude(), currentLocation.getLongitude());
                        // attendance is only allowed within 250 metres of the school
                        if (distance < 250.0F) {
                            if (isKid) {
                                if (isDaycare) {

                                    markDaycareAttendance();

                                } else {
                                    markSchoolAttendance();
                                }
                            } else {
                                markTeacherAttendance(isLogin);
                            }
                        } else {
                            progressDialog.dismiss();
                            showErrorMessage(getString(R.string.location_error_message_for_check_in_out));
                        }
                    } else {
                        progressDialog.dismiss();
                        showErrorMessage("Not able to fetch your mobile location at this moment, Please make sure your mobile device GPS is enabled ");
                    }
                } else {
                    progressDialog.dismiss();
                    showErrorMessage(getString(R.string.teacher_error_message_check_in_out));
                }
            } else {
                progressDialog.dismiss();
                showErrorMessage(getString(R.string.error_message_for_check_in_out));
            }
        }
    }

    /**
     * Builds the Play Services client for the location API, with this activity receiving
     * connection callbacks.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Stops the SmartLocation updates; fused updates stop only through stopSharingLocation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNewLocation();
    }

    private void startSharingLocation() {
        mGoogleApiClient.connect();
    }

    public void stopSharingLocation() {
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    /**
     * Removes both the fused-client callback, if that client exists, and this activity's listener.
     * Any exception, such as from a client that is not connected, is only logged.
     */
    protected void stopLocationUpdates() {
        try {

            if (mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);


        } catch (Exception e) {
            Log.d(" LocationUpdates", "" + e);
        }

    }

    /**
     * Asks for high-accuracy fixes about once per second.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Requests fused updates only when fine or coarse location permission is granted; without
     * either it returns quietly.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest mlocRequest = createLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mlocRequest, this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Location.distanceBetween writes the distance in metres to the first slot and the initial
     * bearing to the second; only the distance is returned.
     */
    private float getDistance(double lat1, double lon1, double lat2, double lon2) {
        float distance[] = new float[2];
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }


    /**
     * Starts SmartLocation with high accuracy, a 300 ms interval and a 0 m minimum distance, so
     * each fix is delivered even when the device has not moved. Each fix overwrites
     * currentLocation.
     */
    public void startNewLocation() {
        Log.d("LOCATION:  ", ",");
        SmartLocation.with(getApplicationContext()).location()
                .config(new LocationParams.Builder()
                        .setAccuracy(LocationAccuracy.HIGH)
                        .setInterval(300)
                        .setDistance(0)
                        .build())
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        currentLocation = location;
                        Log.d("LOCATION:  ", location.getLatitude() + "," + location.getLongitude());
                    }
                });
    }

    public void stopNewLocation() {
        SmartLocation.with(getApplicationContext()).location().stop();
    }

}
