package com.quavilor.activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.quavilor.R;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,InitAuthSDKCallback,UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    private ImageButton attachment;
    private RelativeLayout attachmentLayout;
    private ImageButton camera;
    private ImageButton closeimage;
    private RelativeLayout imageAttachmentLayout;
    private boolean isAttachment;
    private boolean isPicture;
    private boolean isReminder;
    private EmojiconEditText message;
    List<String> messageAllTeachers;
    List<String> messageClassroomIds;
    List<String> messageGroupIds;
    private ImageView messageImageView;
    List<String> messageKidIds;
    List<String> messageTeacherIds;
    private int messagetype;
    private Date pollEndDateTime;
    private TextViewGotham postMessage;
    private Date reminderDateTime;
    private Map<String, String> senderInfo = null;
    private boolean imageUpload = false;
    private boolean isCompression = true;
    private int eventType = 1;
    boolean zoomInitialize = false;
    boolean zoomInitializeRetry = false;

    private TextViewGotham imageSelectedCount;
    private String imagesAlbumId;

    private RelativeLayout videoAttachmentLayout;
    private ImageView thumbnailImage;
    private ImageView gifVideoView;
    private TextView videoProgressTv;
    private TextView videoStatusTv;

    private ParseObject videoObject;
    private String videoAlbumId;
    private String localVideoPath;

    private boolean isVideoAttached = false;
    private boolean isVideoUploading = false;

    public void videoUploadActivity(String filePath) {

        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
            File videoFile = new File(filePath);
            long fileSize = videoFile.length();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            int timeInMillisec = mediaPlayer.getDuration();
            retriever.release();//finally clear the instance

            int maxVideoWidth = 450;
            if (width > maxVideoWidth) {
                double threshholdSize = 20971520;
                if (fileSize <= threshholdSize) {
                    isCompression = false;
                } else {
                    int timeLimitInMillisec = 100000;
                    double maxSize = 188743680;
                    if (timeInMillisec > timeLimitInMillisec) {
                        showMessage("please choose video which is less then 90 secs or less then 20 MB");
                        return;
                    } else if (fileSize > maxSize) {
                        showMessage("file size is to large to share");
                        return;
                    } else {
                        isCompression = true;
                    }
                }
            } else if (width < maxVideoWidth && fileSize < 19922944) {
                isCompression = false;
            } else {
                showMessage("file size is to large to share");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        isVideoAttached = true;

        processVideo(filePath);
    }
    public void showMessage(String  message )
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham messageTv = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        messageTv.setText(message);
        TextViewGotham ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        ok.setText("Choose again");
        cancel.setText("cancel");
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = getVideo();
                startActivityForResult(intent, 4);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onImageClose(View v) {
        messageImageView.setImageBitmap(null);
        closeimage.setVisibility(View.GONE);
        attachment.setVisibility(View.VISIBLE);
        messageBitmapFromCamera = null;
        isPicture = false;
    }

    public void onAttachmentClose(View v) {
        attachmentLayout.setVisibility(View.GONE);
        camera.setVisibility(View.VISIBLE);
        isAttachment = false;
    }

    public void onVideoClose(View v) {
        videoAttachmentLayout.setVisibility(View.GONE);
        videoAlbumId = null;
        localVideoPath = null;
        isVideoAttached = false;
        isVideoUploading = false;
    }

    public void onClickPlayVideo(View v) {
        Intent vIntent = new Intent(JuniorComposeMessageActivity.this, JuniorVideoPlayerActivity.class);
        vIntent.putExtra("videoPath", localVideoPath);
        startActivity(vIntent);
    }

    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    public void closeImageUpload(View view) {
        imageUpload = false;
        imagesAlbumId = "";
        imageAttachmentLayout.setVisibility(View.GONE);
        postMessage.setEnabled(true);
    }

    public void imageUpload() {
        new ImageUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClickRetryImageUpload(View view) {
        imageUpload();
    }

    public void processVideo(String videlocalPath) {
        localVideoPath = videlocalPath;
        Bitmap bitmap = createThumbnailFromPath(videlocalPath, 2);
        Glide.with(this).load(bitmap).into(thumbnailImage);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Media/lilTriangleVideos/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final Calendar calendar = Calendar.getInstance();
        String videoName = juniorPreferences.getUserID() + "_" + calendar.getTimeInMillis() + ".mp4";
        if (isCompression) {
            isVideoUploading = true;
            compress(videlocalPath, path, videoName);

        } else {

            if (isVideoAttached) {
                isVideoUploading = true;
                gifImageView.setVisibility(View.VISIBLE);
                videoAttachmentLayout.setVisibility(View.VISIBLE);
                saveVideoInParse(videlocalPath, videoName);
            }
        }
    }

    public void compress(String videlocalPath, String path, String videoName) {
        VideoCompress.compressVideoLow(videlocalPath, path + videoName, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                gifImageView.setVisibility(View.VISIBLE);
                videoAttachmentLayout.setVisibility(View.VISIBLE);
                videoStatusTv.setText("Compressing Video");
            }

            @Override
            public void onSuccess() {
                if (isVideoAttached) {
                    saveVideoInParse(path + videoName, videoName);
                } else {
                    deleteVideoFile(path + videoName);
                }
            }

            @Override
            public void onFail() {
                isVideoUploading = false;
            }

            @Override
            public void onProgress(float percent) {
                videoProgressTv.setText((int) percent + "%");
            }

        });
    }

    public void saveVideoInParse(final String path, final String videoName) {
        try {
            videoProgressTv.setText(1 + "%");
            final File file = new File(path);
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            final ParseFile videoFile = new ParseFile(videoName, bytes);
            videoStatusTv.setText("Uploading Video");
            Bitmap bitmap = createThumbnailFromPath(path, 1);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            byte[] thumBytes = bos.toByteArray();
            final ParseFile thumbnailFile = new ParseFile("file.jpg", thumBytes);
            thumbnailFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        videoFile.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    final ParseObject albumParseObject = new ParseObject("Album");
                                    albumParseObject.put("video", videoFile);
                                    albumParseObject.put("thumbnailImage", thumbnailFile);
                                    albumParseObject.put("image", thumbnailFile);
                                    final String albumId = UUID.randomUUID().toString();
                                    albumParseObject.put("albumId", albumId);
                                    albumParseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            Log.d("PROGRESS ", "saved" );
                                            videoStatusTv.setText(" Video Uploaded");
                                            videoProgressTv.setText("100%");
                                            if (isVideoAttached) {
                                                isVideoUploading = false;
                                                videoObject = albumParseObject;
                                                videoAlbumId = albumParseObject.getString("albumId");
                                            } else {
                                                videoAlbumId = "";
                                            }
                                            gifVideoView.setVisibility(View.INVISIBLE);
                                            if (isCompression) {
                                                deleteVideoFile(path);
                                            }
                                            imageSelectedCount.setVisibility(View.VISIBLE);
                                            imageSelectedCount.setText("1");
                                            videoAttachmentLayout.setVisibility(View.GONE);

                                            try {
                                                DBUtil.insertAlbum(albumParseObject);
                                            } catch (SQLException e1) {
                                                e1.printStackTrace();
                                            }


                                        }
                                    });
                                }
                            }

                        }, new ProgressCallback() {
                            @Override
                            public void done(Integer percentDone) {
                                if (percentDone <= 99) {
                                    videoProgressTv.setText(percentDone + "%");
                                }
                                Log.d("PROGRESS ", percentDone + "" );
                            }
                        });
                    }
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void deleteVideoFile(String path) {
        try {
            File file = new File(path);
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
    private Bitmap messageBitmapFromCamera;
    private File selectedFile;
    private ParseFile attachmentFile = null;

    public boolean uploadAttachment() {
        if (attachmentFile == null) {
            int size = (int) selectedFile.length();
            byte[] bytes = new byte[size];
            String attachmentName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

            try {
                BufferedInputStream buf = new BufferedInputStream(
                        new FileInputStream(selectedFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                ParseFile file = new ParseFile(attachmentName, bytes);
                attachmentFile = file;
                file.save();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }
    private ImageView gifImageView;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                messageSent = false;
                navigationConfirmation();
                break;
            case R.id.post:
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                } else if (message.getText().toString().trim().length() <= 0 && isPicture == false) {
                    Toast.makeText(getApplicationContext(), "Please enter proper message", Toast.LENGTH_SHORT).show();
                    return;
                } else if (senderInfo == null && (messageClassroomIds == null || messageClassroomIds.size() <= 0) && (messageGroupIds == null || messageGroupIds.size() <= 0) && (messageKidIds == null || messageKidIds.size() <= 0) && (messageAllTeachers == null || messageAllTeachers.size() <= 0) && (messageTeacherIds == null || messageTeacherIds.size() <= 0)) {
                    Toast.makeText(getApplicationContext(), "Please select recipient", Toast.LENGTH_SHORT).show();
                    showSenderList(v);
                    return;
                } else if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
                    new GetFeatureLimit(false).execute();
                    return;
                } else if (isReminder && reminderDateTime == null) {
                    Toast.makeText(getApplicationContext(), "Please specify the Time", Toast.LENGTH_SHORT).show();
                    return;
                } else if (isVideoUploading) {
                    Toast.makeText(getApplicationContext(), "Video uploading !", Toast.LENGTH_SHORT).show();
                    return;
                }  else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                    if (choiceOneEt.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Choice 1 is mandatory", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (choiceTwoEt.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Choice 2 is mandatory", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (choiceFourEt.getText().toString().length() > 0 && choiceThreeEt.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Please fill Choice 3", Toast.LENGTH_SHORT).show();
                        return;
                    }else if (pollEndDateTime == null) {
                            Toast.makeText(getApplicationContext(), "Please specify poll end time.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                postMessage.setText("Sending...");
                if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                    savePollIntoParse();
                }else if (messagetype == MESSAGE_TYPE.REMINDER.getValue() && eventType == 3) {
                    if (zoomInitialize) {
                        if (zoomLogin) {
                            onClickSchedule();
                        } else {
                            getZoomLogin();
                            postMessage.setText("POST");
                        }
                    } else {
                        zoomInitializeRetry = true;
                    }
                } else {
                    sendMessagesToRecipients();
                }
                break;


        }
    }

    boolean zoomLogin = false;

    public void sendMessagesToRecipients() {
        try {

            if (senderInfo != null && senderInfo.get("name").equalsIgnoreCase("@ALL")) {
                if (messagetype == MESSAGE_TYPE.POLLS.getValue()){
                    savePollIntoParse();
                }else {
                    new MessageSend(message.getText().toString()).execute();
                }

            } else {
                for (String classroomId : messageClassroomIds) {
                    Classroom classroom = DBUtil.getClassFromDB(classroomId);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ClassID", classroom.getClassroomId());
                    map.put("name", "@" + classroom.getName());
                    map.put("recipientId", classroom.getClassroomId());
                    map.put("recipientType", "2");
                    map.put("groupSchoolId", juniorPreferences.getSchoolID());
                    if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                        savePollIntoParse();
                    }else {
                        Log.d("NEW MESSAGE","classId "+classroomId);
                        createMessageObjects(map);
                    }
                }
                if (messageGroupIds != null && messageGroupIds.size() > 0) {
                    for (String groupId : messageGroupIds) {
                        Group group = DBUtil.getGroupForGivenGroupId(groupId);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("groupId", groupId);
                        map.put("name", "@" + group.getName());
                        map.put("recipientId", group.getGroupId());
                        map.put("recipientType", "3");
                        map.put("groupSchoolId", juniorPreferences.getSchoolID());
                        if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                            savePollIntoParse();
                        }else {
                            createMessageObjects(map);
                        }
                    }
                }
                if (messageKidIds != null && messageKidIds.size() > 0) {
                    for (String kidId : messageKidIds) {
                        Kid kid = DBUtil.getKid(kidId);
                        Classroom classroom = kid.getClassroom();
                        DBUtil.refreshClassroom(classroom);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("FamilyID", kid.getFamilyId());
                        map.put("ClassID", classroom.getClassroomId());
                        map.put("KidID", kid.getKidId());
                        map.put("name", "@" + kid.getName());
                        map.put("recipientId", kid.getKidId());
                        map.put("recipientType", "4");
                        map.put("groupSchoolId", juniorPreferences.getSchoolID());
                        if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                            savePollIntoParse();
                        }else {
                            createMessageObjects(map);
                        }
                    }
                }
                if (messageAllTeachers != null && messageAllTeachers.size() > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("SchoolID", getSuperTeacher().getSchoolID());
                    map.put("Receiver", "T");
                    map.put("name", "@Teachers");
                    map.put("recipientId", getSuperTeacher().getSchoolID());
                    map.put("recipientType", "5");
                    map.put("groupSchoolId", juniorPreferences.getSchoolID());
                    if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                        savePollIntoParse();
                    }else {
                        createMessageObjects(map);
                    }
                } else if (messageTeacherIds != null && messageTeacherIds.size() > 0) {
                    for (String receiver : messageTeacherIds) {
                        Teacher teacher = DBUtil.getTeacherFromDB("teacherID", receiver);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Receiver", teacher.getTeacherID());
                        map.put("name", "@" + teacher.getName());
                        map.put("recipientId", teacher.getTeacherID());
                        map.put("recipientType", "5");
                        map.put("groupSchoolId", juniorPreferences.getSchoolID());
                        if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                            savePollIntoParse();
                        }else {
                            createMessageObjects(map);
                        }
                    }
                }

            }
            clearAllBackgrounds();
            finish();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    private EditText choiceFourEt, choiceThreeEt,choiceTwoEt,choiceOneEt;

}
