/*
 * Takes a video path from the launching intent, shows its thumbnail, and either compresses it into
 * a timestamped file under external storage or uses it as is, then uploads it to Parse. The upload
 * is a chain in which each step starts only from the previous step's success callback: a JPEG
 * thumbnail file, then the video file, then an "Album" object that references both and carries a
 * random albumId. On final success the result intent returns the albumId and the original path,
 * the compressed copy is deleted, and the record is inserted locally through DBUtil. processVideo
 * must run first, because it sets outputPath and videoName, which compress, saveVideoInParse and
 * deleteFile all read.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavilor.R;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.vincent.videocompressor.VideoCompress;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.UUID;

public class JuniorVideoImageUploadingActivity extends JuniorBaseActivity {
    private String videoPath;
    private ImageView thumbnailImage;
    private ImageButton playButton;
    private TextView progressTv, statusTv;
    private String outputPath, videoName;
    /**
     * Overwritten from the "isCompression" extra, which also defaults to true; it chooses between
     * compressing and uploading directly, and whether deleteFile runs after the upload.
     */
    private boolean isCompression = true;
    /**
     * Screen size in pixels, read in onCreate; only width is read afterwards, in showProgress.
     */
    private int width, height;
    private RelativeLayout progressLayout;
    private TextView headerName;
    private TextView backButton;
    private Button doneButton;
    private ProgressBar progressBar;
    private ImageView gifImageView;
    /**
     * Set only after the Album save succeeds; onClickDone reads albumId from it, so onClickDone
     * needs the upload to have finished first.
     */
    private ParseObject videoObject;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_junior_video_image_uploading);
        thumbnailImage = findViewById(R.id.video_thumbnail);
        playButton = findViewById(R.id.play_button);
        progressTv = findViewById(R.id.progress_text);
        statusTv = findViewById(R.id.statusTv);
        progressLayout = findViewById(R.id.progress_layout);
        headerName = findViewById(R.id.headertypename);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.done_button);
        // Stays unclickable until the Album record is saved.
        doneButton.setClickable(false);
        progressBar = findViewById(R.id.progressbar);
        gifImageView = findViewById(R.id.loading_gif_image_view);
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(
                DiskCacheStrategy.NONE)).into(gifImageView);
        // The animated image is loaded now but hidden until compression starts.
        gifImageView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        isCompression = getIntent().getBooleanExtra("isCompression", true);
        videoPath = getIntent().getStringExtra("videoPath");
        processVideo();
    }

    public void onClickGoBack(View view) {
        finish();
    }

    public void processVideo() {
        // Previews the source video before any compression or upload work.
        Bitmap image = createThumbnailFromPath(videoPath, 2);
        Glide.with(this).load(image).into(thumbnailImage);
        // The trailing slash lets outputPath + videoName form the full file path.
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Media/lilTriangleVideos/";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Calendar calendar = Calendar.getInstance();
        // Gives user ID "u1" at 12345 ms the name "u1_12345.mp4"; it names both the compressed
        // file and the uploaded Parse file, even when no compression happens.
        videoName = juniorPreferences.getUserID() + "_" + calendar.getTimeInMillis() + ".mp4";
        if (isCompression) {
            compress();
        } else {
            saveVideoInParse(videoPath);
        }
    }

    public void compress() {
        // The compressor writes to outputPath + videoName; onSuccess hands that compressed file to
        // the upload chain.
        VideoCompress.compressVideoLow(videoPath, outputPath + videoName, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                gifImageView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                statusTv.setText("Compressing Video");
            }

            @Override
            public void onSuccess() {
                saveVideoInParse(outputPath + videoName);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(float percent) {
                // The percent is truncated, so 42.7 shows as "42%".
                progressTv.setText((int) percent + "%");
            }
        });
    }

    public void saveVideoInParse(String path) {
        try {
            File videoFile = new File(path);
            // The length is cast to int and the whole file is held in memory as one byte array.
            int size = (int) videoFile.length();
            byte[] vData = new byte[size];
            String name = videoName;
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(videoFile));
            bufferedInputStream.read(vData, 0, vData.length);
            bufferedInputStream.close();
            final ParseFile videoParseFile = new ParseFile(name, vData);
            statusTv.setText("Uploading Video");

            // The thumbnail is taken from the file actually uploaded, which is the compressed copy
            // when compression ran, and is encoded as JPEG at quality 60.
            Bitmap image = createThumbnailFromPath(path, 1);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] imageData = stream.toByteArray();
            final ParseFile thumbnailFile = new ParseFile("file.jpg", imageData);
            // Upload the thumbnail first, then the video, then the album record referencing both
            thumbnailFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        videoParseFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    final ParseObject parseObject = new ParseObject("Album");
                                    parseObject.put("video", videoParseFile);
                                    parseObject.put("thumbnailImage", thumbnailFile);
                                    parseObject.put("albumId", UUID.randomUUID().toString());
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // Same failure handling as the earlier steps: a status
                                            // message, and no result is set.
                                            if (e != null) {
                                                showUploadFailed(e);
                                                return;
                                            }
                                            Log.d("PROGRESS ", "saved");
                                            statusTv.setText(" Video Uploaded");
                                            progressTv.setText("100%");
                                            // Must be assigned before onClickDone, which reads
                                            // albumId from it.
                                            videoObject = parseObject;
                                            gifImageView.setVisibility(View.INVISIBLE);
                                            if (isCompression) {
                                                deleteFile();
                                            }
                                            // Sets the result and calls finish, but the rest of
                                            // this callback still runs, including the local
                                            // database insert.
                                            onClickDone(null);
                                            doneButton.setClickable(true);
                                            doneButton.setVisibility(View.VISIBLE);
                                            progressLayout.setVisibility(View.GONE);
                                            try {
                                                // A failed local insert is only logged; the upload
                                                // and result are not affected.
                                                DBUtil.insertAlbum(parseObject);
                                            } catch (SQLException exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    showUploadFailed(e);
                                }
                            }
                        }, new ProgressCallback() {
                            @Override
                            public void done(Integer progress) {
                                // Display stops at 99, so "100%" appears only once the Album
                                // record has saved.
                                if (progress <= 99) {
                                    progressTv.setText(progress + "%");
                                }

                                Log.d("PROGRESS ", "" + progress);
                            }
                        });
                    } else {
                        showUploadFailed(e);
                    }
                }
            });
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Leaves the progress layout visible and the done button unclickable, so no result is
     * returned.
     */
    private void showUploadFailed(ParseException e) {
        e.printStackTrace();
        statusTv.setText("Upload Failed");
        gifImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tries three deletions in turn: the plain path, then the canonical path, then the context's
     * deleteFile by name, which looks in the app's private files directory. Exceptions are logged
     * only.
     */
    public void deleteFile() {
        try {
            File fileToDelete = new File(outputPath + videoName);
            fileToDelete.delete();
            if (fileToDelete.exists()) {
                fileToDelete.getCanonicalFile().delete();
                if (fileToDelete.exists()) {
                    getApplicationContext().deleteFile(fileToDelete.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The kind value is passed unchanged to ThumbnailUtils.
     */
    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Maps a two-stage progress onto 0 to 100: stage 2 covers 50 to 100 and any other stage covers
     * 0 to 50, so progress 80 gives 90 in stage 2 and 40 otherwise.
     */
    public void showProgress(int stage, float progress) {
        int max = width / 2;
        if (stage == 2) {
            max = width / 2;
            final int percent = (int) (progress / 2) + 50;

            progressTv.setText(percent + "%");
            progressBar.setProgress(percent);
        } else {
            int percent = (int) (progress / 2);
            progressTv.setText(percent + "%");
            progressBar.setProgress(percent);
        }
    }

    public void videoUploadActivity(String path) {
        Intent intent = new Intent(this, JuniorVideoPlayerActivity.class);
        intent.putExtra("videoPath", path);
        startActivity(intent);
    }

    /**
     * Plays the original source path, not the compressed copy.
     */
    public void onClickPlayVideo(View view) {
        videoUploadActivity(videoPath);
    }

    /**
     * Returns the uploaded albumId and the original local path to the caller, then closes.
     */
    public void onClickDone(View view) {
        Intent intent = new Intent();
        intent.putExtra("videoAlbumId", videoObject.getString("albumId"));
        intent.putExtra("localVideoPath", videoPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
