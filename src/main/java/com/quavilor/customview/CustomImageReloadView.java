/*
 * Hosts one zoomable image together with a reload button, a download button area and two progress
 * indicators, all inflated from custom_image_download. Clicks on the reload button go to a single
 * OnRefreshClickListener, which setOnClick and setMyListen both set. The listener receives the
 * whole view, so it can read getPosition. Callers set the position and a Glide RequestManager,
 * which this class only stores.
 */
package com.quavilor.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
import com.quavilor.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class CustomImageReloadView extends RelativeLayout implements View.OnClickListener {


    LayoutInflater mInflater;

    private TouchImageView imageView;
    private ImageButton clickBtn;
    public RelativeLayout imageDownloadLayout;

    private ProgressBar progress;
    private CircularProgressBar circularProgressBar;

    /**
     * Set through either setOnClick or setMyListen. A listener must be registered before the
     * reload button is clicked.
     */
    OnRefreshClickListener myListen;

    private int position;

    public RequestManager requestManager;

    public CustomImageReloadView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Must run once, before any getter is used, because the child fields stay null until the
     * layout is inflated.
     */
    public void init() {
        mInflater.inflate(R.layout.custom_image_download, this, true);
        imageView = (TouchImageView) findViewById(R.id.custom_image_view);
        clickBtn = (ImageButton) findViewById(R.id.reload);
        progress = (ProgressBar) findViewById(R.id.load_progress);
        imageDownloadLayout = (RelativeLayout) findViewById(R.id.downloadButton);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.circular_progress_bar);
        clickBtn.setOnClickListener(this);
    }

    public TouchImageView getImageHolder() {
        return imageView;
    }

    public ImageButton getClickBtn() {
        return clickBtn;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    @Override
    public void onClick(View v) {
        // The view itself is passed rather than the button, so the listener can cast it and read
        // its position or request manager.
        myListen.onClickListen(this);
    }

    public void setOnClick(OnRefreshClickListener listen) {
        this.myListen = listen;
    }

    public interface OnRefreshClickListener {
        void onClickListen(View v);
    }

    public OnRefreshClickListener getMyListen() {
        return myListen;
    }

    public void setMyListen(OnRefreshClickListener myListen) {
        this.myListen = myListen;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * true means the download has finished, which hides the circular progress bar; false shows it
     * again.
     */
    public void setStatus(boolean downloadStatus) {
        if(downloadStatus)
            circularProgressBar.setVisibility(GONE);
        else
            circularProgressBar.setVisibility(VISIBLE);
    }

    /**
     * The double is narrowed to float and passed through as is, so the caller must use the bar's
     * own progress scale.
     */
    public void setProgress(double progress) {
        circularProgressBar.setProgress((float) progress);
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }
}
