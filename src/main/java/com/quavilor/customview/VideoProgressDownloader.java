package com.quavilor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

/**
 * Video attachment of a message: its thumbnail with a play mark once downloaded,
 * or a spinning progress while the video is still downloading.
 */
public class VideoProgressDownloader extends RelativeLayout {

    private final ImageView thumbnail;
    private final ImageView playIcon;
    private final ProgressBar progressBar;

    public VideoProgressDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setAdjustViewBounds(true);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams centered = new LayoutParams(size, size);
        centered.addRule(CENTER_IN_PARENT);
        playIcon = new ImageView(context);
        playIcon.setImageResource(android.R.drawable.ic_media_play);
        addView(playIcon, centered);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(centered));

        setGravity(Gravity.CENTER);
        downloadStatus(false);
    }

    /**
     * @param downloaded true once the video is on the device
     */
    public void downloadStatus(boolean downloaded) {
        playIcon.setVisibility(downloaded ? VISIBLE : GONE);
        progressBar.setVisibility(downloaded ? GONE : VISIBLE);
    }

    /**
     * @param path local path or URL of the video's thumbnail image
     */
    public void setThumbnail(String path) {
        if (path == null || path.length() == 0) {
            thumbnail.setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(path).into(thumbnail);
    }
}
