/*
 * Loads a live meeting record from Parse by the id passed in the launching intent, then lets the
 * user join it either in the Zoom app or in the app's own meeting screen. onCreate starts the
 * LiveMeeting task, whose background step fills meetingObject and whose UI steps swap the progress
 * panel for the confirmation layout. joinViaZoom reads meetingObject, so it only works once that
 * task has succeeded. joinViaTriangle only forwards the id and, on Android 12 and later, first
 * needs the Bluetooth scan permission.
 */
package com.quavilor.activity.zoom;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.lang.reflect.Method;

public class JuniorJoinMeetingActivity extends JuniorBaseActivity {

    LinearLayout progressPanel;
    LinearLayout errorLayout;
    LinearLayout joinMeetConfirmationLayout;

    /**
     * Id of the LiveMeeting object, taken from the "LiveMeetingId" extra; it is null if the extra
     * is absent.
     */
    String liveMeetingId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_join_meeting);
        progressPanel = findViewById(R.id.progressPanel);
        errorLayout = findViewById(R.id.errorLayout);
        joinMeetConfirmationLayout = findViewById(R.id.joinMeetConfirmationLayout);
        try {
            liveMeetingId = getIntent().getStringExtra("LiveMeetingId");
            // The fetch runs off the main thread, and the progress panel stays visible until it
            // finishes.
            new LiveMeeting().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinViaZoom(View view) {
        // meetingObject is still null if the fetch failed or has not finished, and a record
        // without meetingId or password cannot form a join link; in either case the screen closes
        // after the hint.
        if (meetingObject == null || meetingObject.get("meetingId") == null || meetingObject.get("password") == null) {
            Toast.makeText(JuniorJoinMeetingActivity.this, "Please try again or click on Launch Zoom app", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                // Builds a Zoom deep link that carries the meeting number, password and stored
                // display name as query parameters.
                String url = "zoomus://zoom.us/join?confno=" + meetingObject.get("meetingId") + "&pwd=" + meetingObject.get("password") + "&uname=" + juniorPreferences.getMeetingDisplayName();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(JuniorJoinMeetingActivity.this, "Please download Zoom app", Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "us.zoom.videomeetings"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(intent);
            }
        }
    }

    public void joinViaTriangle(View view) {
        // Below Android 12 (API 31), no runtime permission is requested before opening the in-app
        // meeting screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent intent = new Intent(JuniorJoinMeetingActivity.this, JuniorZoomInitialActivity.class);
            intent.putExtra("LiveMeetingId", liveMeetingId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Closes this screen, so back navigation from the meeting skips it.
            goBack();
        } else {
            // On Android 12 and later, the in-app screen opens only after BLUETOOTH_SCAN is
            // granted.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(JuniorJoinMeetingActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(JuniorJoinMeetingActivity.this, JuniorZoomInitialActivity.class);
                            intent.putExtra("LiveMeetingId", liveMeetingId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            goBack();
                        }

                        @Override
                        public void onDenied(String permission) {
                            // Denial leaves this screen open and shows the shared permission
                            // message for Bluetooth.
                            showPermissionDeniedPopUp("Bluetooth");
                        }
                    });
        }
    }

    public void goBack() {
        finish();
    }

    /**
     * Written on the AsyncTask's background thread and read on the main thread by joinViaZoom.
     */
    ParseObject meetingObject;

    public class LiveMeeting extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            joinMeetConfirmationLayout.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                // Looks up the LiveMeeting class by liveMeetingId; a ParseException is logged,
                // leaves meetingObject as it was and reports a failed fetch.
                meetingObject = ParseUtil.getParseObject("LiveMeeting", liveMeetingId);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // Returns true only when the fetch did not throw, so onPostExecute can tell a failed
            // fetch from a successful one.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after the fetch and hides the progress panel.
            joinMeetConfirmationLayout.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            errorLayout.setVisibility(result ? View.VISIBLE : View.GONE);
        }
    }
}
