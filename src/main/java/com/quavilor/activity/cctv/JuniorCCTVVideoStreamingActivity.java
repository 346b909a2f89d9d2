/*
 * Plays a camera's live video in a window that is blocked from screenshots, and keeps checking
 * that the viewer is still allowed to watch. onCreate reads the camera ParseObject and its access
 * windows from the intent, registers a connectivity receiver and picks a player: ExoPlayer when
 * the camera has a non-empty hlsURL, otherwise the checkVideoState path. Each start of playback
 * arms a one-minute timer. While isVideoPlaying is set, that timer either arms itself again or
 * shows a dialog that closes the screen. The VideoView path retries on errors and can hand the
 * stream to an external app, while ExoPlayer is rebuilt in onResume and released in onDestroy.
 */
package com.quavilor.activity.cctv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared flags and counters are read by callbacks that run later on the main thread (handler,
 * timers, player listeners), so their values persist across playback attempts.
 */
public class JuniorCCTVVideoStreamingActivity extends Activity {

    VideoView videoView;
    TextView textView, progressTv, titleTv;
    RelativeLayout infoLayout;
    ParseObject cameraObject;
    ImageButton videoRetryButton;
    /**
     * Incremented once per reRequest run and never reset, so the retry chain stops for good once
     * it reaches 10.
     */
    int retryCount = 0;
    /**
     * Counts VideoView errors across every playVideo call, so the fallback branches in the error
     * listener apply from the second error onward.
     */
    int playRetry = 0;
    PowerMenu dialogMenu;
    TextView clockTv, networkStateTv;

    View videoViewLine;
    CircularProgressBar circularProgressBar;
    String cloudId;
    boolean isVideoHere = false;
    /**
     * Gates both the restart in onResume and the re-arming of the access timer; goBack,
     * onBackPressed and onDestroy clear it.
     */
    boolean isVideoPlaying = false;

    /**
     * Each element is expected to carry startTime and endTime dates; the intent extra replaces
     * this list and may leave it null.
     */
    List<ParseObject> accessObjects = new ArrayList<>();

    String WOWZA_URL = "https://cloud.wowza.com/api/v1/";


    StyledPlayerView playerView;
    SimpleExoPlayer player;
    String videoUrl;
    boolean activityVisible = true;
    /**
     * Set on the ExoPlayer path; it stops the VideoView error handler from calling
     * requestVideoStream.
     */
    boolean isHLSVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the video out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_junior_cctv_video_streaming);
        videoView = findViewById(R.id.videoView);
        textView = findViewById(R.id.tv);
        progressTv = findViewById(R.id.progress_tv);
        titleTv = findViewById(R.id.title);
        clockTv = findViewById(R.id.timerTv);
        networkStateTv = findViewById(R.id.networkStateTv);
        infoLayout = findViewById(R.id.info_layout);
        videoRetryButton = findViewById(R.id.videoRetryButton);
        circularProgressBar = findViewById(R.id.progress_bar);
        videoViewLine = findViewById(R.id.videoViewLine);
        playerView = findViewById(R.id.exo_player);

        textView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        // A missing extra or a failed cast is printed and skipped, so the later fields keep their
        // defaults.
        try {
            cloudId = getIntent().getStringExtra("cloudId");
            Object object = getIntent().getExtras().get("CAMERA");
            if(object!=null){
                cameraObject = (ParseObject) object;
                titleTv.setText(cameraObject.getString("name"));
            }
            // getSerializable returns null when the extra is absent, which is why
            // updateCameraStatus checks accessObjects for null.
            accessObjects = (List<ParseObject>) getIntent().getExtras().getSerializable("ACCESS_OBJECTS");
        // Paired with unregisterReceiver in onDestroy, which catches the IllegalArgumentException
        // thrown if this line never ran.
        registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }catch(Exception e){
            e.printStackTrace();
        }

        textView.setText("start camera for video stream");
        progressTv.setText("Connecting to camera...");


        // A present, non-empty hlsURL selects ExoPlayer. Setting isVideoPlaying here makes
        // onResume replay the stream and keeps the access timer re-arming.
        if(cameraObject.get("hlsURL")!=null&&cameraObject.getString("hlsURL").length()>0){
            videoUrl = cameraObject.getString("hlsURL");
            isHLSVideo = true;
            isVideoPlaying = true;
            playVideoOnExo(videoUrl);
        }else{
            checkVideoState();
        }
        // Marks the camera as having a client and saves it without blocking the UI thread.
        cameraObject.put("clientConnections", 1);
        cameraObject.saveInBackground();
    }




    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        // On first launch onResume runs right after onCreate, so an HLS stream is built twice;
        // playVideoOnExo releases the earlier player before creating the next one.
        if(isVideoPlaying) {
            circularProgressBar.setVisibility(View.VISIBLE);
            videoViewLine.setVisibility(View.GONE);
            playVideoOnExo(videoUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    public void checkVideoState() {
    }

    public void requestVideoStream() {
    }

    public void startVideoStream() {
    }

    /**
     * Each call schedules one check five seconds later on the main thread. Once retryCount reaches
     * exactly 10, that run skips checkVideoState and the chain stops.
     */
    public void reRequest() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                retryCount++;
                if(retryCount>0){
                    progressTv.setText("Still loading, Just a moment..");
                }
                if (retryCount != 10)
                    checkVideoState();
            }
        }, 5000);
    }

    /**
     * Every call also starts a new access timer through updateCameraStatus, so repeated calls, for
     * example from onResume, leave several timers running side by side.
     */
    public void playVideoOnExo(String url){
        circularProgressBar.setVisibility(View.GONE);
        progressTv.setVisibility(View.GONE);
        updateCameraStatus();
        // Releases the old player first so that only one player holds decoder and network
        // resources before it is replaced.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        playerView.setPlayer(player);
        // The listener only logs events, errors and loading changes. The manifest cast assumes the
        // current source is HLS whenever a manifest exists.
        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Object manifest = player.getCurrentManifest();
                if (manifest != null) {
                    HlsManifest hlsManifest = (HlsManifest) manifest;
                }
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Log.d("ADDD",events.toString());
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("ADDD",error.toString());
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Log.d("ADDD Loading",isLoading?"true":"false");

            }
        });
    }


    /**
     * VideoView path: starts the stream, arms the access timer and installs the listeners that
     * drive the spinner and the retry logic.
     */
    public void playVideo(String url) {
        videoRetryButton.setVisibility(View.GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        progressTv.setVisibility(View.GONE);
        textView.setText("CCTV video is playing");
        updateCameraStatus();
        // Shows the spinner during buffering and hides it when frames render or buffering ends.
        // Returning false leaves the event to VideoView as well.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int arg2) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    infoLayout.setVisibility(View.VISIBLE);
                    circularProgressBar.setVisibility(View.GONE);
                    videoViewLine.setVisibility(View.VISIBLE);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    circularProgressBar.setVisibility(View.VISIBLE);
                    videoViewLine.setVisibility(View.GONE);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    circularProgressBar.setVisibility(View.GONE);
                    videoViewLine.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Example: a first MEDIA_ERROR_SERVER_DIED makes playRetry 1, so playback restarts; a
        // second makes it 2 and hands the URL to an external player. For other errors, the first
        // one re-requests the stream (non-HLS only) and the second shows the retry button.
        // Returning true marks the error as handled, so VideoView calls no completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "RETRY ");

                playRetry++;
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    if (playRetry >= 2) {

                        externalVideoPlayer();

                    } else {

                        videoView.stopPlayback();
                        playVideo(videoUrl);

                    }


                } else {
                    if (playRetry >= 2) {
                        circularProgressBar.setVisibility(View.GONE);
                        videoRetryButton.setVisibility(View.VISIBLE);
                        videoViewLine.setVisibility(View.GONE);

                    } else {
                        videoView = findViewById(R.id.videoView);
                        if(!isHLSVideo)
                        requestVideoStream();


                    }
                }

                return true;
            }
        });


    }

    public void externalVideoPlayer() {
        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
        vlcIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        startActivity(vlcIntent);
        finish();
    }


    /**
     * Click handler wired from the layout; it hides the button and starts the state check again.
     */
    public void videoRetry(View view) {
        videoRetryButton.setVisibility(View.GONE);
        checkVideoState();
    }

    /**
     * Waits 60 seconds (ticks every 10 s are ignored). If playback is still on, the user type is 1
     * and access windows exist, the timer re-arms while any window contains the current time and
     * otherwise shows the access dialog. For other user types, or with no windows, it ends without
     * re-arming.
     */
    public void updateCameraStatus() {
        new CountDownTimer(60000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(isVideoPlaying){
                    boolean valid = false;
                    if (accessObjects != null && accessObjects.size() > 0 && JuniorBaseActivity.getApplicationUserType() == 1) {
                        for (ParseObject ob : accessObjects) {
                            Date differentStartTime = ob.getDate("startTime");
                            Date differentEndTime = ob.getDate("endTime");
                            boolean validS1 = compareTime(differentStartTime, differentEndTime);
                            if (validS1) {
                                valid = true;
                            }
                        }
                        if (valid) {
                            updateCameraStatus();
                        } else {
                            readAlertDialog();
                        }
                    }
                }

            }
        }.start();
    }


    // Checks whether the current time of day (in minutes) lies within the given window
    public boolean compareTime(Date differentStartTime, Date differentEndTime) {
        boolean valid = false;
        Calendar c_cctv_now = Calendar.getInstance();
        Calendar c_cctv_start = DateToCalendar(differentStartTime);
        Calendar c_cctv_end = DateToCalendar(differentEndTime);

        // Only the time of day is compared, as minutes since midnight, with both bounds inclusive.
        // For example, 14:35 becomes 875, which lies within 09:00–17:00 (540–1020).
        int nowMin = (c_cctv_now.get(Calendar.HOUR_OF_DAY) * 60) + c_cctv_now.get(Calendar.MINUTE);
        int startMin = (c_cctv_start.get(Calendar.HOUR_OF_DAY) * 60) + c_cctv_start.get(Calendar.MINUTE);
        int endMin = (c_cctv_end.get(Calendar.HOUR_OF_DAY) * 60) + c_cctv_end.get(Calendar.MINUTE);

        if (nowMin >= startMin && nowMin <= endMin) {
            valid = true;
        }
        return valid;
    }


    /**
     * Uses the default time zone and locale, so the hour read back is local time.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Lists every window in 12-hour form, for example "09:00 AM to 05:00 PM", one per line.
     * deleteCharAt removes the final newline.
     */
    public void readAlertDialog() {

        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        StringBuilder sb = new StringBuilder(
                cameraObject.getString("name") + " access available only during these timings. ");
        sb.append("\n");
        for (ParseObject ob : accessObjects) {
            Date differentStartTime = ob.getDate("startTime");
            Date differentEndTime = ob.getDate("endTime");
            sb.append(df.format(differentStartTime));
            sb.append(" to ");
            sb.append(df.format(differentEndTime));
            sb.append("\n");
        }
        sb.deleteCharAt(sb.length() - 1);

        int dialogBoxWidth = (int) (JuniorBaseActivity.getWidth() * 0.7);
        // The menu is built fresh on each call, so it is not yet showing and the else branch
        // displays it.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogBoxWidth)
                .setSelectedEffect(false)
                .setFocusable(false)

                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View view = findViewById(R.id.streaming_layout);
            View footerView = dialogMenu.getFooterView();
            View dividerView = footerView.findViewById(R.id.divider_line);
            TextView btnOK = footerView.findViewById(R.id.textView_yes);
            TextView btnNo = footerView.findViewById(R.id.textView_no);
            TextView message = footerView.findViewById(R.id.dialog_message);
            // Only the OK button is kept; the divider and No button are hidden, so the dialog
            // reads as a notice.
            dividerView.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            message.setText(sb);
            btnOK.setText("OK");
            dialogMenu.showAtCenter(view);

            // Any touch on the dialog dismisses it and closes the streaming screen. Returning
            // false lets the touch continue to the popup.
            dialogMenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dialogMenu.dismiss();
                    finish();
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes any pending timer finish do nothing after the screen is gone.
        isVideoPlaying = false;
        if (player != null) {
            player.release();
        }
        try {
            unregisterReceiver(mConnReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void goBack(View view) {
        this.isVideoPlaying = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; the flag is cleared afterwards so later
        // timer callbacks stop.
        this.isVideoPlaying = false;
    }

    /**
     * Toggles only the VideoView between 0 and 90 degrees; the ExoPlayer view is not rotated.
     */
    public void onClickRotate(View view) {
        if(videoView.getRotation()==90)
            videoView.setRotation(0);
        else
            videoView.setRotation(90);
    }


    /**
     * Shows the network warning while the reported network is not connected and hides it once it
     * is; the other extras read here are not used.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (currentNetworkInfo.isConnected()) {
                networkStateTv.setVisibility(View.GONE);
            } else {
                networkStateTv.setVisibility(View.VISIBLE);
            }
        }
    };


}
