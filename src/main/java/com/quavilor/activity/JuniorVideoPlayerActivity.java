/*
 * Plays one video full screen: a local path or a URI with a scheme goes into a VideoView centred
 * on a black frame, with a MediaController for the controls, and playback pauses when the activity
 * leaves the foreground.
 */
package com.quavilor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the video at extra "videoPath" (a local path or a URL) full screen with playback controls.
 */
public class JuniorVideoPlayerActivity extends JuniorBaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra("videoPath");
        if (videoPath == null) {
            finish();
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoPath.contains("://") ? Uri.parse(videoPath) : Uri.fromFile(new File(videoPath)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null only when onCreate finished early for a missing path.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
