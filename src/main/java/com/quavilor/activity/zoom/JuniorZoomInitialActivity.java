/*
 * Sets up the Zoom SDK for this screen, then logs in to Zoom by email, starts the meeting-creation
 * flow, or joins a live meeting loaded from a Parse "LiveMeeting" record. initView reads the
 * StartMeet, ONLY_LOGIN and LiveMeetingId extras. If the SDK is already initialized, it registers
 * listeners and tries auto login; otherwise initSDK runs and onZoomSDKInitializeResult repeats
 * that setup. Login results come back through onZoomSDKLoginResult, which sets isLogin and may
 * finish with a result or go on to JuniorCreateZoomMeetingActivity. The LiveMeeting task fills
 * meetingObject and stores a meeting display name in juniorPreferences, and joinViaZoom and
 * joinViaTriangle read both.
 */
package com.quavilor.activity.zoom;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.quavilor.zoom.AuthConstants;
import com.quavilor.zoom.EmailUserLoginHelper;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.InitAuthSDKHelper;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomApiError;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;

public class JuniorZoomInitialActivity extends JuniorBaseActivity implements InitAuthSDKCallback, MeetingServiceListener, AuthConstants, UserLoginCallback.ZoomDemoAuthenticationListener {

    private LinearLayout loginLayout,progressPanel, startMeetLayout, joinMeetConfirmationLayout;
    private EditText userNameEt, passwordEt, meetingIdEt, meetingPasswordEt;
    private TextView loginWithCredentialsTv, titleTv, subtitleTv,
            loginTv, meetNowTv, joinMeetTv, signupInfoTv, signupTv,
            joinMeetingTv;
    private ConstraintLayout buttonLayout;

    private TextView appNameTV;
    private PowerMenu dialogMenu;

    /**
     * isLogin is set true by a successful login and false by a successful logout; it decides
     * whether onClickLogin logs out and whether onClickMeetNow opens meeting creation. forLogin
     * holds the ONLY_LOGIN extra.
     */
    private boolean isLogin = false,forLogin=false;
    private boolean startMeet = false;
    private ZoomSDK mZoomSDK;
    /**
     * A non-null id makes both setup paths run the LiveMeeting task, and keeps buttonLayout hidden
     * after a login.
     */
    private String liveMeetingId = null;
    /**
     * Written by LiveMeeting.doInBackground on a background thread and read later on the UI thread
     * by the join methods; it stays null until that task finishes.
     */
    private ParseObject meetingObject;

    /**
     * One-shot guards, so showEmailLoginUserStartJoinActivity returns a result or opens meeting
     * creation only once, even if a login success is reported more than once.
     */
    boolean createMeeting = false,loginUser=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_zoom_initial);
        // When the protection setting is 1 on a detected emulator, the method returns before
        // initView, so no views are bound and the SDK is not touched; the dialog's OK then reaches
        // onBackPressed with loginLayout still null and leaves the activity.
        if (juniorPreferences.getLilTriangleContentExtraProtection() == 1 && isProbablyAnEmulator()) {
            showAlertDialog("Online classrooms are restricted in emulator");
            return;
        }
        initView();
    }

    private void initView() {
        loginLayout = findViewById(R.id.loginLayout);
        buttonLayout = findViewById(R.id.buttonLayout);
        progressPanel = findViewById(R.id.progressPanel);
        startMeetLayout = findViewById(R.id.startMeetLayout);
        joinMeetConfirmationLayout = findViewById(R.id.joinMeetConfirmationLayout);
        titleTv = findViewById(R.id.titleTv);
        subtitleTv = findViewById(R.id.subtitleTv);
        loginTv = findViewById(R.id.loginTv);
        meetNowTv = findViewById(R.id.meetNowTv);
        joinMeetTv = findViewById(R.id.joinMeetTv);
        signupInfoTv = findViewById(R.id.signupInfoTv);
        signupTv = findViewById(R.id.signupTv);
        appNameTV = findViewById(R.id.appNameTV);

        // The label reads "via " followed by the app name resource.
        appNameTV.setText("via ");
        appNameTV.append(getResources().getString(R.string.app_name));
        
        userNameEt = findViewById(R.id.userName);
        passwordEt = findViewById(R.id.password);
        loginWithCredentialsTv = findViewById(R.id.loginWithCredentialsTv);

        meetingIdEt = findViewById(R.id.meetingIdEt);
        meetingPasswordEt = findViewById(R.id.meetingPasswordEt);
        joinMeetingTv = findViewById(R.id.joinMeetingTv);
        mZoomSDK = ZoomSDK.getInstance();

        // Each extra is read in its own try block, so a failure on one still lets the others be
        // read with their defaults.
        try {
            startMeet = getIntent().getBooleanExtra("StartMeet", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            forLogin = getIntent().getBooleanExtra("ONLY_LOGIN", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            liveMeetingId = getIntent().getStringExtra("LiveMeetingId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the SDK is already initialized, setup is done inline; otherwise initSDK starts it and
        // onZoomSDKInitializeResult runs the same steps once the result arrives.
        if (mZoomSDK.isInitialized()) {
            ZoomSDK.getInstance().getMeetingService().addListener(this);
            ZoomSDK.getInstance().getMeetingSettingsHelper().enable720p(true);
            // Auto login is tried only for user type 2. On success, the login listener is
            // registered so onZoomSDKLoginResult fires. On failure, and with no live meeting, the
            // button screen is shown and the login form opens when ONLY_LOGIN or StartMeet is set.
            if (getApplicationUserType() == 2) {
                if (mZoomSDK.tryAutoLoginZoom() == ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
                    UserLoginCallback.getInstance().addListener(this);
                } else if (liveMeetingId == null) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.GONE);
                    if (forLogin || startMeet) {
                        onClickLogin(null);
                    }
                }
            }
            // The meeting lookup runs for every user type whenever a LiveMeetingId extra was
            // passed.
            if (liveMeetingId != null) {
                new LiveMeeting().execute(new ParseObject[0]);
            }
        } else {
            initSDK();
        }
    }

    /**
     * Opens the meeting in the external Zoom app through a zoomus deep link. Only the display name
     * is URI-encoded: a name of "Ann & Bo" becomes uname=Ann%20%26%20Bo, while meetingId and
     * password are appended as they are. If no app handles the link, a toast is shown and the Play
     * Store listing is opened. A missing record or field shows a toast and finishes the activity.
     */
    public void joinViaZoom(View view) {
        if (meetingObject != null && meetingObject.get("meetingId") != null && meetingObject.get("password") != null) {
            try {
                Uri uri = Uri.parse("zoomus://zoom.us/join?confno=" + meetingObject.get("meetingId") + "&pwd=" + meetingObject.get("password") + "&uname=" + Uri.encode(juniorPreferences.getMeetingDisplayName()));
                Intent joinIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(joinIntent);
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(this, "Please download Zoom app", Toast.LENGTH_SHORT).show();
                Intent get_intent = new Intent(Intent.ACTION_VIEW);
                get_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                get_intent.setData(Uri.parse("market://details?id=us.zoom.videomeetings"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(get_intent);
            }
        } else {
            Toast.makeText(this, "Please try again or click on Launch Zoom app", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Joins inside this app with the meetingId and password from the loaded record. onClickJoin
     * finishes the activity after sending the request.
     */
    public void joinViaTriangle(View view) {
        if (meetingObject != null && meetingObject.get("meetingId") != null && meetingObject.get("password") != null) {
            onClickJoin(meetingObject.getString("meetingId"), meetingObject.getString("password"));
        } else {
            Toast.makeText(this, "Please try again or click on Launch Zoom app", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }

    /**
     * While the login form is showing, back returns to the button screen and hides the keyboard;
     * it leaves the activity only when the screen was opened just for login. On the emulator path,
     * loginLayout is null and back always leaves.
     */
    @Override
    public void onBackPressed() {
        if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
            buttonLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            hideKeyboard(passwordEt);
            hideKeyboard(userNameEt);
            if (forLogin) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Acts as a toggle. When logged in, it logs out and registers the listener first so
     * onZoomSDKLogoutResult arrives; if the logout call returns false, a toast asks the user to
     * retry. Otherwise it swaps the button screen for the login form. The setup paths call it with
     * a null view.
     */
    public void onClickLogin(View view) {
        if (isLogin) {
            UserLoginCallback.getInstance().addListener(this);

            if (!EmailUserLoginHelper.getInstance().logout()) {
                Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        buttonLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both trimmed fields must be non-empty. The listener is registered before the login call so
     * the result callback is not missed. A success return only means the request was accepted: the
     * login button stays hidden and progress stays visible until onZoomSDKLoginResult resets them.
     */
    public void onClickLoginWitCredentials(View view) {

        String strUserName = userNameEt.getText().toString().trim();
        String strPassword = passwordEt.getText().toString().trim();

        if (strUserName.length() == 0 || strPassword.length() == 0) {
            Toast.makeText(this, "You need to enter user name and password.", Toast.LENGTH_SHORT).show();
            return;
        }

        UserLoginCallback.getInstance().addListener(this);

        int ret = EmailUserLoginHelper.getInstance().login(strUserName, strPassword);
        if (ret != ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully or sdk is logging in.", Toast.LENGTH_LONG).show();
        } else {
            loginWithCredentialsTv.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A logged-out user is sent to the login form instead of meeting creation.
     */
    public void onClickMeetNow(View view) {
        if (isLogin) {
            startActivity(new Intent(this, JuniorCreateZoomMeetingActivity.class));
        } else {
            onClickLogin(view);
        }
    }

    public void onClickJoinAMeet(View view) {
        startMeetLayout.setVisibility(View.VISIBLE);
    }

    public void onClickSignin(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://zoom.us/signup")));
    }

    /**
     * If the SDK is not initialized, this only starts initialization and returns without joining,
     * so the user has to tap again. The real-name auth UI is shown only when the customized
     * meeting UI is off. The display name is the one stored by the LiveMeeting task, and the
     * activity finishes right after the join request.
     */
    public void onClickJoin(String meetingNo, String password) {
        if (!mZoomSDK.isInitialized()) {
            initSDK();
            return;
        }
        if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(false);
        } else {
            ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(true);
        }
        JoinMeetingOptions opts = new JoinMeetingOptions();
        JoinMeetingParams params = new JoinMeetingParams();
        params.meetingNo = meetingNo;
        params.displayName = juniorPreferences.getMeetingDisplayName();
        params.password = password;
        ZoomSDK.getInstance().getMeetingService().joinMeetingWithParams(this, params, opts);
        finish();
    }

    /**
     * Manual join from the id and password fields. Unlike onClickJoin, it uses the profile name as
     * the display name, checks the fields only after toggling the real-name UI, and keeps the
     * activity open.
     */
    public void onClickJoinMeetingWithId(View view) {
        if (!mZoomSDK.isInitialized()) {
            initSDK();
            return;
        }
        if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(false);
        } else {
            ZoomSDK.getInstance().getSmsService().enableZoomAuthRealNameMeetingUIShown(true);
        }
        String meetingNo = meetingIdEt.getText().toString().trim();
        String meetingPass = meetingPasswordEt.getText().toString().trim();
        if (meetingNo.length() == 0 || meetingPass.length() == 0) {
            Toast.makeText(this, "You need to enter user name and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        JoinMeetingOptions opts = new JoinMeetingOptions();
        JoinMeetingParams params = new JoinMeetingParams();
        params.meetingNo = meetingNo;
        params.displayName = juniorPreferences.getProfileName();
        params.password = meetingPass;
        ZoomSDK.getInstance().getMeetingService().joinMeetingWithParams(this, params, opts);
    }

    /**
     * Only with the customized meeting UI does a CONNECTING status show the progress panel; every
     * other status is ignored.
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        if (ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING) {
                progressPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initSDK() {
        InitAuthSDKHelper.getInstance().initSDK(this, this);
    }

    /**
     * Runs after initSDK. On failure, only a toast is shown. On success, it sets the meeting
     * options and registers the listeners as initView does, with two differences: the button
     * screen is shown even when a live meeting is pending (LiveMeeting.onPreExecute hides it
     * again), and ONLY_LOGIN opens the login form whatever the auto login returned.
     */
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            Toast.makeText(this, "Failed to initialize ", Toast.LENGTH_SHORT).show();
        } else {
            ZoomSDK.getInstance().getMeetingSettingsHelper().enable720p(false);
            ZoomSDK.getInstance().getMeetingSettingsHelper().enableShowMyMeetingElapseTime(true);
            ZoomSDK.getInstance().getMeetingService().addListener(this);

            if (getApplicationUserType() == 2) {
                if (mZoomSDK.tryAutoLoginZoom() == ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
                    UserLoginCallback.getInstance().addListener(this);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.GONE);
                    if (startMeet) {
                        onClickLogin(null);
                    }
                }
                if (forLogin) {
                    onClickLogin(null);
                }
            }
            if (liveMeetingId != null) {
                new LiveMeeting().execute(new ParseObject[0]);
            }
        }
    }

    /**
     * Called after a successful login. With ONLY_LOGIN, it returns RESULT_OK with LOGIN=true. With
     * StartMeet, it forwards the LiveMeetingObjectId extra to the creation activity. finish() does
     * not return, so the view updates below still run and isLogin is set.
     */
    private void showEmailLoginUserStartJoinActivity() {
        if (forLogin && !loginUser) {
            loginUser = true;
            Intent result = new Intent();
            result.putExtra("LOGIN", true);
            setResult(RESULT_OK, result);
            finish();
        }
        if (startMeet && !createMeeting) {
            createMeeting = true;
            Intent startmeet = new Intent(this, JuniorCreateZoomMeetingActivity.class);
            startmeet.putExtra("LiveMeetingObjectId",getIntent().getStringExtra("LiveMeetingObjectId"));
            startActivity(startmeet);
            finish();
        }
        if (liveMeetingId == null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        loginLayout.setVisibility(View.GONE);
        progressPanel.setVisibility(View.GONE);
        signupInfoTv.setVisibility(View.GONE);
        signupTv.setVisibility(View.GONE);
        isLogin = true;
        subtitleTv.setText("Tap on MeetNow to start a new meeting, to join a Meeting Tap on Join a Meeting");
        loginTv.setText("Logout");
        hideKeyboard(passwordEt);
        hideKeyboard(userNameEt);
    }

    /**
     * The long result is narrowed to int to compare with the ZoomApiError codes. Code 2 sends the
     * user back to the button screen with a signup message. Code 3 and any other failure keep the
     * login form and show its login button again.
     */
    @Override
    public void onZoomSDKLoginResult(long result) {

        int value = (int) result;

        if (value == ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
            showEmailLoginUserStartJoinActivity();

        } else if (value == 2) {
            Toast.makeText(this, "User id does not exist,Please signup.", Toast.LENGTH_SHORT).show();
            buttonLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
        } else if (value == 3) {
            loginWithCredentialsTv.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            Toast.makeText(this, "Wrong user credentials", Toast.LENGTH_SHORT).show();
        } else {
            loginWithCredentialsTv.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            Toast.makeText(this, "Wrong user credentials", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomIdentityExpired() {

    }

    /**
     * Only a successful logout restores the logged-out screen: signup views visible, login label,
     * isLogin false. Any other result leaves the screen unchanged.
     */
    @Override
    public void onZoomSDKLogoutResult(long result) {
        int value = (int) result;
        if (value == ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
            buttonLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            signupInfoTv.setVisibility(View.VISIBLE);
            signupTv.setVisibility(View.VISIBLE);
            isLogin = false;
            subtitleTv.setText("login with your zoom credentials to start a meeting. Tap login below");
            loginTv.setText("Login");
            progressPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the registrations made during setup and login, clears the Zoom UI delegate, and
     * resets InitAuthSDKHelper. Any exception thrown during teardown is printed and swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            UserLoginCallback.getInstance().removeListener(this);

            if (ZoomSDK.getInstance().getMeetingService() != null) {
                ZoomSDK.getInstance().getMeetingService().removeListener(this);
            }
            if (ZoomSDK.getInstance().getZoomUIService() != null) {
                ZoomSDK.getInstance().getZoomUIService().setZoomUIDelegate(null);
            }
            InitAuthSDKHelper.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears focus first, then hides the soft keyboard using that field's window token; nothing
     * happens if the input service is unavailable.
     */
    private void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns true as soon as any one of these Build fingerprint, model, board, manufacturer,
     * host, brand/device or product tests matches.
     */
    public boolean isProbablyAnEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD.equals("QC_Reference_Phone")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Shows a one-button dialog, with cancel hidden. OK dismisses it and calls onBackPressed,
     * which is how the emulator block leaves the screen.
     */
    public void showAlertDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogText = dialog.findViewById(R.id.dialog_message);
        dialogText.setText(message);
        TextViewGotham dialogOk = dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setVisibility(View.GONE);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                onBackPressed();

            }
        });
        dialog.show();
    }

    /**
     * Loads the live meeting record off the UI thread. onPreExecute and onPostExecute run on the
     * UI thread and switch between the progress panel and the join confirmation.
     */
    public class LiveMeeting extends AsyncTask<ParseObject, ParseObject, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();
            buttonLayout.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
        }

        /**
         * For user type 1 with one kid, the display name is that kid's name. With several kids, it
         * starts as all family kids joined by " & ", e.g. Ann and Bo give "Ann & Bo".
         * recipientType can then narrow it by kid object id ("kid"), classroom id ("classroom") or
         * school id ("ALL"). Any other recipientType keeps the full-family name. Other user types
         * use the profile name.
         */
        protected Boolean doInBackground(ParseObject... objects) {
            try {
                meetingObject = ParseUtil.getParseObject("LiveMeeting", liveMeetingId);
                if (getApplicationUserType() == 1) {
                    if (!isMultiKid()) {
                        juniorPreferences.setMeetingDisplayName(getSuperKid().getName());
                    } else if (meetingObject != null) {

                        List<Kid> kidList = DBUtil.getKidsForFamilyId(juniorPreferences.getFamilyID());
                        List<String> kidsIdList = new ArrayList<String>();
                        StringBuilder meetingName = new StringBuilder();

                        if (kidList != null) {
                            for (Kid kid : kidList) {
                                kidsIdList.add(kid.getObjectId());
                                if (meetingName.length() > 0) {
                                    meetingName.append(" & ");
                                }
                                meetingName.append(kid.getName());
                            }
                            juniorPreferences.setMeetingDisplayName(meetingName.toString());
                        }

                        if (meetingObject.getString("recipientType") != null) {

                            String recipientType = meetingObject.getString("recipientType");

                            // Display name lists only the family's kids addressed by the meeting
                            switch (recipientType) {
                                case "kid": {
                                    // Example: recipientIds holding only Bo's object id gives
                                    // "Bo". If recipientIds is null, the full-family name set
                                    // above is kept.
                                    List<String> recipientIds = meetingObject.getList("recipientIds");
                                    if (recipientIds != null) {
                                        meetingName = new StringBuilder();
                                        if (kidList != null) {
                                            for (Kid kid : kidList) {
                                                if (recipientIds.contains(kid.getObjectId())) {
                                                    if (meetingName.length() > 0) {
                                                        meetingName.append(" &  ");
                                                    }
                                                    meetingName.append(kid.getName());
                                                }
                                            }
                                        }
                                        juniorPreferences.setMeetingDisplayName(meetingName.toString());
                                    }

                                    break;
                                }
                                // Unlike the "kid" case, the builder is reset before recipientIds
                                // is checked, so a null list stores an empty display name.
                                case "classroom": {
                                    meetingName = new StringBuilder();
                                    List<String> recipientIds = meetingObject.getList("recipientIds");

                                    if (kidList != null) {
                                        for (Kid kid : kidList) {

                                            if (recipientIds != null && recipientIds.contains(kid.getKidClassroomId())) {
                                                if (meetingName.length() > 0) {
                                                    meetingName.append(" & ");
                                                }
                                                meetingName.append(kid.getName());
                                            }
                                        }
                                    }
                                    juniorPreferences.setMeetingDisplayName(meetingName.toString());
                                    break;
                                }
                                // Matches each kid's school id against recipientIds; a null list
                                // or no matches likewise stores an empty name.
                                case "ALL": {
                                    meetingName = new StringBuilder();
                                    List<String> recipientIds = meetingObject.getList("recipientIds");
                                    if (kidList != null) {
                                        for (Kid kid : kidList) {
                                            if (recipientIds != null && recipientIds.contains(kid.getParseKidSchoolId())) {
                                                if (meetingName.length() > 0) {
                                                    meetingName.append(" & ");
                                                }
                                                meetingName.append(kid.getName());
                                            }
                                        }
                                    }
                                    juniorPreferences.setMeetingDisplayName(meetingName.toString());
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    juniorPreferences.setMeetingDisplayName(juniorPreferences.getProfileName());
                }
            } catch (ParseException | SQLException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * On success, the confirmation layout appears. The join methods read meetingObject from
         * it, so a null record shows its toast only when a join is tapped.
         */
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                progressPanel.setVisibility(View.GONE);
                Toast.makeText(JuniorZoomInitialActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            joinMeetConfirmationLayout.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
        }
    }

}
