/*
 * Lets a parent write a text message to the school and send it through Parse, optionally with one
 * picture, a batch of album photos, a picked document or a video. onCreate binds the views and
 * sets up the emoji popup and the kid-picker wheel. onActivityResult receives each picked item and
 * sets the flags and ids that the send path later reads. Photos are uploaded before sending by
 * ImageUpload under a fresh album id, and videos by processVideo, compress and saveVideoInParse
 * under a video album id. MessageSend first stores a local Message row, then saves a "Messages"
 * Parse object carrying those ids, and marks the local row sent or failed before the screen
 * finishes.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavilor.R;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconGridView;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import com.quavilor.customview.powermenu.IconMenuAdapter;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.customview.wheel.OnWheelScrollListener;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.MessageUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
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
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class JuniorParentComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched by the switch in
     * onActivityResult, so each value must stay distinct from the others.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int SELECT_FILE = 2;
    private static final int VIDEO_REQUEST = 3;

    private static final int ALBUM_REQUEST = 7;
    /**
     * REQUEST_PICK_FILE is used for the document picker. A VIDEO_UPLOAD_RESPONSE result supplies
     * videoAlbumId and localVideoPath directly in the returned intent.
     */
    private static final int REQUEST_PICK_FILE = 4;
    private static final int VIDEO_UPLOAD_RESPONSE = 5;

    private EmojiconEditText message;
    /**
     * Downsampled bitmap of a single picked or taken photo. When it is non-null after a result,
     * onActivityResult sets isPicture.
     */
    private Bitmap messageBitmapFromCamera;
    private ImageView messageImageView, closeimage,gifImageView , gifVideoView , thumbnailImage;
    private TextView postMessage, filename, progressTv , videoStatusTv , videoProgressTv;
    private ImageButton camera, attachment;
    private RelativeLayout attachmentLayout , videoAttachmentLayout , imageAttachmentLayout;
    private String photoTempPath, photoPath;
    private TextViewGotham messageTo;
    private String receiverName;
    /**
     * Kid the message is about; it supplies the class id, school id and KidID that MessageSend
     * writes, and the wheel listener can change it.
     */
    private Kid selectedKid = null;
    private AbstractWheel sender;
    private ArrayWheelAdapter<Kid> adapter;
    private TextViewGotham backButton;
    private LinearLayout wheellayout;
    /**
     * Position of the selected kid in the wheel; showSenderList restores the wheel to it.
     */
    private int kidindex;
    /**
     * isPicture and isAttachment record which attachment is pending. MessageSend reads
     * isKidStarted and isKidReached to choose the message type. imageUpload stays true while an
     * album batch is pending, and a running ImageUpload checks it to detect cancellation.
     */
    private boolean isPicture = false, isAttachment, isKidStarted = false, isKidReached = false, imageUpload = false;
    private ImageButton smiley;
    private EmojiconsPopup popup;
    /**
     * filePath is the picked document's path. videoAlbumId is the albumId of the uploaded video's
     * Parse Album. localVideoPath is the video on the device. imagesAlbumId is the UUID that
     * groups uploaded photos, and closeImageUpload resets it to an empty string.
     */
    private String filePath , videoAlbumId , localVideoPath , imagesAlbumId;
    private File selectedFile;
    private CustomPowerMenu iconMenu;
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * isCompression is decided by videoUploadActivity for each video. isImageRetry is set after a
     * failed ImageUpload so the next run reuses the existing album rows instead of minting a new
     * album id.
     */
    private boolean isMultiImage, isCompression = true , videoUpload = true , isImageRetry = false;
    private MultiImageLayout multiImageLayout;
    private TextView imageSelectedCount;
    private Button imageRetryButton;
    /**
     * Parse Album object of the last successfully uploaded video, assigned only while a video is
     * still attached.
     */
    private ParseObject videoObject;
    private ProfileIcon profileIcon;
    /**
     * isVideoUploading makes onClick refuse to post until the video upload finishes or fails.
     */
    private boolean isVideoAttached = false, isVideoUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.parent_compose_message);


        backButton = (TextViewGotham) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        postMessage = (TextView) findViewById(R.id.post);
        postMessage.setOnClickListener(this);
        profileIcon = findViewById(R.id.message_profile_pic);

        // init binds the attachment, progress and spinner views that onActivityResult, ImageUpload
        // and the video methods use later.
        init();
        loadProfilePic(profileIcon.getImageView() , JuniorBaseActivity.getSuperKid());

        // setStatusBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(0x11E6E6E6);
        }

        // Shows the parent's name when a parent model is loaded, otherwise falls back to the name
        // kept in preferences.
        if(getSuperParent() != null){
            profileIcon.setProfileName(getSuperParent().getName());
        }else {
            profileIcon.setProfileName(juniorPreferences.getProfileName());
        }

        messageImageView = (ImageView) findViewById(R.id.message_image);
        closeimage = (ImageView) findViewById(R.id.message_image_close);

        message = (EmojiconEditText) findViewById(R.id.message);

        messageTo = (TextViewGotham) findViewById(R.id.message_to);

        sender = (AbstractWheel) findViewById(R.id.groups);
        wheellayout = (LinearLayout) findViewById(R.id.wheellayout);

        // With several kids, the wheel adapter is built over getAllKids() and the "To" label is
        // shown. kidindex starts at 0, the first wheel entry, while the label and selectedKid come
        // from the super kid.
        if (JuniorBaseActivity.isMultiKid()) {

            messageTo.setVisibility(View.VISIBLE);

            adapter = new ArrayWheelAdapter<Kid>(getApplicationContext(), JuniorBaseActivity.getAllKids());
            adapter.setTextSize(20);

            kidindex = 0;

            if (adapter != null) {
                messageTo.setText("@" + JuniorBaseActivity.getSuperKid().getName());
            }
            receiverName = JuniorBaseActivity.getSuperKid().getName();
            selectedKid = JuniorBaseActivity.getSuperKid();

        }

        // Resolves selectedKid in both single- and multi-kid mode: the super kid, otherwise the
        // first kid stored in the local database. If the database call throws SQLException,
        // selectedKid keeps its earlier value.
        if(JuniorBaseActivity.getSuperKid() != null) {
            selectedKid = JuniorBaseActivity.getSuperKid();
        } else {
            try {
                selectedKid = DBUtil.getAllKidsFromDB().get(0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The attachment menu is built once here; whether it offers Video depends on the school
        // loaded at this moment.
        iconMenu = getIconPowerMenu(this, this, onIconMenuItemClickListener);

        // Scrolling the wheel to a stop changes the recipient kid, through WheelScrollListener.
        sender.addScrollingListener(new WheelScrollListener());


        smiley = (ImageButton) findViewById(R.id.btn_smiley);
        final View rootView = findViewById(R.id.rootview);

        ViewGroup topLayout = (ViewGroup) findViewById(android.R.id.content);
        topLayout.getChildAt(0);

        // The emoji popup is anchored to the root view, and setSizeForSoftKeyboard lets it take
        // the keyboard's height so it can cover the keyboard's place.
        popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();

        //Set on emoji click listener
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (message == null || emojicon == null) {
                    return;
                }

                // Inserts the emoji at the cursor. With no cursor (start below 0) it is appended.
                // Otherwise the selected range is replaced; min and max handle a reversed
                // selection, so a selection from 5 back to 2 replaces characters 2 to 5.
                int start = message.getSelectionStart();
                int end = message.getSelectionEnd();
                if (start < 0) {
                    message.append(emojicon.getEmoji());
                } else {
                    message.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event makes the edit text delete one character exactly as a
                // real backspace would, including across multi-char emoji handling done by the
                // view.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                message.dispatchKeyEvent(event);
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Once the popup closes, the button goes back to the smiley icon that
                // onSmileyClicked had swapped for a keyboard icon.
                changeEmojiKeyboardIcon(smiley, R.drawable.smiley);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // Opening the keyboard hides the kid wheel so the two never overlap.
                if (wheellayout.getVisibility() == View.VISIBLE) {
                    wheellayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardClose() {
                // The emoji popup stands in for the keyboard, so it is dismissed when the keyboard
                // closes.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        messageTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSenderList(v);
            }
        });


        // Kid records are refreshed from the server only when online; RefreshKids runs off the UI
        // thread and has no UI result.
        if (checkNetworkConnection()) {
            new RefreshKids().execute();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        // Dispatches the back and post buttons registered in onCreate.
        int id = v.getId();

        if (id == R.id.btn_back) {
            // Clears the shared sent flag so the caller does not treat leaving with back as a sent
            // message.
            JuniorBaseActivity.messageSent = false;
            finish();
        } else if (id == R.id.post) {
            if(checkNetworkConnection()) {
                // A message needs non-blank text even when something is attached; for example "
                // " trims to length 0 and is rejected.
                if (message.getText().toString().trim().length() > 0) {

                    if(isVideoUploading){
                        Toast.makeText(getApplicationContext(), "Video uploading !", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Disabling the button and showing "Sending..." prevents a second tap from
                    // sending twice; it is re-enabled only when the local save reports failure.
                    postMessage.setEnabled(false);
                    postMessage.setText("Sending...");
                    new MessageSend().execute(message.getText().toString());

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter proper message", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getApplicationContext(), R.string.check_network , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears focus from the message field and asks the input method manager to hide the keyboard
     * bound to its window.
     */
    private void hidekeyboard() {
        message.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
    }

    /**
     * Toggles the kid wheel. The keyboard is hidden first so the wheel has room, and the adapter
     * is reattached and scrolled back to kidindex so the wheel shows the current recipient.
     */
    public void showSenderList(View v) {
        if (wheellayout.getVisibility() == View.VISIBLE) {
            wheellayout.setVisibility(View.GONE);
        } else {
            hidekeyboard();
            wheellayout.setVisibility(View.VISIBLE);
            sender.setVisibility(View.VISIBLE);
            if (adapter != null) {
                sender.setViewAdapter(adapter);
                sender.setCurrentItem(kidindex);
            }

        }
    }

    /**
     * Sends one message in two stages: doInBackground writes a local Message row, then
     * onPostExecute on the UI thread starts the asynchronous Parse save. The Parse callbacks end
     * in updateMessage or messageFailed, and both of them finish the activity.
     */
    private class MessageSend extends AsyncTask<String, ParseObject, Boolean> {

        /**
         * messDB is shared between the background insert and the later callbacks. The field named
         * message here shadows the activity's edit text, which is why postMessage reaches the text
         * through JuniorParentComposeMessageActivity.this.message.
         */
        private Message messDB = null;
        private ParseObject message;

        @Override
        protected Boolean doInBackground(String... strs) {
            try {
                // The single argument is the message text that onClick passed to execute.
                String value = strs[0].toString();
                try {

                    messDB = new Message();

                    Date date = new Date();
                    messDB.setCreatedTime(date);
                    messDB.setUpdateTime(date);

                    // When either kid flag is set the row is a MESSAGE already marked SENT;
                    // otherwise it is a QUERY marked SENDING, which updateMessage switches to SENT
                    // once the server save succeeds.
                    if (isKidReached || isKidStarted) {
                        messDB.setType(MESSAGE_TYPE.MESSAGE.getValue());
                        messDB.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
                    } else {
                        messDB.setType(MESSAGE_TYPE.QUERY.getValue());
                        messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
                    }

                    messDB.setSender(juniorPreferences.getUserID());
                    messDB.setSenderName("me");

                    // Kid id and receiver name go into the local row only in multi-kid mode, while
                    // postMessage always sends KidID to the server.
                    if (isMultiKid()) {
                        messDB.setKidID(selectedKid.getKidId());
                        messDB.setReceiverName(receiverName);
                    }

                    // Without a selected kid the class id is stored as an empty string.
                    String classId = selectedKid != null ? selectedKid.getKidClassroomId() : "";
                    messDB.setClassID(classId);
                    messDB.setValue(value);
                    if (isPicture) {
                        messDB.setImageAvailable(true);
                        messDB.setImageURL(photoPath);
                    }

                    if(message != null && message.getObjectId() != null) {
                        messDB.setMessageID(message.getObjectId());
                    }

                    // A failure to read the school id is caught here so it does not abort the
                    // local insert.
                    try{
                        messDB.setDefaultSchoolId(selectedKid.getParseKidSchoolId());
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // After closeImageUpload this id is an empty string rather than null, so the
                    // row still gets an album id, the empty one.
                    if(imagesAlbumId != null){
                        messDB.setAlbumId(imagesAlbumId);
                    }

                    if (isAttachment) {
                        messDB.setAttachment(true);
                        messDB.setAttachmentName(selectedFile.getName());
                        messDB.setAttachmentPath(filePath);
                    }

                    // A video can remain set when a document is picked afterwards, because the
                    // video result path does not clear isAttachment; in that case the video path
                    // overwrites the attachment path set just above.
                    if(isVideoAttached){
                        messDB.setParseMessageVideoAlbumId(videoAlbumId);
                        messDB.setAttachmentPath(localVideoPath);
                    }

                    // An SQLException from this insert is swallowed by the inner catch, so the
                    // task still reports true. Any other exception returns false and re-enables
                    // the post button.
                    DBUtil.createMessageIfnotExist(messDB);

                } catch (SQLException e) {

                }

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // false means the local insert failed before anything was sent, so the user can try
            // again; true moves on to the server save.
            if (!result) {
                Toast.makeText(getApplicationContext(), "Message sending failed, please check internet connection", Toast.LENGTH_SHORT).show();
                postMessage.setText(getApplicationContext().getResources().getString(R.string.post));
                postMessage.setEnabled(true);
            } else {
                postMessage();
            }
        }

        /**
         * Builds the "Messages" Parse object from the live edit text and the stored row. Type is
         * always QUERY on the server whatever type the local row got. SenderRole is 20 for a
         * student login and 0 otherwise, and Sender is written only when a phone number is stored.
         */
        private void postMessage() {

            try {
                message = new ParseObject("Messages");
                message.put("Message", JuniorParentComposeMessageActivity.this.message.getText().toString());
                message.put("Type", MESSAGE_TYPE.QUERY.getValue());
                message.put("ClassID", messDB.getClassID());

                if (juniorPreferences.getIsStudentLogin()) {
                    message.put("SenderRole", 20);
                } else {
                    message.put("SenderRole", 0);
                }

                message.put("KidID", selectedKid.getKidId());

                if (juniorPreferences.getProfilePhoneNumber() != null)
                    message.put("Sender", juniorPreferences.getProfilePhoneNumber());

                message.put("SenderId", juniorPreferences.getUserID());

                // FamilyID always comes from the super kid, even when another kid is selected on
                // the wheel.
                message.put("FamilyID", JuniorBaseActivity.getSuperKid().getFamilyId());

                try {
                    message.put("defaultSchoolId", selectedKid.getParseKidSchoolId());
                    message.put("clintType", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The photo and video album ids link the message to Album objects uploaded earlier
                // by ImageUpload and saveVideoInParse.
                if(imagesAlbumId != null){
                    message.put("albumId", imagesAlbumId);
                }

                if(isVideoAttached){
                    message.put("videoAlbumId", videoAlbumId);
                }

                if (isAttachment) {

                    // The whole document is read into memory with its length cast to int.
                    // Characters other than letters, digits, dot and hyphen become underscores, so
                    // "my report (1).pdf" is uploaded as "my_report__1_.pdf".
                    int size = (int) selectedFile.length();
                    byte[] bytes = new byte[size];
                    String attachmentName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        final ParseFile file = new ParseFile(attachmentName, bytes);
                        // The file is saved before the message so the Attachment field can
                        // reference the stored ParseFile; each level routes its error to
                        // messageFailed.
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    message.put("Attachment", file);
                                    message.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                try {
                                                    messageSent = true;
                                                    // On success the server object id is copied into the
                                                    // local row, and updateMessage finishes the screen.
                                                    updateMessage(MessageSend.this.message.getObjectId());
                                                } catch (Exception ex) {
                                                    messageFailed(ex.getMessage());
                                                }
                                            } else {
                                                messageFailed(e.getMessage());
                                            }
                                        }
                                    });
                                } else {
                                    messageFailed(e.getMessage());
                                }
                            }
                        });

                    } catch (IOException | OutOfMemoryError e) {
                        messageFailed(e.getMessage());
                    }
                } else {
                    Log.d("NEW MESSAGE" , "classId3 "+messDB.getClassID());

                    // Text-only path: one background save, then the local row is marked sent.
                    message.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                try {
                                    messageSent = true;
                                    updateMessage(MessageSend.this.message.getObjectId());
                                    playSound();
                                } catch (Exception ex) {
                                    messageFailed(ex.getMessage());
                                }
                            } else {
                                messageFailed(e.getMessage());
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                messageFailed(e.getMessage());
            }
        }

        /**
         * Reloads the selected kid and its classroom from the local database and returns the
         * classroom id. It returns null when there is no kid, no classroom, or an SQL error.
         */
        private String getKidClassId() {
            String classId = null;
            try {
                if (selectedKid != null) {
                    DBUtil.refreshKid(selectedKid);
                    if (selectedKid.getClassroom() != null) {
                        Classroom classroom = selectedKid.getClassroom();
                        DBUtil.refreshClassroom(classroom);
                        classId = classroom.getClassroomId();
                    }
                }
            } catch (SQLException e) {

            }
            return classId;
        }

        /**
         * Marks the local row failed and queues an "ErrorLogs" object with saveEventually, which
         * Parse stores and sends later if currently offline. appVersion is added only when the
         * installation carries one. The screen finishes in every case.
         */
        private void messageFailed(String errorMessage) {
            MessageUtil.messageFailed(messDB);
            try {
                final ParseObject errorLog = new ParseObject("ErrorLogs");
                errorLog.put("error", "MessageFailedError: " + errorMessage);
                errorLog.put("userId", juniorPreferences.getUserID());
                errorLog.put("clint", "Android-Parent ");
                errorLog.put("message" , messDB.getValue());
                try {
                    if (ParseInstallation.getCurrentInstallation().getString("appVersion") != null) {
                        errorLog.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));
                    }
                }catch (Exception e){}
                errorLog.saveEventually();
            } catch (Exception e){
                e.printStackTrace();
            }
            finish();
        }

        /**
         * Writes the server id and SENT status into the local row and plays the send sound, but
         * only when both the id and the row exist and the row already has a local id. It finishes
         * the activity whether or not the update ran.
         */
        private void updateMessage(String id) {
            try {
                if (id != null && messDB != null) {
                    if (messDB.getId() != null) {
                        messDB.setMessageID(id);
                        messDB.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
                        DBUtil.updateMessage(messDB);
                        playSound();
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.getMessage());
            }
            finish();
        }


    }

    /**
     * Pulls every non-deleted Kid of the super kid's family from Parse and updates each matching
     * local kid. Their ClassRoomID values are collected in a set, so duplicates are stored once.
     * The class list in preferences is replaced only when at least one id was found. It returns
     * null, and any exception is only printed.
     */
    public class RefreshKids extends AsyncTask<ParseObject, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(ParseObject... arg0) {

            Set<String> classIds = new HashSet<>();
            try {
                List<ParseObject> allKids = ParseUtil.getParseObjects("Kid", "FamilyID", JuniorBaseActivity.getSuperKid().getFamilyId(), "Deleted", false);
                if (allKids != null) {
                    for (ParseObject obj : allKids) {
                        Kid kidObject = DBUtil.getKid(obj.getObjectId());
                        DBUtil.updateKid(kidObject, obj);
                        classIds.add(obj.getString("ClassRoomID"));
                    }
                }
                if(classIds.size()>0)
                    juniorPreferences.setClassLists(classIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sets the placeholder first, then prefers a saved local profile file: profile.jpg for a
     * single kid, or profile plus the kid's name in multi-kid mode, so a kid whose getName()
     * returns "A" uses profileA.jpg. Without that file it loads the kid's profile URL, or a gender
     * drawable when the URL is empty. Exceptions are swallowed, which leaves the placeholder.
     */
    private void loadProfilePic(ImageView profileImageView , Kid kid) {

        try {

            GlideUtil.loadImage(this, "", profileImageView, R.drawable.profile_pic, R.drawable.profile_pic);
            String vpath;

            if (!isMultiKid()) {
                vpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Triangle Profile/profile.jpg";
            } else if (kid != null) {
                vpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Triangle Profile/profile" + kid.getName() + ".jpg";
            } else
                vpath = "";

            if (new File(vpath).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(vpath);
                profileImageView.setImageBitmap(myBitmap);
            } else {

                String path = kid.getProfileImageUrl();
                if (path != null && path.length() > 0) {
                    GlideUtil.loadImage(this, path, profileImageView, R.drawable.profile_pic, R.drawable.profile_pic);
                } else {
                    if ((kid.getGender()).equalsIgnoreCase("male"))
                        GlideUtil.loadImage(this, "", profileImageView, R.drawable.junior_he, R.drawable.junior_he);
                    else
                        GlideUtil.loadImage(this, "", profileImageView, R.drawable.junior_she, R.drawable.junior_she);
                }

            }

        } catch (Exception e){}

    }

    /**
     * Tracks the kid wheel; only the end of a scroll matters.
     */
    public class WheelScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(AbstractWheel wheel) {

        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            // The wheel index is used directly on getAllKids(), which is the same list the adapter
            // was built from, so both must keep the same order. The label is set to the bare name
            // here, without the "@" used in onCreate.
            kidindex = wheel.getCurrentItem();
            receiverName = getAllKids().get(kidindex).getName().toString();
            messageTo.setText(receiverName);
            selectedKid = getAllKids().get(kidindex);
            loadProfilePic(profileIcon.getImageView() , selectedKid);
        }

    }

    /**
     * Hides the wheel, then toggles the emoji popup. With the keyboard already open the popup is
     * shown over it at once. Otherwise the field is focused, the popup is marked pending and the
     * keyboard is requested, so the popup appears once the keyboard's height is known.
     */
    public void onSmileyClicked(View v) {
        if (wheellayout.getVisibility() == View.VISIBLE) {
            wheellayout.setVisibility(View.GONE);
        }
        if (!popup.isShowing()) {

            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);
            } else {
                message.setFocusableInTouchMode(true);
                message.requestFocus();
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(message, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);
            }
        } else {
            popup.dismiss();
        }
    }

    /**
     * The icon is swapped through the background resource, not the image source.
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setBackgroundResource(drawableResourceId);
    }

    /**
     * Both storage and camera permission must be granted before the attachment menu opens; a
     * denial shows the app's denied pop-up for that permission.
     */
    public void capturePhoto(final View v) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                showOptions(v);
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Toggles the menu; the -370 x offset places the drop-down to the left of the anchor button.
     */
    public void showOptions(View view) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
        } else {
            iconMenu.showAsDropDown(view, -370, 0);
        }
    }

    /**
     * item is the menu item's type from getIconPowerMenu: 1 opens the video picker, 2 the album
     * picker and 3 the document picker. Any other value does nothing after the permissions are
     * granted.
     */
    public void checkPermission(final int item) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (item == 1) {

                    Intent videoIntent = getVideo();
                    startActivityForResult(videoIntent, VIDEO_REQUEST);

                } else if (item == 2) {

                    gotoAlbumList();
                } else if (item == 3) {
                    openDocuments();
                }
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Hides the wheel, requests the permissions for the chosen item type and closes the menu.
     */
    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int position, IconPowerMenuItem item) {
            if (wheellayout.getVisibility() == View.VISIBLE) {
                wheellayout.setVisibility(View.GONE);
            }

            checkPermission(item.getType());
            iconMenu.dismiss();
        }
    };

    /**
     * Opens the in-app album picker; its result comes back under ALBUM_REQUEST with the chosen
     * files in the "mAlbumFiles" extra.
     */
    public void gotoAlbumList() {
        Intent intent = new Intent(this, JuniorAlbumTagActivity.class);
        intent.putExtra("messageType", 1);
        intent.putExtra("ImageCount", 100);
        intent.putExtra("isTags", false);
        startActivityForResult(intent, ALBUM_REQUEST);

    }

    /**
     * Opens the in-app file picker limited to the listed extensions and starting at the external
     * storage root; the chosen path returns in the "file_path" extra.
     */
    public void openDocuments() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(JuniorParentComposeMessageActivity.this, JuniorFilePickerActivity.class);
                String arr[] = { "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "gif", "m4a", "flac", "mp3", "wav", "aac", "wma" };
                intent.putExtra("accepted_file_extensions", arr);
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
     * Builds the attachment menu. The Video item is added only when the current school's video
     * flag is exactly 1. The item types 1, 2 and 3 are the values checkPermission branches on, so
     * they must stay in step.
     */
    public static CustomPowerMenu getIconPowerMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener menuItemClickListener) {

        School school = JuniorBaseActivity.getSuperSchool();
        if (school != null && school.getParseVideoEnabled() == 1) {
            return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.vi), 1, "Video"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.gallery), 2, "Photos"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.at), 3, "Document"))
                    .setLifecycleOwner(lifecycleOwner)
                    .setOnMenuItemClickListener(menuItemClickListener)
                    .setAnimation(MenuAnimation.FADE)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .build();

        } else {
            return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.gallery), 2, "Photos"))
                    .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.at), 3, "Document"))
                    .setLifecycleOwner(lifecycleOwner)
                    .setOnMenuItemClickListener(menuItemClickListener)
                    .setAnimation(MenuAnimation.FADE)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .build();
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query yields no cursor.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(projection[0]);
            String filePath= cursor.getString(column_index);
            cursor.close();
            return filePath;
        }else{
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled pick leaves the current attachments as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    try {
                        // The photo is decoded at a reduced sample near 612x816, and that smaller
                        // bitmap is written back over the original path.
                        messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(photoTempPath, 612, 816);
                        photoPath = "file://" + photoTempPath;
                        messageImageView.setImageBitmap(messageBitmapFromCamera);
                        GlideUtil.saveBitmap(messageBitmapFromCamera, photoTempPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SELECT_FILE:

                    String filePath = getPath(data.getData(), this);
                    messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(filePath, 612, 816);
                    photoPath = "file://" + filePath;
                    messageImageView.setImageBitmap(messageBitmapFromCamera);
                    GlideUtil.saveBitmap(messageBitmapFromCamera, filePath);
                    break;

                // Picking a video first clears any photo batch and any earlier video, so only one
                // kind of media is pending.
                case VIDEO_REQUEST:

                    closeImageUpload(null);
                    onVideoClose(null);

                    videoUploadActivity(getPath(data.getData() , this));

                    break;

                case REQUEST_PICK_FILE:

                    closeImageUpload(null);
                    onVideoClose(null);

                    // Reject anything over 10 MiB. For example 11,010,048 bytes exceeds 10,485,760
                    // and divides down to 10 MB, so it is refused, while a file of exactly 10 MiB
                    // passes.
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File(data.getStringExtra("file_path"));

                        long size = selectedFile.length();

                        if (size > 10 * 1024 * 1024) {
                            long mbSize = size / (1024 * 1024);
                            if (mbSize >= 10) {
                                Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // A document takes the place of the camera button, and its name is shown
                        // in the attachment bar.
                        isAttachment = true;
                        camera.setVisibility(View.GONE);
                        this.filePath = selectedFile.getPath();
                        attachmentLayout.setVisibility(View.VISIBLE);
                        filename.setText(selectedFile.getName().toString());
                    }

                    break;

                case VIDEO_UPLOAD_RESPONSE:

                    // This result already carries the uploaded video's album id and local path, so
                    // only the thumbnail and the attached flag need setting.
                    videoAlbumId = data.getStringExtra("videoAlbumId");
                    localVideoPath =  data.getStringExtra("localVideoPath");

                    Bitmap thumbnail = createThumbnailFromPath(localVideoPath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    Glide.with(this).load(thumbnail).into(thumbnailImage);
                    videoAttachmentLayout.setVisibility(View.VISIBLE);

                    isVideoAttached = true;

                    break;

                case ALBUM_REQUEST:

                    closeImageUpload(null);
                    onVideoClose(null);

                    // isMultiImage becomes true only for a non-empty selection, while imageUpload
                    // is set for every album result; the upload itself starts after the switch.
                    mAlbumFiles = (ArrayList<AlbumFile>) data.getExtras().getSerializable("mAlbumFiles");

                    if(mAlbumFiles != null && mAlbumFiles.size() > 0) {
                        isMultiImage = true;
                    }

                    imageUpload = true;

                    break;

            }

            // A decoded bitmap means a single picture is attached: the attachment button is hidden
            // and the close icon shown.
            if (messageBitmapFromCamera != null) {
                isPicture = true;
                attachment.setVisibility(View.GONE);
                closeimage.setVisibility(View.VISIBLE);
            }
        }

        // The album upload starts only for a successful album pick, after the media of the other
        // kinds has been cleared above.
        if(imageUpload && resultCode == RESULT_OK && requestCode == ALBUM_REQUEST) {
            imageUpload();
        }

    }

    /**
     * Plays the send sound, and the player releases itself when playback completes; failures are
     * only printed.
     */
    public void playSound() {
        try {
            MediaPlayer m = MediaPlayer.create(this, R.raw.sound_out);
            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            m.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the attachment and progress views and loads the looping spinner into both loading
     * views without disk caching.
     */
    public void init() {

        progressTv = (TextView) findViewById(R.id.progress_text);
        videoStatusTv = (TextView) findViewById(R.id.videoStatusTv);
        videoProgressTv = (TextView) findViewById(R.id.video_progress_text);
        imageSelectedCount = (TextView) findViewById(R.id.imagecount);
        filename = (TextView) findViewById(R.id.filename);
        attachmentLayout = (RelativeLayout) findViewById(R.id.attachments);
        videoAttachmentLayout = (RelativeLayout) findViewById(R.id.video_attachments);
        imageAttachmentLayout = (RelativeLayout) findViewById(R.id.image_attachment);
        multiImageLayout = (MultiImageLayout) findViewById(R.id.multi_image_layout);
        gifImageView = findViewById(R.id.loading_gif_image_view);
        gifVideoView = findViewById(R.id.loading_gif_video_view);
        thumbnailImage = findViewById(R.id.video_thumbnail);

        camera = (ImageButton) findViewById(R.id.btn_camera);
        attachment = (ImageButton) findViewById(R.id.btn_attachment);
        imageRetryButton = (Button) findViewById(R.id.imageRetryButton);

        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImageView);
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifVideoView);

    }

    /**
     * Decides whether a picked video can be sent and whether it must be compressed, from its
     * width, size and duration. Wider than 450: up to 20 MiB (20,971,520 bytes) goes as is. Larger
     * is refused past 100,000 ms or above 180 MiB (188,743,680 bytes), and otherwise compressed.
     * Narrower than 450 goes as is below 19 MiB (19,922,944 bytes). Any other case, including a
     * width of exactly 450, is refused.
     */
    public void videoUploadActivity(String path) {

        try {

            MediaPlayer media = MediaPlayer.create(this, Uri.parse(path));
            File file = new File(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // Missing width or height metadata makes Integer.valueOf throw, which the catch below
            // turns into the "could not read this video" dialog.
            int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));


            long size = file.length();
            int duration = media.getDuration();

            retriever.release();
            media.release();

            if (videoWidth > 450) {

                if (size <= 20971520) {
                    isCompression = false;
                } else {

                    if (duration > 100000) {
                        showMessage("please choose video which is less then 90 secs or less then 20 MB");
                        return;
                    } else {
                        if (size > 188743680) {
                            long mbSize = size / (1024 * 1024);
                            showMessage("file size is to large to share");
                            return;
                        } else
                            isCompression = true;
                    }

                }

            } else if (videoWidth < 450 && size < 19922944) {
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

        // isVideoAttached must be set before processVideo, whose no-compression branch uploads
        // only when it is true.
        isVideoAttached = true;

        processVideo(path);

    }

    /**
     * Shows the app dialog with the given text; "Choose again" reopens the video picker only when
     * online, and cancel just closes it.
     */
    public void showMessage(String errorMessage) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogMessage.setText(errorMessage);

        TextViewGotham ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        ok.setText("Choose again");
        cancel.setText("cancel");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkNetworkConnection()) {
                    Intent videoIntent = getVideo();
                    startActivityForResult(videoIntent, VIDEO_REQUEST);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext() , R.string.check_network , Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears the single picture and its flag and brings the attachment button back.
     */
    public void onImageClose(View view) {
        messageImageView.setImageBitmap(null);
        closeimage.setVisibility(View.GONE);
        attachment.setVisibility(View.VISIBLE);
        messageBitmapFromCamera = null;
        isPicture = false;
    }

    /**
     * Drops the document and brings the camera button back; selectedFile itself is left as it was.
     */
    public void onAttachmentClose(View view) {
        attachmentLayout.setVisibility(View.GONE);
        camera.setVisibility(View.VISIBLE);
        isAttachment = false;
    }

    /**
     * Clears every piece of video state. Compression and upload callbacks still in flight check
     * isVideoAttached, so after this they delete their output and blank the album id instead of
     * attaching it.
     */
    public void onVideoClose(View view){
        videoAttachmentLayout.setVisibility(View.GONE);
        videoAlbumId = null;
        localVideoPath = null;
        isVideoAttached = false;
        isVideoUploading = false;
    }

    /**
     * Plays the locally stored video in the app's player screen.
     */
    public void onClickPlayVideo(View view){
        Intent i = new Intent(this , JuniorVideoPlayerActivity.class);
        i.putExtra("videoPath" , localVideoPath);
        startActivity(i);
    }

    public Bitmap createThumbnailFromPath(String filePath, int type){
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Cancels the photo batch. A running ImageUpload sees imageUpload false after its current
     * image and returns 2; the empty album id is what MessageSend then stores.
     */
    public void closeImageUpload(View view) {
        imageUpload = false;
        imagesAlbumId = "";
        imageAttachmentLayout.setVisibility(View.GONE);
        postMessage.setEnabled(true);
    }

    public void imageUpload(){
        ImageUpload imageUpload  = new ImageUpload();
        // Runs on the thread pool so the upload can proceed while other AsyncTasks use the default
        // serial executor.
        imageUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClickRetryImageUpload(View view){
        imageUpload();
    }

    /**
     * Uploads the photo batch. onPreExecute on the UI thread creates local Album rows under a new
     * UUID, or reuses imagesAlbumId on retry. doInBackground uploads each row still lacking a
     * server id. It returns 1 when the loop completes, 2 when cancelled through closeImageUpload,
     * and 3 on an exception or when there is nothing to upload.
     */
    public class ImageUpload extends AsyncTask<Void , ParseObject , Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifImageView.setVisibility(View.VISIBLE);
            imageAttachmentLayout.setVisibility(View.VISIBLE);
            progressTv.setTextColor(getResources().getColor(R.color.black));
            progressTv.setVisibility(View.VISIBLE);
            imageRetryButton.setVisibility(View.GONE);
            // The post button stays disabled until onPostExecute sees a completed upload.
            postMessage.setEnabled(false);

            try {

                if ((isPicture || isMultiImage) && !isImageRetry) {

                    imagesAlbumId = UUID.randomUUID().toString();

                    if(isMultiImage) {

                        for (AlbumFile album : mAlbumFiles) {
                            String imagePath = "file://" + album.getPath();
                            Album albums  = new Album(imagesAlbumId, imagePath, imagePath);
                            albums.setIsFullSizeImage(true);
                            DBUtil.createAlbum(albums);
                        }

                    } else {
                        Album album  = new Album(imagesAlbumId, photoPath,null);
                        album.setIsFullSizeImage(true);
                        album.setCreatedAt(new Date());
                        DBUtil.createAlbum(album);
                    }

                    List<Album> albums = DBUtil.getAlbumForGivenId(imagesAlbumId);

                    multiImageLayout.setImages(albums);
                    progressTv.setText("0/" +albums.size());
                } else if(( isPicture || isMultiImage ) && isImageRetry){

                    List<Album> albums = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albums);
                    progressTv.setText("0/" +albums.size());

                }

            } catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                if (isPicture || isMultiImage) {

                    final List<Album> albums = DBUtil.getAlbumForGivenId(imagesAlbumId);

                    // Rows that already have a server object id only advance the counter, which
                    // lets a retry resume: with five images of which three were uploaded, the
                    // retry uploads only the fourth and fifth.
                    for (int i = 0; i < albums.size(); i++) {

                        final Album album = albums.get(i);

                        if(album.getObjectId() != null && album.getObjectId().length() != 0) {

                            final int count = i + 1;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText(count + "/" + albums.size());
                                }
                            });

                        } else {

                            // Being offline only shows a toast. The upload is still attempted, and
                            // an error there ends the task with 3.
                            if(!checkNetworkConnection()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext() , R.string.check_network, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            String imagePath = album.getImagePath();
                            String photoPath = imagePath.substring(7, imagePath.length());
                            Bitmap imageBitmap = null;

                            Log.d("IMAGE_UPLOAD: ", "START UPLOAD " + i);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            // Retry decoding at decreasing sizes
                            imageBitmap = GlideUtil.decodeSampledBitmapFromResource(photoPath, 612, 816);
                            if (imageBitmap == null) {
                                imageBitmap = GlideUtil.decodeSampledBitmapFromResource(photoPath, 540, 720);
                                if (imageBitmap == null) {
                                    imageBitmap = GlideUtil.decodeSampledBitmapFromResource(photoPath, 483, 643);
                                    if (imageBitmap == null) {
                                        imageBitmap = GlideUtil.decodeSampledBitmapFromResource(photoPath, 360, 480);
                                    }
                                }

                            }


                            // As a last resort the file is decoded at full size, taking the path
                            // of the picked file at the same index i.
                            if(imageBitmap == null){
                                imageBitmap = BitmapFactory.decodeFile(mAlbumFiles.get(i).getPath());
                            }

                            if (imageBitmap != null) {

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Re-encoded as JPEG at quality 60; file.save() blocks, which is
                                // acceptable here because this runs off the UI thread.
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

                                Log.d("IMAGE_UPLOAD:  ", i +": compression done ");

                                byte[] bytes = baos.toByteArray();

                                ParseFile file = new ParseFile("file.jpg", bytes);
                                file.save();

                                Log.d("IMAGE_UPLOAD:  ", i +": file save done ");


                                ParseObject albumObject = new ParseObject("Album");
                                albumObject.put("albumId", album.getAlbumId());
                                albumObject.put("image", file);


                                // The Album object is saved only under a non-empty album id, so it
                                // is always grouped with this batch.
                                if(album.getAlbumId() != null && album.getAlbumId().length() > 0) {
                                    albumObject.save();
                                    Log.d("IMAGE_UPLOAD:  ", i +": album save done ");
                                }

                                // The server id, creation time and image URL replace the local
                                // values, and the local file path is kept separately; the stored
                                // object id is what makes later retries skip this row.
                                album.setObjectId(albumObject.getObjectId());
                                album.setCreatedAt(albumObject.getCreatedAt());
                                album.setAlbumLocalImagePath(photoPath);

                                if (albumObject.get("thumbnailImage") != null) {
                                    album.setThumbnailPath(albumObject.getParseFile("thumbnailImage").getUrl());
                                }

                                if (albumObject.get("image") != null) {
                                    album.setImagePath(albumObject.getParseFile("image").getUrl());
                                }

                                DBUtil.updateAlbum(album);

                                final int count = i + 1;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressTv.setText(count + "/" + albums.size());
                                    }
                                });

                                // Cancellation is checked after each uploaded image, so the image
                                // in progress always finishes first.
                                if(!imageUpload) {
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
                                // A photo that cannot be decoded is logged with saveEventually and
                                // skipped. Its row keeps no object id, so a retry tries it again.
                                final ParseObject errorLog = new ParseObject("ErrorLogs");
                                errorLog.put("error", "Image bitmap is null for albumId: " + imagesAlbumId);
                                errorLog.put("userId", juniorPreferences.getUserID());
                                errorLog.put("clint", "Android-Parent");
                                if (JuniorBaseActivity.getApplicationUserType() == 1)
                                    errorLog.put("schoolId", JuniorBaseActivity.getSuperSchool().getBranchId());
                                else
                                    errorLog.put("schoolId", juniorPreferences.getSchoolID());

                                errorLog.saveEventually();
                            }

                        }

                    }

                    return 1;
                }

            } catch (Exception e){
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // The retry flag is cleared first and set again only when this run failed with code 3,
            // so the next ImageUpload reuses the same album id only after a failure.
            isImageRetry = false;

            if(imageUpload && integer == 1){
                postMessage.setEnabled(true);
                gifImageView.setVisibility(View.INVISIBLE);
                imageSelectedCount.setVisibility(View.VISIBLE);
                // The badge shows how many files were picked, not how many uploaded.
                imageSelectedCount.setText(""+mAlbumFiles.size());
                imageAttachmentLayout.setVisibility(View.GONE);

            } else if(imageUpload && integer == 3){
                gifImageView.setVisibility(View.INVISIBLE);
                progressTv.setVisibility(View.GONE);
                imageRetryButton.setVisibility(View.VISIBLE);
                isImageRetry = true;
            }

        }
    }

    /**
     * Shows the thumbnail, makes sure the output folder exists and names the output after the user
     * id and the current time; user id "u1" at millisecond 42 gives "u1_42.mp4". It then either
     * compresses first or uploads the original directly.
     */
    public void processVideo(String videoPath){

        localVideoPath = videoPath;

        Bitmap thumbnail = createThumbnailFromPath(localVideoPath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        Glide.with(this).load(thumbnail).into(thumbnailImage);

        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Media/lilTriangleVideos/";
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Calendar calendar = Calendar.getInstance();

        String mFileName = juniorPreferences.getUserID() + "_" + calendar.getTimeInMillis() + ".mp4";

        if(isCompression) {
            isVideoUploading = true;
            compress(localVideoPath, destPath, mFileName);
        } else if(isVideoAttached){
            isVideoUploading = true;
            gifImageView.setVisibility(View.VISIBLE);
            videoAttachmentLayout.setVisibility(View.VISIBLE);
            saveVideoInParse(localVideoPath, mFileName);
        }
    }

    /**
     * Compresses at low quality to destPath plus mFileName. On success it uploads the result only
     * if the video is still attached, and otherwise deletes the compressed file. Failure clears
     * the video state.
     */
    public void compress(String filePath, final String destPath, final String mFileName) {
        VideoCompress.compressVideoLow(filePath, destPath + mFileName, new VideoCompress.CompressListener() {

            @Override
            public void onStart() {
                gifImageView.setVisibility(View.VISIBLE);
                videoAttachmentLayout.setVisibility(View.VISIBLE);
                videoStatusTv.setText("Compressing Video");
            }

            @Override
            public void onSuccess() {
                if(isVideoAttached)
                    saveVideoInParse(destPath + mFileName, mFileName);
                else
                    deleteVideoFile(destPath + mFileName);
            }

            @Override
            public void onFail() {
                isVideoUploading = false;
                onVideoClose(null);
                Toast.makeText(getApplicationContext(), "Video processing failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float percent) {
                // The percentage is truncated to a whole number for display.
                videoProgressTv.setText((int)percent+"%");
            }
        });
    }

    /**
     * Uploads in three dependent steps: a JPEG thumbnail at quality 60, then the video file with
     * progress, then an Album object that uses the thumbnail as both thumbnailImage and image
     * under a fresh UUID albumId. A failure at any step clears the video through onVideoClose and
     * shows a toast.
     */
    public void saveVideoInParse(final String destPath, final String mFileName) {

        try {

            videoProgressTv.setText("1%");

            File file1 = new File(destPath);
            // The whole video is read into memory, with its length cast to int.
            int size = (int)file1.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file1));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            final ParseFile file = new ParseFile(mFileName, bytes);

            videoStatusTv.setText("Uploading Video");

            Bitmap bitmap = createThumbnailFromPath(destPath, MediaStore.Images.Thumbnails.MINI_KIND);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, b);

            byte byteArray[] = b.toByteArray();

            final ParseFile thumbnailFile = new ParseFile("file.jpg", byteArray);

            thumbnailFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {

                                    final ParseObject albumObject = new ParseObject("Album");
                                    albumObject.put("video", file);
                                    albumObject.put("thumbnailImage", thumbnailFile);
                                    albumObject.put("image", thumbnailFile);
                                    albumObject.put("albumId", UUID.randomUUID().toString());
                                    albumObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {

                                            if (e != null) {
                                                onVideoClose(null);
                                                Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            Log.d("PROGRESS ", "saved");
                                            videoStatusTv.setText(" Video Uploaded");
                                            videoProgressTv.setText("100%");

                                            // The album id is kept only if the video was not
                                            // removed during the upload; otherwise it is blanked.
                                            if(isVideoAttached) {
                                                isVideoUploading = false;
                                                videoObject = albumObject;
                                                videoAlbumId = albumObject.getString("albumId");
                                            } else {
                                                videoAlbumId = "";
                                            }

                                            gifVideoView.setVisibility(View.INVISIBLE);

                                            // Only the compressed copy is deleted; when the
                                            // original was uploaded without compression it is left
                                            // on the device.
                                            if(isCompression)
                                                deleteVideoFile(destPath);

                                            imageSelectedCount.setVisibility(View.VISIBLE);
                                            imageSelectedCount.setText("1");
                                            videoAttachmentLayout.setVisibility(View.GONE);

                                            try {
                                                // The saved Album is also stored locally; a database
                                                // error here is only printed and does not undo the
                                                // upload.
                                                DBUtil.insertAlbum(albumObject);
                                            } catch (SQLException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    onVideoClose(null);
                                    Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new ProgressCallback() {

                            @Override
                            public void done(Integer percentDone) {

                                // Progress stops at 99% so that 100% appears only after the Album
                                // object is saved.
                                if (percentDone <= 99)
                                    videoProgressTv.setText(percentDone + "%");

                                Log.d("PROGRESS ", percentDone + "");
                            }
                        });
                    } else {
                        onVideoClose(null);
                        Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Tries three ways to delete: the path as given, its canonical form, and finally an
     * app-private file with the same name.
     */
    public void deleteVideoFile(String videoPath) {

        try {
            File fdelete = new File(videoPath);
            fdelete.delete();
            if (fdelete.exists()) {
                fdelete.getCanonicalFile().delete();
                if (fdelete.exists()) {
                    getApplicationContext().deleteFile(fdelete.getName());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a video picker: ACTION_PICK on the image content URI, filtered to video types. On
     * Android N and later it calls StrictMode's disableDeathOnFileUriExposure by reflection, and a
     * failure there is only printed.
     */
    public Intent getVideo() {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        captureIntent.setType("video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<Intent> targetedShareIntents = addIntentsToList(this, cameraIntents, captureIntent);

        Intent chooserIntent = null;

        // With one intent per resolving package, the last becomes the chooser's main target and
        // the rest are extra initial intents; three picker apps give one main target and two
        // extras. If none resolve, the plain pick intent is returned.
        if (targetedShareIntents.size() > 0) {
            Intent intent = targetedShareIntents.remove(targetedShareIntents.size() - 1);
            chooserIntent = Intent.createChooser(intent, "Select video");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        }
        if (chooserIntent != null) {
            return chooserIntent;
        }
        return captureIntent;
    }

    /**
     * Adds to the given list one copy of the intent pinned to each package that can handle it, and
     * returns that same list.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(intent);
            targetedShareIntent.setPackage(packageName);
            list.add(targetedShareIntent);

            Log.d("", "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

}
