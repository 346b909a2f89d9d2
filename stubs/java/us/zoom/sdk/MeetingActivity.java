// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/** The screen of a running meeting; subclasses give its layout and how it is shown. */
public class MeetingActivity extends Activity {

    protected int getLayout() {
        return 0;
    }

    protected boolean isAlwaysFullScreen() {
        return true;
    }

    protected boolean isSensorOrientationEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAlwaysFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isSensorOrientationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (getLayout() != 0) {
            setContentView(getLayout());
        }
    }
}
