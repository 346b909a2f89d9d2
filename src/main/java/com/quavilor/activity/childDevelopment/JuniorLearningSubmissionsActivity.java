/*
 * Lists and uploads the documents, photos and videos a kid has submitted for one learning
 * activity, all stored as Parse "Files" rows that share a folderId. On start,
 * FilesAndTrackingObjects loads the kid's OnlineLearningTracking rows for the activity in the
 * background. It picks or creates the folderId, merges any other folder ids into it and copies the
 * matching Files rows into the local DB, and then getFilesForList shows them. Picks go from the
 * icon menu through checkPermission to a picker, and onActivityResult routes each result to
 * prepareFileList, createPhotoFiles or videoUploadActivity. Each upload path puts placeholder rows
 * at the head of filesList, uploads, then swaps in a row rebuilt by DBUtil.createFilesFromParse.
 * The upload paths read folderId, isNewFolderId and trackingObjects, so they depend on the initial
 * load having finished.
 */
package com.quavilor.activity.childDevelopment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.R;
import com.quavilor.activity.JuniorAlbumTagActivity;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorFilePickerActivity;
import com.quavilor.adapter.FileListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.powermenu.IconMenuAdapter;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.model.Files;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.vincent.videocompressor.VideoCompress;
import com.yanzhenjie.album.AlbumFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * The screen is editable only for user type 1; other user types see a read-only list, which is
 * filled only once the activity counts as submitted.
 */
public class JuniorLearningSubmissionsActivity extends JuniorBaseActivity {
    /**
     * Request codes that onActivityResult switches on; each picker is started with one of them.
     */
    private static final int REQUEST_PICK_FILE = 3;
    private static final int VIDEO_REQUEST = 4;
    private static final int VIDEO_UPLOAD_RESPONSE = 5;
    private static final int ALBUM_REQUEST = 7;

    private TextView activityNameTv, infoTv,info2Tv;
    private RecyclerView fileRecyclerView;
    private ImageButton addFileButton;

    private FileListAdapter fileListAdapter;
    /**
     * folderId stays null until the background load sets it from a tracking row or a new UUID;
     * activityId comes from the "LearningActivity" intent extra.
     */
    private String folderId = null, activityId;
    private List<Files> filesList;
    private MyCustomProgressDialog progressDialog;
    /**
     * isNewFolderId marks a folderId generated on this screen, which must still be written back to
     * the tracking rows. isUploading makes checkPermission refuse new picks. isSubmitted is true
     * when any tracking row has ratingValue 100.
     */
    private boolean isMultiImage = false, isNewFolderId = false, isUploading = false ,isSubmitted;
    private ArrayList<AlbumFile> mAlbumFiles;
    private Kid kid;

    private CustomPowerMenu iconMenu;
    /**
     * The item type (1 video, 2 photos, 3 document) is set in getIconPowerMenu and dispatched by
     * checkPermission after storage permission is granted.
     */
    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int i, IconPowerMenuItem item) {
            checkPermission(item.getType());
            iconMenu.dismiss();
        }
    };
    /**
     * trackingObjects holds the kid's tracking rows for this activity, and the upload paths write
     * folderId into them; fileResources holds the Files rows fetched for every folder id found.
     */
    private List<ParseObject> trackingObjects, fileResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_documents);
        activityNameTv = (TextView) findViewById(R.id.activityNameTv);
        fileRecyclerView = (RecyclerView) findViewById(R.id.fileListView);
        addFileButton = (ImageButton) findViewById(R.id.addFileButton);
        infoTv = (TextView) findViewById(R.id.infoTv);
        info2Tv = (TextView) findViewById(R.id.info2Tv);


        // Vertical list; each rebuild of filesList installs a new FileListAdapter on this view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        fileRecyclerView.setLayoutManager(layoutManager);

        // This dialog covers the initial load only: it is shown in onPreExecute and dismissed in
        // onPostExecute, and onSaveFile also dismisses it. A failure to make its window
        // transparent is only logged.
        this.progressDialog = new MyCustomProgressDialog(this, "Loading...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The kid comes from the serializable "kidobject" extra, or falls back to getSuperKid; any
        // exception on the way is only logged.
        try {
            Bundle bundle = getIntent().getExtras();
            Serializable kidSerializableObject = bundle
                    .getSerializable("kidobject");
            if (kidSerializableObject != null) {
                kid = (Kid) kidSerializableObject;
            }

            if (kid == null) {
                kid = getSuperKid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        activityId = getIntent().getStringExtra("LearningActivity");

        // The activity name is read from the local DB; if no row is found, the title is left as
        // the layout sets it.
        try {
            LearningActivity activity = LearningUtil.getLearningActivityFromDB(activityId);
            if (activity != null){
                activityNameTv.setText(activity.getLearningActivityName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // User type 1 gets the add button and the menu. Any other type gets a read-only text built
        // from kid.getName(), so kid must be set by this point.
        if (getApplicationUserType() == 1){
            addFileButton.setVisibility(View.VISIBLE);
            iconMenu = getIconPowerMenu(this, this, onIconMenuItemClickListener);
            infoTv.setText("Here parent can upload there child's completed worksheets/tasks related to the above mentioned activity.");
            infoTv.append("\n");
            infoTv.append("Please click on PLUS button at bottom right corner to upload Photo/Document ");
        }else {
            addFileButton.setVisibility(View.GONE);
            infoTv.setText("Here teacher can see all "+ kid.getName() +"'s completed worksheets/tasks related to the above mentioned activity.");
        }
        // The list is filled only after the background load completes, in its onPostExecute.
        new FilesAndTrackingObjects().execute();
    }

    /**
     * Click handler wired from the layout; it closes the screen.
     */
    public void leftButtonClicked(View v) {
        finish();
    }

    /**
     * Reads every locally stored Files row whose folderId column matches the current folderId. The
     * background load fills that table. Replaces filesList and the adapter. For user type 1, it
     * warns that the school can't see the files while the activity is not yet submitted.
     */
    public void getFilesForList() {
        try {
            // If folderId is still null here, the query runs with a null value.
            filesList = DBUtil.getAllFilesFromDB("folderId", folderId);
            if (filesList.size() > 0) {
                infoTv.setVisibility(View.GONE);
                fileListAdapter = new FileListAdapter(this, this, filesList, true);
                fileRecyclerView.setAdapter(fileListAdapter);
                if (JuniorBaseActivity.getApplicationUserType() == 1){
                    if (!isSubmitted){
                        info2Tv.setText("School can't see these documents until you mark activity as completed");
                    }else {
                        info2Tv.setText("");
                    }
                }else {
                    info2Tv.setText("");
                }
            } else {
                infoTv.setVisibility(View.VISIBLE);
                info2Tv.setText("");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the upload menu. The menu exists only for user type 1, which is also the only type
     * that sees the add button.
     */
    public void onClickAddFile(View v) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
        } else {
            iconMenu.showAsDropDown(v,370, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Documents over 10 MiB are refused. For example, 10485761 bytes is more than
                // 10485760, and 10485761 / 1024 / 1024 = 10, which is at least 10, so the toast
                // shows. A file of exactly 10485760 bytes passes.
                case REQUEST_PICK_FILE:
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File(data.getStringExtra("file_path"));
                        long fileSizeInByte = selectedFile.length();
                        long fileSizeInKB = fileSizeInByte / 1024;
                        long fileSizeInMB = fileSizeInKB / 1024;
                        if (fileSizeInByte > 10 * 1024 * 1024) {
                            if (fileSizeInMB >= 10) {
                                Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        prepareFileList();
                    }
                    break;
                case VIDEO_REQUEST:
                    // The content Uri is turned into a file path, because the size and metadata
                    // checks and the later upload all read from a path.
                    Uri uri = data.getData();
                    String videoPath = getPath(uri, JuniorLearningSubmissionsActivity.this);
                    videoUploadActivity(videoPath);
                    break;
                case VIDEO_UPLOAD_RESPONSE:
                    // Stores the album id and local path that come back from this request; nothing
                    // else on this screen reads videoAlbumId.
                    videoAlbumId = data.getStringExtra("videoAlbumId");
                    localVideoPath = data.getStringExtra("localVideoPath");
                    break;
                case ALBUM_REQUEST:
                    // The album picker returns its selection as a serializable list under
                    // "mAlbumFiles"; createPhotoFiles iterates it directly.
                    mAlbumFiles = (ArrayList<AlbumFile>) data.getExtras().getSerializable("mAlbumFiles");
                    if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                        isMultiImage = true;
                    }
                    createPhotoFiles();
                    break;
            }
        }
    }

    /**
     * selectedFile is the last picked document; onActivityResult sets it, and prepareFileList and
     * onSaveFile read it.
     */
    private File selectedFile;

    /**
     * Adds a placeholder row for the picked document at the head of the list, then starts its
     * upload. onSaveFile later overwrites index 0 with the saved row, so the placeholder must go
     * first.
     */
    public void prepareFileList() {
        Files files = new Files();
        files.setLocalFilePath(selectedFile.getPath());
        files.setFolderId(folderId);
        // A folderId generated on this screen is written into every tracking row, so the next load
        // of this screen finds the same folder. The save runs in the background and its result is
        // not checked.
        if (isNewFolderId && trackingObjects.size() > 0) {
            List<ParseObject> list = new ArrayList<>();
            for (ParseObject p : trackingObjects) {
                p.put("folderId", folderId);
                list.add(p);
            }
            if (list.size() > 0) {
                ParseObject.saveAllInBackground(list);
            }
        }
        // The adapter is recreated rather than notified, so the list always shows the current
        // filesList object.
        if (filesList == null) {
            filesList = new ArrayList<Files>();
            filesList.add(files);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        } else {
            filesList.add(0,files);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        }

        onSaveFile(files);
    }

    /**
     * Uploads selectedFile in two steps. First the ParseFile is saved, then a "Files" object
     * carrying folderId, createdBy and the file is saved. isUploading is cleared as soon as the
     * file step finishes, whether it succeeds or fails. Any failure in either step shows the
     * "Please try again" toast.
     */
    public void onSaveFile(final Files files) {
        try {
            isUploading = true;
            final ParseObject parseObject = new ParseObject("Files");
            parseObject.put("folderId", folderId);
            parseObject.put("createdBy", juniorPreferences.getUserID());
            // The whole file is read into memory as one array, which the earlier 10 MiB limit
            // keeps small.
            int size = (int) selectedFile.length();
            byte[] bytes = new byte[size];

            String name = selectedFile.getName();
            // Every character other than letters, digits, '.' and '-' becomes '_'; for example "My
            // Work (1).pdf" becomes "My_Work__1_.pdf".
            name = name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            final ParseFile file = new ParseFile(name, bytes);
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    isUploading = false;
                    if (e == null) {
                        parseObject.put("file", file);
                        parseObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    try {
                                        progressDialog.dismiss();
                                        // The local path is put on the saved object so the row
                                        // built from it still points at the on-device copy. That
                                        // row then replaces the placeholder at index 0.
                                        parseObject.put("localFilePath", files.getLocalFilePath());
                                        Files parseFile = DBUtil.createFilesFromParse(parseObject);
                                        filesList.set(0, parseFile);
                                        fileListAdapter.notifyDataSetChanged();
                                        if (!isSubmitted){
                                            info2Tv.setText("School can't see these documents until you mark activity as completed");
                                        }else {
                                            info2Tv.setText("");
                                        }
                                    } catch (Exception error) {
                                        saveFailed();
                                    }
                                } else {
                                    saveFailed();
                                }
                            }
                        });
                    } else {
                        saveFailed();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one placeholder per picked image and inserts the whole batch at the head of the list,
     * in pick order. ImageUpload replaces entry i of filesList with the result for image i, so the
     * batch has to start at index 0.
     */
    public void createPhotoFiles() {
        List<Files> mPhotoListToSubmit = new ArrayList<>();
        for (AlbumFile entity : mAlbumFiles) {
            String imagePath = "file://" + entity.getPath();
            Files files = new Files();
            files.setLocalFilePath(imagePath);
            files.setFolderId(folderId);
            mPhotoListToSubmit.add(files);
        }
        // This is the same folderId write-back as in prepareFileList, needed when this screen
        // created the folder.
        if (isNewFolderId && trackingObjects.size() > 0) {
            List<ParseObject> list = new ArrayList<>();
            for (ParseObject p : trackingObjects) {
                p.put("folderId", folderId);
                list.add(p);
            }
            if (list.size() > 0) {
                ParseObject.saveAllInBackground(list);
            }
        }

        if (filesList == null) {
            filesList = new ArrayList<Files>();
            filesList.addAll(mPhotoListToSubmit);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        } else {
            filesList.addAll(0,mPhotoListToSubmit);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        }

        // An empty selection starts no upload.
        if (mPhotoListToSubmit.size() > 0) {
            new ImageUpload(mPhotoListToSubmit).execute();
        }
    }

    /**
     * Uploads images one after another on the background thread, using blocking Parse saves. Each
     * image is scaled down, compressed to JPEG at quality 60, saved as a ParseFile and then as a
     * "Files" row. isUploading is set in onPreExecute and cleared in onPostExecute. While it is
     * set, checkPermission starts no new pick, so the list positions this task writes to stay
     * aligned.
     */
    public class ImageUpload extends AsyncTask<Void, ParseObject, Integer> {

        List<Files> photoFiles = new ArrayList<>();

        public ImageUpload(List<Files> objects) {
            photoFiles = objects;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isUploading = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                for (int i = 0; i < photoFiles.size(); i++) {
                    final Files files = photoFiles.get(i);
                    // A missing connection only shows a toast; the loop still tries the upload,
                    // and a failure ends up in the catch below.
                    if (!checkNetworkConnection()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    String localFilePath = files.getLocalFilePath();
                    // strip the "file://" prefix
                    final String finalPath = localFilePath.substring(7, localFilePath.length());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = null;
                    // Decoding tries smaller and smaller targets in turn: 612x816, then 540x720,
                    // 483x643 and 360x480. Each step runs only if the one before returned null.
                    bitmap = GlideUtil.decodeSampledBitmapFromResource(finalPath, 612, 816);
                    if (bitmap == null) {
                        bitmap = GlideUtil.decodeSampledBitmapFromResource(finalPath, 540, 720);
                        if (bitmap == null) {
                            bitmap = GlideUtil.decodeSampledBitmapFromResource(finalPath, 483, 643);
                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(finalPath, 360, 480);
                            }
                        }
                    }
                    // As a last resort the file is decoded at full size without sampling.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(finalPath);
                    }
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                        byte[] byteArray = stream.toByteArray();

                        // The uploaded name is built from the last path segment and sanitized the
                        // same way as in onSaveFile.
                        String name = getFileName(finalPath);
                        name = name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                        final ParseFile parseFile = new ParseFile(name, byteArray);
                        parseFile.save();

                        final ParseObject parseObject = new ParseObject("Files");
                        parseObject.put("folderId", files.getFolderId());
                        parseObject.put("file", parseFile);
                        parseObject.save();
                        final int finalI = i;
                        // List and view changes run on the UI thread; entry i is the placeholder
                        // created for this image.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                parseObject.put("localFilePath", finalPath);
                                Files uploadedFiles = DBUtil.createFilesFromParse(parseObject);
                                filesList.set(finalI, uploadedFiles);
                                fileListAdapter.notifyDataSetChanged();
                                if (!isSubmitted){
                                    info2Tv.setText("School can't see these documents until you mark activity as completed");
                                }else {
                                    info2Tv.setText("");
                                }
                            }
                        });
                    } else {
                        // An image that can't be decoded gets no upload. Its placeholder stays in
                        // the list, and an "ErrorLogs" row is queued with saveEventually.
                        ParseObject parseObject = new ParseObject("ErrorLogs");
                        parseObject.put("error", "Image bitmap is null for Files: " + folderId);
                        parseObject.put("userId", juniorPreferences.getUserID());
                        parseObject.put("clint", "Android");
                        // The school id comes from getSuperSchool for user type 1, and from
                        // preferences for any other type.
                        if (getApplicationUserType() == 1){
                            parseObject.put("schoolId", getSuperSchool().getBranchId());
                        }else {
                            parseObject.put("schoolId",  juniorPreferences.getSchoolID());
                        }
                        parseObject.saveEventually();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        saveFailed();
                    }
                });
            }
            // The result value is constant; onPostExecute uses it only to clear isUploading.
            return 1;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            super.onPostExecute(success);
            isUploading = false;
        }
    }

    /**
     * Joins the last path segment from getOnlyFileName with the extension from getFileExtension.
     */
    public String getFileName(String filePath) {
        String fileName;
        fileName = getOnlyFileName(filePath);
        fileName += getFileExtension(filePath);
        return fileName;
    }

    /**
     * Returns the text from the last '.' onward, dot included; for example "a.b.png" gives ".png".
     * A name with no dot gives "".
     */
    private String getFileExtension(String name) {
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return "";
        }
        return name.substring(lastIndexOf);
    }

    /**
     * Splits on '/' and drops empty segments, so "/sdcard/DCIM/x.jpg" gives "x.jpg". A null path,
     * or one made only of slashes, gives "photo".
     */
    private String getOnlyFileName(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            StringTokenizer tk = new StringTokenizer(path, "/");
            while (tk.hasMoreTokens()) {
                segments.add(tk.nextToken());
            }
        }
        if (segments.size() > 0) {
            String fileName = segments.get(segments.size() - 1);
            return fileName;
        }
        return "photo";
    }

    /**
     * This is the single failure message used by every upload path.
     */
    public void saveFailed() {
        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * localVideoPath is the originally picked video and is stored as the saved row's
     * localFilePath. isCompression is decided in videoUploadActivity, picks the upload branch in
     * processVideo, and decides whether the compressed copy is deleted after the save.
     */
    private String localVideoPath;
    private String videoAlbumId;
    private boolean isCompression;

    /**
     * Reads the video's width, size and duration, then decides whether to upload it as is,
     * compress it first, or refuse it. Refusals, and any read error, open showMessage, which
     * offers to choose again. MediaPlayer.create returns null for a file it can't open, and a
     * missing metadata value fails in Integer.valueOf; both end in the catch below.
     */
    public void videoUploadActivity(String videoPath) {
        try {
            int width = 0, height = 0;

            MediaPlayer mp = MediaPlayer.create(JuniorLearningSubmissionsActivity.this, Uri.parse(videoPath));

            File file = new File(videoPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long fileSize = file.length();
            int timeInMillisec = mp.getDuration();
            mp.release();

            retriever.release();

            // Wide videos (over 450 pixels): up to 20 MiB (20971520 bytes) go as they are. Larger
            // ones must run no longer than 100000 ms and be no bigger than 180 MiB (188743680
            // bytes), and are then compressed. For example, width 1280 with 50 MiB and 60 s is
            // compressed, while the same file at 120 s is refused.
            if (width > 450) {
                if (fileSize <= 20971520) {
                    isCompression = false;
                } else {
                    if (timeInMillisec > 100000) {
                        showMessage("please choose video which is less then 90 secs or less then 20 MB");
                        return;
                    } else {
                        if (fileSize > 188743680) {
                            long fileInMb = fileSize / 1048576;
                            showMessage("file size is to large to share");
                            return;
                        } else {
                            isCompression = true;
                        }
                    }
                }
            } else if (width < 450 && fileSize < 19922944) {
                isCompression = false;
            } else {
                showMessage("file size is to large to share");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("could not read this video, please choose another");
            return;
        }
        processVideo(videoPath);
    }

    /**
     * Adds a placeholder row at index 0 and then uploads either the original video or a compressed
     * copy. The row's order field carries the progress: -1 here, 0 when compression starts, then
     * the upload percentage.
     */
    public void processVideo(final String videoPath) {
        Files files = new Files();
        files.setLocalFilePath(videoPath);
        files.setFolderId(folderId);
        files.setOrder(-1);
        // The same folderId write-back as the other upload paths, for a folder created on this
        // screen.
        if (isNewFolderId && trackingObjects.size() > 0){
            List<ParseObject> list = new ArrayList<>();
            for (ParseObject p: trackingObjects){
                p.put("folderId",folderId);
                list.add(p);
            }
            if (list.size() > 0){
                ParseObject.saveAllInBackground(list);
            }
        }
        if (filesList == null) {
            filesList = new ArrayList<Files>();
            filesList.add(files);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        } else {
            filesList.add(0,files);
            fileListAdapter = new FileListAdapter(this, this, filesList, true);
            fileRecyclerView.setAdapter(fileListAdapter);
            infoTv.setVisibility(View.GONE);
        }
        this.localVideoPath = videoPath;
        // Compressed copies go to a fixed directory on external storage, created when missing; the
        // result of mkdirs is not checked.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Media/lilTriangleVideos/";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Calendar calendar = Calendar.getInstance();
        // The name joins the user id and the current time in milliseconds, so user "abc" at 123 ms
        // gets "abc_123.mp4".
        final String fileName = juniorPreferences.getUserID() + "_" + calendar.getTimeInMillis() + ".mp4";
        if (isCompression) {
            compress(videoPath, path, fileName, files);
        } else {
            saveVideoInParse(videoPath, fileName, files);
        }
    }

    /**
     * Compresses at the library's low setting into outPath + fileName, then uploads that copy on
     * success. On failure it only clears isUploading, and the placeholder stays in the list.
     */
    public void compress(final String inputPath, final String outPath, final String fileName, final Files files) {
        VideoCompress.compressVideoLow(inputPath, outPath + fileName, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                files.setOrder(0);
                isUploading = true;
                // The adapter is redrawn so the placeholder shows order 0 once compression has
                // begun.
                fileListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                saveVideoInParse(outPath + fileName, fileName, files);
            }

            @Override
            public void onFail() {
                isUploading = false;
            }

            @Override
            public void onProgress(float percent) {

            }
        });
    }

    /**
     * Uploads a video in three chained steps: a MINI_KIND thumbnail, then the video with progress
     * reports, then a "Files" row holding both files and folderId. A failure at any step clears
     * isUploading and shows the retry toast. The whole video is read into memory first.
     */
    public void saveVideoInParse(final String pathToVideo, String fileName, final Files files) {
        try {
            File fileR = new File(pathToVideo);
            // Read file
            int size = (int) fileR.length();
            byte[] byteArray = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileR));
            buf.read(byteArray, 0, byteArray.length);
            buf.close();
            final ParseFile file = new ParseFile(fileName, byteArray);
            Bitmap bitmap = createThumbnailFromPath(pathToVideo, MediaStore.Video.Thumbnails.MINI_KIND);
            // With no thumbnail, nothing is uploaded.
            if (bitmap == null) {
                isUploading = false;
                saveFailed();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] imageData = stream.toByteArray();
            final ParseFile thumbnailFile = new ParseFile("file.jpg", imageData);
            thumbnailFile.saveInBackground(new SaveCallback() {
                public void done(ParseException error) {
                    if (error == null) {
                        file.saveInBackground(new SaveCallback() {
                            public void done(ParseException error) {
                                if (error == null) {
                                    final ParseObject parseObject = new ParseObject("Files");
                                    parseObject.put("file", file);
                                    parseObject.put("thumbnailImage", thumbnailFile);
                                    parseObject.put("folderId", folderId);
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            isUploading = false;
                                            if (e != null) {
                                                saveFailed();
                                                return;
                                            }
                                            // The saved row records the originally picked path,
                                            // not the compressed copy, and replaces the
                                            // placeholder at index 0.
                                            parseObject.put("localFilePath", localVideoPath);
                                            Files parseFile = DBUtil.createFilesFromParse(parseObject);
                                            filesList.set(0, parseFile);
                                            fileListAdapter.notifyDataSetChanged();
                                            if (!isSubmitted){
                                                info2Tv.setText("School can't see these documents until you mark activity as completed");
                                            }else {
                                                info2Tv.setText("");
                                            }
                                            // Only a compressed copy is deleted; the user's
                                            // original file is never touched.
                                            if (isCompression) {
                                                deleteVideoFile(pathToVideo);
                                            }
                                            try {
                                                // The saved object is also written to the local
                                                // album table, and a DB error there is only logged.
                                                DBUtil.insertAlbum(parseObject);
                                            } catch (SQLException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    isUploading = false;
                                    saveFailed();
                                }
                            }
                        }, new ProgressCallback() {
                            public void done(Integer percentDone) {
                                // Percentages up to 99 go into the placeholder's order field for
                                // the adapter to show. At 100 nothing is written, because the
                                // finished save replaces the row.
                                if (percentDone <= 99) {
                                    files.setOrder(percentDone);
                                    files.isVideoUpdate = true;
                                    fileListAdapter.notifyDataSetChanged();
                                }
                                Log.d("PROGRESS ", percentDone + "");
                            }
                        });
                    } else {
                        isUploading = false;
                        saveFailed();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes up to three attempts: the plain path, then the canonical path, then the app-private
     * file with the same name. Each later attempt runs only if the file still exists, and errors
     * are only logged.
     */
    public void deleteVideoFile(final String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog with the given message. "Choose again" reopens the video chooser when a network is
     * available; otherwise it shows a toast and leaves the dialog open.
     */
    public void showMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham msg = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        msg.setText(message);
        TextViewGotham chooseAgainButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        chooseAgainButton.setText("Choose again");
        cancelButton.setText("cancel");
        chooseAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = getVideo();
                    startActivityForResult(intent, VIDEO_REQUEST);
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ThumbnailUtils returns null when it can't read the video, and saveVideoInParse treats that
     * as a failed upload.
     */
    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Asks for both storage permissions, then starts the picker for the chosen menu item. While an
     * upload is running it shows a toast and opens no picker. A denied permission opens the shared
     * denial popup.
     */
    public void checkPermission(final int item) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (isUploading){
                    Toast.makeText(JuniorLearningSubmissionsActivity.this, "Documents are uploading ", Toast.LENGTH_SHORT).show();
                }else {
                    if (item == 1) {
                        Intent intent = getVideo();
                        startActivityForResult(intent, VIDEO_REQUEST);
                    } else if (item == 2) {
                        gotoAlbumList();
                    } else if (item == 3) {
                        openDocuments();
                    }
                }
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Opens the album picker with the extras messageType 1, ImageCount 100 and isTags false; its
     * result comes back as ALBUM_REQUEST with "mAlbumFiles".
     */
    public void gotoAlbumList() {
        Intent intent = new Intent(this, JuniorAlbumTagActivity.class);
        intent.putExtra("messageType", 1);
        intent.putExtra("ImageCount",100);
        intent.putExtra("isTags",false);
        startActivityForResult(intent, ALBUM_REQUEST);
    }


    /**
     * Checks write permission once more, then opens the file picker at the root of external
     * storage. The picker is limited to the listed document and audio extensions, and the pick
     * comes back as REQUEST_PICK_FILE with "file_path".
     */
    public void openDocuments() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(JuniorLearningSubmissionsActivity.this, JuniorFilePickerActivity.class);
                intent.putExtra("accepted_file_extensions", new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "gif", "m4a", "flac", "mp3", "wav", "aac", "wma"});
                intent.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Builds the upload menu. The Video item (type 1) appears only when the current school has
     * getParseVideoEnabled() == 1; Photos (2) and Document (3) always appear. These type numbers
     * are the values that checkPermission switches on.
     */
    public static CustomPowerMenu getIconPowerMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener onMenuItemClickListener) {
        School school = getSuperSchool();
        if (school != null && school.getParseVideoEnabled() == 1) {
            return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.vi), 1, "Video"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.gallery), 2, "Photos"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.at), 3, "Document"))
                    .setLifecycleOwner(lifecycleOwner)
                    .setOnMenuItemClickListener(onMenuItemClickListener)
                    .setAnimation(MenuAnimation.FADE)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .build();
        } else {
            return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.gallery), 2, "Photos"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.at), 3, "Document"))
                    .setLifecycleOwner(lifecycleOwner)
                    .setOnMenuItemClickListener(onMenuItemClickListener)
                    .setAnimation(MenuAnimation.FADE)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .build();
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the media DATA column. When the resolver
     * returns no cursor, uri.getPath() is used instead.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(projection[0]);
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    public Intent getVideo() {
        Intent mainIntent = null;
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        List<Intent> chooserIntentList = null;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        chooserIntentList = addIntentsToList(this, cameraIntents, galleryIntent);

        if (chooserIntentList.size() > 0) {
            Intent chooserIntent = Intent.createChooser(chooserIntentList.remove(chooserIntentList.size() - 1), "Select video");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntentList.toArray(new Parcelable[]{}));
            mainIntent = chooserIntent;
        }

        if (mainIntent != null) {
            return mainIntent;
        }
        return galleryIntent;
    }

    /**
     * Adds to the given list one copy of the intent per resolving app, each pinned with
     * setPackage, and returns that same list.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d("", "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * Loads the tracking rows and settles on a single folderId before the list is shown. The
     * folder comes from the last row whose folderId is non-empty and not marked deleted. If rows
     * point at several distinct folders, every row and every Files object not already on that
     * folder is moved onto it. Files are fetched and stored locally only for user type 1, or once
     * the activity is submitted.
     */
    public class FilesAndTrackingObjects extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                List<String> kidList = new ArrayList<>();
                kidList.add(kid.getObjectId());
                // The query matches rows whose kidId is in the one-element list and whose
                // activityId equals this activity.
                trackingObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("OnlineLearningTracking","kidId", kidList, "activityId", activityId, 0);
                List<String> folderIds = new ArrayList<String>();
                for (ParseObject t : trackingObjects) {
                    if (t.get("folderId") != null && t.getString("folderId").length() > 0){
                        if (t.get("isDeleted") == null || !t.getBoolean("isDeleted")){
                            folderId = t.getString("folderId");
                            // For example, live rows with folderIds A, "" and B give folderId B
                            // and folderIds [A, B].
                            if (!folderIds.contains(t.getString("folderId"))) {
                                folderIds.add(folderId);
                            }
                        }
                    }
                }
                // The flag is reset before the rating scan so that only rows from this load decide
                // it.
                isSubmitted = false;
                // The merge runs only when more than one distinct folder was found. Every row
                // whose folderId differs from the chosen one is rewritten in a background save,
                // including empty, null and deleted ones.
                if (trackingObjects.size() > 1 && folderIds.size() > 1){
                    List<ParseObject> tracks = new ArrayList<>();
                    for (ParseObject p: trackingObjects){
                        if (!folderId.equals(p.getString("folderId"))){
                            p.put("folderId",folderId);
                            tracks.add(p);
                        }
                    }
                    if (tracks.size() > 0){
                        ParseObject.saveAllInBackground(tracks);
                    }
                }
                if (trackingObjects.size() > 0){
                    for (ParseObject p: trackingObjects){
                        if (!isSubmitted && p.get("ratingValue") != null && p.getInt("ratingValue") == 100){
                            isSubmitted = true;
                        }
                    }
                }
                // With no usable folder, a new UUID is created, and the upload paths later write
                // it into the tracking rows.
                if (folderId == null) {
                    folderId = UUID.randomUUID().toString();
                    isNewFolderId = true;
                }

                if (folderIds.size() > 0){
                    if (getApplicationUserType() == 1 || isSubmitted){
                        fileResources = ParseUtil.getListofParseObjects("Files","folderId",folderIds);
                        List<ParseObject> files = new ArrayList<>();
                        if (fileResources != null){
                            for (ParseObject p : fileResources){
                                // Files from the other folders are moved onto the chosen folderId.
                                // Every fetched row is also written to the local DB, which is
                                // where getFilesForList reads from.
                                if (!p.getString("folderId").equals(folderId)){
                                    p.put("folderId",folderId);
                                    files.add(p);
                                }
                                DBUtil.createFilesFromParse(p);
                            }
                            if (files.size() > 0){
                                ParseObject.saveAllInBackground(files);
                            }
                        }
                    }
                }
            }catch (ParseException e){
                e.printStackTrace();
            }
            return true;
        }

        /**
         * While loading, the dialog is shown and the help text hidden; getFilesForList decides
         * whether the help text comes back.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            infoTv.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            getFilesForList();
        }
    }

}
