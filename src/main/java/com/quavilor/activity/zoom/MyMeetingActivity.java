/*
 * Replaces the Zoom SDK meeting screen with this app's layout. It marks the window secure in
 * non-debuggable builds and shows or hides the display-name, meeting-number and password views
 * based on juniorPreferences. Forced full screen and sensor-driven orientation are turned off, and
 * resuming the screen plays no transition animation.
 */
package com.quavilor.activity.zoom;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

import us.zoom.sdk.MeetingActivity;

public class MyMeetingActivity extends MeetingActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_junior_my_meeting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block screenshots and screen recording outside debug builds
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The labels are shown only when the protection setting is 1 and the user type is 1; then
        // the name and meeting number appear with the name stored by the join flow. The password
        // view is hidden in every branch, and any lookup failure is printed and ignored.
        try {
            TextView displayNameTV = findViewById(R.id.displayName);
            TextView txtMeetingPassword = findViewById(R.id.txtMeetingPassword);
            TextView txtMeetingNumber = findViewById(R.id.txtMeetingNumber);

            if (JuniorBaseActivity.juniorPreferences.getLilTriangleContentExtraProtection() == 1) {
                displayNameTV.setText(JuniorBaseActivity.juniorPreferences.getMeetingDisplayName());
                if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 1) {
                    displayNameTV.setVisibility(View.VISIBLE);
                    txtMeetingNumber.setVisibility(View.VISIBLE);
                    txtMeetingPassword.setVisibility(View.GONE);
                } else {
                    displayNameTV.setVisibility(View.GONE);
                    txtMeetingNumber.setVisibility(View.GONE);
                    txtMeetingPassword.setVisibility(View.GONE);
                }
            } else {
                displayNameTV.setVisibility(View.GONE);
                txtMeetingNumber.setVisibility(View.GONE);
                txtMeetingPassword.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isAlwaysFullScreen() {
        return false;
    }

    @Override
    protected boolean isSensorOrientationEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations turns off the transition when the meeting screen resumes.
        overridePendingTransition(0, 0);
    }
}
