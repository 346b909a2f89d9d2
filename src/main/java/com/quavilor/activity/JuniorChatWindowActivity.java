/*
 * Shows one message thread and sends replies to it. The thread either arrives ready-made or must
 * be found or started from a learning-activity tracking record. The thread head (messageObj) and
 * its server id (threadId) are shared by every path: both start null for a new tracking thread,
 * and are set when PrimaryMessage finds a server thread or when MessageSend saves the first
 * message. Text, document, video and image sends each store a SENDING Message locally, show it
 * through ChatWindowAdapter, upload any media to Parse, then pass it to MessageSend, which saves
 * it and marks it SENT.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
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
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.R;
import com.quavilor.adapter.ChatWindowAdapter;
import com.quavilor.customview.TextViewGotham;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconGridView;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.listeners.NewMessageListener;
import com.quavilor.model.Album;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.Message;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.LearningUtil;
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
import com.skydoves.powermenu.PowerMenu;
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
import java.util.List;
import java.util.UUID;

/**
 * Implements View.OnClickListener for the back and send buttons, and NewMessageListener so it can
 * sit in messageListeners while resumed.
 */
public class JuniorChatWindowActivity extends JuniorBaseActivity implements View.OnClickListener, NewMessageListener {

    private ChatWindowAdapter chatWindowAdapter;
    private TextViewGotham postMessage;
    private EmojiconEditText messageview;
    /**
     * Backing list for the adapter. GetMessages and GetNewMessages fill it with the thread head
     * first and then its replies, so messages.size() - 1 is the reply count there. Several send
     * paths replace it with a fresh list when no adapter exists yet.
     */
    private List<Message> messages = null;
    private ImageButton smiley;
    private EmojiconsPopup popup;
    /**
     * Local copy of the thread's head message. It is null for a tracking thread with no server
     * thread yet; getInitialTreadMessage then builds one on the first send, and MessageSend or
     * PrimaryMessage replace it with the saved or fetched row.
     */
    private Message messageObj;
    /**
     * Server object id of the head message. It is used as ThreadID for replies and as the key for
     * local and remote reply lookups; while it is null, MessageSend treats the outgoing message as
     * the start of a new thread.
     */
    private String threadId = null;
    private StickyListHeadersListView messagelistview;
    private RelativeLayout typeView;
    /**
     * Request codes checked in onActivityResult: REQUEST_PICK_FILE for the document picker,
     * VIDEO_REQUEST for the video chooser, and ALBUM_REQUEST (below) for the image album screen.
     */
    private static final int REQUEST_PICK_FILE = 3, VIDEO_REQUEST = 4;
    private static final int ALBUM_REQUEST = 7;

    private ImageView backButton;
    private TextViewGotham nameTv, descriptionTv;
    /**
     * Tracking record chosen in onCreate (the newest one when several are passed). It supplies
     * kidId, activityId and the object id that links a new thread to it.
     */
    private ParseObject trackingObject;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Static, so shared by every instance of this activity. It is set when a swipe refresh starts
     * a fetch and cleared in GetThreadMessagesFromParse.onPostExecute, which keeps overlapping
     * swipes from starting a second fetch.
     */
    private static boolean isRefreshing;
    /**
     * Document picked in onActivityResult. uploadFile reads it, and MessageSend reads it again for
     * attachment messages, so it must still point at the same file when MessageSend runs.
     */
    private File selectedFile;
    /**
     * Album id shared between ImageUpload.onPreExecute, which creates the local Album rows under
     * it, and doInBackground, which reloads those rows by this id to upload them.
     */
    private String imagesAlbumId;

    private CustomPowerMenu iconMenu;
    private PowerMenu dialogMenu;
    private ArrayList<AlbumFile> mAlbumFiles;
    private boolean isMultiImage = false;

    /**
     * When true, ImageUpload.onPreExecute creates no new message or album rows for the current
     * pick.
     */
    boolean isImageRetry = false;

    /**
     * Menu callback. The item's type is handed to checkPermission, which picks video, image album
     * or document picking once storage permission is granted; the menu closes right after the
     * request.
     */
    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int position, final IconPowerMenuItem item) {
            checkPermission(item.getType());
            iconMenu.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_chat_window);
        Intent intent = getIntent();
        smiley = (ImageButton) findViewById(R.id.btn_smiley);
        messages = new ArrayList<Message>();
        backButton = (ImageView) findViewById(R.id.btn_back_pay);
        backButton.setOnClickListener(this);
        postMessage = (TextViewGotham) findViewById(R.id.postmessage);
        postMessage.setOnClickListener(this);
        messageview = (EmojiconEditText) findViewById(R.id.message_to);
        messagelistview = (StickyListHeadersListView) findViewById(R.id.message_list);
        nameTv = (TextViewGotham) findViewById(R.id.nameTv);
        descriptionTv = (TextViewGotham) findViewById(R.id.descriptionTv);

        typeView = (RelativeLayout) findViewById(R.id.message_types);
        // For user type 2 without write permission for code 2, the attachment/type controls are
        // hidden. onClick makes a similar permission check before sending text.
        if (getApplicationUserType() == 2 && !checkForWritePermission(2)) {
            typeView.setVisibility(View.GONE);
        }
        // Builds the icon menu with the compose screen's builder; selections go to
        // onIconMenuItemClickListener.
        iconMenu = JuniorComposeMessageActivity.getIconPowerMenu(this, this, onIconMenuItemClickListener);
        hidekeyboard();

        View rootView = findViewById(R.id.newChatLayout);
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        popup = new EmojiconsPopup(rootView, this);

        //Will automatically set size according to the soft keyboard size
        popup.setSizeForSoftKeyboard();

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emoji) {
                if (messageview == null || emoji == null) {
                    return;
                }
                // With no cursor (start below zero), the emoji is appended. Otherwise it replaces
                // the selected range, and min/max cover a selection made right to left: start 8
                // and end 3 replaces characters 3 to 8.
                int start = messageview.getSelectionStart();
                int end = messageview.getSelectionEnd();
                if (start < 0) {
                    messageview.append(emoji.getEmoji());
                } else {
                    Editable editable = messageview.getText();
                    editable.replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji(), 0, emoji.getEmoji().length());
                }
            }
        });
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic KEYCODE_DEL event lets the edit text apply its own backspace
                // handling at the cursor, rather than the code editing the text directly.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                messageview.dispatchKeyEvent(event);
            }
        });
        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(smiley, R.drawable.smiley);
            }
        });
        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        // There are two entry modes: an existing thread passed as messageobject, or a list of
        // tracking records under OnlineLearningTracking. With records, the newest is picked and a
        // local message found by tripLogId equal to its object id is reused. If that message is
        // flagged deleted on the server, it is removed locally and messageObj stays null, so the
        // next send starts a fresh thread.
        messageObj = (Message) intent.getSerializableExtra("messageobject");
        List<ParseObject> trackingObjects = (List<ParseObject>) getIntent().getExtras().getSerializable("OnlineLearningTracking");
        if (messageObj != null) {
            threadId = messageObj.getMessageID();
        } else {
            if (trackingObjects != null && trackingObjects.size() > 0) {
                if (trackingObjects.size() == 1) {
                    trackingObject = trackingObjects.get(0);
                } else {
                    // getLatestObject reorders the list in place, newest first, so element 0 is
                    // the most recent record.
                    trackingObjects = getLatestObject(trackingObjects);
                    trackingObject = trackingObjects.get(0);
                }
                Message messageExsit = DBUtil.getMessage("tripLogId",
                        trackingObject.getObjectId());
                if (messageExsit != null && messageExsit.getParseMessageIsDeleted()) {
                    try {
                        DBUtil.deleteMessage(messageExsit);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    messageObj = messageExsit;
                }
            }
        }

        setupHeader();

        // A known head triggers a server fetch of its replies. Without a head, a tracking record
        // (or several records) starts PrimaryMessage to look for an existing server thread. Both
        // run only when the network check passes; otherwise nothing is fetched here.
        if (messageObj != null) {
            threadId = messageObj.getMessageID();
            if (checkNetworkConnection()) {
                new GetThreadMessagesFromParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if ((trackingObject != null) || (trackingObjects != null && trackingObjects.size() > 1)) {
            if (checkNetworkConnection()) {
                new PrimaryMessage(trackingObjects).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new GetThreadMessagesFromParse()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network,
                            Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Bubble sort on createdAt, newest first. Each pass swaps neighbours whose left item is older
     * (negative d1 - d2), and size - 1 passes fully order the list. Records created at 10, 30 and
     * 20 come out as 30, 20, 10. The argument itself is reordered and returned, and each item
     * needs a non-null createdAt.
     */
    public List<ParseObject> getLatestObject(List<ParseObject> objectList) {
        for (int k = 0; k < objectList.size() - 1; k++) {
            for (int i = 0; i < objectList.size() - 1; i++) {
                long d1 = objectList.get(i).getCreatedAt().getTime();
                long d2 = objectList.get(i + 1).getCreatedAt().getTime();
                long diff = d1 - d2;
                if (diff < 0) {
                    ParseObject temp = objectList.get(i);
                    objectList.set(i, objectList.get(i + 1));
                    objectList.set(i + 1, temp);
                }
            }
        }
        return objectList;
    }

    /**
     * Fills the title bar from local data, starting from Query and an empty subtitle. A head shows
     * its kid (by KidID, or the first kid of its family) and classroom. For user type 2, a head
     * addressed to T or to a known teacher shows all teachers or that teacher instead. Without a
     * head, a tracking record shows its kid and activity name. A SQLException keeps whatever was
     * already set.
     */
    public void setupHeader() {
        nameTv.setText("Query");
        descriptionTv.setText("");
        try {
            if (messageObj != null) {
                Kid kid = null;
                if (messageObj.getKidID() != null) {
                    kid = DBUtil.getKid(messageObj.getKidID());
                } else if (messageObj.getFamilyID() != null) {
                    List<Kid> childList = DBUtil.getAllKidsForGivenFamilyId(messageObj.getFamilyID());
                    if (childList.size() > 0) {
                        kid = childList.get(0);
                    }
                }
                if (kid != null) {
                    nameTv.setText(kid.getName());
                    messageObj.getTrackingId();
                    Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kid.getKidClassroomId());
                    if (classroom != null) {
                        descriptionTv.setText("Class: " + classroom.getName());
                    }
                }

                if (getApplicationUserType() == 2) {
                    // In Java, && binds tighter than ||, so this holds when the receiver is T or
                    // when isTeacher finds the receiver in the local teacher table.
                    if (messageObj.getReceiver() != null && messageObj.getReceiver().equals("T") || isTeacher(messageObj.getReceiver())) {
                        if (messageObj.getReceiver().equals("T")) {
                            nameTv.setText("@All Teachers");
                            descriptionTv.setText("Queries");
                        } else {
                            // The other party is shown: the receiver when the current user sent
                            // the head, otherwise the sender.
                            Teacher teacher = null;
                            if (messageObj.getSender() != null && messageObj.getSender().equalsIgnoreCase(juniorPreferences.getUserID())) {
                                teacher = DBUtil.getTeacherFromDB("teacherID",
                                        messageObj.getReceiver());
                            } else {
                                teacher = DBUtil.getTeacherFromDB("teacherID",
                                        messageObj.getSender());
                            }

                            if (teacher != null) {
                                nameTv.setText(teacher.getName());
                                descriptionTv.setText(teacher.getDesignation(this));
                            }
                        }
                    }
                }
            } else if (trackingObject != null) {
                Kid kid = DBUtil.getKid(trackingObject.getString("kidId"));
                if (kid != null) {
                    nameTv.setText(kid.getName());
                    LearningActivity activity = LearningUtil.getLearningActivityFromDB(trackingObject.getString("activityId"));
                    if (activity != null) {
                        descriptionTv.setText("Activity: " + activity.getLearningActivityName());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The listener is registered only while resumed (onPause removes it), so
        // onNewMessageReceived does not touch the list in the background. The local reload runs
        // only once the thread's server id is known.
        super.onResume();
        messageListeners.add(this);
        if (threadId != null) {
            updateMessage();
        }
    }

    /**
     * Returns true only when a teacher row with this id exists locally. A SQLException is logged
     * and counts as false.
     */
    public boolean isTeacher(String senderId) {
        boolean isTeacher = false;
        Teacher teacher;
        try {
            teacher = DBUtil.getTeacherFromDB("teacherID", senderId);
            if (teacher != null) {
                isTeacher = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTeacher;
    }

    public void updateMessage() {
        GetMessages();
    }

    /**
     * Posted to the list's queue so the selection runs after the adapter's rows are in place.
     * getCount() - 1 is the last row, so 6 rows selects row 5.
     */
    private void scrollMyListViewToBottom() {
        messagelistview.post(new Runnable() {
            @Override
            public void run() {
                if (chatWindowAdapter != null) {
                    // Select the last row so it will scroll into view...
                    messagelistview.setSelection(chatWindowAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Toggles between the emoji popup and the soft keyboard, swapping the smiley button's icon to
     * match. When the keyboard is closed, the popup is queued with showAtBottomPending before the
     * keyboard is requested.
     */
    public void onSmileyClicked(View view) {
        if (!popup.isShowing()) {

            //If keyboard is visible, simply show the emoji popup
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);

            }

            //else, open the text keyboard first and immediately after that show the emoji popup
            else {
                messageview.setFocusableInTouchMode(true);
                messageview.requestFocus();
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(messageview, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);
            }
        }

        //If popup is showing, simply dismiss it to show the underlying text keyboard
        else {
            popup.dismiss();
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setBackgroundResource(drawableResourceId);

    }

    private void hidekeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(messageview.getWindowToken(), 0);
    }

    @Override
    public void onClick(View src) {
        // The send path checks, in order: network, non-empty text, then write permission (user
        // type 1 skips the permission test). The label becomes Sending... and is reset to Send by
        // MessageSend.onPostExecute or by sendMessage's failure branch.
        int id = src.getId();
        if (id == R.id.btn_back_pay) {
            finish();
        } else if (id == R.id.postmessage) {
            if (!checkNetworkConnection()) {
                Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (messageview.getText().toString().length() <= 0) {
                return;
            }

            if (!checkForWritePermission(2) && getApplicationUserType() != 1) {
                readAlertDialog("You don't have permission to send messages, please contact school admin team.");
            } else {
                postMessage.setText("Sending...");
                sendMessage();
            }
        }
    }

    /**
     * Creates the outgoing text message locally before anything reaches the server: SENDING
     * status, a fresh UUID, and the thread id when a head exists. With no head,
     * getInitialTreadMessage builds one from the tracking record and the typed text becomes the
     * head's text; the reply then carries no thread id. A head count of -1 becomes 1, and any
     * other count goes up by one.
     */
    public void sendMessage() {
        try {
            int type;
            final Message messDB = new Message();
            Date myDate = new Date();
            messDB.setCreatedTime(myDate);
            type = MESSAGE_TYPE.QUERY.getValue();
            messDB.setType(type);
            messDB.setSender(juniorPreferences.getUserID());
            messDB.setSenderName("me");

            messDB.setValue(messageview.getText().toString());
            messDB.setUpdateTime(myDate);
            messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
            messDB.setMessageUUID(UUID.randomUUID().toString());
            if (messageObj == null) {
                messageObj = getInitialTreadMessage();
                messageObj.setValue(messageview.getText().toString());
            } else {
                messDB.setThreadID(threadId);
            }
            // The row is stored before it is shown or sent. MessageSend later finds the adapter
            // row to redraw by comparing getId() with this message.
            DBUtil.createMessageIfnotExist(messDB);
            if (messageObj.getCount() == -1) {
                messageObj.setCount(1);
            } else {
                messageObj.setCount(messageObj.getCount() + 1);
            }
            // Only in multi-kid mode does the reply copy the head's KidID.
            if (isMultiKid() && messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                messDB.setKidID(messageObj.getKidID());
            }
            messageObj.setUpdateTime(myDate);
            DBUtil.updateMessage(messageObj);
            // With no adapter yet, a new list holding only this message is shown; otherwise the
            // message is appended to the existing adapter.
            if (chatWindowAdapter == null) {
                messages = new ArrayList<Message>();
                messages.add(messDB);
                chatWindowAdapter = new ChatWindowAdapter(this, getApplicationContext(), getLayoutInflater(), messages);
                chatWindowAdapter.setAdapterType(true);
                messagelistview.setAdapter(chatWindowAdapter);
                scrollMyListViewToBottom();
            } else {
                chatWindowAdapter.addMessage(messDB);
            }
            // addMessage is false because the row is already in the adapter; MessageSend appends
            // only when that flag is true.
            new MessageSend(messDB, false).execute();
        } catch (SQLException e) {
            e.printStackTrace();
            postMessage.setText("Send");
            Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * MediaPlayer.create returns null when the sound cannot be prepared, and the resulting
     * exception is caught and logged. On success, the player releases itself when playback ends.
     */
    public void playSound() {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sound_out);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from the local database: head first, then every stored reply for
     * threadId, with a new adapter scrolled to the bottom. The head's count is then set to the
     * reply count and saved; a head plus 4 replies gives 4. The head's new-comment flag is cleared
     * first.
     */
    private void GetMessages() {
        try {
            messages.clear();
            clearNewMessage();
            List<Message> exemessage = DBUtil.getMessageforThreadId(threadId);
            messages.add(messageObj);
            if (exemessage != null && exemessage.size() > 0) {
                messages.addAll(exemessage);
            }
            if (messages != null && messages.size() > 0) {
                chatWindowAdapter = new ChatWindowAdapter(this, getApplicationContext(),
                        getLayoutInflater(), messages);
                chatWindowAdapter.setAdapterType(true);
                messagelistview.setAdapter(chatWindowAdapter);
                scrollMyListViewToBottom();
                messageObj.setCount(messages.size() - 1);
                DBUtil.updateMessage(messageObj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a head that already has a server id and the new-comment flag set is changed: the flag
     * is cleared and written back.
     */
    private void clearNewMessage() {
        try {
            if (messageObj != null && messageObj.getMessageID() != null && messageObj.isNewMessageCommentArrived()) {
                messageObj.setNewMessageCommentArrived(false);
                DBUtil.createOrUpdateMessage(messageObj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNewMessageReceived() {
        try {
            if (messageObj != null && messageObj.getId() != null) {
                Message message = DBUtil.getMessage(messageObj.getId().intValue());
                if (message != null && message.getMessageID() != null && message.isNewMessageCommentArrived()) {
                    messageObj = message;
                    GetNewMessages();
                }
            } else if (trackingObject != null) {
                new PrimaryMessage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same rebuild as GetMessages but keeps the existing adapter and calls
     * notifyDataSetChanged instead of creating a new one. It needs chatWindowAdapter to be
     * non-null, and it leaves the head's count unchanged.
     */
    private void GetNewMessages() {
        try {
            messages.clear();
            clearNewMessage();
            List<Message> exemessage = DBUtil.getMessageforThreadId(threadId);
            messages.add(messageObj);
            if (exemessage != null && exemessage.size() > 0) {
                messages.addAll(exemessage);
            }
            chatWindowAdapter.notifyDataSetChanged();
            scrollMyListViewToBottom();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        messageListeners.remove(this);
    }

    /**
     * Builds, but does not store, a new head for a tracking thread. Kid, class, family and school
     * come from the kid named in trackingObject; the type is ASSIGNMENT rather than QUERY, and
     * trackingId links the head to the record. trackingObject must be set and its kid must exist
     * in the local database.
     */
    public Message getInitialTreadMessage() {
        final Message messDB = new Message();

        Kid Child = DBUtil.getKid(trackingObject.getString("kidId"));
        messDB.setKidID(Child.getKidId());
        messDB.setClassID(Child.getKidClassroomId());
        messDB.setFamilyID(Child.getFamilyId());
        messDB.setType(MESSAGE_TYPE.ASSIGNMENT.getValue());
        messDB.setSender(juniorPreferences.getUserID());
        messDB.setDefaultSchoolId(Child.getParseKidSchoolId());
        messDB.setTrackingId(trackingObject.getObjectId());
        messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
        messDB.setSenderName("me");
        messDB.setUpdateTime(new Date());
        messDB.setMessageUUID(UUID.randomUUID().toString());
        return messDB;
    }

    /**
     * Runs ImageUpload on the thread pool; the retry button enters the same path.
     */
    public void imageUpload() {
        new ImageUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClickRetryImageUpload(View v) {
        imageUpload();
    }

    /**
     * Sends the picked document. A local attachment message is created and shown as in
     * sendMessage, and the file is read into memory and saved as a ParseFile with progress
     * updates. MessageSend starts only after that save succeeds. index is the new row's adapter
     * position, left at 0 when a fresh adapter was made.
     */
    public void uploadFile() {
        int index = 0;
        try {
            final Message messDB = new Message();
            Date myDate = new Date();
            messDB.setCreatedTime(myDate);
            int type = MESSAGE_TYPE.QUERY.getValue();
            messDB.setType(type);
            messDB.setSender(juniorPreferences.getUserID());
            messDB.setSenderName("me");
            String messCont = "";
            messDB.setValue(messCont);
            messDB.setUpdateTime(myDate);
            messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
            messDB.setMessageUUID(UUID.randomUUID().toString());
            messDB.setAttachment(true);
            messDB.setAttachmentName(selectedFile.getName());
            messDB.setAttachmentPath(selectedFile.getPath());

            if (messageObj == null) {
                messageObj = getInitialTreadMessage();
                messageObj.setAttachment(true);
                messageObj.setAttachmentName(selectedFile.getName());
                messageObj.setAttachmentPath(selectedFile.getPath());
            } else {
                messDB.setThreadID(threadId);
            }
            DBUtil.createMessageIfnotExist(messDB);
            if (messageObj.getCount() == -1) {
                messageObj.setCount(1);
            } else {
                messageObj.setCount(messageObj.getCount() + 1);
            }
            if (isMultiKid() && messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                messDB.setKidID(messageObj.getKidID());
            }
            messageObj.setUpdateTime(myDate);
            DBUtil.updateMessage(messageObj);
            if (chatWindowAdapter == null) {
                messages = new ArrayList<Message>();
                messages.add(messDB);
                chatWindowAdapter = new ChatWindowAdapter(this, getApplicationContext(),
                        getLayoutInflater(), messages);
                chatWindowAdapter.setAdapterType(true);
                messagelistview.setAdapter(chatWindowAdapter);
                scrollMyListViewToBottom();
            } else {
                chatWindowAdapter.addMessage(messDB);
                index = chatWindowAdapter.getList().size() - 1;
            }

            // The whole file is loaded into one array. onActivityResult limits picks to 10 MB, so
            // the int cast holds.
            int size = (int) selectedFile.length();
            byte[] bytes = new byte[size];
            // Any character other than a letter, digit, dot or hyphen becomes an underscore, so my
            // report(1).pdf becomes my_report_1_.pdf.
            String fileName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

            BufferedInputStream buf = new BufferedInputStream(new
                    FileInputStream(selectedFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            ParseFile file = new ParseFile(fileName, bytes);
            final int finalIndex = index;
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        new MessageSend(messDB, file, false).execute();
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {

                    // Progress is applied only below 100 and only when it grows, so repeated or
                    // out-of-order callbacks never move the bar back. The finished state comes
                    // from MessageSend marking the row sent.
                    if (percentDone <= 99) {
                        int p = percentDone;
                        if (messDB.progressInteger < p) {
                            messDB.progressInteger = p;
                            chatWindowAdapter.updateMessage(messDB, finalIndex);
                        }
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT)
                    .show();
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Set by videoUploadActivity and read later by processVideo and by the album save callback,
     * which deletes the compressed copy only when compression ran.
     */
    boolean isCompression = false;

    /**
     * Checks a picked video before any upload; MB here means 1024 × 1024 bytes. Videos wider than
     * 450 px go as they are up to 20 MB; larger ones need at most 100,000 ms and at most 180 MB
     * and are then compressed. Narrower videos go as they are under 19 MB and are refused
     * otherwise. Exactly 450 px is refused. A 1280 px, 50 MB, 60 s video is compressed; the same
     * video at 120 s is refused.
     */
    public void videoUploadActivity(String videoPath) {

        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();

            File videoFile = new File(videoPath);
            String filePath = videoFile.getPath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Width and height come back as strings. Integer.valueOf throws when one is missing,
            // which lands in the could-not-read dialog.
            int videoWidth = Integer.valueOf(width);
            int videoHeight = Integer.valueOf(height);
            long maxVideoSize = 20 * 1024 * 1024L;
            long fileLength = videoFile.length();
            retriever.release();

            int compressVideoDuration = 100 * 1000;
            long compressFileSize = 180 * 1024 * 1024L;
            if (videoWidth > 450) {
                if (fileLength > maxVideoSize) {
                    if (duration > compressVideoDuration) {
                        readAlertDialog("please choose video which is less then 90 secs or less then 20 MB");
                        return;
                    } else if (fileLength > compressFileSize) {
                        double fileMB = fileLength / (1024 * 1024);
                        readAlertDialog("file size is to large to share");
                        return;
                    } else {
                        isCompression = true;
                    }
                } else {
                    isCompression = false;
                }
            } else if (videoWidth < 450) {
                if (fileLength >= 19 * 1024 * 1024L) {
                    readAlertDialog("file size is to large to share");
                    return;
                }
                isCompression = false;
            } else {
                readAlertDialog("file size is to large to share");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            readAlertDialog("could not read this video, please choose another");
            return;
        }

        processVideo(videoPath);
    }

    /**
     * Registers the video message locally before uploading. A new album id links the message (as
     * its video album id) to a local Album row holding the local path, and the head's count and
     * time are updated as in sendMessage. It then picks an output name of the form
     * userId_millis.mp4 and either compresses first or uploads the picked file. A SQLException
     * while storing is ignored and the upload still goes ahead.
     */
    public void processVideo(String videoPath) {
        int index = 0;
        final Message message = new Message();
        String albumId = UUID.randomUUID().toString();
        Album album = new Album(albumId);
        try {
            Date myDate = new Date();
            message.setCreatedTime(myDate);
            int type = MESSAGE_TYPE.QUERY.getValue();
            message.setType(type);
            message.setThreadID(threadId);
            message.setSender(juniorPreferences.getUserID());
            message.setSenderName("me");
            String messCont = "";
            message.setValue(messCont);
            message.setUpdateTime(myDate);
            message.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
            message.setParseMessageVideoAlbumId(albumId);
            message.setAttachmentPath(videoPath);
            message.setMessageUUID(UUID.randomUUID().toString());
            message.progressInteger = 0;

            if (messageObj == null) {
                messageObj = getInitialTreadMessage();
                messageObj.setParseMessageVideoAlbumId(albumId);
                messageObj.setAttachmentPath(videoPath);
                messageObj.progressInteger = 0;
            } else {
                message.setThreadID(threadId);
            }
            DBUtil.createMessageIfnotExist(message);
            album = new Album(albumId, videoPath, videoPath);
            album.setIsFullSizeImage(true);
            DBUtil.createAlbum(album);
            if (messageObj.getCount() == -1) {
                messageObj.setCount(1);
            } else {
                messageObj.setCount(messageObj.getCount() + 1);
            }
            if (isMultiKid() && messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                message.setKidID(messageObj.getKidID());
            }
            messageObj.setUpdateTime(myDate);
            DBUtil.updateMessage(messageObj);
            // When a fresh adapter is made here, its list starts with the head rather than this
            // message, and index stays 0.
            if (chatWindowAdapter == null) {
                messages = new ArrayList<Message>();
                messages.add(messageObj);
                chatWindowAdapter = new ChatWindowAdapter(this, getApplicationContext(), getLayoutInflater(), messages);
                chatWindowAdapter.setAdapterType(true);
                messagelistview.setAdapter(chatWindowAdapter);
                scrollMyListViewToBottom();
            } else {
                chatWindowAdapter.addMessage(message);
                index = chatWindowAdapter.getList().size() - 1;
            }
        } catch (SQLException e) {
        }

        // Compressed copies are written under this external-storage folder, which is created on
        // first use.
        String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Media/lilTriangleVideos/";
        File dir = new File(recordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Calendar cal = Calendar.getInstance();
        String videoName = juniorPreferences.getUserID() + "_" + cal.getTimeInMillis() + ".mp4";
        if (isCompression) {
            compress(videoPath, recordDir, videoName, message, album, index);
        } else {
            saveVideoInParse(videoPath, videoName, message, album, index);
        }
    }

    /**
     * Runs the library's low-quality compression from videoPath to recordDir + videoName and
     * uploads the output from onSuccess. The start, failure and progress callbacks do nothing, so
     * a failed compression leads to no upload.
     */
    public void compress(String videoPath, final String recordDir, final String videoName, final Message message, final Album album, final int index) {
        String inputPath = videoPath;
        final String outputPath = recordDir;
        VideoCompress.compressVideoLow(inputPath, outputPath + videoName, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                saveVideoInParse(outputPath + videoName, videoName, message, album, index);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onProgress(float percent) {

            }
        });
    }

    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Uploads in a strict chain, each step started only from the previous step's success callback:
     * the JPEG thumbnail, then the video with progress, then an Album object holding both files
     * and the album id. The last callback removes the compressed copy when compression ran, writes
     * the server URLs and object id into the local Album row, and starts MessageSend. A failure at
     * any step ends the chain.
     */
    public void saveVideoInParse(String filePath, String videoName, final Message message, final Album album, final int index) {
        try {
            File file = new File(filePath);
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            final ParseFile parsefile = new ParseFile(videoName, bytes);

            // The thumbnail is a video frame at MINI_KIND size, encoded in memory as JPEG at
            // quality 60.
            Bitmap bitmap = createThumbnailFromPath(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            //Get the byte array of the picture
            byte[] imageData = stream.toByteArray();
            final ParseFile thumbnailFile = new ParseFile("file.jpg", imageData);
            thumbnailFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        parsefile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException error) {
                                if (error == null) {
                                    final ParseObject albumObject = new ParseObject("Album");
                                    albumObject.put("video", parsefile);
                                    albumObject.put("thumbnailImage", thumbnailFile);
                                    albumObject.put("albumId", album.getAlbumId());
                                    albumObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            Log.d("PROGRESS ", "saved");
                                            if (isCompression) {
                                                deleteVideoFile(filePath);
                                            }
                                            album.setAlbumVideoPath(parsefile.getUrl());
                                            album.setThumbnailPath(thumbnailFile.getUrl());
                                            album.setImagePath("");
                                            album.setObjectId(albumObject.getObjectId());
                                            try {
                                                DBUtil.updateAlbum(album);
                                            } catch (SQLException e1) {
                                                e1.printStackTrace();
                                            }
                                            message.setParseMessageVideoAlbumId(albumObject.getString("albumId"));
                                            new MessageSend(message, false).execute();
                                        }
                                    });
                                }
                            }
                        }, new ProgressCallback() {
                            @Override
                            public void done(Integer percentDone) {
                                if (percentDone <= 99) {
                                    int p = percentDone;
                                    if (message.progressInteger < p) {
                                        message.progressInteger = p;
                                        chatWindowAdapter.updateMessage(message, index);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Tries three removals in turn, stopping once the file is gone: the path as given, then its
     * canonical path, then the app's private file with the same name. Exceptions are logged and
     * ignored.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VIDEO_REQUEST:
                    String path = getPath(data.getData(), this);
                    videoUploadActivity(path);
                    break;
                case REQUEST_PICK_FILE:
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File
                                (data.getStringExtra("file_path"));
                        long fileSize = selectedFile.length();
                        long fileMB = 10 * 1024 * 1024L;

                        // The byte test and the MB test agree, because more than 10 × 1024 × 1024
                        // bytes is always more than 10.0 MB.
                        if (fileSize > fileMB) {
                            double size = fileSize / (1024.0 * 1024);
                            if (size > 10) {
                                Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        uploadFile();
                    }
                    break;
                case ALBUM_REQUEST:
                    Bundle filesBundle = data.getExtras();
                    mAlbumFiles = (ArrayList<AlbumFile>) filesBundle.getSerializable("mAlbumFiles");
                    if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                        isMultiImage = true;
                        imageUpload();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void onClickAttachment(final View c) {

        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
        } else {
            iconMenu.showAsDropDown(c, 0, 0);
        }
    }

    /**
     * Requests both storage permissions, then routes by menu item type: 1 opens the video chooser,
     * 2 the image album screen, and 3 the document picker; other values do nothing. A denial shows
     * the denied popup for that permission.
     */
    public void checkPermission(final int item) {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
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
     * Opens the album screen for QUERY messages with an ImageCount extra of 10 and tags off. The
     * chosen files come back under mAlbumFiles with ALBUM_REQUEST.
     */
    public void gotoAlbumList() {
        Intent albumIntent = new Intent(this, JuniorAlbumTagActivity.class);
        albumIntent.putExtra("messageType", MESSAGE_TYPE.QUERY.getValue());
        albumIntent.putExtra("ImageCount", 10);
        albumIntent.putExtra("isTags", false);
        startActivityForResult(albumIntent, ALBUM_REQUEST);
    }

    /**
     * Asks for write permission again before opening the file picker at the external storage root,
     * restricted to the listed extensions. The choice returns as file_path under
     * REQUEST_PICK_FILE.
     */
    public void openDocuments() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(JuniorChatWindowActivity.this, JuniorFilePickerActivity.class);
                intent.putExtra("accepted_file_extensions", new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "gif", "m4a", "flac", "mp3", "wav", "aac", "wma"});
                intent.putExtra("file_path", Environment
                        .getExternalStorageDirectory().getPath());
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Builds a chooser for picking a video: one copy of the pick intent per app that handles it.
     * If no app resolves, the plain pick intent is returned. On API 24 and above, StrictMode's
     * disableDeathOnFileUriExposure is called through reflection so file URIs do not throw; a
     * failure there is only logged.
     */
    public Intent getVideo() {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addIntentsToList(this, cameraIntents, intent);

        Intent mainIntent = null;
        if (!cameraIntents.isEmpty()) {
            // The last resolved intent becomes the chooser's main target and is removed from the
            // list so it is not offered twice.
            final Intent mainIntent2 = cameraIntents.remove(cameraIntents.size() - 1);
            mainIntent = Intent.createChooser(mainIntent2, "Select video");
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        }

        if (mainIntent != null) {
            return mainIntent;
        } else {
            return intent;
        }

    }

    /**
     * Turns a content URI into a file path through the DATA column. When the resolver returns no
     * cursor, the URI's own path is used. The cursor is closed on every path.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        else {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(projection[0]);
                String filePath = cursor.getString(column_index);
                return filePath;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Adds one copy of the intent per resolving activity, each pinned to that app's package, and
     * returns the same list it was given.
     */
    private static List<Intent> addIntentsToList(final Context context, final List<Intent> list,
                                                 final Intent intent) {
        final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(
                intent, 0);
        for (final ResolveInfo resolveInfo : resInfo) {
            final String packageName = resolveInfo.activityInfo.packageName;
            final Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(packageName);
            list.add(targetIntent);
            Log.d("", "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * Shows a one-button message dialog at 70% of the width from getWidth(). The footer's cancel
     * button and divider are hidden, and OK just dismisses. A new menu is built on every call.
     */
    public void readAlertDialog(String msg) {
        int width = (int) (getWidth() * 0.70);

        dialogMenu = new PowerMenu.Builder(JuniorChatWindowActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f) // sets the shadow.
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {

            View rootView = findViewById(R.id.newChatLayout);
            View footerRootView = dialogMenu.getFooterView();
            View saveSeperator = footerRootView.findViewById(R.id.divider_line);
            TextView saveButton = (TextView) footerRootView.findViewById(R.id.textView_yes);
            TextView cancelButton = (TextView) footerRootView.findViewById(R.id.textView_no);
            TextView messagetv = (TextView) footerRootView.findViewById(R.id.dialog_message);

            saveSeperator.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            messagetv.setText(msg);
            saveButton.setText("OK");
            dialogMenu.showAtCenter(rootView);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Pulls every Messages object whose ThreadID is the head's server id and merges them into the
     * local database. It then queues a MessageRequestLog entry with the user, thread, message
     * count and app version. A ParseException yields false; a SQLException is logged and still
     * yields true.
     */
    private class GetThreadMessagesFromParse extends AsyncTask<Void, ParseObject, Boolean> {
        List<ParseObject> exemessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (messageObj != null && messageObj.getMessageID() != null && messageObj.getMessageID().length() > 0) {
                    exemessage = ParseUtil.getParseObjects("Messages", "ThreadID", messageObj.getMessageID());
                    DBUtil.validateAndUpdateMessageInDb(getApplicationContext(), exemessage, false, true, false);
                    ParseObject logObj = new ParseObject("MessageRequestLog");
                    logObj.put("lilTriangleUserId", juniorPreferences.getUserID());
                    logObj.put("threadId", messageObj.getMessageID());
                    if (exemessage != null) {
                        logObj.put("messageCount", exemessage.size());
                    }
                    try {
                        if (ParseInstallation.getCurrentInstallation().getString("appVersion") != null) {
                            logObj.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));
                        }
                    } catch (Exception e) {
                        // Reading the installation's appVersion can throw; the log then records
                        // Crash instead of failing the task.
                        logObj.put("appVersion", "Crash");
                    }
                    // saveEventually queues the log entry for sending when possible, without
                    // blocking this task.
                    logObj.saveEventually();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;
            // The list is rebuilt only if the fetch worked, the app is not being killed, and the
            // server returned more replies than the list holds (size minus the head). With a head
            // plus 3 replies (size 4), 5 fetched rebuilds the list and 3 fetched leaves it alone.
            // The spinner and isRefreshing are reset in every case.
            if (result && !isKillApp) {
                if (exemessage != null && exemessage.size() > messages.size() - 1) {
                    try {
                        messages.clear();
                        clearNewMessage();
                        // This local list, read from the database, shadows the fetched list of the
                        // same name.
                        List<Message> exemessage = DBUtil.getMessageforThreadId(threadId);
                        messages.add(messageObj);
                        if (exemessage != null && exemessage.size() > 0) {
                            messages.addAll(exemessage);
                        }
                        if (messages != null && messages.size() > 0) {
                            chatWindowAdapter = new ChatWindowAdapter(JuniorChatWindowActivity.this, getApplicationContext(),
                                    getLayoutInflater(), messages);
                            chatWindowAdapter.setAdapterType(true);
                            messagelistview.setAdapter(chatWindowAdapter);
                            messageObj.setCount(messages.size() - 1);
                            DBUtil.updateMessage(messageObj);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


    }

    /**
     * Looks for the server thread started from trackingObject: the first Messages object with that
     * trackingId. If one exists and is not flagged deleted, it is merged locally, loaded as
     * messageObj with its trackingId set, and its object id becomes threadId. onPostExecute then
     * fetches its replies. Errors are logged and still return true, leaving the screen without a
     * head.
     */
    private class PrimaryMessage extends AsyncTask<Void, ParseObject, Boolean> {
        List<ParseObject> trackingObjects;

        public PrimaryMessage(List<ParseObject> trackingObjects) {
            super();
            this.trackingObjects = trackingObjects;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ParseObject resultObj;
            try {
                resultObj = ParseUtil.getFirstParseObject("Messages", "trackingId", trackingObject.getObjectId(),
                        "isDeleted");
                if (resultObj != null && !resultObj.getBoolean("isDeleted")) {
                    List<ParseObject> parseObjects = new ArrayList<>();
                    parseObjects.add(resultObj);
                    DBUtil.validateAndUpdateMessageInDb(getApplicationContext(), parseObjects, false, true, false);
                    messageObj = DBUtil.getMessageForGivenMessageId(resultObj.getObjectId());
                    if (messageObj != null) {
                        messageObj.setTrackingId(trackingObject.getObjectId());
                        DBUtil.updateMessage(messageObj);
                    }
                    threadId = resultObj.getObjectId();
                }
            } catch (ParseException | SQLException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (messageObj != null) {
                new GetThreadMessagesFromParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    /**
     * Saves one outgoing message as a Parse Messages object and updates the local row when the
     * save finishes. doInBackground returns 1 once the save has started, 0 if building the object
     * threw, and 2 if the head was never sent. The real outcome arrives later in the save
     * callback.
     */
    private class MessageSend extends AsyncTask<String, ParseObject, Integer> {
        private Message messDB;
        private boolean addMessage;
        private int type;
        private ParseFile parseFile;

        public MessageSend(Message messDB, boolean addMessage) {
            super();
            this.messDB = messDB;
            this.addMessage = addMessage;
        }

        public MessageSend(Message message, ParseFile parseFile, boolean addMessage) {
            super();
            this.messDB = message;
            this.addMessage = addMessage;
            this.parseFile = parseFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no thread yet, the message opens a tracking thread. Its text is prefixed with
            // Activity: and the activity name, plus a blank line when text follows, and row 0 is
            // redrawn. This needs trackingObject and chatWindowAdapter to be set.
            if (threadId == null) {
                String value = messDB.getValue();
                LearningActivity activity = null;
                try {
                    activity = LearningUtil.getLearningActivityFromDB(trackingObject.getString("activityId"));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (activity != null) {
                    String activityName = "Activity: " + activity.getLearningActivityName();
                    if (value != null && value.length() > 0) {
                        activityName = activityName + "\n\n" + value;
                    }
                    messDB.setValue(activityName);
                    chatWindowAdapter.updateMessage(messDB, 0);
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String value = messDB.getValue();

            try {
                // With no thread id and no tracking record, the head is reloaded by local id. If
                // it still has no server id, 2 is returned so onPostExecute can ask for a new
                // query instead of sending a reply with no thread.
                if (threadId == null && trackingObject == null) {
                    Message message = DBUtil.getMessage(messageObj.getId().intValue());
                    if (message.getMessageID() == null) {
                        return 2;
                    }
                    threadId = message.getMessageID();
                    messageObj = message;
                }
                final ParseObject chatObj = new ParseObject("Messages");
                if (value != null) {
                    chatObj.put("Message", value);
                }
                chatObj.put("SenderId", juniorPreferences.getUserID());
                if (messDB.getAlbumId() != null) {
                    chatObj.put("albumId", messDB.getAlbumId());
                }
                if (messDB.getParseMessageVideoAlbumId() != null) {
                    chatObj.put("videoAlbumId", messDB.getParseMessageVideoAlbumId());
                }
                // A known thread sends a QUERY reply carrying ThreadID and the head's UUID as
                // chatId. Otherwise the message opens a new ASSIGNMENT thread keyed by trackingId.
                if (threadId != null && threadId.length() > 0) {
                    chatObj.put("ThreadID", threadId);
                    if (messageObj.getMessageUUID() != null) {
                        chatObj.put("chatId", messageObj.getMessageUUID());
                        messDB.setChatId(messageObj.getMessageUUID());
                    }
                    type = MESSAGE_TYPE.QUERY.getValue();
                } else {
                    chatObj.put("trackingId", trackingObject.getObjectId());
                    type = MESSAGE_TYPE.ASSIGNMENT.getValue();
                }
                chatObj.put("messageId", messDB.getMessageUUID());

                // Routing for user type 1 targets the head's class, else its school, else the
                // head's sender. FamilyID comes from getSuperKid and KidID from the head or the
                // first kid of its family. SenderRole is 20 for a student login and 0 otherwise.
                if (getApplicationUserType() == 1) {

                    if (messageObj.getClassID() != null && messageObj.getClassID().length() > 0) {
                        chatObj.put("ClassID", messageObj.getClassID());
                    } else if (messageObj.getSchoolId() != null && messageObj.getSchoolId().length() > 0) {
                        chatObj.put("SchoolID", messageObj.getSchoolId());
                    } else {
                        chatObj.put("Receiver", messageObj.getSender());
                    }
                    chatObj.put("FamilyID", getSuperKid().getFamilyId());

                    if (messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                        chatObj.put("KidID", messageObj.getKidID());
                    } else if (messageObj.getFamilyID() != null && messageObj.getFamilyID().length() > 0) {
                        List<Kid> kidList = DBUtil.getKidsForFamilyId(messageObj.getFamilyID());
                        if (kidList != null && kidList.size() > 0) {
                            chatObj.put("KidID", kidList.get(0).getKidId());
                        }
                    }
                    if (juniorPreferences.getIsStudentLogin()) {
                        chatObj.put("SenderRole", 20);
                    } else {
                        // Setting Child Sender Role
                        chatObj.put("SenderRole", 0);
                    }
                } else {

                    // For other users, a head addressed to T goes to all teachers of the school
                    // (the teacher's school id, else the branch id). A head with a receiver goes
                    // to the other party, adding family and class when replying to the sender. A
                    // head with no receiver copies whichever of family, class, kid and school ids
                    // are present. SenderRole is the teacher's role.
                    if (messageObj.getReceiver() != null && messageObj.getReceiver().equalsIgnoreCase("T")) {
                        if (getSuperTeacher().getSchoolID() != null) {
                            chatObj.put("SchoolID", getSuperTeacher().getSchoolID());
                        } else {
                            chatObj.put("SchoolID", getSuperSchool().getBranchId());
                        }
                        chatObj.put("Receiver", "T");
                    } else if (messageObj.getReceiver() != null) {
                        if (messageObj.getSender().equalsIgnoreCase("me") ||
                                messageObj.getSender().equals(juniorPreferences.getUserID())) {
                            chatObj.put("Receiver", messageObj.getReceiver());
                        } else {
                            chatObj.put("Receiver", messageObj.getSender());
                            if (messageObj.getFamilyID() != null && messageObj.getFamilyID().length() > 0) {
                                chatObj.put("FamilyID", messageObj.getFamilyID());
                            }
                            if (messageObj.getClassID() != null && messageObj.getClassID().length() > 0) {
                                chatObj.put("ClassID", messageObj.getClassID());
                            }
                        }
                    } else {
                        if (messageObj.getFamilyID() != null && messageObj.getFamilyID().length() > 0) {
                            chatObj.put("FamilyID", messageObj.getFamilyID());
                        }
                        if (messageObj.getClassID() != null && messageObj.getClassID().length() > 0) {
                            chatObj.put("ClassID", messageObj.getClassID());
                        }
                        if (messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                            chatObj.put("KidID", messageObj.getKidID());
                        }
                        if (messageObj.getSchoolId() != null && messageObj.getSchoolId().length() > 0) {
                            chatObj.put("SchoolID", messageObj.getSchoolId());
                        }
                    }
                    chatObj.put("SenderRole", getSuperTeacher().getRole());
                }
                chatObj.put("Type", type);
                //Setting Default School Id
                try {
                    String schoolId = getSuperSchool().getBranchId();
                    if (messageObj != null && messageObj.getDefaultSchoolId() != null) {
                        schoolId = messageObj.getDefaultSchoolId();
                    } else if (getApplicationUserType() == 1 && isMultiKid()) {
                        if (messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                            Kid kid = DBUtil.getKid(messageObj.getKidID());
                            if (kid != null && kid.getKidId() != null) {
                                schoolId = kid.getParseKidSchoolId();
                            }
                        }
                    }
                    chatObj.put("defaultSchoolId", schoolId);
                    chatObj.put("clintType", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For attachments, the server field gets the ParseFile passed to the constructor,
                // which uploadFile has already saved.
                if (messDB.isAttachment()) {

                    int size = (int) selectedFile.length();
                    byte[] bytes = new byte[size];
                    String fileName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

                    BufferedInputStream buf = new BufferedInputStream(new
                            FileInputStream(selectedFile));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    ParseFile file = new ParseFile(fileName, bytes);
                    chatObj.put("Attachment", parseFile);
                }
                // On success, the local row becomes SENT with the server object id. If no thread
                // existed, this message becomes the head and its id the threadId for later
                // replies. The adapter row is then found by local id on the UI thread and redrawn,
                // with a sound. Any failure marks the message failed through MessageUtil.
                chatObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            try {
                                if (messDB != null) {
                                    //Update the status of the message
                                    messDB.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
                                    messDB.setMessageID(chatObj.getObjectId());
                                    DBUtil.updateMessage(messDB);
                                    if (threadId == null || threadId.length() == 0) {
                                        messageObj = messDB;
                                        threadId = chatObj.getObjectId();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playSound();
                                            for (int k = 0; k < chatWindowAdapter.getList().size(); k++) {
                                                if (chatWindowAdapter.getList().get(k).getId().equals(messDB.getId())) {
                                                    chatWindowAdapter.updateMessage(messDB, k);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e1) {
                                MessageUtil.messageFailed(messDB);
                            }
                        } else {
                            MessageUtil.messageFailed(messDB);
                        }
                    }
                });
            } catch (Exception e) {
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs whatever the outcome: shows a toast for codes 0 and 2, resets the send button,
            // clears the input and hides the keyboard. messDB is appended only when addMessage is
            // true.
            if (result == 0) {
                Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT)
                        .show();
            } else if (result == 2) {
                Toast.makeText(getApplicationContext(), "Previous message not sent, Please send a new query", Toast.LENGTH_LONG)
                        .show();
            }
            postMessage.setText("Send");
            messageview.setText("");
            hidekeyboard();
            if (messDB != null) {
                if (addMessage && chatWindowAdapter != null) {
                    chatWindowAdapter.addMessage(messDB);
                }
            }
            scrollMyListViewToBottom();
        }
    }

    /**
     * Uploads the picked images as one album message. onPreExecute creates the message and one
     * local Album row per file under a new imagesAlbumId. doInBackground uploads each row in turn
     * with blocking saves, and onPostExecute hands the message to MessageSend or marks it failed.
     */
    public class ImageUpload extends AsyncTask<Void, ParseObject, Integer> {

        private Message messDB;
        private int index = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (isMultiImage && !isImageRetry) {
                    imagesAlbumId = UUID.randomUUID().toString();
                    try {
                        messDB = new Message();
                        Date myDate = new Date();
                        messDB.setCreatedTime(myDate);
                        int type = MESSAGE_TYPE.QUERY.getValue();
                        messDB.setType(type);
                        messDB.setThreadID(threadId);
                        messDB.setSender(juniorPreferences.getUserID());
                        messDB.setSenderName("me");
                        String messCont = "";
                        messDB.setValue(messCont);
                        messDB.setUpdateTime(myDate);
                        messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
                        messDB.setAlbumId(imagesAlbumId);
                        messDB.progressInteger = 0;
                        messDB.setMessageUUID(UUID.randomUUID().toString());
                        if (messageObj == null) {
                            messageObj = getInitialTreadMessage();
                            messageObj.setAlbumId(imagesAlbumId);
                        } else {
                            messDB.setThreadID(threadId);
                        }
                        DBUtil.createMessageIfnotExist(messDB);
                        if (messageObj.getCount() == -1) {
                            messageObj.setCount(1);
                        } else {
                            messageObj.setCount(messageObj.getCount() + 1);
                        }
                        if (isMultiKid() && messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
                            messDB.setKidID(messageObj.getKidID());
                        }
                        messageObj.setUpdateTime(myDate);
                        DBUtil.updateMessage(messageObj);
                    } catch (SQLException e) {
                    }
                    for (AlbumFile albumFile : mAlbumFiles) {
                        String mCurrentPhotoPath = "file://" + albumFile.getPath();
                        Album album = new Album(imagesAlbumId, mCurrentPhotoPath, mCurrentPhotoPath);
                        album.setIsFullSizeImage(true);
                        DBUtil.createAlbum(album);
                    }
                } else if (isMultiImage && isImageRetry) {
                    DBUtil.getAlbumForGivenId(imagesAlbumId);
                }
                // Uses the same adapter setup as the other send paths; index records the new row
                // so progress updates redraw it.
                if (chatWindowAdapter == null) {
                    messages = new ArrayList<Message>();
                    messages.add(messageObj);
                    chatWindowAdapter = new ChatWindowAdapter(JuniorChatWindowActivity.this, getApplicationContext(),
                            getLayoutInflater(), messages);
                    chatWindowAdapter.setAdapterType(true);
                    messagelistview.setAdapter(chatWindowAdapter);
                    scrollMyListViewToBottom();
                } else {
                    chatWindowAdapter.addMessage(messDB);
                    index = chatWindowAdapter.getList().size() - 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Rows that already carry a server object id are skipped, so a rerun uploads only
                // images not yet saved.
                final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                for (int k = 0; k < albumList.size(); k++) {
                    final Album album = albumList.get(k);
                    if (album.getObjectId() != null && album.getObjectId().length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        continue;
                    }

                    // When offline, only a toast is shown; the upload still runs, and its save
                    // error ends the task through the catch.
                    if (!checkNetworkConnection()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.check_network,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    final String mCurrentPath = album.getImagePath().substring(7, album.getImagePath().length());
                    final int count = k;
                    Log.d("IMAGE_UPLOAD: ", "START UPLOAD " + k);
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Decoding is tried at decreasing target sizes and finally at full size, so an
                    // image that yields no bitmap at one size gets further tries.
                    Bitmap bitmapImage = GlideUtil.decodeSampledBitmapFromResource(mCurrentPath, 612, 816);
                    if (bitmapImage == null) {
                        bitmapImage = GlideUtil.decodeSampledBitmapFromResource(mCurrentPath, 540, 720);
                        if (bitmapImage == null) {
                            bitmapImage = GlideUtil.decodeSampledBitmapFromResource(mCurrentPath, 483, 643);
                            if (bitmapImage == null) {
                                bitmapImage = GlideUtil.decodeSampledBitmapFromResource(mCurrentPath, 360, 480);
                            }
                        }
                    }

                    if (bitmapImage == null) {
                        bitmapImage = BitmapFactory.decodeFile(mCurrentPath);
                    }
                    if (bitmapImage != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Each image is sent as JPEG at quality 60. save() blocks this background
                        // thread, so the files go up one after another.
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                        Log.d("IMAGE_UPLOAD:  ", k + ": compression done ");
                        //Get the byte array of the picture
                        byte[] imageData = stream.toByteArray();
                        final ParseFile parseLargeFile = new ParseFile("file.jpg", imageData);
                        parseLargeFile.save();
                        Log.d("IMAGE_UPLOAD:  ", k + ": file save done ");
                        final ParseObject albumObject = new ParseObject("Album");
                        albumObject.put("albumId", album.getAlbumId());
                        albumObject.put("image", parseLargeFile);
                        albumObject.put("schoolId", juniorPreferences.getSchoolID());
                        // The Album object is saved only with a non-empty album id. Its object id,
                        // date and file URLs are then copied to the local row along with the local
                        // path.
                        if (album.getAlbumId() != null && album.getAlbumId().length() > 0) {
                            albumObject.save();
                            Log.d("IMAGE_UPLOAD:  ", k + ": album save done ");
                        }
                        album.setObjectId(albumObject.getObjectId());
                        album.setCreatedAt(albumObject.getCreatedAt());
                        album.setAlbumLocalImagePath(mCurrentPath);
                        if (albumObject.get("thumbnailImage") != null)
                            album.setThumbnailPath(albumObject.getParseFile("thumbnailImage").getUrl());
                        if (albumObject.get("image") != null)
                            album.setImagePath(albumObject.getParseFile("image").getUrl());
                        DBUtil.updateAlbum(album);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is the share of images done, in integer arithmetic:
                                // with 3 images it goes 33, 66, 100. It only moves forward.
                                float per = (count + 1) * 100 / albumList.size();
                                if (messDB.progressInteger < per) {
                                    messDB.progressInteger = (int) per;
                                    chatWindowAdapter.updateMessage(messDB, index);
                                }
                            }
                        });
                    } else {
                        // An image that cannot be decoded is skipped and reported to ErrorLogs
                        // with the album id and user. The school id comes from the branch for user
                        // type 1 and from preferences otherwise.
                        final ParseObject errorObject = new ParseObject("ErrorLogs");
                        errorObject.put("error", "Image bitmap is null for albumId: " + imagesAlbumId);
                        errorObject.put("userId", juniorPreferences.getUserID());
                        errorObject.put("clint", "Android");
                        if (getApplicationUserType() == 1) {
                            errorObject.put("schoolId", getSuperSchool().getBranchId());
                        } else {
                            errorObject.put("schoolId", juniorPreferences.getSchoolID());
                        }
                        errorObject.saveEventually();
                    }
                }
                // 1 means the loop finished, even if some images were skipped. Any exception gives
                // 3, which onPostExecute treats as failure.
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When onPreExecute built no message, nothing is sent or marked failed.
            if (messDB == null) {
                return;
            }
            if (result != 1) {
                MessageUtil.messageFailed(messDB);
                Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            new MessageSend(messDB, false).execute();
        }
    }


}
