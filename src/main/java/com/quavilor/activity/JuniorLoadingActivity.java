/*
 * Launch screen that takes one of two paths, chosen by whether a profile name is stored. Returning
 * users see the splash pages for HOLD_TIME before the homepage opens, and the Crashlytics user id
 * and the Parse installation are updated along the way. New users get an intro pager advanced by a
 * Timer, dot indicators driven by a page listener, and a looping video that starts once its
 * surface exists. The start button calls onStart(View), which checks connectivity in an AsyncTask
 * and then opens registration or shows an error. onDestroy releases the player and cancels the
 * timer; both exist only on the first-run path.
 */
package com.quavilor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavilor.R;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.fragments.FirstSplashFragment;
import com.quavilor.fragments.SecondSplashFragment;
import com.quavilor.fragments.ThirdSplashFragment;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JuniorLoadingActivity extends JuniorBaseActivity implements SurfaceHolder.Callback {
    private static int SPLASH_TIME = 8000;

    /**
     * Delay in milliseconds before a returning user is sent to the homepage.
     */
    private static int HOLD_TIME = 1500;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ViewPager pager;
    private LinearLayout dots;
    private View transparentView;
    private ButtonGotham done;
    private PagerAdapter pagerAdapter;
    private ImageView load1, load2, load3;

    /**
     * Sets the adapter's page count and is the bound at which the timer's page index wraps.
     */
    private static final int NUM_PAGES = 3;
    private List<Integer> featuresList = new ArrayList<Integer>();
    private List<Integer> additionalSettingList = new ArrayList<Integer>();
    /**
     * Index of the next page the timer shows; it is read and written only inside runOnUiThread.
     */
    int page = 0;
    /**
     * Created only on the first-run path, so it stays null for returning users.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 28 and above the window lays out under the system bars and hides navigation in
        // sticky immersive mode; older versions use the plain fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_connection);

        // Clears the shared flag that JuniorInvalidPhoneActivity sets from its success dialog and
        // checks in onResume.
        isKillApp = false;

        pager = (ViewPager) findViewById(R.id.pager);
        dots = (LinearLayout) findViewById(R.id.dotsProgressBar);
        done = (ButtonGotham) findViewById(R.id.start);
        boolean isFirstTime = getIntent().getBooleanExtra("IsFirstTime", false);

        // A stored profile name marks a returning user; anything null takes the intro path below.
        if (juniorPreferences.getProfileName() != null) {

            // Posted from onCreate on the main thread; after 1500 ms it starts the homepage with
            // FLAG_ACTIVITY_NEW_TASK and finishes this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(JuniorLoadingActivity.this, JuniorHomepageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }, HOLD_TIME);

            // The pager still shows the splash fragments, but no listener or timer is attached, so
            // load1 to load3 can stay unset on this path.
            done.setVisibility(View.GONE);
            dots.setVisibility(View.INVISIBLE);

            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // A failure to set the crash-report user id is recorded as a non-fatal exception
            // instead of being thrown.
            try {
                FirebaseCrashlytics.getInstance().setUserId(juniorPreferences.getUserID());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Send global user data in parse installation
            try {
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                if (installation.getObjectId() != null) {
                    // The stored "appVersion" is compared with the current versionName, ignoring
                    // case; if get returns null, toString throws and the catch below swallows it.
                    if (!installation.get("appVersion").toString().equalsIgnoreCase(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName)) {

                        //update new version details
                        if (getCurrentUserId() != null) {
                            // Only userPhoneNumber is written, and only when the current user id
                            // is non-null.
                            installation.put("userPhoneNumber", getCurrentUserId());
                            installation.saveInBackground();
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new FragmentPageChangeListener());
            pager.setAlpha(0.5f);
            // Six seconds becomes a 6000 ms period in pageSwitcher.
            pageSwitcher(6);
            load1 = (ImageView) findViewById(R.id.first);
            load2 = (ImageView) findViewById(R.id.second);
            load3 = (ImageView) findViewById(R.id.third);
            surfaceView = (SurfaceView) findViewById(R.id.intro_video);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            // Created before the callback is registered, because surfaceCreated calls playVideo,
            // which uses this player.
            mediaPlayer = new MediaPlayer();
            surfaceHolder.addCallback(JuniorLoadingActivity.this);
        }

    }

    /**
     * Positions 0 and 1 map to the first and second fragments, and any other position maps to the
     * third.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new FirstSplashFragment();
            else if (position == 1)
                return new SecondSplashFragment();
            else
                return new ThirdSplashFragment();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
        // The first delay is 0, so page 0 is shown at once, and each later tick follows 6000 ms
        // after the one before.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {
            // As the TimerTask run on a separate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Trace: ticks show pages 0, 1 and 2 while page climbs to 3; the next tick
                    // resets it to 0 before showing, so the cycle repeats.
                    if (page >= NUM_PAGES) {
                        page = 0;
                    }
                    if (pager != null)
                        pager.setCurrentItem(page++);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous pager page and leaves the screen only from page 0.
        if (pager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    /**
     * Highlights one of the three dots from the position passed to onPageScrolled; a position
     * outside 0 to 2 leaves the dots unchanged.
     */
    class FragmentPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int page, float v, int i1) {

            switch (page) {


                case 0:

                    load1.setImageResource(R.drawable.circle_black);
                    load2.setImageResource(R.drawable.circle_empty);
                    load3.setImageResource(R.drawable.circle_empty);
                    break;

                case 1:

                    load1.setImageResource(R.drawable.circle_empty);
                    load2.setImageResource(R.drawable.circle_black);
                    load3.setImageResource(R.drawable.circle_empty);

                    break;

                case 2:

                    load1.setImageResource(R.drawable.circle_empty);
                    load2.setImageResource(R.drawable.circle_empty);
                    load3.setImageResource(R.drawable.circle_black);

                    break;

            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {


        }
    }


    public void playVideo(SurfaceHolder surfaceHolder) {

        try {
            // The video is addressed as a raw resource of this package.
            Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(getApplicationContext(), mUri);
            // prepare() is synchronous and runs on the calling UI thread; any failure here or in
            // start() is printed and the video simply doesn't play.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An overload taken by the start button, separate from the lifecycle onStart().
     */
    public void onStart(View view) {
        new ConnectionConditionCheck().execute();
    }

    public class ConnectionConditionCheck extends AsyncTask<Void, String, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 1 means a usable connection and 0 means none; onPostExecute acts on these two
            // values.
            return checkInternetConenction() ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                Intent intent = new Intent(JuniorLoadingActivity.this, JuniorRegistrationActivity.class);
                startActivity(intent);
                finish();
            } else if (result == 0) {
                displayErrorMessage("Please check your internet connection....");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Returns true only when an active network exists and reports both connected and available.
     */
    private boolean checkInternetConenction() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else {
            if (!networkInfo.isConnected()) {
                return false;
            } else if (!networkInfo.isAvailable()) {
                return false;
            } else
                return true;
        }
    }


    private void displayErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(JuniorLoadingActivity.this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.show();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback waits for this callback because setDisplay needs a live surface.
        playVideo(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks are needed because neither object is created for returning users.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (timer != null)
            timer.cancel();
    }

}
