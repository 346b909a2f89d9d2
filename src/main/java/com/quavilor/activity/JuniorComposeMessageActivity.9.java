package com.quavilor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quavilor.R;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.yanzhenjie.album.AlbumFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,
        InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {
    private String filePath;
    private ImageView gifImageView;
    private RelativeLayout imageAttachmentLayout;
    private Button imageRetryButton;
    private TextViewGotham imageSelectedCount;
    private String imagesAlbumId;
    private boolean isAttachment;
    private boolean isMultiImage;
    private boolean isPicture;
    private String localVideoPath;
    private ArrayList<AlbumFile> mAlbumFiles;
    private List<String> mAlbumTags;
    private int messagetype;
    private MultiImageLayout multiImageLayout;
    private String photoPath;
    private TextViewGotham postMessage;
    private TextView progressTv;
    private String receiverName;
    private Date reminderDateTime;
    private File selectedFile;
    private String videoAlbumId;
    private int remindIndex = 0;
    private boolean isImageRetry = false;
    private boolean isVideoAttached = false;
    private Map<String, String> senderInfo = null;
    private boolean imageUpload = false;
    private List<String> alertTypes = new ArrayList<>();

	    private class MessageSend extends AsyncTask<Void, ParseObject, Boolean> {
        private Message messDB;
        private String messageToSend;

        public MessageSend(String messageToSend) {
            this.messageToSend = messageToSend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int type = messagetype;
            try {
                if (messageToSend.contains("#meal")) {
                    type = MESSAGE_TYPE.MEAL_IDEA.getValue();
                } else if (messageToSend.contains("#sweettimes")) {
                    type = MESSAGE_TYPE.SWEET_TIMES.getValue();
                }
                messDB = new Message();
                Date date = new Date();
                messDB.setCreatedTime(date);
                messDB.setSender(juniorPreferences.getUserID());
                messDB.setSenderName("me");
                messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
                messDB.setMessageUUID(UUID.randomUUID().toString());
                messDB.setSenderType(SENDER_TYPE.TEACHER.getValue());

                if (senderInfo.containsKey("groupSchoolId")) {
                    messDB.setGroupSchoolId(senderInfo.get("groupSchoolId"));
                }
                if (senderInfo.containsKey("SchoolID")) {
                    if (senderInfo.get("SchoolID") != null) {
                        messDB.setSchoolId(senderInfo.get("SchoolID"));
                    } else {
                        messDB.setSchoolId(senderInfo.get("groupSchoolId"));
                    }
                }
                if (senderInfo.containsKey("ClassID")) {
                    messDB.setClassID(senderInfo.get("ClassID"));
                    Log.d("NEW MESSAGE", "classId2 " + senderInfo.get("ClassID"));
                }
                if (senderInfo.containsKey("groupId")) {
                    messDB.setGroupId(senderInfo.get("groupId"));
                }
                if (senderInfo.containsKey("Receiver")) {
                    messDB.setReceiver(senderInfo.get("Receiver"));
                    if (type == MESSAGE_TYPE.MESSAGE.getValue()) {
                        type = MESSAGE_TYPE.QUERY.getValue();
                    }
                }
                if (senderInfo.containsKey("FamilyID")) {
                    messDB.setFamilyID(senderInfo.get("FamilyID"));
                    if (type == MESSAGE_TYPE.MESSAGE.getValue()) {
                        type = MESSAGE_TYPE.QUERY.getValue();
                    }
                }

                if (senderInfo.containsKey("KidID")) {
                    messDB.setKidID(senderInfo.get("KidID"));
                }

                messDB.setReceiverName(receiverName);
                if (type == MESSAGE_TYPE.REMINDER.getValue()) {
                    messDB.setReminderTime(reminderDateTime);
                }
                messDB.setType(type);
                messDB.setValue(messageToSend);
                messDB.setCreatedTime(date);
                messDB.setUpdateTime(date);
                messDB.setAlbumId(imagesAlbumId);

                try {
                    if (getSuperSchool().getBranchId() != null) {
                        messDB.setDefaultSchoolId(getSuperSchool().getBranchId());
                    } else if (juniorPreferences.getSchoolID() != null) {
                        messDB.setDefaultSchoolId(juniorPreferences.getSchoolID());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isAttachment) {
                    messDB.setAttachment(true);
                    messDB.setAttachmentName(selectedFile.getName());
                    messDB.setAttachmentPath(filePath);
                }
                if (isVideoAttached) {
                    messDB.setParseMessageVideoAlbumId(videoAlbumId);
                    messDB.setAttachmentPath(localVideoPath);
                }
                if (type == MESSAGE_TYPE.ALERT.getValue()) {
                    StringBuilder sb = new StringBuilder();
                    for (String alertType : alertTypes) {
                        sb.append(alertType);
                    }
                    messDB.setTrackingId(sb.toString());
                }
                DBUtil.createMessageIfnotExist(messDB);
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT).show();
            } else {
                new SaveMessageInBackground(messDB, reminderDateTime, selectedFile, remindIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            messageSent = true;
        }
    }

        public class ImageUpload extends AsyncTask<Void, ParseObject, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifImageView.setVisibility(View.VISIBLE);
            imageAttachmentLayout.setVisibility(View.VISIBLE);
            progressTv.setTextColor(getResources().getColor(R.color.black));
            progressTv.setVisibility(View.VISIBLE);
            imageRetryButton.setVisibility(View.GONE);
            postMessage.setEnabled(false);

            try {
                if ((isPicture || isMultiImage) && !isImageRetry) {
                    imagesAlbumId = UUID.randomUUID().toString();
                    if (isMultiImage) {
                        for (AlbumFile albumFile : mAlbumFiles) {
                            String imgPath = "file://" + albumFile.getPath();
                            Album album = new Album(imagesAlbumId, imgPath, imgPath);
                            album.setIsFullSizeImage(true);
                            DBUtil.createAlbum(album);
                        }
                    } else {
                        Album album = new Album(imagesAlbumId, photoPath, null);
                        album.setIsFullSizeImage(true);
                        album.setCreatedAt(new Date());
                        DBUtil.createAlbum(album);
                    }
                    List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0/" + albumList.size() + "");
                } else if ((isPicture || isMultiImage) && isImageRetry) {
                    List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0/" + albumList.size() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns 1 when every image is uploaded, 2 when uploading was stopped, 3 otherwise.
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (isPicture || isMultiImage) {
                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    for (int i = 0; i < albumList.size(); i++) {
                        Album album = albumList.get(i);
                        if (album.getObjectId() == null || album.getObjectId().length() == 0) {
                            if (!checkNetworkConnection()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            String imagePath = album.getImagePath();
                            imagePath = imagePath.substring(7, imagePath.length());
                            Log.d("IMAGE_UPLOAD: ", "START UPLOAD " + i);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 612, 816);
                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 540, 720);
                                if (bitmap == null) {
                                    // an image that decodes only at this size is skipped
                                    if (GlideUtil.decodeSampledBitmapFromResource(imagePath, 483, 643) != null) {
                                        continue;
                                    }
                                    bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 360, 480);
                                }
                            }
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeFile(imagePath);
                            }
                            if (bitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                                Log.d("IMAGE_UPLOAD:  ", i + ": compression done ");
                                byte[] imge = stream.toByteArray();
                                ParseFile parseFile = new ParseFile("file.jpg", imge);
                                parseFile.save();
                                Log.d("IMAGE_UPLOAD:  ", i + ": file save done ");
                                ParseObject object = new ParseObject("Album");
                                object.put("albumId", album.getAlbumId());
                                object.put("image", parseFile);
                                object.put("schoolId", juniorPreferences.getSchoolID());
                                try {
                                    if (mAlbumFiles != null) {
                                        object.put("tags", mAlbumTags);
                                        if (mAlbumTags != null) {
                                            String[] tagsArray = new String[mAlbumTags.size()];
                                            if (mAlbumTags != null && mAlbumTags.size() > 0) {
                                                for (int j = 0; j < mAlbumTags.size(); j++) {
                                                    tagsArray[j] = mAlbumTags.get(j);
                                                }
                                            }
                                            boolean isCreate = false;
                                            AlbumTagMap albumTagMap = DBUtil.getAlbumTagMap("albumId", album.getAlbumId());
                                            if (albumTagMap == null) {
                                                isCreate = true;
                                                albumTagMap = new AlbumTagMap();
                                            }
                                            albumTagMap.setAlbumId(album.getAlbumId());
                                            albumTagMap.setTags(tagsArray);
                                            if (isCreate) {
                                                DBUtil.createAlbumTagMaps(albumTagMap);
                                            } else {
                                                DBUtil.updateAlbumTagMaps(albumTagMap);
                                            }
                                        }
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                if (album.getAlbumId() != null && album.getAlbumId().length() > 0) {
                                    object.save();
                                    Log.d("IMAGE_UPLOAD:  ", i + ": album save done ");
                                }
                                album.setObjectId(object.getObjectId());
                                album.setCreatedAt(object.getCreatedAt());
                                album.setAlbumLocalImagePath(imagePath);
                                if (object.get("thumbnailImage") != null) {
                                    album.setThumbnailPath(object.getParseFile("thumbnailImage").getUrl());
                                }
                                if (object.get("image") != null) {
                                    album.setImagePath(object.getParseFile("image").getUrl());
                                }
                                DBUtil.updateAlbum(album);

                                final int count = i + 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressTv.setText(count + "/" + albumList.size() + "");
                                    }
                                });
                                if (!imageUpload) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageAttachmentLayout.setVisibility(View.GONE);
                                            imageSelectedCount.setVisibility(View.GONE);
                                        }
                                    });
                                    return 2;
                                }
                            } else {
                                ParseObject errorLog = new ParseObject("ErrorLogs");
                                errorLog.put("error", "Image bitmap is null for albumId: " + imagesAlbumId);
                                errorLog.put("userId", juniorPreferences.getUserID());
                                errorLog.put("clint", "Android");
                                if (getApplicationUserType() == 1) {
                                    errorLog.put("schoolId", getSuperSchool().getBranchId());
                                } else {
                                    errorLog.put("schoolId", juniorPreferences.getSchoolID());
                                }
                                errorLog.saveEventually();
                                continue;
                            }
                        } else {
                            final int count = i + 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText(count + "/" + albumList.size() + "");
                                }
                            });
                        }
                    }
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        protected void onPostExecute(Integer uploadResult) {
            super.onPostExecute(uploadResult);

            isImageRetry = false;
            if (imageUpload && uploadResult == 1) { //SUCESS
                    postMessage.setEnabled(true);
                    gifImageView.setVisibility(View.INVISIBLE);
                    imageSelectedCount.setVisibility(View.VISIBLE);
                    imageSelectedCount.setText(mAlbumFiles.size() + "");
                    imageAttachmentLayout.setVisibility(View.GONE);

            } else if (imageUpload && uploadResult == 3) { // FAIL
                    gifImageView.setVisibility(View.INVISIBLE);
                    progressTv.setVisibility(View.GONE);
                    imageRetryButton.setVisibility(View.VISIBLE);
                    isImageRetry = true;
            }
        }
    }

}
