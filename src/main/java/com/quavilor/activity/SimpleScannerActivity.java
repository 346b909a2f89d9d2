/*
 * Runs a full-screen ZXing camera scanner and returns the decoded text to the caller as the
 * "SCAN_RESULT" extra with RESULT_OK, playing a short sound and finishing at once. The user can
 * toggle the flash and flip the camera; mFlash and mCameraId hold those choices so onResume
 * restarts the chosen camera, while onPause and onDestroy stop it. For user type 2 a self check-in
 * button returns the school's branch id through the same extra instead of a scanned code.
 */
package com.quavilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.quavilor.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends JuniorBaseActivity implements ZXingScannerView.ResultHandler{

    private ZXingScannerView mScannerView;
    private Button selfScanButton;
    private static final String FLASH_STATE = "FLASH_STATE";
    /**
     * Current torch state, flipped by the flash button and pushed to the scanner each time.
     */
    private boolean mFlash = false;
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private boolean isFirst = true;
    private boolean mAutoFocus = true;
    /**
     * 0 means the scanner's default camera and 1 means camera id 1; the flip button alternates
     * between them.
     */
    private int mCameraId = 0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_simple_scanner);

        mScannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
        selfScanButton = (Button) findViewById(R.id.self_scan_button);

        // Self check-in is offered only when the user type is 2.
        if(getApplicationUserType()== 2){
            selfScanButton.setVisibility(View.VISIBLE);
        }
        else{
            selfScanButton.setVisibility(View.GONE);
        }

        try {
            String manufacturer = Build.MANUFACTURER;
            if(manufacturer.length() > 0) {
                // On devices whose manufacturer string contains "HUAWEI" or "huawei", the preview
                // aspect tolerance is widened to 0.5; any error here is only printed.
                if (manufacturer.contains("HUAWEI") || manufacturer.contains("huawei") || manufacturer.equalsIgnoreCase("HUAWEI")) {
                    mScannerView.setAspectTolerance(0.5f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Applies the initial flash and autofocus settings before the camera is started in
        // onResume.
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);


        // FLASH
        LinearLayout flashToggleButton = (LinearLayout)findViewById(R.id.flashIconButton);
        final ImageView flashToggleIcon = (ImageView) findViewById(R.id.flashIcon);
        // Toggles the torch and swaps the icon to match the new state.
        flashToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFlash){
                    mFlash = false;
                    flashToggleIcon.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
                    mScannerView.setFlash(mFlash);
                }else{
                    mFlash = true;
                    flashToggleIcon.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);
                    mScannerView.setFlash(mFlash);
                }

            }
        });


        // FLIP
        LinearLayout flipButton = (LinearLayout)findViewById(R.id.flip_layout);
        final ImageView flipIcon = (ImageView) findViewById(R.id.flip_button);

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running camera is stopped before the other one is opened.
                mScannerView.stopCamera();
                if(mCameraId==0){
                    mCameraId = 1;
                    mScannerView.startCamera(mCameraId);
                }
                else if(mCameraId==1){
                    mCameraId = 0;
                    mScannerView.startCamera();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set on every resume, before the camera starts.
        mScannerView.setResultHandler(this);

        if(!isFirst){
            mScannerView.stopCamera();
            isFirst = false;
        }
        // Reopens the camera last chosen by the flip button.
        if(mCameraId==0) {
            mScannerView.startCamera();
        }
        else if(mCameraId==1){
            mScannerView.startCamera(mCameraId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in front.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // Stops the camera first so no second result arrives while finishing.
        mScannerView.stopCamera();
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT",result.getText());
        setResult(Activity.RESULT_OK, intent);
        try {
            // If MediaPlayer.create fails and returns null, the call throws inside the try; the
            // result is already set, so the activity still finishes.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.bleep);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The player is released once the sound finishes, after the activity may
                    // already be gone.
                    player.release();
                }
            });
            mp.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Finishes right away without waiting for the sound.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    public void backToHomeScreen(View view) {
        finish();
    }

    /**
     * Returns the branch id from getSuperSchool as if it had been scanned, with the same sound and
     * finish as a real scan.
     */
    public void onClickSelfCheckIn(View view) {
        mScannerView.stopCamera();
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT",JuniorBaseActivity.getSuperSchool().getBranchId());
        setResult(Activity.RESULT_OK, intent);
        try {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.bleep);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }
}
