/*
 * Runs one compose screen for teacher posts. The intent's messageType picks the layout, and the
 * user then picks recipients, optional images, a video or a document, a reminder time, diary
 * values or poll choices before posting. Recipients come in one of two forms. The first is a
 * senderInfo map, built by the @All toggle or the SelectSender dialog. The second is a set of
 * per-kind id lists, filled by a local broadcast on the recipientListForLearning action. On post,
 * the selection becomes one local Message per classroom, group, kid or teacher target, and each
 * goes to SaveMessageInBackground, which writes Parse objects and marks the local copy sent or
 * failed. Images and videos are uploaded to Parse before posting and are referred to by album id.
 * Alerts first pass through GetFeatureLimit and SMSInfoDialog to check SMS credit, and
 * online-meeting reminders first schedule a Zoom meeting and save LiveMeeting objects.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.attendace.JuniorQRCodeScannerActivity;
import com.quavilor.activity.zoom.JuniorCreateZoomMeetingActivity;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.MyCustomProgressDialog;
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
import com.quavilor.customview.wheel.adapter.NumericWheelAdapter;
import com.quavilor.dialog.SelectSender;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Parent;
import com.quavilor.model.Reminder;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.MessageUtil;
import com.quavilor.util.ParseUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.InitAuthSDKHelper;
import com.quavilor.zoom.UserLoginCallback;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import us.zoom.sdk.AccountService;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomApiError;
import us.zoom.sdk.ZoomAuthenticationError;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;

/**
 * Compose-message screen. Holds the composer state and the receiver that turns the
 * selected recipients into message target ids and a display label.
 */
public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,InitAuthSDKCallback,UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each must
     * stay distinct because one switch handles every picker, dialog and login screen. openGallery
     * passes the literal 7, so its result is handled in the ALBUM_REQUEST case.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int SELECT_FILE = 2;
    private static final int REQUEST_PICK_FILE = 3;
    private static final int VIDEO_REQUEST = 4;
    private static final int VIDEO_UPLOAD_RESPONSE = 5;
    private static final int REQUEST_SENDER = 6;
    private static final int ALBUM_REQUEST = 7;
    private static final int ZOOM_LOGIN_REQUEST = 8;


    public static final String RECEIVER = "name";

    /**
     * Progress views for attachment uploads: progressTv shows images done out of the total,
     * videoProgressTv shows the video percentage, and videoStatusTv shows the current video stage
     * (compressing, uploading, uploaded).
     */
    private TextView progressTv,videoProgressTv,videoStatusTv;
    /**
     * Ring on the alert layout whose fill follows the alert length out of 320 characters; only the
     * text watcher sets it.
     */
    private CircularProgressBar circularProgressBar;
    private TextView pollEndTimeTv;
    private RelativeLayout pollLengthLayout;
    RelativeLayout alertLayout;

    private RelativeLayout reminderLayout;
    private RadioGroup radioGroup;
    private RadioButton holidayButton, eventButton;

    private TextViewGotham reminderTypeTv;
    private AbstractWheel reminderTypeWheel;

    private LinearLayout wheellayout;

    private EmojiconEditText message;
    private EmojiconsPopup popup;
    private DateFormat dateFormat, timeFormat;
    private TextViewGotham remindeat, remindAt;
    private RelativeLayout header;
    /**
     * Time wheels for the reminder layout. The diary type reuses hourWheel for routine names and
     * minsWheel for their values, so the diary and value scroll listeners are attached to these
     * two only in that case.
     */
    private AbstractWheel dayWheel,hourWheel,minsWheel,ampmWheel;


    ArrayWheelAdapter<String> remindTypeAdapter,dayAdapter,ampmAdapter;
    ImageView selectImage, unSelectImage;
    private ImageButton closeimage;
    private ImageView gifVideoView,gifImageView;

    ArrayWheelAdapter<String> remindTimeAdapter,diaryAdapter,diaryValueAdapter,diaryCustomAdapter,diaryCustomValueAdapter;
    NumericWheelAdapter hourAdapter,minAdapter;

    /**
     * Loaded in changeViewType for the reminder type and the non-custom diary type only. Every
     * other type leaves them null, so the wheel methods that read them suit those screens.
     */
    private String[] reminderTypeList;
    private String[] reminderTimeList;
    private String[] nap, food, diary,diaper;

    private TextViewGotham postMessage;
    private TextViewGotham twd;
    private Date reminderDate;
    /**
     * Chosen reminder moment, null until a date is picked (and, for non-holiday types, a time as
     * well). onClick refuses to post a reminder while it is null, and onClickSchedule starts the
     * online meeting at this time.
     */
    private Date reminderDateTime;
    /**
     * Last values returned by the date and time pickers. The event-type switches rebuild
     * reminderDateTime from these fields, so they must still hold the user's last pick when the
     * type changes.
     */
    private int year, month, day, hour, minute;
    private String reminderTime;
    /**
     * Position in reminderTimeList (the remind-before wheel), stored as remindingPreference on the
     * reminder. The event-type switches move it between 0 and 6, but only when it still holds the
     * other type's default.
     */
    private int remindIndex = 0;
    /**
     * diaryIndex picks the routine on hourWheel and diaryValueIndex picks its value on minsWheel.
     * The value index starts at 1 and is reset to 1 whenever the routine changes.
     */
    private int diaryIndex = 0;
    private int diaryValueIndex = 1;
    /**
     * isKeypadOpened is kept up to date by the global layout listener. isTimeTapped is set when a
     * wheel or picker opens while the keyboard is up, so the next keyboard-open layout pass clears
     * the flag instead of closing the wheel.
     */
    private boolean isTimeTapped = false;
    private boolean isKeypadOpened = false;
    /**
     * Format used by updateMessage. The %s takes the chosen diary value, and the result is
     * rendered through Html.fromHtml as bold black text.
     */
    private String boldMessage = "<font color=#000000><b>%s</b></font>";
    private String localVideoPath;
    private MyCustomProgressDialog progressDialog;
    /**
     * Set by ImageUpload after an upload ends with result 3. The next run then reuses the existing
     * imagesAlbumId and its local album rows instead of creating new ones.
     */
    private boolean isImageRetry = false;
    private TextViewGotham filename;
    private String filePath;
    /**
     * isVideoAttached says a video belongs to the post. isVideoUploading makes onClick refuse to
     * post until compression and the Parse upload finish or fail.
     */
    private boolean isVideoAttached = false;
    private boolean isVideoUploading = false;
    private ProfileIcon profileIcon;
    private TextViewGotham headernametype,messageTo,message_time;
    private RelativeLayout attachmentLayout,imageAttachmentLayout,videoAttachmentLayout;

    private boolean isPicture;
    private TextViewGotham backButton;
    private Map<String,String> senderInfo=null;
    private AbstractWheel sender;
    private boolean isReminder;
    private boolean isAttachment;
    /**
     * MESSAGE_TYPE value from the intent, which can change later: forwarding turns QUERY into
     * MESSAGE, and alertInfoDialog switches to another type. Most branches read this field rather
     * than the original extra.
     */
    private int messagetype;

    /**
     * imageUpload is set by an album pick and cleared by closeImageUpload; ImageUpload checks it
     * after each image to stop early. isCompression is chosen by videoUploadActivity and read by
     * processVideo and saveVideoInParse.
     */
    private boolean imageUpload =false;
    private boolean isCompression=true;
    private boolean videoUpload =true;
    /**
     * Set by getImagePathUri and read when the TAKE_PHOTO_CODE result arrives, so the camera
     * writes to and is read back from the same path.
     */
    private String photoTempPath;

    /**
     * Cached uploaded document. uploadAttachment returns true at once while this is set, so every
     * recipient's message reuses the same ParseFile.
     */
    private ParseFile attachmentFile =null;
    private String photoPath;
    private boolean isForward =false;
    private Message forwardMessage;

    /**
     * One LiveMeeting object per recipient kind, built by createLiveMeetingObjects.
     * SaveMessageInBackground reads their object ids to link each reminder to the matching
     * meeting, so they must be saved before sendMessagesToRecipients runs.
     */
    private ParseObject teacherMeetingObjet,allTeacherMeetingObject,classMeetingObject,groupMeetingObject,kidsMeetingObject;
    private ParseObject allMeetingObj;
    private List<ParseObject> LiveMeetingObjects;
    /**
     * imagesAlbumId is the local and remote album id shared by all uploaded images. videoAlbumId
     * is the Album object id of the uploaded video. Both are copied into every message built for
     * this post.
     */
    private String imagesAlbumId;
    private String videoAlbumId;

    private Date pollEndDateTime;
    /**
     * pollParseObject is created once per activity and saved by savePollIntoParse. Its objectId
     * becomes the pollId on each option in pollOptionsList.
     */
    private List<ParseObject> pollOptionsList =new ArrayList<>();
    private ParseObject pollParseObject = new ParseObject("Poll");

    /**
     * Every local Message built for this post, in creation order.
     */
    public List<Message> messageList=new ArrayList<>();

    private Bitmap messageBitmapFromCamera;
    private File selectedFile;
    private ImageView messageImageView;
    private ImageView thumbnailImage;
    private boolean isMultiImage;
    private TextViewGotham imageSelectedCount;
    private Button imageRetryButton;
     int limit=-1;
    private EditText choiceOneEt,choiceTwoEt,choiceThreeEt,choiceFourEt;
    private String receiverName;
    /**
     * Per-kind recipient ids. The broadcast receiver or a REQUEST_SENDER result fills them, and
     * sendMessagesToRecipients, GetFeatureLimit and createLiveMeetingObjects read them. They stay
     * null until one of the fillers runs.
     */
    List<SelectedObjectForLearning> recipientList;
    public RelativeLayout recipientsLayout;
    List<String> messageClassroomIds;
    List<String> messageGroupIds;
    List<String> messageKidIds;
    List<String> messageTeacherIds;

    private ImageButton camera;
    private ImageButton attachment;
    private ImageButton reminder;

    private CustomPowerMenu iconMenu;

    RelativeLayout messageCountLayout;
    TextView textInputSMSCountTv,featureLimitTitle,featureLimitInfo;
    List<String> messageAllTeachers;

    private PowerMenu dialogMenu;
    /**
     * Alert channels. changeViewType seeds app, email and sms; the SMS dialog check boxes add or
     * remove email and sms. The list is joined into the message trackingId and sent to Parse as
     * alertTypes.
     */
    private List<String> alertTypes=new ArrayList<>();
    private TextView charCount;
    /**
     * First MessageCredits row found by GetFeatureLimit. Its balance field gates SMS in
     * SMSInfoDialog, and a null value is shown as a balance of 0.
     */
    ParseObject featureLimitObject;

    private MultiImageLayout multiImageLayout;
    RelativeLayout atAllLayout;
    /**
     * eventType is 1 for event, 2 for holiday and 3 for online meeting, as set by the radio group
     * and reminderTypeUI. eventIndex is the type wheel position that reminderTypeUI maps to it.
     */
    private int eventType=1;
    private int eventIndex=0;
    private boolean alertSendStatus=false;


    private MobileRTCDialinCountry mCountry;
    private ZoomSDK mZoomSDK;
    private AccountService mAccountService;
    /**
     * Zoom state flags. zoomInitializeRetry holds a post that arrived before SDK init finished.
     * isMeetingCreated and ZoomMeetNotified stop a second schedule call or a second meeting
     * callback from creating duplicate LiveMeeting objects.
     */
    boolean zoomLogin=false;
    boolean zoomInitialize=false;
    boolean zoomInitializeRetry=false;
    boolean ZoomMeetNotified=false;
    boolean isMeetingCreated=false;
    private PreMeetingService mPreMeetingService = null;
    private MeetingItem meetingItem;

    private RelativeLayout pollLayout;
    private ParseObject videoObject;

    private ArrayList<AlbumFile> mAlbumFiles;
    private List<String> mAlbumTags;
    /**
     * Passes the tapped item's type to checkPermission, which opens the matching picker once
     * storage permission is granted. getIconPowerMenu sets the types: 1 video, 2 photos, 3
     * document.
     */
    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int position, IconPowerMenuItem item) {
            checkPermission(item.getType());
            iconMenu.dismiss();
        }
    };

    private BroadcastReceiver mMessageReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Handles the recipientListForLearning broadcast registered in onCreate.
            Bundle bundle=intent.getExtras();

             // Each broadcast replaces the previous selection. The list and all five id lists are
             // rebuilt from scratch, so nothing from an earlier pick survives.
             recipientList=new ArrayList<>();
            recipientsLayout.setVisibility(View.GONE);
            // If the extra is missing this becomes null. The id lists are still recreated empty
            // below, but the label is then left unchanged.
            recipientList = (List<SelectedObjectForLearning>)bundle.getSerializable("selectedLearningClassDetails");
            // A non-empty pick switches @All off: senderInfo is cleared and the @All check image
            // flips to its unselected state.
            if (recipientList != null && recipientList.size() > 0) {
                senderInfo = null;
                selectImage.setVisibility(View.GONE);
                unSelectImage.setVisibility(View.VISIBLE);
            }
            messageClassroomIds=new ArrayList<>();
            messageGroupIds=new ArrayList<>();
            messageKidIds = new ArrayList<>();
            messageTeacherIds = new ArrayList<>();
            messageAllTeachers=new ArrayList<>();

            if(recipientList!=null) {

                // Sorts each selection by recipientType, compared case-insensitively; an unmatched
                // type is dropped. For example, a TEACHERCLASS entry, a kid entry and a Teacher
                // entry give one id each in the classroom, kid and teacher lists.
                for (int i = 0; i < recipientList.size(); i++) {
                    SelectedObjectForLearning selectedObjectForLearning =  recipientList.get(i);

                    if(selectedObjectForLearning.recipientType.equalsIgnoreCase("TEACHERCLASS")){
                        messageClassroomIds.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning.recipientType.equalsIgnoreCase("GROUPS")){
                        messageGroupIds.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning.recipientType.equalsIgnoreCase(Constants.KID)){
                        messageKidIds.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning.recipientType.equalsIgnoreCase("ALL_TEACHERS")){
                        messageAllTeachers.add(selectedObjectForLearning.objectID);
                    }else if(selectedObjectForLearning.recipientType.equalsIgnoreCase("Teacher")){
                        messageTeacherIds.add(selectedObjectForLearning.objectID);
                    }
                }

                // Drop kids that are already covered by a selected classroom
                if (messageKidIds.size() > 0 && messageClassroomIds != null && messageClassroomIds.size() > 0) {
                    for (String classroom : messageClassroomIds) {
                        // getKidsForClass returns null both for an empty class and on an SQL
                        // error; the null check skips both.
                        List<Kid> kids = getKidsForClass(classroom);
                        if (kids != null && kids.size() > 0) {
                            for (Kid kid : kids) {
                                // For example, classroom C plus kids K1 (in C) and K2 (elsewhere)
                                // leaves only K2, so K1's family is not messaged twice.
                                if (messageKidIds.size() > 0 && messageKidIds.contains(kid.getKidId())) {
                                    messageKidIds.remove(kid.getKidId());
                                }
                            }
                        }
                    }
                }

                    // Drop kids that are already covered by a selected group
                    if (messageKidIds.size() > 0 && messageGroupIds != null && messageGroupIds.size() > 0) {
                        for (String groupID : messageGroupIds) {
                            // getKidsFroGroupId yields only the group's kid-type member ids, or
                            // null when the group cannot be found.
                            List<String> kids = getKidsFroGroupId(groupID);
                            if (kids != null && kids.size() > 0) {
                                for (String kidID : kids) {
                                    if (messageKidIds.size() > 0 && messageKidIds.contains(kidID)) {
                                        messageKidIds.remove(kidID);
                                    }
                                }
                            }
                        }
                    }



                // Default label. It is replaced below only when a single kind is selected and,
                // except for all-teachers, exactly one item of that kind.
                messageTo.setText("@Multiple Recipients");


                try {
                    // Each branch requires every other list to be empty. Example: one classroom
                    // alone shows @ClassName, two classrooms stay @Multiple Recipients, and a
                    // classroom plus a group also stays @Multiple Recipients.
                    if(messageClassroomIds.size()>0 && messageGroupIds.size()==0 && messageKidIds.size()==0 && messageAllTeachers.size()==0 && messageTeacherIds.size()==0 ) {
                        if(messageClassroomIds.size()==1)
                            messageTo.setText("@" + DBUtil.getClassroomForGivenClassroomId(messageClassroomIds.get(0)).getName());
                    }else if(messageGroupIds.size()>0 && messageClassroomIds.size()==0 && messageKidIds.size()==0 && messageAllTeachers.size()==0 && messageTeacherIds.size()==0){
                        if(messageGroupIds.size()==1)
                            messageTo.setText("@" + DBUtil.getGroupForGivenGroupId(messageGroupIds.get(0)).getName());
                    }else if(messageKidIds.size()>0 && messageClassroomIds.size()==0 && messageGroupIds.size()==0 && messageAllTeachers.size()==0 && messageTeacherIds.size()==0){
                        if(messageKidIds.size()==1)
                            messageTo.setText("@" + DBUtil.getKid(messageKidIds.get(0)).getName());
                    }else if(messageAllTeachers.size()>0 && messageClassroomIds.size()==0 && messageGroupIds.size()==0 && messageKidIds.size()==0 && messageTeacherIds.size()==0 ){
                        // All-teachers shows @Teachers whatever its count, unlike the single-item
                        // kinds.
                        messageTo.setText("@Teachers");
                    }else if(messageTeacherIds.size()>0 && messageClassroomIds.size()==0 && messageGroupIds.size()==0 && messageKidIds.size()==0 && messageAllTeachers.size()==0 && messageTeacherIds.size()==1 ){
                        messageTo.setText("@" + DBUtil.getTeacherFromDB("teacherID",messageTeacherIds.get(0)).getName());
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Binds every view first, then applies the type-specific layout, wires the listeners, fills in
     * a forwarded message if one was given, and registers the recipient receiver. For reminders it
     * also starts Zoom setup so that online meetings can be scheduled later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.compose_message);
        // Without the extra the screen opens as a plain message.
        messagetype = getIntent().getIntExtra("messageType", MESSAGE_TYPE.MESSAGE.getValue());
        try {

            // The Messages extra holds a local message id to forward. Any failure is swallowed and
            // leaves forwardMessage null, so the screen opens as a fresh compose.
            forwardMessage = DBUtil.getMessageForGivenMessageId(getIntent().getStringExtra("Messages"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // One progress dialog serves both GetFeatureLimit (alerts) and meeting scheduling, so its
        // text is chosen from the type up front.
        String progressMessage = messagetype == MESSAGE_TYPE.ALERT.getValue() ? "Processing .." : "Scheduling  Meet...";
        progressDialog = new MyCustomProgressDialog(JuniorComposeMessageActivity.this, progressMessage);
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        postMessage = findViewById(R.id.post);
        postMessage.setOnClickListener(this);
        messageTo = findViewById(R.id.message_to);
        remindeat = findViewById(R.id.remindeat);
        reminderTypeTv = findViewById(R.id.reminderTypeTv);
        profileIcon = findViewById(R.id.message_profile_pic);
        messageImageView = findViewById(R.id.message_image);
        message = findViewById(R.id.message);
        reminder = findViewById(R.id.btn_reminder);
        camera = findViewById(R.id.btn_camera);
        attachment = findViewById(R.id.btn_attachment);
        header = findViewById(R.id.message_compose);
        headernametype = findViewById(R.id.headertypename);
        message_time = findViewById(R.id.message_time);
        closeimage = findViewById(R.id.message_image_close);
        sender = findViewById(R.id.groups);
        dayWheel = findViewById(R.id.wheel_day);
        hourWheel = findViewById(R.id.wheel_hour);
        minsWheel = findViewById(R.id.wheel_mins);
        ampmWheel = findViewById(R.id.wheel_ampm);
        reminderTypeWheel = findViewById(R.id.wheel_reminder_type);
        wheellayout = findViewById(R.id.wheellayout);
        attachmentLayout = findViewById(R.id.attachments);
        filename = findViewById(R.id.filename);
        imageSelectedCount = findViewById(R.id.imagecount);
        thumbnailImage = findViewById(R.id.video_thumbnail);
        videoAttachmentLayout = findViewById(R.id.video_attachments);
        imageAttachmentLayout = findViewById(R.id.image_attachment);
        multiImageLayout = findViewById(R.id.multi_image_layout);
        progressTv = findViewById(R.id.progress_text);
        imageRetryButton = findViewById(R.id.imageRetryButton);
        videoStatusTv = findViewById(R.id.videoStatusTv);
        videoProgressTv = findViewById(R.id.video_progress_text);
        gifImageView = findViewById(R.id.loading_gif_image_view);
        gifVideoView = findViewById(R.id.loading_gif_video_view);
        // Both loading animations come from a raw resource with disk caching turned off.
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImageView);
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifVideoView);
        // Each listener is tagged with a WHEEL_TYPE so WheelScrollListener knows which field to
        // update. The sender wheel is reused as the remind-before list.
        sender.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Sender));
        reminderTypeWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.eventType));
        textInputSMSCountTv = findViewById(R.id.textinput_counter);
        featureLimitTitle = findViewById(R.id.featureLimitTitle);
        featureLimitInfo = findViewById(R.id.featureLimitInfo);
        // Underlines the info link; its click opens a stage 4 info dialog.
        featureLimitInfo.setPaintFlags(featureLimitInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        circularProgressBar = findViewById(R.id.circular_progress_bar);
        pollLayout = findViewById(R.id.poll_layout);
        pollLengthLayout = findViewById(R.id.poll_length_layout);
        pollEndTimeTv = findViewById(R.id.poll_end_time);
        choiceOneEt = findViewById(R.id.choice_one);
        choiceTwoEt = findViewById(R.id.choice_two);
        choiceThreeEt = findViewById(R.id.choice_three);
        choiceFourEt = findViewById(R.id.choice_four);
        recipientsLayout = findViewById(R.id.recipients_layout);
        atAllLayout = findViewById(R.id.at_all_layout);
        selectImage = findViewById(R.id.selectImage);
        unSelectImage = findViewById(R.id.unselectImage);
        alertLayout = findViewById(R.id.alert_layout);
        charCount = findViewById(R.id.char_count);
        messageCountLayout = findViewById(R.id.messageCountLayout);
        radioGroup = findViewById(R.id.radioGroup);
        eventButton = findViewById(R.id.eventButton);
        holidayButton = findViewById(R.id.holidayButton);

        message.requestFocus();
        // Only afterTextChanged does work; the other two callbacks are left empty.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only alerts are counted. One SMS holds 160 characters and the limit is 320.
                // Example: 170 characters give 170/160 = 1 plus 1 for the remainder of 10, so 2
                // SMS; progress is (170*100)/320 = 53 by integer division, and 150 characters
                // remain, so the bar stays green.
                if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
                    int count = s.length();
                    int smsCount = 0;
                    float progress = 0;
                    String charCountText = "";
                    if (count > 0) {
                        int div = count % 160;
                        smsCount = count / 160;
                        if (div > 0) {
                            smsCount = smsCount + 1;
                        }
                        // The division is done in int before storing into the float. The floor of
                        // 2 keeps a single character visible on the ring.
                        progress = (count * 100) / 320;
                        if (progress < 2) {
                            progress = 2;
                        }
                        int charLeft = 320 - count;
                        int progressColor;
                        // Within 20 characters of the limit (charLeft 20 or less) the remaining
                        // count is shown in red; otherwise the count label stays empty.
                        if (charLeft < 21) {
                            charCountText = charLeft + "";
                            progressColor = getResources().getColor(R.color.red);
                            circularProgressBar.setProgressBarColor(progressColor);
                        } else {
                            circularProgressBar.setProgressBarColor(getResources().getColor(R.color.payment_green));
                        }
                        // alertSendStatus records whether the length is between 1 and 320, and the
                        // post label turns white or greyed to match. Past 320, charLeft goes
                        // negative and is shown in red.
                        if (320 >= count) {
                            alertSendStatus = true;
                            postMessage.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            alertSendStatus = false;
                            postMessage.setTextColor(getResources().getColor(R.color.done_text_color_disabled));

                        }
                    } else {
                        alertSendStatus = false;
                        postMessage.setTextColor(getResources().getColor(R.color.done_text_color_disabled));
                    }
                    charCount.setText(charCountText);
                    circularProgressBar.setProgress(progress);
                    // With the SMS-on-alert feature value 2, or with limit still at -1, the count
                    // goes to featureLimitTitle. With any other non-zero feature value, a limit of
                    // 1 to 1000 puts it in textInputSMSCountTv, and any other limit hides both the
                    // info link and the counter.
                    if (juniorPreferences.getfeatureSMSOnAlert() == 2 || limit == -1) {
                        featureLimitTitle.setText(smsCount + " SMS");
                    } else if (juniorPreferences.getfeatureSMSOnAlert() != 0) {
                        if (limit <= 1000 && limit != 0) {
                            textInputSMSCountTv.setText(smsCount + " SMS");
                        } else {
                            featureLimitTitle.setText(smsCount + " SMS");
                            featureLimitInfo.setVisibility(View.INVISIBLE);
                            textInputSMSCountTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        // The @All option is offered only to center-head, director and franchiser builds.
        if (isCenterHeadApplication() || isDirectorApplication() || isFranchiserApplication())
            atAllLayout.setVisibility(View.VISIBLE);
        else atAllLayout.setVisibility(View.GONE);
        atAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible check image acts as the toggle state. Turning off clears senderInfo
                // and resets the label; turning on replaces any list selection with a school-wide
                // @All map.
                if (selectImage.getVisibility() == View.VISIBLE) {
                    selectImage.setVisibility(View.GONE);
                    unSelectImage.setVisibility(View.VISIBLE);
                    messageTo.setText("SEND TO");
                    senderInfo = null;
                } else {
                    selectImage.setVisibility(View.VISIBLE);
                    unSelectImage.setVisibility(View.GONE);
                    recipientList = new ArrayList<>();
                    callFragment();
                    // callFragment makes the recipient panel visible, so it is hidden again after
                    // the call to keep the @All tap from opening it.
                    recipientsLayout.setVisibility(View.GONE);
                    senderInfo = new HashMap<>();
                    senderInfo.put("SchoolID", juniorPreferences.getSchoolID());
                    senderInfo.put("groupSchoolId", juniorPreferences.getSchoolID());
                    senderInfo.put("name", "@All");
                    // recipientType 1 is the @All code. savePollIntoParse parses it as the poll
                    // audience type, and with no recipientId the school id becomes the audience
                    // id.
                    senderInfo.put("recipientType", "1");
                    messageTo.setText("@All");
                    receiverName = "@All";
                }
            }
        });

        // Starts with no reminder time, so a reminder post needs a picker run first.
        reminderDateTime = null;
        // Date and time formats follow the device locale and its 12/24-hour setting; every date
        // label on this screen uses them.
        dateFormat = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());
        timeFormat = android.text.format.DateFormat.getTimeFormat(this.getApplicationContext());

        iconMenu = getIconPowerMenu(this, this, onIconMenuItemClickListener);
        // Must run after every view is bound because it touches most of them. The label set on the
        // next line then overrides any recipient text.
        changeViewType(MESSAGE_TYPE.fromInt(messagetype));
        messageTo.setText("Send to");
        // Keyboard detection: a difference of more than 100 px between the root height and the
        // visible frame is treated as an open keyboard. Opening the keyboard closes an open wheel,
        // unless isTimeTapped was set by the action that opened it, in which case that flag is
        // consumed once.
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        // r will be populated with the coordinates of the part of the view that is still
                        // visible.
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - (r.bottom - r.top);
                        boolean k = heightDiff > 100;
                        if (k) {
                            isKeypadOpened = true;
                            if (isTimeTapped) {
                                isTimeTapped = false;
                            } else if (wheellayout.getVisibility() == View.VISIBLE) {
                                clearWheel();
                            }
                        } else {
                            isKeypadOpened = false;
                        }
                    }
                });


        View rootView = findViewById(R.id.rootview);
        // Emoji popup anchored to the root view and sized to the soft keyboard. For non-reminder,
        // non-diary types the reminder button toggles it.
        popup = new EmojiconsPopup(rootView, JuniorComposeMessageActivity.this);
        popup.setSizeForSoftKeyboard();
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (message == null || emojicon == null) {
                    return;
                }

                // With no cursor (start below 0) the emoji is appended. Otherwise it replaces the
                // selection, ordered with min and max because the selection start can come after
                // its end.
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
                // Sends a Delete key-down event so the edit text handles the backspace itself.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                message.dispatchKeyEvent(event);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the smiley icon whenever the popup closes, however it was closed.
                changeEmojiKeyboardIcon(reminder, R.drawable.smiley);
            }
        });
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(final int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the keyboard also dismisses the emoji popup.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        message_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time chip doubles as the diary chip; a tap takes the same path as the
                // reminder button.
                onReminderClicked(v);

            }
        });

        messageTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSenderList(v);

            }
        });

        remindeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showRemindeBeforeList(v);

            }
        });

        // For polls the date picker goes on to timePicker, which stores pollEndDateTime. The
        // holiday shortcut needs the reminder type, so it never applies to polls.
        pollLengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });
        // Runs after every view and listener is set up, since forwarding fills the views and opens
        // the recipient picker.
        if (forwardMessage != null) {
            updateForwardedMessage();
        }

        // Stage 4 shows a single OK button.
        featureLimitInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAlertDialog("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert.", 4);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Event keeps the picked time. Holiday pins the time to 9:00:01 and shows the date
                // only. remindIndex moves between 0 and 6 only when it still holds the other
                // type's default, so a value the user chose survives.
                if (checkedId == R.id.eventButton) {
                    eventType = 1;
                    profileIcon.setProfileName("EVENT");
                    headernametype.setText("EVENT");
                    if (remindIndex == 6) {
                        remindIndex = 0;
                        remindAt.setText(reminderTimeList[0]);
                    }
                    // Rebuilt from the last picker fields rather than the old date, so the seconds
                    // reset to 1.
                    if (reminderDateTime != null) {
                        reminderDateTime = getDate(year, month, day, hour, minute, 1);
                        message_time.setText(dateFormat.format(reminderDateTime) + " , " + timeFormat.format(reminderDateTime));
                    }
                } else if (checkedId == R.id.holidayButton) {
                    eventType = 2;
                    profileIcon.setProfileName("HOLIDAY");
                    headernametype.setText("HOLIDAY");
                    if (remindIndex == 0) {
                        remindIndex = 6;
                        remindAt.setText(reminderTimeList[6]);
                    }
                    if (reminderDateTime != null) {
                        reminderDateTime = getDate(year, month, day, 9, 0, 1);
                        message_time.setText(dateFormat.format(reminderDateTime));
                    }
                }
            }
        });

        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("recipientListForLearning"));

        // Zoom setup is started for reminders only, because only the online-meeting reminder type
        // schedules a meeting.
        if (MESSAGE_TYPE.fromInt(messagetype) == MESSAGE_TYPE.REMINDER) {
            checkZoomInti();
        }
    }

    /**
     * Fills the composer from forwardMessage: first the text, then one attachment kind in priority
     * order (image album, video album, document). Album and video ids are reused as they are, so
     * nothing is uploaded again. A document is re-read from its stored local path and checked
     * against the 10 MB cap.
     */
    public void updateForwardedMessage(){
        isForward = true;
        hidekeyboard();
        message.setText(forwardMessage.getValue());
        if(forwardMessage.getAlbumId()!=null&&forwardMessage.getAlbumId().length()!=0){
            try {
                imagesAlbumId  = forwardMessage.getAlbumId();
                isMultiImage = true;
                // Only the album size is shown here; ImageUpload is not started, and the post
                // links the existing album through setAlbumId.
                List<?> images = DBUtil.getAlbumForGivenId(imagesAlbumId);
                if(images!=null){
                    imageSelectedCount.setVisibility(View.VISIBLE);
                    imageSelectedCount.setText(images.size()+"");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else if(forwardMessage.getParseMessageVideoAlbumId()!=null && forwardMessage.getParseMessageVideoAlbumId().length()!=0){
            // A forwarded video shows only a count of 1; no thumbnail is built.
            isVideoAttached = true;
            localVideoPath = forwardMessage.getAttachmentPath();
            videoAlbumId = forwardMessage.getParseMessageVideoAlbumId();
            imageSelectedCount.setVisibility(View.VISIBLE);
            imageSelectedCount.setText("1");
        }
        else if(forwardMessage.isAttachment()){
            selectedFile = new File(forwardMessage.getAttachmentPath());
            long fileSizeInBytes = selectedFile.length();
            // Convert the bytes to Kilobytes
            // (1 KB = 1024 Bytes)
            long fileSizeInKB = fileSizeInBytes / 1024;
            // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
            double fileSizeInMB = fileSizeInKB / 1024.0;
            // The size goes through whole KB first. Example: 10,486,784 bytes gives 10,241 KB, or
            // about 10.001 MB, which is refused. The early return also skips the QUERY conversion
            // and the recipient picker below.
            if (fileSizeInMB > 10) {
                Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The camera button stays hidden while a document is attached; onAttachmentClose shows
            // it again.
            isAttachment = true;
            camera.setVisibility(View.GONE);
            filePath = selectedFile.getPath();
            attachmentLayout.setVisibility(View.VISIBLE);
            filename.setText(selectedFile.getName().toString());
        }
        // QUERY is derived per recipient in createMessageObjects (for Receiver or FamilyID
        // targets), so a forwarded query starts again as a plain message.
        if (messagetype==MESSAGE_TYPE.QUERY.getValue()){
            messagetype = MESSAGE_TYPE.MESSAGE.getValue();
        }
        // showSenderList ignores its view argument, so null is accepted.
        showSenderList(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and the schedule listener so their callbacks do not reach a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mPreMeetingService != null) {
            mPreMeetingService.removeListener(this);
        }
        super.onDestroy();
    }
    private  void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setBackgroundResource(drawableResourceId);
    }
    /**
     * Applies the per-type header colour, title, icon and button visibility. onCreate calls it,
     * and so does alertInfoDialog when an alert becomes another type. Each case sets only what it
     * names and does not undo views changed by an earlier call.
     */
    private void changeViewType(MESSAGE_TYPE type){

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(getStatusColor());
        }
        switch (type){
            // Notice, assignment and plain message hide the camera and show the attachment menu;
            // only the default case shows the camera.
            case NOTICE:
                header.setBackgroundColor(getResources().getColor(R.color.notice_brown));
                headernametype.setText("NOTICE");
                profileIcon.setProfileImage(R.drawable.junior_notice_icon);
                profileIcon.setProfileName("NOTICE");
                reminder.setVisibility(View.VISIBLE);
                camera.setVisibility(View.GONE);
                attachment.setVisibility(View.VISIBLE);
                postMessage.setTextColor(Color.WHITE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            case ASSIGNMENT:
                header.setBackgroundColor(getResources().getColor(R.color.assignment_green));
                headernametype.setText("ASSIGNMENT");
                profileIcon.setProfileImage(R.drawable.junior_assignment_icon);
                profileIcon.setProfileName("ASSIGNMENT");
                camera.setVisibility(View.GONE);
                reminder.setVisibility(View.VISIBLE);
                attachment.setVisibility(View.VISIBLE);
                postMessage.setTextColor(Color.WHITE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            case MESSAGE:
                header.setBackgroundColor(getResources().getColor(R.color.text_white));
                headernametype.setText("COMPOSE");
                postMessage.setTextColor(Color.BLACK);
                headernametype.setTextColor(Color.BLACK);
                profileIcon.setProfileImage(R.drawable.junior_text_icon);
                // The profile name is the current teacher's name.
                profileIcon.setProfileName(getSuperTeacher().getName());
                camera.setVisibility(View.GONE);
                reminder.setVisibility(View.VISIBLE);
                attachment.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            case DIARY:
                // Custom diary (feature value 1) seeds the label from the first routine in the
                // local table, preferring its measure at index 1, where diaryValueIndex starts.
                // Otherwise fixed resource arrays are loaded and Food: Lunch is the default.
                if (juniorPreferences.getfeatureCustomDiary() == 1) {
                    try {
                        List<Diary> values = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
                        if(values!=null){
                            if (values.get(0).getDiaryRoutineMeasures().length >= 2) {
                                message_time.setText(values.get(0).getRoutineName() + ":" + values.get(0).getDiaryRoutineMeasures()[1]);
                            } else {
                                message_time.setText(values.get(0).getRoutineName() + ":" + values.get(0).getDiaryRoutineMeasures()[0]);
                            }
                            profileIcon.setProfileName(values.get(0).getRoutineName());
                        }
                        profileIcon.setProfileImage(R.drawable.junior_diary_food);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    food = getResources().getStringArray(R.array.food_array);
                    nap = getResources().getStringArray(R.array.naptime_array);
                    diaper = getResources().getStringArray(R.array.diaper_array);
                    diary = getResources().getStringArray(R.array.diary_array);
                    message_time.setText("Food: Lunch");
                    profileIcon.setProfileName("Food");
                    profileIcon.setProfileImage(R.drawable.junior_diary_food);
                }
                // Both wheels get weight 1 and width 0, so the routine and value columns share the
                // row equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                hourWheel.setLayoutParams(params);
                minsWheel.setLayoutParams(params);
                // These listeners are added only for diaries, so scrolling updates the label and
                // text live through displayDiaryMessage and AutoUpdateDiary.
                hourWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Diary));
                minsWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Value));
                header.setBackgroundColor(getResources().getColor(R.color.diary_orange));
                headernametype.setText("DIARY");
                message_time.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            // Reminders use the date and time pickers and hide the emoji button. The type list
            // includes the online-meeting entry only when the go-live feature is 1, and
            // reminderTypeUI maps wheel index 2 to eventType 3.
            case REMINDER:
                reminderLayout = (RelativeLayout) findViewById(R.id.remindeAtlayout);
                remindAt =   (TextViewGotham) findViewById(R.id.remindeat);
                eventButton.setChecked(true);
                reminderLayout.setVisibility(View.VISIBLE);
                // The Time listeners fall to the default branch of WheelScrollListener and change
                // nothing.
                dayWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Time));
                hourWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Time));
                minsWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Time));
                ampmWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Time));
                header.setBackgroundColor(getResources().getColor(R.color.reminder_blue));
                isReminder = true;
                reminderTimeList = getResources().getStringArray(R.array.reminder_array);
                remindAt.setText(reminderTimeList[0]);
                if(juniorPreferences.getfeatureGoLive() == 1){
                    reminderTypeList = getResources().getStringArray(R.array.reminder_type_meeting);
                }else{
                    reminderTypeList = getResources().getStringArray(R.array.reminder_type);
                }
                reminderTypeTv.setText("Type: "+reminderTypeList[0]);
                reminderTypeTv.setVisibility(View.VISIBLE);
                profileIcon.setProfileImage(R.drawable.junior_reminder_icon);
                profileIcon.setProfileName("EVENT");
                headernametype.setText("EVENT");
                reminder.setVisibility(View.GONE);
                message_time.setVisibility(View.VISIBLE);
                showkeyboard();
                break;
            // Attendance opens the QR scanner instead and closes this screen.
            case ATTENDANCE:
                startActivity(new Intent(this, JuniorQRCodeScannerActivity.class));
                finish();
                break;
            // Alerts start with all three channels selected and at once run GetFeatureLimit(true)
            // to fetch the SMS balance. Closing that first dialog finishes the activity.
            case ALERT:
                header.setBackgroundColor(getResources().getColor(R.color.alert_red));
                headernametype.setText("ALERT");
                profileIcon.setProfileImage(R.drawable.junior_alert_icon);
                profileIcon.setProfileName("ALERT");
                reminder.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                alertLayout.setVisibility(View.VISIBLE);
                messageCountLayout.setVisibility(View.GONE);
                featureLimitTitle.setText("0 SMS");
                featureLimitInfo.setVisibility(View.INVISIBLE);
                showkeyboard();
                alertTypes.add("app");
                alertTypes.add("email");
                alertTypes.add("sms");
                new GetFeatureLimit(true).execute();
                break;
            // Polls hide every attachment, show the poll layout and default the end time to the
            // current time tomorrow, with seconds set to 1 by getDate.
            case POLLS:
                hidekeyboard();
                header.setBackgroundColor(getResources().getColor(R.color.poll_color));
                headernametype.setText("POLLS");
                profileIcon.setProfileImage(R.drawable.junior_poll_icon);
                profileIcon.setProfileName("POLLS");
                camera.setVisibility(View.GONE);
                attachment.setVisibility(View.GONE);
                reminder.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                pollLayout.setVisibility(View.VISIBLE);
                message.setHint("Ask a question...");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                pollEndDateTime = getDate( cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get( Calendar.HOUR_OF_DAY),
                        cal.get( Calendar.MINUTE),1);
                pollEndTimeTv.setText(dateFormat.format(pollEndDateTime)+" , "+timeFormat.format(pollEndDateTime));
                break;

            // Any other type gets the plain compose look with the camera shown.
            default:
                header.setBackgroundColor(getResources().getColor(R.color.text_white));
                headernametype.setText("COMPOSE");
                postMessage.setTextColor(Color.BLACK);
                headernametype.setTextColor(Color.BLACK);
                profileIcon.setProfileImage(R.drawable.junior_text_icon);
                profileIcon.setProfileName(getSuperTeacher().getName());
                camera.setVisibility(View.VISIBLE);
                reminder.setVisibility(View.VISIBLE);
                attachment.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
        }
    }
    /**
     * Focus is cleared before hiding the keyboard, which also stops showkeyboard-style focus from
     * reopening it.
     */
    private void hidekeyboard(){
        message.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(message.getWindowToken(),0);
        }
    }
    private void showkeyboard(){
        message.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(message, InputMethodManager
                    .SHOW_IMPLICIT);
        }
    }
    /**
     * Closes the wheel area and undoes its side effects: the Done label goes back to receiverName,
     * the reminder time chip returns to black, and isTimeTapped is cleared.
     */
    public void clearWheel() {
        isTimeTapped  = false;
        if (wheellayout.getVisibility() == View.VISIBLE) {
            wheellayout.setVisibility(View.GONE);
        }
        if (messageTo.getText().toString().equalsIgnoreCase("Done")) {

            messageTo.setText(receiverName);
            messageTo.setTextColor(getResources().getColor(R.color.black));
        }
        if(isReminder) {
            message_time.setTextColor(getResources().getColor(R.color.black));
        }
    }
    /**
     * Back first closes an open recipient panel. Only when the panel is already hidden does it ask
     * before discarding.
     */
    @Override
    public void onBackPressed() {
        JuniorBaseActivity.messageSent = false;
        if(recipientsLayout.getVisibility() == View.VISIBLE){
            recipientsLayout.setVisibility(View.GONE);
        }else{
            navigationConfirmation();
        }

    }
    /**
     * Asks for confirmation (stage 3, where YES finishes) when there is text, an album id or a
     * video; otherwise it finishes at once. An empty-string album id, as closeImageUpload leaves
     * it, is non-null and so also triggers the prompt.
     */
    public void navigationConfirmation(){
        if(message.getText().toString().length() > 0 || imagesAlbumId != null || isVideoAttached){
            readAlertDialog("Are you sure to cancel?",3);
        }else{
            finish();
        }
    }

    /**
     * One button with three roles. The diary type toggles the diary wheels, reminders open the
     * date and then time pickers, and any other type toggles the emoji popup.
     */
    public void onReminderClicked(View view){

        if(isReminder || MESSAGE_TYPE.DIARY.getValue() == messagetype) {
            if(MESSAGE_TYPE.DIARY.getValue() == messagetype){
                showDiary();
            }else{
                sender.setVisibility(View.GONE);
                // Records that the keyboard was open so the layout listener does not treat its
                // closing as a reason to close a wheel.
                if(isKeypadOpened){
                    isTimeTapped =true;
                }else{
                    isTimeTapped = false;
                }
                datePicker();
            }
        } else {
            if (!popup.isShowing()) {
                // If the keyboard is already up, the popup shows at once. Otherwise focus and the
                // keyboard are requested and the popup is queued with showAtBottomPending.
                if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(reminder,R.drawable.ic_action_keyboard);
                } else {
                    message.setFocusableInTouchMode(true);
                    message.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(message, InputMethodManager.SHOW_IMPLICIT);
                    changeEmojiKeyboardIcon(reminder,R.drawable.ic_action_keyboard);
                }
            }else{
                popup.dismiss();
            }
        }

    }

    /**
     * Toggles the remind-before list: a second tap while it shows closes the wheel. The sender
     * wheel is reused with an adapter over reminderTimeList, starting at remindIndex, and every
     * other wheel is hidden.
     */
    public void showRemindeBeforeList(View view){
        boolean show = true;
        if (wheellayout.getVisibility() == View.VISIBLE && sender.getVisibility() == View.VISIBLE) {
            show = false;
            clearWheel();
        }
        if(show) {
            if(isKeypadOpened){
                isTimeTapped = true;
            }else{
                isTimeTapped = false;
            }
            hidekeyboard();
            wheellayout.setVisibility(View.VISIBLE);
            sender.setVisibility(View.VISIBLE);
            dayWheel.setVisibility(View.GONE);
            ampmWheel.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
            minsWheel.setVisibility(View.GONE);
            reminderTypeWheel.setVisibility(View.GONE);
            remindTimeAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), Arrays.asList(reminderTimeList));
            remindTimeAdapter.setTextSize(20);
            remindTimeAdapter.setTextGravity(Gravity.CENTER);
            sender.setViewAdapter(remindTimeAdapter);
            sender.setCurrentItem(remindIndex);
        }
    }
    /**
     * Same toggle pattern for the reminder type wheel. It starts at eventIndex, and the scroll
     * listener passes the result to reminderTypeUI.
     */
    public void showReminderTypeList(View view){
        boolean show = true;
        if (wheellayout.getVisibility() == View.VISIBLE && reminderTypeWheel.getVisibility() == View.VISIBLE) {
            show = false;
            clearWheel();
        }
        if(show) {
            if(isKeypadOpened){
                isTimeTapped = true;
            }else{
                isTimeTapped = false;
            }
            hidekeyboard();
            wheellayout.setVisibility(View.VISIBLE);
            sender.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
            ampmWheel.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
            minsWheel.setVisibility(View.GONE);
            reminderTypeWheel.setVisibility(View.VISIBLE);
            remindTypeAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), Arrays.asList(reminderTypeList));
            remindTypeAdapter.setTextSize(20);
            remindTypeAdapter.setTextGravity(Gravity.CENTER);
            reminderTypeWheel.setViewAdapter(remindTypeAdapter);
            reminderTypeWheel.setCurrentItem(eventIndex);
        }

    }

    /**
     * If a wheel is open, a tap on the recipient label only closes it. Polls use the SelectSender
     * dialog, whose result becomes senderInfo and the label. Other types reopen the recipient
     * panel when a selection exists, or else load a fresh RecipientFragment.
     */
    public void showSenderList(View view){

        if (wheellayout.getVisibility() == View.VISIBLE)
            clearWheel();
        else {
            SelectSender sendDialog;
            if(messagetype == MESSAGE_TYPE.POLLS.getValue()){
                sendDialog = new SelectSender(this,MESSAGE_TYPE.POLLS.getValue());
            }else{

                sendDialog = new SelectSender(this);
            }            sendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            sendDialog.setTitle("Send To");
            sendDialog.getWindow().setLayout(width, height);
            // The result map must carry a name key. It replaces senderInfo completely, so poll
            // audiences come only from this map.
            sendDialog.setDialogResult(new SelectSender.SenderDialogResult() {

                @Override
                public void finish(Map result) {
                    receiverName = (String) result.get("name");
                    messageTo.setText(receiverName);
                    senderInfo = result;

                }
            });
            if(messagetype == MESSAGE_TYPE.POLLS.getValue()){
                sendDialog.show();
            }else{
                if(recipientList!=null && recipientList.size()!=0){
                    recipientsLayout.setVisibility(View.VISIBLE);
                }else{
                    callFragment();
                }
            }
        }
    }
    /**
     * getCurrentFocus can be null, so hiding the keyboard is wrapped in a catch. The fragment is
     * replaced each time, giving a fresh instance; isTeacher is false only for polls.
     */
    private void callFragment(){
        try {
            // Hide virtual keyboard
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        recipientsLayout.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        if(messagetype == MESSAGE_TYPE.POLLS.getValue()){
            args.putBoolean("isTeacher",false);
        }else{
            args.putBoolean("isTeacher",true);
        }

        Fragment fr = new RecipientFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fr.setArguments(args);
        fragmentTransaction.replace(R.id.recipientFragmentContainer, fr);
        fragmentTransaction.commit();
    }

    /**
     * Hides the panel but keeps recipientList, so showSenderList can reopen it.
     */
    public void backToHomeScreen(View view){
        recipientsLayout.setVisibility(View.GONE);
    }

    /**
     * A second tap closes the wheel and commits the choice into the icon and message text. A first
     * tap opens the routine column on hourWheel and the value column on minsWheel, each at its
     * saved index.
     */
    private void showDiary() {
        if (wheellayout.getVisibility() == View.VISIBLE) {
            clearWheel();
            updateDiary();
            updateMessage();
        } else {
            if(isKeypadOpened){
                isTimeTapped = true;
            }else{
                isTimeTapped = false;
            }

            hidekeyboard();
            wheellayout.setVisibility(View.VISIBLE);
            sender.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
            ampmWheel.setVisibility(View.GONE);
            if (juniorPreferences.getfeatureCustomDiary() ==1){
                diaryCustomAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), getDiaryContents());
                diaryCustomAdapter.setTextSize(20);
                diaryCustomAdapter.setTextGravity(Gravity.RIGHT);
                hourWheel.setViewAdapter(diaryCustomAdapter);
                hourWheel.setCurrentItem(diaryIndex);
                hourWheel.setVisibility(View.VISIBLE);

                diaryCustomValueAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), Arrays.asList(currentCustomDiaryValueSelection()));
                diaryCustomValueAdapter.setTextSize(20);
                diaryCustomValueAdapter.setTextGravity(Gravity.LEFT);
                minsWheel.setViewAdapter(diaryCustomValueAdapter);
                minsWheel.setCurrentItem(diaryValueIndex);
                minsWheel.setVisibility(View.VISIBLE);
            } else {
                diaryAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), Arrays.asList(diary));
                diaryAdapter.setTextSize(20);
                diaryAdapter.setTextGravity(Gravity.RIGHT);
                hourWheel.setViewAdapter(diaryAdapter);
                hourWheel.setCurrentItem(diaryIndex);
                hourWheel.setVisibility(View.VISIBLE);

                diaryValueAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), currentDiaryValueSelection());
                diaryValueAdapter.setTextSize(20);
                diaryValueAdapter.setTextGravity(Gravity.LEFT);
                minsWheel.setViewAdapter(diaryValueAdapter);
                minsWheel.setCurrentItem(diaryValueIndex);
                minsWheel.setVisibility(View.VISIBLE);
            }
        }
    }




    /**
     * Routine names for the school in table order, or null on an SQL error. Indexes here must line
     * up with currentCustomDiaryValueSelection and updateDiary, which rerun the same query and
     * index it with diaryIndex.
     */
    public List<String> getDiaryContents(){
        try {
            List<String> diaryContentsList = new ArrayList<>();
            List<Diary> diaryList = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
            if (diaryList!= null){
                for (int i = 0; i < diaryList.size(); i++) {
                    diaryContentsList.add(diaryList.get(i).getRoutineName());
                }
            }
            return diaryContentsList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Measures of the routine at diaryIndex from a fresh query, or null when the query yields
     * nothing or fails.
     */
    private String []currentCustomDiaryValueSelection() {
        int id = this.diaryIndex;
        try {
        List<Diary>existingDiaryRoutines = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
        if (existingDiaryRoutines != null) {
            return existingDiaryRoutines.get(id).getDiaryRoutineMeasures();
        }
        }catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fixed mapping for the built-in diary: index 0 gives food, 1 gives nap, and anything higher
     * gives diaper.
     */
    private List<String> currentDiaryValueSelection() {
        if (this.diaryIndex == 0) 
            return Arrays.asList(food);
        else if (this.diaryIndex == 1) 
            return Arrays.asList(nap);
        else 
            return Arrays.asList(diaper);
    }

    /**
     * Applies the choice live, but only while the wheel is open.
     */
    private void AutoUpdateDiary() {
        if (wheellayout.getVisibility() == View.VISIBLE) {
            updateDiary();
            updateMessage();
        }
    }

    /**
     * With a custom diary, the routine's type picks the icon and an unknown type falls back to the
     * generic icon named Diary. The built-in diary maps indexes 0 to 2 to fixed icons and names.
     */
    private void updateDiary() {
        if (juniorPreferences.getfeatureCustomDiary() == 1) {
            try {
                List<Diary> actualDiaryRoutines = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
                int diaryTypeId = 0;
                if (actualDiaryRoutines != null) {
                    diaryTypeId = actualDiaryRoutines.get(diaryIndex).getType();
                }
                profileIcon.setProfileName(actualDiaryRoutines.get(diaryIndex).getRoutineName());

                // Routine types: 11 food, 12 diaper, 13 nap, 14 medical notes
                if (diaryTypeId == 11) {
                    profileIcon.setProfileImage(R.drawable.junior_diary_food);
                }else if (diaryTypeId == 12){
                    profileIcon.setProfileImage(R.drawable.junior_diary_diaper);
                }else if (diaryTypeId == 13){
                    profileIcon.setProfileImage(R.drawable.junior_diary_nap);
                }else if (diaryTypeId == 14){
                    profileIcon.setProfileImage(R.drawable.medicalnotes);
                } else {
                    profileIcon.setProfileImage(R.drawable.junior_diary_icon);
                    profileIcon.setProfileName("Diary");
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }else{
            if (this.diaryIndex == 0) {
                profileIcon.setProfileImage(R.drawable.junior_diary_food);
                profileIcon.setProfileName("Food");
            } else if (this.diaryIndex == 1) {
                profileIcon.setProfileImage(R.drawable.junior_diary_nap);
                profileIcon.setProfileName("Nap Time");
            } else if (this.diaryIndex == 2) {
                profileIcon.setProfileImage(R.drawable.junior_diary_diaper);
                profileIcon.setProfileName("Diaper Change");
            }
        }
    }

    /**
     * Replaces the whole text with the chosen value in bold plus a newline. If the value adapter
     * has not been built yet, the text is left empty, because it is cleared before the check.
     */
    private void updateMessage() {
        message.setText("");
        String txt;
        if (juniorPreferences.getfeatureCustomDiary() == 1 ) {
            if (diaryCustomValueAdapter == null)
                return;
            txt = String.format(this.boldMessage, new Object[]{diaryCustomValueAdapter.getItemText(this.diaryValueIndex).toString()});
        }else {
                if (diaryValueAdapter == null)
                    return;
                txt = String.format(this.boldMessage, new Object[]{diaryValueAdapter.getItemText(this.diaryValueIndex).toString()});

        }
        message.append(Html.fromHtml(txt));
        message.append("\n");
        message_time.setTextColor(this.getResources().getColor(R.color.black));
    }

    /**
     * Starts at today. Holiday reminders (eventType 2) stop after the date, with the time fixed at
     * 9:00:01. Every other case, polls included, goes on to timePicker.
     */
    private void datePicker() {

        final Calendar datePickerCalender = Calendar.getInstance();

        year = datePickerCalender.get(Calendar.YEAR);
        month = datePickerCalender.get(Calendar.MONTH);
        day = datePickerCalender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                // Event type 2 reminders only need a date; the time defaults to 9:00
                if (eventType == 2 && messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
                    // 00 and 01 are octal literals equal to 0 and 1. The holiday label shows the
                    // date only.
                    reminderDateTime = getDate(selectedYear, month, day, 9, 00, 01);
                    message_time.setText(dateFormat.format(reminderDateTime));
                    reminder.setVisibility(View.GONE);
                    message_time.setVisibility(View.VISIBLE);
                } else {
                    timePicker();
                }
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The dialog opens at the current time in 12-hour mode (is24HourView is false). Polls store
     * pollEndDateTime; other types store reminderDateTime and hide the reminder button.
     */
    private void timePicker() {
        message_time.setVisibility(View.VISIBLE);
        final Calendar timePickerCalender = Calendar.getInstance();
        hour = timePickerCalender.get(Calendar.HOUR_OF_DAY);
        minute = timePickerCalender.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                hour = selectedHour;
                minute = selectedMinute;
                message_time.setText("");
                if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                    pollEndDateTime = getDate(year, month, day, hour, minute, 01);
                    pollEndTimeTv.setText(dateFormat.format(pollEndDateTime) + " , " + timeFormat.format(pollEndDateTime));
                } else {
                    reminderDateTime = getDate(year, month, day, hour, minute, 01);
                    message_time.setText(dateFormat.format(reminderDateTime) + " , " + timeFormat.format(reminderDateTime));
                    reminder.setVisibility(View.GONE);
                }
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, timePickerListener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Builds a Date in the default time zone from picker fields, with Calendar's zero-based month
     * (0 is January), the given seconds and 0 milliseconds. The lenient Calendar rolls an overflow
     * forward, so day 32 of month 0 becomes day 1 of month 1.
     */
    private Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Stores the reminder locally under the given Parse id, which is null after a failed save, and
     * schedules it through DBUtil's alarm helper. Returns the local row id, or -1 on an SQL error.
     */
    private int addReminder(Reminder reminder, String id) {

        try {
            reminder.setReminderID(id);
            reminder.setSenderId(getCurrentUserId());
            reminder.setReminderEventType(eventType);
            Reminder reminderModel = DBUtil.createReminderIfNotExists(reminder);
            DBUtil.addReminderInAlarmManger(reminderModel, getApplicationContext());

            return reminderModel.getId();
        } catch (SQLException e) {
            return -1;
        }

    }

    /**
     * Resets the composer before finishing: the text, the picture and the album flags.
     */
    private void clearAllBackgrounds() {
        isReminder = false;
        reminder.setBackgroundResource(R.drawable.junior_reminder_icon);
        message.setText("");
        messageImageView.setImageBitmap(null);
        isPicture = false;
        attachment.setVisibility(View.VISIBLE);
        messageBitmapFromCamera = null;
        isMultiImage = false;
        imageSelectedCount.setVisibility(View.GONE);
    }


    /**
     * Toggles the attachment menu. The -370 px x offset places it to the left of the anchor.
     */
    public void openAttachments(View view) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
            return;
        }
        iconMenu.showAsDropDown(view, -370, 0);
    }

    /**
     * Opens the in-app file picker at the external storage root, limited to document and audio
     * extensions. The chosen path returns under REQUEST_PICK_FILE.
     */
    public void openDocuments() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(JuniorComposeMessageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(JuniorComposeMessageActivity.this, JuniorFilePickerActivity.class);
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
     * Names the photo file with a timestamp in a fixed folder on external storage and keeps its
     * path in photoTempPath for the camera result.
     */
    private Uri getImagePathUri() {
        String photoTempName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory(), "Triangle");
        file.mkdirs();
        File photoFile = new File(file, "Triangle" + photoTempName + ".jpg");
        photoTempPath = photoFile.getPath();
        Uri photoPathUri = Uri.fromFile(photoFile);
        return photoPathUri;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Without a cursor the URI's own path is used, which suits file: URIs.
        if (cursor == null)
            return uri.getPath();
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(projection[0]);
        String videoPath = cursor.getString(column_index);
        cursor.close();
        return videoPath;
    }

    /**
     * Builds a chooser from one explicit pick intent per app that can handle it. The last one
     * becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS. With no handler,
     * the bare pick intent is returned.
     */
    public Intent getVideo() {
        Intent emptyIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        emptyIntent.setType("video/*");

        List<Intent> otherIntents = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Keep StrictMode from killing the app when a file:// URI is exposed.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        otherIntents = addIntentsToList(JuniorComposeMessageActivity.this, otherIntents, emptyIntent);

        Intent chooser = null;
        if (otherIntents.size() > 0) {
            chooser = Intent.createChooser(otherIntents.remove(otherIntents.size() - 1), "Select video");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntents.toArray(new Parcelable[]{}));
        }
        return chooser != null ? chooser : emptyIntent;
    }

    /**
     * Adds one copy of the intent per resolving package and returns the same list it was given.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(packageName);
            list.add(targetIntent);
            Log.d("", "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * Results are handled only with RESULT_OK; a cancelled picker leaves the state as it was. The
     * media cases first clear any image upload and video, so only one kind is attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    try {
                        // The camera photo is decoded within 800x600 bounds and written back over
                        // the temp file, so later uploads read the smaller copy.
                        messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(photoTempPath, 800, 600);
                        photoPath = "file://" + photoTempPath;
                        messageImageView.setImageBitmap(messageBitmapFromCamera);
                        GlideUtil.saveBitmap(messageBitmapFromCamera, photoTempPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SELECT_FILE:
                    closeImageUpload(null);
                    onVideoClose(null);
                    // A gallery image is decoded within 612x816 bounds and saved back over the
                    // source path.
                    String getPath = getPath(data.getData(), JuniorComposeMessageActivity.this);
                    messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(getPath, 612, 816);
                    photoPath = "file://" + getPath;
                    messageImageView.setImageBitmap(messageBitmapFromCamera);
                    GlideUtil.saveBitmap(messageBitmapFromCamera, getPath);
                    break;
                case REQUEST_PICK_FILE:
                    closeImageUpload(null);
                    onVideoClose(null);
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File(data.getStringExtra("file_path"));
                        long fileSize = selectedFile.length();
                        double fileSizeInMB = fileSize / (1024.0 * 1024);
                        // Both tests compare against 10 MB. Example: 10,485,761 bytes is above
                        // 10*1024*1024 and about 10.000001 MB, so it is refused, while exactly
                        // 10,485,760 bytes passes.
                        if (fileSize > 10 * 1024 * 1024 && fileSizeInMB > 10) {
                            Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isAttachment = true;
                        camera.setVisibility(View.GONE);
                        filePath = selectedFile.getPath();
                        attachmentLayout.setVisibility(View.VISIBLE);
                        filename.setText(selectedFile.getName().toString());
                    }
                    break;
                case VIDEO_REQUEST:
                    closeImageUpload(null);
                    onVideoClose(null);
                    // Checks size, width and duration, then compresses or uploads the video.
                    videoUploadActivity(getPath(data.getData(), JuniorComposeMessageActivity.this));
                    break;
                // Result from a separate upload screen that returns an album id and local path;
                // the thumbnail is rebuilt from that path.
                case VIDEO_UPLOAD_RESPONSE: {
                    videoAlbumId = data.getStringExtra("videoAlbumId");
                    localVideoPath = data.getStringExtra("localVideoPath");
                    Bitmap thumbnail = createThumbnailFromPath(localVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    Glide.with(this).load(thumbnail).into(thumbnailImage);
                    videoAttachmentLayout.setVisibility(View.VISIBLE);
                    isVideoAttached = true;
                    break;
                }
                case REQUEST_SENDER:
                    Boolean attAll= data.getBooleanExtra("AT_ALL",false);
                    // @All builds the same map as the @All toggle but takes SchoolID from the
                    // current teacher. Otherwise the five id lists are replaced from the extras,
                    // and a missing extra makes its list null.
                    if (attAll) {
                        senderInfo=new HashMap<>();
                        senderInfo.put("SchoolID", getSuperTeacher().getSchoolID() );
                        senderInfo.put("groupSchoolId", juniorPreferences.getSchoolID());
                        senderInfo.put("name", "@All");
                        senderInfo.put("recipientType", "1");
                        messageTo.setText("@All");
                    }else {
                        Bundle bundle = data.getExtras();
                        messageClassroomIds = (List<String>) bundle.getSerializable("classroomIds");
                        messageGroupIds = (List<String>) bundle.getSerializable("groupIds");
                        messageKidIds = (List<String>) bundle.getSerializable("kidIds");
                        messageAllTeachers = (List<String>) bundle.getSerializable("allTeachers");
                        messageTeacherIds = (List<String>) bundle.getSerializable("teacherIds");
                    }
                    break;

                case ALBUM_REQUEST:
                    closeImageUpload(null);
                    onVideoClose(null);
                    Bundle bundle=data.getExtras();

                    // isMultiImage is set only when files came back, but imageUpload is set
                    // regardless. The upload itself starts after the switch.
                    mAlbumFiles=(ArrayList)bundle.getSerializable("mAlbumFiles");
                    if(mAlbumFiles!=null && mAlbumFiles.size()>0)
                        isMultiImage=true;
                    imageUpload=true;
                    mAlbumTags = (List<String>) bundle.getSerializable("mAlbumTags");
                    break;
                // Restores the POST label and tries auto login. The login callback is registered
                // only when tryAutoLoginZoom returns 0, and onZoomSDKLoginResult then sets
                // zoomLogin.
                case ZOOM_LOGIN_REQUEST:
                    postMessage.setText("POST");
                    zoomLogin = data.getBooleanExtra("LOGIN", false);
                    int ret = mZoomSDK.tryAutoLoginZoom();
                    if (ret == 0) {
                        UserLoginCallback.getInstance().addListener(this);
                    }
                    break;
            }
            // A bitmap decoded in this or an earlier result marks the post as a picture and swaps
            // the attachment button for the close button.
            if (messageBitmapFromCamera != null) {
                isPicture = true;
                attachment.setVisibility(View.GONE);
                closeimage.setVisibility(View.VISIBLE);
            }
        }
        // ImageUpload starts only after a successful album pick.
        if(imageUpload && requestCode == ALBUM_REQUEST && resultCode == RESULT_OK){
            imageUpload();
        }
    }

    /**
     * Width over 450: up to 20,971,520 bytes (20 × 1024 × 1024) goes uncompressed; anything larger
     * must last at most 100,000 ms and stay under 188,743,680 bytes, and is then compressed. Width
     * under 450 and under 19,922,944 bytes goes uncompressed. A width of exactly 450, or any
     * larger narrow file, is refused. Example: a 1280-wide, 50 MB, 60 s clip is compressed.
     */
    public void videoUploadActivity(String filePath) {

        try {
            // A null player or missing metadata throws here, and the catch below reports it as an
            // unreadable video.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
            File videoFile = new File(filePath);
            long fileSize = videoFile.length();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            int timeInMillisec = mediaPlayer.getDuration();
            mediaPlayer.release();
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
            showMessage("could not read this video, please choose another");
            return;
        }
        // Set before processVideo because processVideo tests it before uploading.
        isVideoAttached = true;

        processVideo(filePath);
    }
    /**
     * Shows a two-button dialog. Choose again reopens the video picker if the network is up;
     * cancel only closes the dialog.
     */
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
                startActivityForResult(intent, VIDEO_REQUEST);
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

    /**
     * Drops the camera or gallery bitmap and shows the attachment menu again.
     */
    public void onImageClose(View v) {
        messageImageView.setImageBitmap(null);
        closeimage.setVisibility(View.GONE);
        attachment.setVisibility(View.VISIBLE);
        messageBitmapFromCamera = null;
        isPicture = false;
    }

    /**
     * Only the visibility and the flag change; selectedFile and attachmentFile keep their values.
     */
    public void onAttachmentClose(View v) {
        attachmentLayout.setVisibility(View.GONE);
        camera.setVisibility(View.VISIBLE);
        isAttachment = false;
    }

    /**
     * Clearing isVideoAttached also makes a running compression delete its output in onSuccess,
     * and makes a finishing upload store an empty album id instead of the new one.
     */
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

    /**
     * Decodes a frame with ThumbnailUtils; the type argument picks MINI_KIND or FULL_SCREEN_KIND.
     */
    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Also stops a running ImageUpload, which checks imageUpload after each image and returns 2.
     * imagesAlbumId becomes an empty string, not null.
     */
    public void closeImageUpload(View view) {
        imageUpload = false;
        imagesAlbumId = "";
        imageAttachmentLayout.setVisibility(View.GONE);
        postMessage.setEnabled(true);
    }

    /**
     * Runs on the thread pool so it does not wait behind other AsyncTasks on the serial executor.
     */
    public void imageUpload() {
        new ImageUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Relies on isImageRetry, set by the failed run, to reuse the existing album rows.
     */
    public void onClickRetryImageUpload(View view) {
        imageUpload();
    }

    /**
     * Compressed output goes to a per-user, time-stamped file such as userID_millis.mp4 in the
     * app's media folder. The direct path uploads the original file. Both paths set
     * isVideoUploading, so posting waits.
     */
    public void processVideo(String videlocalPath) {
        localVideoPath = videlocalPath;
        Bitmap bitmap = createThumbnailFromPath(videlocalPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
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
        // Compression runs asynchronously. Success uploads the new file only if the video is still
        // attached; otherwise the output is deleted. Failure closes the video.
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
                onVideoClose(null);
                Toast.makeText(getApplicationContext(), "Video processing failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float percent) {
                videoProgressTv.setText((int) percent + "%");
            }

        });
    }

    /**
     * Reads the whole file into memory and makes a JPEG thumbnail at quality 60, then chains three
     * saves: the thumbnail file, the video file with progress, and an Album object holding both.
     * Only after the last save are videoAlbumId set and isVideoUploading cleared. Any failure
     * closes the video.
     */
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
            Bitmap bitmap = createThumbnailFromPath(path, MediaStore.Images.Thumbnails.MINI_KIND);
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
                                    // The album id is a new UUID, not the Parse objectId; messages
                                    // refer to the video by it.
                                    final String albumId = UUID.randomUUID().toString();
                                    albumParseObject.put("albumId", albumId);
                                    albumParseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                gifVideoView.setVisibility(View.INVISIBLE);
                                                onVideoClose(null);
                                                Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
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
                                            // Only the compressed copy is deleted; an uncompressed
                                            // original stays in place.
                                            if (isCompression) {
                                                deleteVideoFile(path);
                                            }
                                            imageSelectedCount.setVisibility(View.VISIBLE);
                                            imageSelectedCount.setText("1");
                                            videoAttachmentLayout.setVisibility(View.GONE);

                                            // Caches the Album locally; an error here does not
                                            // undo the upload.
                                            try {
                                                DBUtil.insertAlbum(albumParseObject);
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
                                // Progress stops at 99 here; 100% is written once the Album object
                                // saves.
                                if (percentDone <= 99) {
                                    videoProgressTv.setText(percentDone + "%");
                                }
                                Log.d("PROGRESS ", percentDone + "" );
                            }
                        });
                    } else {
                        onVideoClose(null);
                        Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Tries three ways: a plain delete, a delete through the canonical path, and finally the app's
     * private-files delete by bare name. Errors are logged, not thrown.
     */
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

    /**
     * Synchronized and cached. The first call reads the file and uploads it with a blocking save,
     * so it must run off the UI thread. Later calls return true at once. Any read, memory or Parse
     * error returns false and leaves attachmentFile null.
     */
    public synchronized boolean uploadAttachment() {
        if (attachmentFile == null) {
            int size = (int) selectedFile.length();
            byte[] bytes = new byte[size];
            // Every character outside letters, digits, dot and hyphen becomes an underscore.
            // Example: my report(1).pdf becomes my_report_1_.pdf.
            String attachmentName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

            try {
                BufferedInputStream buf = new BufferedInputStream(
                        new FileInputStream(selectedFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                ParseFile file = new ParseFile(attachmentName, bytes);
                file.save();
                attachmentFile = file;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                messageSent = false;
                navigationConfirmation();
                break;
            // Checks run in order and stop at the first failure: network, text unless a picture is
            // attached, and some recipient. Alerts then branch to GetFeatureLimit(false), so the
            // time, video and poll checks apply only to other types.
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
                    // Alerts send later, from the SMS dialog's Proceed, after the credit check.
                    new GetFeatureLimit(false).execute();
                    return;
                } else if (isReminder && reminderDateTime == null) {
                    Toast.makeText(getApplicationContext(), "Please specify the Time", Toast.LENGTH_SHORT).show();
                    return;
                } else if (isVideoUploading) {
                    Toast.makeText(getApplicationContext(), "Video uploading !", Toast.LENGTH_SHORT).show();
                    return;
                }  else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                    // Choices 1 and 2 are required. Choice 4 needs choice 3, while choice 3 alone
                    // is allowed.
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

                // Reached only after validation passed.
                postMessage.setText("Sending...");
                if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
                    savePollIntoParse();
                }else if (messagetype == MESSAGE_TYPE.REMINDER.getValue() && eventType == 3) {
                    // Online meetings (eventType 3) schedule the meeting first; only a successful
                    // LiveMeeting save then calls sendMessagesToRecipients. If the SDK is still
                    // initialising, zoomInitializeRetry hands the post to
                    // onZoomSDKInitializeResult.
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

    public void sendMessagesToRecipients() {
        try {

            // The name comparison ignores case, so @All matches.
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
                    // recipientType codes used in these maps: 2 classroom, 3 group, 4 kid, 5
                    // teachers; the @All map uses 1.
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
                        // Refreshes the kid's classroom from the local database before its id is
                        // read.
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
                // All-teachers takes precedence: when it is selected, individual teacher ids are
                // not messaged.
                if (messageAllTeachers != null && messageAllTeachers.size() > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("SchoolID", getSuperTeacher().getSchoolID());
                    // Receiver T marks the all-teachers message; SaveMessageInBackground tests for
                    // it to pick the all-teachers meeting.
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
            // The background saves started above keep running after finish.
            clearAllBackgrounds();
            finish();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Builds one local Message for a single recipient map, saves it locally as SENDING under a
	 * fresh UUID, and starts SaveMessageInBackground to push it to Parse. The parameter hides the
	 * senderInfo field, and the local message hides the text field, hence this.message for the
	 * text below.
	 */
	private void createMessageObjects(Map<String, String> senderInfo) {
		if (messageList == null) {
			messageList = new ArrayList<Message>();
		}
		// Type changes below apply only to this recipient's message, not to the field.
		int objectType = messagetype;
		try {
			Message message=new Message();
			Date now = new Date();
			message.setCreatedTime(now);
			message.setSender(juniorPreferences.getUserID());
			message.setSenderName("me");
			message.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
			message.setMessageUUID(UUID.randomUUID().toString());
			message.setSenderType(SENDER_TYPE.TEACHER.getValue());

			if (senderInfo.containsKey("groupSchoolId")) {
				message.setGroupSchoolId(senderInfo.get("groupSchoolId"));
			}
			// A SchoolID key with a null value falls back to groupSchoolId.
			if (senderInfo.containsKey("SchoolID")) {
				if (senderInfo.get("SchoolID") != null) {
					message.setSchoolId(senderInfo.get("SchoolID"));
				} else {
					message.setSchoolId(senderInfo.get("groupSchoolId"));
				}
			}
			if (senderInfo.containsKey("ClassID")) {
				message.setClassID((senderInfo.get("ClassID")));
			}
			if (senderInfo.containsKey("groupId")) {
				String groupId = senderInfo.get("groupId");
				message.setGroupId(groupId);
			}
			// A Receiver or FamilyID target turns MESSAGE into QUERY. Example: a kid target has
			// FamilyID, so a plain message to a kid is stored as QUERY, while a classroom target
			// stays MESSAGE.
			if (senderInfo.containsKey("Receiver")) {
				message.setReceiver((senderInfo.get("Receiver")));
				message.setReceiverName(senderInfo.get("name"));
				if (objectType == MESSAGE_TYPE.MESSAGE.getValue()) {
					objectType = MESSAGE_TYPE.QUERY.getValue();
				}
			}
			if (senderInfo.containsKey("FamilyID")) {
				message.setFamilyID(senderInfo.get("FamilyID"));
				if (objectType == MESSAGE_TYPE.MESSAGE.getValue()) {
					objectType = MESSAGE_TYPE.QUERY.getValue();
				}
			}
			if (senderInfo.containsKey("KidID")) {
				message.setKidID(senderInfo.get("KidID"));
			}
			// Reminders also record the event type, as text, in reminderId.
			if (objectType == MESSAGE_TYPE.REMINDER.getValue()) {
				message.setReminderTime(reminderDateTime);
				message.setReminderId("" + eventType);
			}
			
			
			message.setType(objectType);
			message.setValue(this.message.getText().toString());
			message.setCreatedTime(now);
			message.setUpdateTime(now);
			
			// May be null, empty after a closed upload, or the uploaded album's id.
			message.setAlbumId((imagesAlbumId));
			// The default school is the current school's branch id, else the preferences' school
			// id. Errors are logged and leave it unset.
			try {
				if ((JuniorBaseActivity.getSuperSchool().getBranchId()) != null) {
					message.setDefaultSchoolId(JuniorBaseActivity
							.getSuperSchool().getBranchId());
				} else if (juniorPreferences.getSchoolID() != null) {
					message.setDefaultSchoolId(juniorPreferences
							.getSchoolID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (JuniorComposeMessageActivity.this.isAttachment) {
				message.setAttachment(true);
				message.setAttachmentName(this.selectedFile.getName());
				message.setAttachmentPath(filePath);
			}
			if (JuniorComposeMessageActivity.this.isVideoAttached) {
				message.setParseMessageVideoAlbumId(videoAlbumId);
				message.setAttachmentPath(localVideoPath);
			}
			// adding the alertType key - trackingId
			if (objectType == MESSAGE_TYPE.ALERT.getValue()) {
				// Channels are joined with no separator; for example app plus email gives
				// appemail.
				StringBuilder builder = new StringBuilder();
				for (String type : alertTypes) {
					builder.append(type);
				}
				message.setTrackingId(builder.toString());
			}
			// The message is saved locally before the upload, so a failure can still mark it
			// failed. remindIndex is passed as its current value.
			DBUtil.createMessageIfnotExist(message);
			JuniorComposeMessageActivity.this.messageList.add(message);
			new SaveMessageInBackground(message, reminderDateTime,
					this.selectedFile, remindIndex).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (SQLException e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * Plays the sent sound and releases the player when it finishes; errors are only logged.
	 */
	public void playSound() {
		try {
			MediaPlayer mp = MediaPlayer
					.create(JuniorComposeMessageActivity.this, R.raw.sound_out);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Applies the type wheel index: 0, 1 and 2 give eventType 1 (event), 2 (holiday) and 3 (online
	 * meeting). The remindIndex swap and the time rebuild follow the same rules as the radio
	 * group. Online meetings keep the picked time, as events do.
	 */
	public void reminderTypeUI() {
		int index = eventIndex;
		if(index == 0) {
			// event
			eventType = 1;
			profileIcon.setProfileName("EVENT");
			headernametype.setText("EVENT");
			reminderTypeTv.setText("Type: Event");
			if(remindIndex == 6) {
				remindIndex = 0;
				this.remindAt.setText(reminderTimeList[0]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day, hour,
						minute, 1);
                message_time.setText(dateFormat.format(reminderDateTime) + " , " +timeFormat.format(reminderDateTime));
			}
			
		} else if(index == 1) {
			// holiday
			eventType = 2;
			// Holiday forces the date-only label and a 9:00:01 time.
			profileIcon.setProfileName("HOLIDAY");
			headernametype.setText("HOLIDAY");
			reminderTypeTv.setText("Type: Holiday");
			if(remindIndex == 0) {
				remindIndex = 6;
				this.remindAt.setText(reminderTimeList[6]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day,9,00,1);
                message_time.setText(dateFormat.format(reminderDateTime));
			}
		} else if(index == 2) {
			// online meeting
			eventType = 3;
			profileIcon.setProfileName("ONLINE MEETING");
			headernametype.setText("ONLINE MEETING");
			reminderTypeTv.setText("Type: Online Meeting");
			if(remindIndex == 6) {
				remindIndex = 0;
				this.remindAt.setText(reminderTimeList[0]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day, hour,
						minute, 1);
                message_time.setText(dateFormat.format(reminderDateTime) + " , "+timeFormat.format(reminderDateTime));
			}
		}
	}
	
	/**
	 * Shows Routine: value on the chip in diary orange. It reads the adapters that showDiary
	 * built, so it runs only after that.
	 */
	private void displayDiaryMessage() {
        if(juniorPreferences.getfeatureCustomDiary() == 1) {
            String diaryMessage = diaryCustomAdapter.getItemText(diaryIndex).toString() + ": " + diaryCustomValueAdapter.getItemText(diaryValueIndex).toString();
            message_time.setText(diaryMessage);
            message_time.setTextColor(getResources().getColor(R.color.diary_orange));
        } else {
            String diaryMessage = diaryAdapter.getItemText(diaryIndex).toString() + ": " + diaryValueAdapter.getItemText(diaryValueIndex).toString();
            message_time.setText(diaryMessage);
            message_time.setTextColor(getResources().getColor(R.color.diary_orange));
        }
	}

	/**
	 * Requests read and write storage together. Once granted, item 1 opens the video chooser, 2
	 * opens the album screen and 3 opens documents.
	 */
	public void checkPermission(final int item) {
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
				this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE },
				new PermissionsResultAction() {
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
	 * The result arrives with request code 7, which onActivityResult handles in the ALBUM_REQUEST
	 * case.
	 */
	public void openGallery() {
		Intent intent = new Intent();
		intent.setType("images/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Pick a picture"),
				7);
	}

	/**
	 * Fixed ARGB colour per type; any unlisted type falls back to opaque white.
	 */
	public int getHeaderColor() {
		if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
			return 0xffe8534f;
		} else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
			return 0xff81ac4d;
		} else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
			return 0xffdd6623;
		} else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
			return 0xffffffff;
		} else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
			return 0xffd09f33;
		} else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
			return 0xff48b0c0;
		} else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
			return 0xff3a78e9;
		}

		return 0xffffffff;
	}

	/**
	 * Status bar variant of the same mapping, used by changeViewType on API 21 and later.
	 */
	public int getStatusColor() {
		if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
			return 0xCCe8534f;
		} else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
			return 0xCC81ac4d;
		} else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
			return 0xCCdd6623;
		} else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
			return 0xCCcccccc;
		} else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
			return 0xCCd09f33;
		} else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
			return 0xCC48b0c0;
		} else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
			return 0xff356ed6;
		}

		return 0xCCffffff;
	}

	/**
	 * Passes the type along; results return under ALBUM_REQUEST with mAlbumFiles and mAlbumTags.
	 */
	public void gotoAlbumList() {
		Intent i = new Intent(JuniorComposeMessageActivity.this,
				JuniorAlbumTagActivity.class);
		i.putExtra("messageType", messagetype);
		startActivityForResult(i, ALBUM_REQUEST);
	}

	/**
	 * Static so that any screen can build the same menu. The Video item (type 1) is left out when
	 * the current school exists and its video flag is not 1; with no school, all three items are
	 * shown. Item types are what checkPermission receives.
	 */
	public static CustomPowerMenu getIconPowerMenu(Context context,
			LifecycleOwner owner, OnMenuItemClickListener listener) {

		School currentSchool = getSuperSchool();
		if(currentSchool != null && currentSchool.getParseVideoEnabled() != 1) {
			return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.gallery), 2, "Photos"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.at), 3, "Document")).setLifecycleOwner(
							owner).setOnMenuItemClickListener(listener)
					.setAnimation(MenuAnimation.FADE).setMenuRadius(10f)
					.setMenuShadow(10f).build();
		} else {
			return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.vi), 1, "Video"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.gallery), 2, "Photos"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.at), 3, "Document")).setLifecycleOwner(
							owner).setOnMenuItemClickListener(listener)
					.setAnimation(MenuAnimation.FADE).setMenuRadius(10f)
					.setMenuShadow(10f).build();
		}

	}

	public List<Kid> getKidsForClass(String classID) {
		try {
			Classroom classroom=DBUtil.getClassroomForGivenClassroomId(classID);
			List<Kid> kids;
			// Classroom type 2 with custom diary feature 2 uses getDaycareKids for the branch; any
			// other classroom reads kids by class id.
			if(classroom != null && classroom.getClassroomType() == 2 && juniorPreferences.getfeatureCustomDiary() == 2) {
				kids = DBUtil.getDaycareKids(classroom.getClassroomId(),JuniorBaseActivity.getSuperSchool().getBranchId());
			} else {
				kids = DBUtil.getAllKidsInOrderForGivenClassId(classID);
			}
			// An empty result and an SQL error both give null.
			if (kids != null && kids.size() > 0) {
				return kids;
			}

		} catch (SQLException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Only kid-type members are kept. Returns an empty list when the group has none, and null when
	 * the group is missing or its maps cannot be read.
	 */
	public List<String> getKidsFroGroupId(String GroupId) {
		try {
			Group group=DBUtil.getGroupForGivenGroupId(GroupId);
			if (group != null) {
				try {
					List<GroupMap> groupMaps = group.getGroupMaps();
					List<String> mapList = new ArrayList<String>();
					for (GroupMap map : groupMaps) {
						if (map.getType().equals(Constants.KID)) {
							mapList.add(map.getUserId());
						}
					}
					return mapList;
				} catch (Exception e) {
					return null;
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public void savePollIntoParse() {
		try {
			// Rebuilt on every call so a retry does not add the same options twice.
			pollOptionsList = new ArrayList<ParseObject>();
			if(choiceOneEt.getText().length() > 0) {
				ParseObject pollOption = new ParseObject("PollOptions");
				pollOption.put("option", choiceOneEt.getText().toString());
				pollOption.put("order", 1);
				pollOptionsList.add(pollOption);
				
				if(choiceTwoEt.getText().length() > 0) {
					ParseObject pollOption2 = new ParseObject("PollOptions");
					pollOption2.put("option", choiceTwoEt.getText().toString());
					pollOption2.put("order", 2);
					pollOptionsList.add(pollOption2);
					
					if(choiceThreeEt.getText().length() > 0) {
						ParseObject pollOption3 = new ParseObject("PollOptions");
						pollOption3.put("option", choiceThreeEt.getText().toString());
						pollOption3.put("order", 3);
						pollOptionsList.add(pollOption3);
						
						if(choiceFourEt.getText().length() > 0) {
							ParseObject pollOption4 = new ParseObject("PollOptions");
							pollOption4.put("option", choiceFourEt.getText().toString());
							pollOption4.put("order", 4);
							pollOptionsList.add(pollOption4);
						}
					}
				}
			}
			
			if(pollOptionsList.size() > 0) {
				pollParseObject.put("question", message.getText().toString());
				pollParseObject.put("createdBy", juniorPreferences.getUserID());
				pollParseObject.put("schoolId", juniorPreferences.getSchoolID());
				// Throws when senderInfo is null or lacks recipientType; the catch below turns
				// that into a retry dialog.
				pollParseObject.put("audienceType", Integer.parseInt(senderInfo.get("recipientType")));
				if(senderInfo.get("recipientId") == null) {
					pollParseObject.put("audienceId", juniorPreferences.getSchoolID());
				} else {
					pollParseObject.put("audienceId", senderInfo.get("recipientId"));
				}
				pollParseObject.put("pollEndsAt", pollEndDateTime);
				pollParseObject.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if(e==null) {
							DBUtil.createPollFromParse(pollParseObject);
							createPollOptionsInParse();
						} else {
							readAlertDialog(getString(R.string.poll_saving_error),1);

						}
					}
				});
			}
			
			
		}  catch (Exception e){
			e.printStackTrace();
			readAlertDialog(getString(R.string.poll_saving_error),1);
		}

	}
	
	/**
	 * Needs the poll's objectId, so it runs only after the poll has saved. All options are saved
	 * in one batch, then cached locally, and the activity closes. A stage 2 retry resaves only the
	 * options.
	 */
	public void createPollOptionsInParse() {
		try {
			for(int i=0; i<pollOptionsList.size(); i++) {
				pollOptionsList.get(i).put("pollId", pollParseObject.getObjectId());
			}
			
			ParseObject.saveAllInBackground(pollOptionsList, new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e==null) {
						for(ParseObject parseObj: pollOptionsList) {
							//add each PollOption into SQLite DB
							DBUtil.createPollOptionsFromParse(parseObj);
						}
						
						gotoPoolsListActivity();
						
					} else {
						readAlertDialog(getString(R.string.poll_saving_error),2);
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
			readAlertDialog(getString(R.string.poll_saving_error),2);
		}
	}
	
	
	
	/**
	 * The stage picks the buttons and the retry action. 1 retries the poll save, 2 retries the
	 * option save, 3 is the YES/NO discard prompt where YES finishes, and 4 is a single OK notice.
	 * Any stage except 3 restores the POST label on cancel.
	 */
	public void readAlertDialog(String message , int stage) {
        // The dialog is 70% of the screen width.
        int maxWidth = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(maxWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            // show the PowerMenu
            View rootView = findViewById(R.id.rootview);
            View footerView = dialogMenu.getFooterView();
            View verticalDivider = footerView.findViewById(R.id.divider_line);
            TextView yes = footerView.findViewById(R.id.textView_yes);
            TextView no = footerView.findViewById(R.id.textView_no);
            TextView dialogMessage = footerView.findViewById(R.id.dialog_message);
            dialogMessage.setText(message);
            yes.setText("RETRY");
            no.setText("CANCEL");
            if(stage == 3) {
                yes.setText("YES");
                no.setText("NO");
            }
            if(stage == 4) {
                yes.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                no.setText("OK");
            }
            dialogMenu.showAtCenter(rootView);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    if(stage == 1) {
                        savePollIntoParse();
                    } else if (stage == 2){
                        createPollOptionsInParse();
                    } else if(stage == 3) {
                        finish();
                    }
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    if(stage != 3) {
                        postMessage.setText("POST");
                    }
                }
            });
        }
    }

    /**
     * Offers to turn the alert into a message, assignment or notice. Each button sets messagetype,
     * reapplies changeViewType and hides the alert views, so the text typed so far is kept.
     */
    public void alertInfoDialog() {
        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(20f)
                .setMenuShadow(20f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View rootView = findViewById(R.id.rootview);
            View footerView = dialogMenu.getFooterView();
            View divLine = (View) footerView.findViewById(R.id.divider_line);
            View tLine = (View) footerView.findViewById(R.id.title_line);
            TextView textView_yes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView textView_no = (TextView) footerView.findViewById(R.id.textView_no);
            TextView message = (TextView) footerView.findViewById(R.id.dialog_message);
            TextView title = (TextView) footerView.findViewById(R.id.dialog_title);
            LinearLayout messageTypeLayout = (LinearLayout) footerView.findViewById(R.id.messageTypeLayout);
            ImageButton composeBtn = (ImageButton) footerView.findViewById(R.id.compose_message_button);
            ImageButton assignmentBtn = (ImageButton) footerView.findViewById(R.id.assignment_button);
            ImageButton noticeBtn = (ImageButton) footerView.findViewById(R.id.notice_button);
            divLine.setVisibility(View.GONE);
            textView_yes.setVisibility(View.GONE);
            messageTypeLayout.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            tLine.setVisibility(View.VISIBLE);
            message.setText(" Your message longer than 320 characters(2 SMS), Please tap below alternate options");
            textView_no.setText("OK");
            dialogMenu.showAtCenter(rootView);
            composeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagetype = MESSAGE_TYPE.MESSAGE.getValue();
                    changeViewType(MESSAGE_TYPE.fromInt(messagetype));
                    alertLayout.setVisibility(View.GONE);
                    messageCountLayout.setVisibility(View.GONE);
                    dialogMenu.dismiss();
                }
            });
            assignmentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagetype = MESSAGE_TYPE.ASSIGNMENT.getValue();
                    changeViewType(MESSAGE_TYPE.fromInt(messagetype));
                    alertLayout.setVisibility(View.GONE);
                    messageCountLayout.setVisibility(View.GONE);
                    dialogMenu.dismiss();
                }
            });
            noticeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagetype = MESSAGE_TYPE.NOTICE.getValue();
                    changeViewType(MESSAGE_TYPE.fromInt(messagetype));
                    alertLayout.setVisibility(View.GONE);
                    messageCountLayout.setVisibility(View.GONE);
                    dialogMenu.dismiss();
                }
            });
            textView_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    // show sms notification count dialog
    // isInitial : true for first step of dialog, false for second step

    public void SMSInfoDialog(List<String> recipients, int countPerSender, boolean isInitial) {
        // Builds the credit dialog, the channel check boxes and the Proceed button.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sms_count_info_dialog);
        final View divLine = (View) dialog.findViewById(R.id.divider_line);
        final TextView textView_cancel = (TextView) dialog.findViewById(R.id.textView_cancel);
        final TextView textView_proceed = (TextView) dialog.findViewById(R.id.textView_proceed);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView sub_title = (TextView) dialog.findViewById(R.id.sub_title);
        TextView sms_balance_tv = (TextView) dialog.findViewById(R.id.sms_balance_tv);
        final CheckBox appNoti = (CheckBox) dialog.findViewById(R.id.app_notification);
        final CheckBox emailNoti = (CheckBox) dialog.findViewById(R.id.email_notification);
        final CheckBox smsNoti = (CheckBox) dialog.findViewById(R.id.sms_notification);
        final ConstraintLayout sms_balance_layout = (ConstraintLayout) dialog.findViewById(R.id.sms_balance_layout);
        // The app channel box is dimmed and has no listener, so the app channel stays in
        // alertTypes.
        appNoti.setAlpha((float) 0.5);
        // Credits needed = recipients × SMS per message. Example: 40 phone numbers at 2 SMS each
        // need 80; with a balance of 50, Proceed is hidden while SMS is checked.
        final int totalSms = recipients.size() * countPerSender;
        // The initial step shows only the balance. With credits, Next just closes the dialog;
        // without credits, only Close remains, and it finishes the activity.
        if (isInitial) {
            textView_proceed.setText("Next");
            if (featureLimitObject != null) {
                int balance = featureLimitObject.getInt("balance");
                sms_balance_tv.setText("SMS Credit Balance: " + balance);
                if (balance > 0) {
                    divLine.setVisibility(View.VISIBLE);
                    textView_proceed.setVisibility(View.VISIBLE);
                    textView_proceed.setText("   Next   ");
                } else {
                    sms_balance_tv.append("\n");
                    sms_balance_tv.append("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert");
                    divLine.setVisibility(View.GONE);
                    textView_proceed.setVisibility(View.GONE);
                    textView_cancel.setText("   Close   ");
                }
            } else {
                sms_balance_tv.setText("SMS Credit Balance: " + 0);
                sms_balance_tv.append("\n");
                sms_balance_tv.append("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert");
                divLine.setVisibility(View.GONE);
                textView_proceed.setVisibility(View.GONE);
                textView_cancel.setText("   Close   ");
            }
        } else {
            textView_proceed.setText("Proceed");

            // email/sms notification checked

            if (alertTypes.contains("email")) {
                emailNoti.setChecked(true);
            } else {
                emailNoti.setChecked(false);
            }
            if (alertTypes.contains("sms")) {
                smsNoti.setChecked(true);
            } else {
                smsNoti.setChecked(false);
            }

            // sms notification balance
            if (featureLimitObject != null) {
                int balance = featureLimitObject.getInt("balance");
                sms_balance_tv.setText("SMS Credit Balance: " + balance);
                sms_balance_tv.append("\n");
                sms_balance_tv.append("SMS Credits Required: " + totalSms);
                if (balance >= totalSms) {
                    divLine.setVisibility(View.VISIBLE);
                    textView_proceed.setVisibility(View.VISIBLE);
                    sms_balance_tv.append("\n");
                } else {
                    divLine.setVisibility(View.GONE);
                    textView_proceed.setVisibility(View.GONE);
                    sms_balance_tv.append("\n");
                    sms_balance_tv.append("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert");
                    textView_cancel.setText("   Close   ");
                }
            } else {
                sms_balance_tv.setText("SMS Credit Balance: " + 0);
                sms_balance_tv.append("\n");
                sms_balance_tv.append("SMS Required: " + totalSms);
                sms_balance_tv.append("\n");
                sms_balance_tv.append("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert");
                divLine.setVisibility(View.GONE);
                textView_proceed.setVisibility(View.GONE);

                textView_cancel.setText("   Close   ");
            }

            // Without the SMS channel, Proceed is shown whatever the balance, since no credits are
            // spent.
            if (alertTypes.contains("sms")) {
                sms_balance_layout.setVisibility(View.VISIBLE);
            } else {
                divLine.setVisibility(View.VISIBLE);
                textView_proceed.setVisibility(View.VISIBLE);
                sms_balance_layout.setVisibility(View.INVISIBLE);
            }
        }

        // Clicking toggles the box first, so isChecked is already the new state.
        emailNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    alertTypes.add("email");
                } else {
                    alertTypes.remove("email");
                }
            }
        });

        smsNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking SMS re-applies the balance test. Unchecking hides the balance and
                // restores Proceed and Cancel.
                if (((CheckBox) view).isChecked()) {
                    sms_balance_layout.setVisibility(View.VISIBLE);
                    alertTypes.add("sms");
                    if (featureLimitObject != null) {
                        int balance = featureLimitObject.getInt("balance");
                        if (balance >= totalSms) {
                            divLine.setVisibility(View.VISIBLE);
                            textView_proceed.setVisibility(View.VISIBLE);
                        } else {
                            divLine.setVisibility(View.GONE);
                            textView_proceed.setVisibility(View.GONE);
                            textView_cancel.setText("   Close   ");
                        }
                    } else {
                        divLine.setVisibility(View.GONE);
                        textView_proceed.setVisibility(View.GONE);
                        textView_cancel.setText("  Close   ");
                    }
                } else {
                    sms_balance_layout.setVisibility(View.INVISIBLE);
                    divLine.setVisibility(View.VISIBLE);
                    textView_proceed.setVisibility(View.VISIBLE);
                    textView_cancel.setText("  Cancel  ");
                    alertTypes.remove("sms");
                }
            }
        });

        textView_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling the initial step leaves the screen, because that step opens as soon
                // as an alert compose starts.
                if (isInitial) {
                    finish();
                }
            }
        });

        textView_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked channels are added only if absent, so alertTypes holds no duplicates
                // when sendMessagesToRecipients reads it.
                if (isInitial) {
                    dialog.dismiss();
                } else {
                    if (emailNoti.isChecked()) {
                        if (!alertTypes.contains("email")) {
                            alertTypes.add("email");
                        }
                    }
                    if (smsNoti.isChecked()) {
                        if (!alertTypes.contains("sms")) {
                            alertTypes.add("sms");
                        }
                    }
                    dialog.dismiss();

                    // send messages

                    sendMessagesToRecipients();

                }

            }
        });
        dialog.show();
    }

    /**
     * Closes the screen once the poll and its options are saved.
     */
    public void gotoPoolsListActivity() {
        finish();
    }

    /**
     * Records the current login and init state. If the SDK is not initialised, initSDK starts it,
     * and the result arrives in onZoomSDKInitializeResult.
     */
    public void checkZoomInti() {
        mZoomSDK = ZoomSDK.getInstance();
        if (mZoomSDK.isLoggedIn()) {
            zoomLogin = true;
        }
        if (mZoomSDK.isInitialized()) {
            zoomInitialize = true;
        } else {
            initSDK();
        }
    }

    public void initSDK() {
        InitAuthSDKHelper.getInstance().initSDK(this, this);
    }

    /**
     * Success applies meeting settings, tries auto login for user type 2, and replays a post that
     * was waiting on init. Failure restores the POST label for a waiting post.
     */
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            Toast.makeText(this, "Failed to initialize ", Toast.LENGTH_SHORT).show();
            if (zoomInitializeRetry) {
                zoomInitializeRetry = false;
                postMessage.setText("POST");
            }
        } else {
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            zoomSDK.getMeetingSettingsHelper().enable720p(false);
            zoomSDK.getMeetingSettingsHelper().enableShowMyMeetingElapseTime(true);
            zoomInitialize = true;
            if (JuniorBaseActivity.getApplicationUserType() == 2) {
                int result = mZoomSDK.tryAutoLoginZoom();
                if (result == ZoomApiError.ZOOM_API_ERROR_SUCCESS) {
                    UserLoginCallback.getInstance().addListener(this);
                }
            }
            if (zoomInitializeRetry) {
                zoomInitializeRetry = false;
                if (zoomLogin) {
                    onClickSchedule();
                } else {
                    getZoomLogin();
                    postMessage.setText("POST");
                }
            }
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {

    }

    /**
     * The only place outside startup that sets zoomLogin; onClick tests it before scheduling.
     */
    @Override
    public void onZoomSDKLoginResult(long result) {
        if ((int) result == ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS) {
            zoomLogin = true;
        }
    }

    @Override
    public void onZoomSDKLogoutResult(long l) {

    }

    @Override
    public void onZoomIdentityExpired() {

    }

    /**
     * Opens the login screen in login-only mode; the result returns under ZOOM_LOGIN_REQUEST.
     */
    public void getZoomLogin() {
        Intent i = new Intent(this, JuniorZoomInitialActivity.class);
        i.putExtra("ONLY_LOGIN", true);
        startActivityForResult(i, ZOOM_LOGIN_REQUEST);
    }

    /**
     * isMeetingCreated blocks a second schedule and is reset only when the LiveMeeting save fails.
     * The meeting starts at reminderDateTime in the device time zone with an 8-character generated
     * password. The result arrives in onScheduleMeeting, and an immediate scheduling error
     * finishes the screen.
     */
    public void onClickSchedule() {
        // The services are fetched only once the SDK is initialised; otherwise they keep their
        // earlier values, which may be null.
        if (ZoomSDK.getInstance().isInitialized()) {
            mAccountService = ZoomSDK.getInstance().getAccountService();
            mPreMeetingService = ZoomSDK.getInstance().getPreMeetingService();
            mCountry = mAccountService != null ? mAccountService.getAvailableDialInCountry() : null;
        }
        if (isMeetingCreated) {
            return;
        }
        if (mPreMeetingService == null) {
            return;
        }

        isMeetingCreated = true;

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();

        String password = JuniorCreateZoomMeetingActivity.generateRandomPassword(8, true, true, true);

        // The item is a local variable; onScheduleMeeting reads the scheduled item back into the
        // meetingItem field by its unique id.
        MeetingItem meetingItem = mPreMeetingService.createScheduleMeetingItem();
        meetingItem.setMeetingTopic("Online Class");
        meetingItem.setStartTime(reminderDateTime.getTime());
        meetingItem.setCanJoinBeforeHost(false);
        meetingItem.setPassword(password);
        meetingItem.setAvailableDialinCountry(mCountry);
        meetingItem.setEnableMeetingToPublic(true);
        meetingItem.setEnableWaitingRoom(false);
        meetingItem.setOnlySignUserCanJoin(false);
        meetingItem.setHostInChinaEnabled(false);
        meetingItem.setHostVideoOff(false);
        meetingItem.setUsePmiAsMeetingID(false);
        meetingItem.setTimeZoneId(timeZoneId);

        progressDialog.show();

        if (mPreMeetingService != null) {
            mPreMeetingService.addListener(this);
            PreMeetingService.ScheduleOrEditMeetingError error = mPreMeetingService.scheduleMeeting(meetingItem);
            if (error != PreMeetingService.ScheduleOrEditMeetingError.SUCCESS) {
                Toast.makeText(this, "Please Try again", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                finish();
            }
        } else {
            Toast.makeText(this, "User not login.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A code of 0 is treated as success. ZoomMeetNotified makes sure the LiveMeeting objects are
     * created only once per scheduled meeting.
     */
    @Override
    public void onScheduleMeeting(int i, long meetingUniqueId) {
        if (i == 0) {
            if (isMeetingCreated && !ZoomMeetNotified) {
                PreMeetingService mPreMeetingService = ZoomSDK.getInstance().getPreMeetingService();
                if (mPreMeetingService != null) {
                    meetingItem = mPreMeetingService.getMeetingItemByUniqueId(meetingUniqueId);
                    ZoomMeetNotified = true;
                    createLiveMeetingObjects();
                }
            }
        }
    }

    @Override
    public void onListMeeting(int i, List<Long> list) {

    }

    @Override
    public void onUpdateMeeting(int i, long meetingUniqueId) {

    }

    @Override
    public void onDeleteMeeting(int i) {

    }


    /**
     * Clears the previous objects, then builds one LiveMeeting per selected kind, all sharing the
     * meeting number and password. All-teachers takes precedence over individual teachers, as in
     * sendMessagesToRecipients. One batch save then sends the messages, so each reminder can carry
     * its meeting's object id.
     */
    public void createLiveMeetingObjects() {
        try {
            allMeetingObj = null;
            classMeetingObject = null;
            groupMeetingObject = null;
            kidsMeetingObject = null;
            allTeacherMeetingObject = null;
            teacherMeetingObjet = null;
            LiveMeetingObjects = new ArrayList<>();
            if (senderInfo != null && senderInfo.get("name").equalsIgnoreCase("@ALL")) {

                // @All and all-teachers list the school id as their only recipient id.
                List<String> recieverIds = new ArrayList<>();
                recieverIds.add(juniorPreferences.getSchoolID());
                allMeetingObj = new ParseObject("LiveMeeting");
                allMeetingObj.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                allMeetingObj.put("password", meetingItem.getPassword());
                allMeetingObj.put("createdBy", juniorPreferences.getUserID());
                allMeetingObj.put("medium", "zoom");
                allMeetingObj.put("recipientType", "ALL");
                allMeetingObj.put("recipientIds", recieverIds);
                allMeetingObj.put("schoolId", juniorPreferences.getSchoolID());
                allMeetingObj.put("isScheduled", true);

                LiveMeetingObjects.add(allMeetingObj);

            } else {

                if (messageClassroomIds != null && messageClassroomIds.size() > 0) {
                    classMeetingObject = new ParseObject("LiveMeeting");
                    classMeetingObject.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                    classMeetingObject.put("password", meetingItem.getPassword());
                    classMeetingObject.put("createdBy", juniorPreferences.getUserID());
                    classMeetingObject.put("medium", "zoom");
                    classMeetingObject.put("recipientType", "classroom");
                    classMeetingObject.put("recipientIds", messageClassroomIds);
                    classMeetingObject.put("schoolId", juniorPreferences.getSchoolID());
                    classMeetingObject.put("isScheduled", true);
                    LiveMeetingObjects.add(classMeetingObject);
                }

                if (messageGroupIds != null && messageGroupIds.size() > 0) {
                    groupMeetingObject = new ParseObject("LiveMeeting");
                    groupMeetingObject.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                    groupMeetingObject.put("password", meetingItem.getPassword());
                    groupMeetingObject.put("createdBy", juniorPreferences.getUserID());
                    groupMeetingObject.put("medium", "zoom");
                    groupMeetingObject.put("recipientType", "group");
                    groupMeetingObject.put("recipientIds", messageGroupIds);
                    groupMeetingObject.put("schoolId", juniorPreferences.getSchoolID());
                    groupMeetingObject.put("isScheduled", true);
                    LiveMeetingObjects.add(groupMeetingObject);
                }

                if (messageKidIds != null && messageKidIds.size() > 0) {
                    kidsMeetingObject = new ParseObject("LiveMeeting");
                    kidsMeetingObject.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                    kidsMeetingObject.put("password", meetingItem.getPassword());
                    kidsMeetingObject.put("createdBy", juniorPreferences.getUserID());
                    kidsMeetingObject.put("schoolId", juniorPreferences.getSchoolID());
                    kidsMeetingObject.put("medium", "zoom");
                    kidsMeetingObject.put("recipientType", "kid");
                    kidsMeetingObject.put("recipientIds", messageKidIds);
                    kidsMeetingObject.put("isScheduled", true);
                    LiveMeetingObjects.add(kidsMeetingObject);
                }

                if (messageAllTeachers.size() > 0) {

                    List<String> recieverIds = new ArrayList<>();
                    recieverIds.add(juniorPreferences.getSchoolID());
                    allTeacherMeetingObject = new ParseObject("LiveMeeting");
                    allTeacherMeetingObject.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                    allTeacherMeetingObject.put("password", meetingItem.getPassword());
                    allTeacherMeetingObject.put("createdBy", juniorPreferences.getUserID());
                    allTeacherMeetingObject.put("schoolId", juniorPreferences.getSchoolID());
                    allTeacherMeetingObject.put("medium", "zoom");
                    allTeacherMeetingObject.put("recipientType", "ALLTEACHERS");
                    allTeacherMeetingObject.put("recipientIds", recieverIds);
                    allTeacherMeetingObject.put("isScheduled", true);

                    LiveMeetingObjects.add(allTeacherMeetingObject);
                } else if (messageTeacherIds.size() > 0) {

                    teacherMeetingObjet = new ParseObject("LiveMeeting");
                    teacherMeetingObjet.put("meetingId", String.valueOf(meetingItem.getMeetingNumber()));
                    teacherMeetingObjet.put("password", meetingItem.getPassword());
                    teacherMeetingObjet.put("createdBy", juniorPreferences.getUserID());
                    teacherMeetingObjet.put("schoolId", juniorPreferences.getSchoolID());
                    teacherMeetingObjet.put("medium", "zoom");
                    teacherMeetingObjet.put("recipientType", "teacher");
                    teacherMeetingObjet.put("recipientIds", messageTeacherIds);
                    teacherMeetingObjet.put("isScheduled", true);
                    LiveMeetingObjects.add(teacherMeetingObjet);

                }
            }
            ParseObject.saveAllInBackground(LiveMeetingObjects, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Messages are sent only after the meetings save, because
                    // SaveMessageInBackground reads their object ids. On failure both guards are
                    // reset so that POST can schedule again.
                    if (e == null) {
                        sendMessagesToRecipients();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        isMeetingCreated = false;
                        ZoomMeetNotified = false;
                        postMessage.setText("POST");
                        Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void capturePhoto(View v) {

    }

    /**
     * Reacts to a finished scroll only, once the wheel has settled on an item.
     */
    public class WheelScrollListener implements OnWheelScrollListener {

        WHEEL_TYPE type;

        public WheelScrollListener(WHEEL_TYPE type) {
            this.type = type;
        }

        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            switch (type) {
                // The type wheel passes its index to reminderTypeUI.
                case eventType:
                    eventIndex = wheel.getCurrentItem();
                    reminderTypeUI();
                    break;
                // The sender wheel here is the remind-before list, so the label shows the chosen
                // reminder offset.
                case Sender:
                    remindIndex = wheel.getCurrentItem();
                    remindAt.setText(remindTimeAdapter.getItemText(remindIndex).toString());
                    break;
                // A new routine rebuilds the value column and resets the value to index 1, so an
                // index from the old routine cannot exceed the new list.
                case Diary:
                    diaryIndex = wheel.getCurrentItem();
                    if (juniorPreferences.getfeatureCustomDiary()==1){
                        diaryCustomValueAdapter = new ArrayWheelAdapter<>(getApplicationContext(), Arrays.asList(currentCustomDiaryValueSelection()));
                        diaryCustomValueAdapter.setTextSize(20);
                        diaryCustomValueAdapter.setTextGravity(Gravity.LEFT);
                        minsWheel.setViewAdapter(diaryCustomValueAdapter);
                    }else {
                        diaryValueAdapter = new ArrayWheelAdapter<>(getApplicationContext(), currentDiaryValueSelection());
                        diaryValueAdapter.setTextSize(20);
                        diaryValueAdapter.setTextGravity(Gravity.LEFT);
                        minsWheel.setViewAdapter(diaryValueAdapter);
                    }
                    minsWheel.setCurrentItem(1);
                    diaryValueIndex = 1;
                    displayDiaryMessage();
                    AutoUpdateDiary();
                    break;
                // Changing the value only updates the label and, while the wheel is open, the icon
                // and text.
                case Value:
                    diaryValueIndex = wheel.getCurrentItem();
                    displayDiaryMessage();
                    AutoUpdateDiary();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Saves the message (or reminder) to Parse in the background and
     * updates the local copy with the result.
     */
    private class SaveMessageInBackground extends AsyncTask<Void, ParseObject, Boolean> {

        /**
         * Snapshot taken when the task is created; remindIndex keeps that value even if the wheel
         * changes later.
         */
        private Date reminderDate;
        private File selectedFile;
        private Message messDB;
        private int remindIndex;


        public SaveMessageInBackground(Message messDB, Date remindDate, File selectedFile, int remindIndex) {
            this.messDB = messDB;
            this.selectedFile = selectedFile;
            this.reminderDate = remindDate;
            this.remindIndex = remindIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Reminders are saved as a Reminder object instead of a Messages object, with a
                // local Reminder filled field by field alongside it. eventType is read from the
                // activity when the task runs.
                if (messDB.getType() == MESSAGE_TYPE.REMINDER.getValue()) {

                    final ParseObject reminder = new ParseObject("Reminder");
                    final Reminder localReminder = new Reminder();

                    reminder.put("message", messDB.getValue());
                    localReminder.setBody(messDB.getValue());

                    reminder.put("reminderTime", messDB.getReminderTime());
                    localReminder.setReminder_date_time(messDB.getReminderTime());

                    reminder.put("status", true);

                    reminder.put("senderId", juniorPreferences.getUserID());

                    reminder.put("remindingPreference", remindIndex);
                    localReminder.setRemindingPreference(remindIndex);

                    // The title defaults to Event and is overwritten for types 2 and 3.
                    reminder.put("title", "Event");
                    localReminder.setTitle("Event");

                    reminder.put("eventType", eventType);
                    localReminder.setReminderEventType(eventType);

                    if (eventType == 2) {
                        reminder.put("title", "Holiday");
                        localReminder.setTitle("Holiday");
                    } else if (eventType == 3) {
                        reminder.put("title", "Online Meeting");
                        localReminder.setTitle("Online Meeting");
                    }

                    // Each routing field links the reminder to its kind's LiveMeeting, and later
                    // matches overwrite earlier ones. Example: a kid reminder has ClassID,
                    // FamilyID and KidID, so when classroom and kid meetings both exist, the kids
                    // meeting id wins.
                    if (messDB.getSchoolId() != null && messDB.getSchoolId().length() > 0) {
                        reminder.put("schoolId", messDB.getSchoolId());
                        localReminder.setSchoolId(messDB.getSchoolId());
                        if (eventType == 3 && allMeetingObj != null) {
                            reminder.put("meetingId", allMeetingObj.getObjectId());
                            reminder.put("liveMeetingId", allMeetingObj.getObjectId());
                            localReminder.setMeetingId(allMeetingObj.getObjectId());
                        }
                    }
                    if (messDB.getClassID() != null) {
                        reminder.put("classId", messDB.getClassID());
                        localReminder.setClassId(messDB.getClassID());
                        if (eventType == 3 && classMeetingObject != null) {
                            reminder.put("meetingId", classMeetingObject.getObjectId());
                            reminder.put("liveMeetingId", classMeetingObject.getObjectId());
                            localReminder.setMeetingId(classMeetingObject.getObjectId());
                        }
                    }
                    if (messDB.getGroupId() != null) {
                        reminder.put("groupId", messDB.getGroupId());
                        localReminder.setGroupId(messDB.getGroupId());
                        if (eventType == 3 && groupMeetingObject != null) {
                            reminder.put("meetingId", groupMeetingObject.getObjectId());
                            reminder.put("liveMeetingId", groupMeetingObject.getObjectId());
                            localReminder.setMeetingId(groupMeetingObject.getObjectId());
                        }
                    }
                    if (messDB.getFamilyID() != null) {
                        reminder.put("familyId", messDB.getFamilyID());
                        localReminder.setFamilyId(messDB.getFamilyID());
                        if (eventType == 3 && kidsMeetingObject != null) {
                            reminder.put("meetingId", kidsMeetingObject.getObjectId());
                            reminder.put("liveMeetingId", kidsMeetingObject.getObjectId());
                            localReminder.setMeetingId(kidsMeetingObject.getObjectId());
                        }
                    }
                    if (messDB.getKidID() != null) {
                        reminder.put("kidId", messDB.getKidID());
                        localReminder.setKidId(messDB.getKidID());
                        if (eventType == 3 && kidsMeetingObject != null) {
                            reminder.put("meetingId", kidsMeetingObject.getObjectId());
                            reminder.put("liveMeetingId", kidsMeetingObject.getObjectId());
                            localReminder.setMeetingId(kidsMeetingObject.getObjectId());
                        }
                    }
                    if (messDB.getReceiver() != null) {
                        reminder.put("receiver", messDB.getReceiver());
                        localReminder.setTeacherId(messDB.getReceiver());
                        // Receiver T selects the all-teachers meeting; any other receiver selects
                        // the single-teacher meeting.
                        if (eventType == 3 && allTeacherMeetingObject != null && messDB.getReceiver().equalsIgnoreCase("T")) {
                            reminder.put("meetingId", allTeacherMeetingObject.getObjectId());
                            reminder.put("liveMeetingId", allTeacherMeetingObject.getObjectId());
                            localReminder.setMeetingId(allTeacherMeetingObject.getObjectId());
                        } else if (eventType == 3 && teacherMeetingObjet != null) {
                            reminder.put("meetingId", teacherMeetingObjet.getObjectId());
                            reminder.put("liveMeetingId", teacherMeetingObjet.getObjectId());
                            localReminder.setMeetingId(teacherMeetingObjet.getObjectId());
                        }
                    }

                    try {
                        if (getSuperSchool().getBranchId() != null) {
                            reminder.put("defaultSchoolId", getSuperSchool().getBranchId());
                            localReminder.setDefaultSchoolId(getSuperSchool().getBranchId());
                        } else if (juniorPreferences.getSchoolID() != null) {
                            reminder.put("defaultSchoolId", juniorPreferences.getSchoolID());
                            localReminder.setDefaultSchoolId(juniorPreferences.getSchoolID());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    reminder.put("type", MESSAGE_TYPE.REMINDER.getValue());

                    // On success the message gets the Parse id and SENT status, and the reminder
                    // is stored and alarmed under that id. On failure the reminder is still stored
                    // and alarmed locally with no Parse id, its local row id becomes the message
                    // id, and the message is marked failed.
                    reminder.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                try {
                                    updateMessage(reminder.getObjectId());
                                    addReminder(localReminder, reminder.getObjectId());
                                } catch (Exception e2) {
                                    int addReminder = addReminder(localReminder, null);
                                    messDB.setMessageID(String.valueOf(addReminder));
                                    messageFailed(e2.getMessage());
                                }
                            } else {
                                int addReminder = addReminder(localReminder, null);
                                messDB.setMessageID(String.valueOf(addReminder));
                                messageFailed(e.getMessage());
                            }
                        }
                    });

                } else {
                    final ParseObject message = new ParseObject("Messages");
                
                    // The clintType key and its value 2 are written as given.
                    message.put("clintType", 2);
                    message.put("SenderId", juniorPreferences.getUserID());

                    // Meal-idea and sweet-times posts carry the school name as Sender.
                    if (messDB.getType() == MESSAGE_TYPE.MEAL_IDEA.getValue()) {
                        message.put("Sender", juniorPreferences.getSchoolName());
                    } else if (messDB.getType() == MESSAGE_TYPE.SWEET_TIMES.getValue()) {
                        message.put("Sender", juniorPreferences.getSchoolName());
                    }

                    if (messDB.getType() == MESSAGE_TYPE.ALERT.getValue()) {
                        message.put("alertTypes", alertTypes);
                    }

                    message.put("messageId", messDB.getMessageUUID());

                    try {
                        if (getSuperSchool().getBranchId() != null) {
                            message.put("defaultSchoolId", getSuperSchool().getBranchId());
                        } else if (juniorPreferences.getSchoolID() != null) {
                            message.put("defaultSchoolId", juniorPreferences.getSchoolID());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (messDB.getSchoolId() != null && messDB.getSchoolId().length() > 0)
                        message.put("SchoolID", messDB.getSchoolId());


                    if (messDB.getClassID() != null)
                        message.put("ClassID", messDB.getClassID());


                    if (messDB.getGroupId() != null)
                        message.put("groupId", messDB.getGroupId());


                    if (messDB.getReceiver() != null)
                        message.put("Receiver", messDB.getReceiver());

                    if (messDB.getFamilyID() != null)
                        message.put("FamilyID", messDB.getFamilyID());

                    if (messDB.getKidID() != null)
                        message.put("KidID", messDB.getKidID());


                    // Reads the activity flag when the task runs, not when the message was built.
                    if (isVideoAttached) {
                        message.put("videoAlbumId", messDB.getParseMessageVideoAlbumId());
                    }

                    message.put("Message", messDB.getValue());
                    message.put("Type", messDB.getType());

                    // Documents try the shared cached upload first. Only when that fails is a new
                    // ParseFile read and saved asynchronously, and the message saved after it.
                    if (messDB.isAttachment()) {
                        // Create the ParseFile
                        int size = (int) selectedFile.length();
                        byte[] bytes = new byte[size];
                        String fileName = selectedFile.getName();
                        final String fileNameRegEx = fileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                        try {

                            if (uploadAttachment()) {
                                Log.d("ATTACHMENT: ", "case 1");
                                message.put("Attachment", attachmentFile);

                                message.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            try {
                                                updateMessage(message.getObjectId());
                                            } catch (Exception e2) {
                                                messageFailed(e2.getMessage());
                                            }
                                        } else {
                                            messageFailed(e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                Log.d("ATTACHMENT: ", "case 2");
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
                                buf.read(bytes, 0, bytes.length);
                                buf.close();

                                final ParseFile file = new ParseFile(fileNameRegEx, bytes);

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
                                                            updateMessage(message.getObjectId());
                                                        } catch (Exception e2) {
                                                            messageFailed(e2.getMessage());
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
                            }

                        } catch (FileNotFoundException e) {
                            messageFailed(e.getMessage());
                        } catch (IOException e) {
                            messageFailed(e.getMessage());
                        } catch (OutOfMemoryError e) {
                            messageFailed(e.getMessage());
                        }
                    } else if (messDB.getAlbumId() != null && messDB.getAlbumId().length() > 0) {
                        // Images were already uploaded by ImageUpload, so only the album id is
                        // sent.
                        message.put("albumId", messDB.getAlbumId());
                        message.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    try {
                                        updateMessage(message.getObjectId());
                                        playSound();
                                    } catch (Exception e2) {
                                        messageFailed(e2.getMessage());
                                    }
                                } else {
                                    messageFailed(e.getMessage());
                                }
                            }
                        });
                    } else {

                        Log.d("NEW MESSAGE", "classId3 " + messDB.getClassID());
                        message.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    try {
                                        updateMessage(message.getObjectId());

                                        playSound();
                                    } catch (Exception e2) {
                                        messageFailed(e2.getMessage());
                                    }
                                } else {
                                    messageFailed(e.getMessage());
                                }
                            }
                        });

                    }
                }
            } catch (Exception e1) {
                return false;
            }

            return true;
        }

        /**
         * Marks the local message failed and queues an ErrorLogs entry with saveEventually, which
         * Parse keeps until it can be sent. The appVersion lookup is optional and its errors are
         * ignored.
         */
        private void messageFailed(String error) {
            MessageUtil.messageFailed(messDB);

            try {
                ParseObject errorLogs = new ParseObject("ErrorLogs");
                errorLogs.put("error", "MessageFailedError: " + error);
                errorLogs.put("userId", juniorPreferences.getUserID());
                errorLogs.put("clint", "Android");

                errorLogs.put("message", messDB.getValue());

                try {
                    if (ParseInstallation.getCurrentInstallation().getString("appVersion") != null) {
                        errorLogs.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));
                    }
                } catch (Exception e) {

                }

                errorLogs.saveEventually();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void uploadFileTest(ParseFile file) {
            final ParseObject testFiles = new ParseObject("Test");
            List<ParseFile> list = new ArrayList<>();
            list.add(file);
            list.add(file);
            list.add(file);

            testFiles.put("files", list);

            testFiles.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                }
            });


        }

        /**
         * Runs only when the Parse id and the local row both exist; it marks the message SENT. An
         * image album also gets one AlbumRecipientMap for the school, created only if none exists
         * for that album id.
         */
        private void updateMessage(String objectID) {
            try {
                if (objectID != null && messDB != null && messDB.getId() != null) {

                    messDB.setMessageID(objectID);
                    messDB.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
                    DBUtil.updateMessage(messDB);

                    if (imagesAlbumId != null) {
                        AlbumRecipientMap mapExist = DBUtil.getAlbumRecipientMap("albumId", imagesAlbumId);
                        if (mapExist == null) {
                            AlbumRecipientMap recipientMap = new AlbumRecipientMap();
                            recipientMap.setAlbumId(imagesAlbumId);
                            recipientMap.setSchoolId(juniorPreferences.getSchoolID());

                            DBUtil.createAlbumRecipientMap(recipientMap);
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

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
                // Hashtags override the type, and #meal is tested first. Example: Lunch today
                // #meal #sweettimes becomes MEAL_IDEA.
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
            // messageSent is set whether or not the local save worked.
            messageSent = true;
        }
    }

        /**
         * The first run creates a new album id and one local Album row per picked file, or one row
         * for the camera or gallery photo, then shows thumbnails and 0/n. doInBackground uploads
         * each row without an objectId using blocking saves, so a retry skips the rows already
         * uploaded.
         */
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
                // On a retry the album id and rows from the failed run are reused, so no duplicate
                // rows are created.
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
                        // Rows that already have an objectId only advance the counter.
                        if (album.getObjectId() == null || album.getObjectId().length() == 0) {
                            // With no network it only shows a toast and still tries the upload,
                            // which may then fail into result 3.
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
                            // Decoding falls back through smaller bounds: 612x816, 540x720,
                            // 483x643, 360x480, then a plain decode. A bitmap that is still null
                            // is logged to ErrorLogs and skipped.
                            Bitmap bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 612, 816);
                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 540, 720);
                                if (bitmap == null) {
                                    // try this size before the smallest one
                                    bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 483, 643);
                                    if (bitmap == null) {
                                        bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 360, 480);
                                    }
                                }
                            }
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeFile(imagePath);
                            }
                            if (bitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Re-encoded as JPEG at quality 60 before upload.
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
                                    // Tags apply only to album-picker uploads; the tag map for
                                    // this album id is created once and updated afterwards.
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
                                // Stores the server id, creation time and remote URL locally,
                                // which is what lets a retry skip this row.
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
                                // Checked after each image. closeImageUpload clears imageUpload,
                                // which stops the loop and hides the layouts.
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
                    // Returns 1 even when some images were skipped for an unreadable bitmap.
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
            // With result 1 posting is re-enabled and the count comes from mAlbumFiles. With
            // result 3 a retry button replaces the progress. Result 2 leaves the views as the
            // close handler set them.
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

    /**
     * Looks up SMS credits in the MessageCredits class (type sms): by institute for director
     * builds, by franchise for franchiser builds, else by school and then by institute. The
     * initial run stops after that. The send run also collects the unique phone numbers of every
     * parent and teacher the selection reaches, so the dialog can price the send.
     */
    public class GetFeatureLimit extends AsyncTask<ParseObject, ParseObject, Boolean> {

        boolean initial;
        /**
         * Filled in the background and read by onPostExecute; uniqueness is by exact string.
         */
        List<String> phoneNumbers = new ArrayList<>();

        public GetFeatureLimit(boolean initialTry) {
            this.initial = initialTry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected Boolean doInBackground(ParseObject... params) {

            try {
                List<ParseObject> creditObjects = null;
                if(isDirectorApplication()){
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getInstituteId());
                }
                else if(isFranchiserApplication()){
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getFranchiseId());
                }
                else {
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "schoolId", juniorPreferences.getSchoolID());
                    if(creditObjects == null || creditObjects.size() == 0){
                        creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getInstituteId());
                    }
                }

                if (creditObjects != null && creditObjects.size() > 0) {
                    featureLimitObject = creditObjects.get(0);
                }

                if (initial) {
                    return true;
                }

                List<Teacher> allTeachers = DBUtil.getAllTeachers();
                List<String> teacherIdsToGet = new ArrayList<>();
                if(allTeachers != null && allTeachers.size() > 0){
                    for(Teacher teacher: allTeachers){
                        // Seeded with every role 3 teacher and every role 2 teacher of this
                        // school. The classroom maps below add to the same list, so each
                        // classroom's lookup also returns the seeded teachers.
                        if(teacher.getRole() == 3 || (teacher.getRole() == 2 && teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID()))){
                            teacherIdsToGet.add(teacher.getTeacherID());
                        }
                    }
                }

                // For @All: parents of every kid in the school, plus role 3 teachers and this
                // school's teachers.
                if (senderInfo != null && senderInfo.get("name").equalsIgnoreCase("@ALL")) {

                    //kids table for get families
                    List<Kid> kids = DBUtil.getAllKidsForGivenSchool(juniorPreferences.getSchoolID());
                    if (kids != null && kids.size() > 0) {
                        List<String> familyIds = new ArrayList<>();
                        for (Kid k : kids) {
                            familyIds.add(k.getFamilyId());
                        }
                        if (familyIds.size() > 0){
                            List<Parent> parents = DBUtil.getAllParents(familyIds);
                            if(parents != null && parents.size() > 0){
                                for(Parent p: parents){
                                    if(p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())){
                                        phoneNumbers.add(p.getPhoneNumber());
                                    }
                                }
                            }
                        }
                    }

                    List<String> teacherIdsForPhoneNumber = new ArrayList<>();
                    if (allTeachers != null && allTeachers.size() > 0) {
                        for (Teacher teacher : allTeachers) {
                            if(teacher.getRole() == 3){
                                teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                            }
                            else if (teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID())) {
                                teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                            }
                        }
                    }

                    if(teacherIdsForPhoneNumber.size() > 0){
                        List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsForPhoneNumber);
                        if(teachers != null){
                            for(Teacher teacher: teachers){
                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                    phoneNumbers.add(teacher.getPhoneNumber());
                                }
                            }
                        }
                    }
                }
                else {
                    //classrooms table all classes
                    if (messageClassroomIds != null && messageClassroomIds.size() > 0) {
                        for (String classroomId : messageClassroomIds) {
                            Classroom classroom = DBUtil.getClassFromDB(classroomId);
                            List<Kid> kids = null;
                            // Classroom type 2 reads kids through getDaycareKids; other classrooms
                            // read the kids stored for the class.
                            if(classroom != null && classroom.getClassroomType() == 2){
                                kids = DBUtil.getDaycareKids(classroom.getClassroomId(), juniorPreferences.getSchoolID());
                            }
                            else {
                                //kids local db classroomid equal to classroomid and kids families
                                kids = DBUtil.getKidsFromDBForGivenClass(classroom);
                            }
                            if (kids != null && kids.size() > 0) {
                                List<String> familyIds = new ArrayList<>();
                                for (Kid k : kids) {
                                    familyIds.add(k.getFamilyId());
                                }
                                if (familyIds.size() > 0){
                                    List<Parent> parents = DBUtil.getAllParents(familyIds);
                                    if(parents != null && parents.size() > 0){
                                        for(Parent p: parents){
                                            if(p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())){
                                                phoneNumbers.add(p.getPhoneNumber());
                                            }
                                        }
                                    }
                                }
                            }

                            //teachersclassroommap teacherClassroomMapTeacherId & teachers table teacherId and phone number
                            List<TeacherClassroomMap> classroomMaps = DBUtil.getTeachersMapForClassroomId(classroomId);
                            if (classroomMaps != null && classroomMaps.size() > 0) {
                                for (TeacherClassroomMap map : classroomMaps) {
                                    teacherIdsToGet.add(map.getTeacherClassroomMapTeacherId());
                                }
                                List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsToGet);
                                if(teachers != null){
                                    for(Teacher teacher: teachers){
                                        if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                            phoneNumbers.add(teacher.getPhoneNumber());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(messageGroupIds != null && messageGroupIds.size() > 0){
                        for(String group: messageGroupIds){
                            //group table groupId and groupmap table groupId and type of userid (kid or teacher)
                            Group group1 = DBUtil.getGroupForGivenGroupId(group);
                            if(group1 != null){
                                List<GroupMap> maps = DBUtil.getGroupMapForGivenGroup(group1);
                                List<String> teacherGroup = new ArrayList<>();
                                List<String> kidGroup = new ArrayList<>();
                                // Any group member that is not of the kid type is looked up as a
                                // teacher.
                                for(GroupMap groupMap: maps){
                                    if(groupMap.getType().equals(Constants.KID)) {
                                        kidGroup.add(groupMap.getUserId());
                                    }
                                    else {
                                        teacherGroup.add(groupMap.getUserId());
                                    }
                                }

                                //teachers table teacherId and phone number
                                if(teacherGroup.size() > 0) {
                                    List<Teacher> teachers = DBUtil.getAllTeachers(teacherGroup);
                                    if(teachers != null){
                                        for(Teacher teacher: teachers){
                                            if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                                phoneNumbers.add(teacher.getPhoneNumber());
                                            }
                                        }
                                    }
                                }

                                //kids local db for the given kid ids and kids families
                                if(kidGroup.size() > 0) {
                                    List<Kid> kids = DBUtil.getAllKidsForGivenIds(kidGroup);
                                    if (kids != null && kids.size() > 0) {
                                        List<String> familyIds = new ArrayList<>();
                                        for (Kid k : kids) {
                                            familyIds.add(k.getFamilyId());
                                        }
                                        if (familyIds.size() > 0) {
                                            List<Parent> parents = DBUtil.getAllParents(familyIds);
                                            if (parents != null && parents.size() > 0) {
                                                for (Parent p : parents) {
                                                    if (p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())) {
                                                        phoneNumbers.add(p.getPhoneNumber());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    //kids table local db for the given kid ids and kids families
                    if (messageKidIds != null && messageKidIds.size() > 0) {
                        // Selected kids add their families' numbers and then the teachers mapped
                        // to each of the kids' classrooms.
                        List<Kid> kids = DBUtil.getAllKidsForGivenIds(messageKidIds);
                        if (kids != null && kids.size() > 0) {
                            List<String> familyIds = new ArrayList<>();
                            List<String> classrooms = new ArrayList<>();
                            for (Kid k : kids) {
                                familyIds.add(k.getFamilyId());
                                if(!classrooms.contains(k.getKidClassroomId())){
                                    classrooms.add(k.getKidClassroomId());
                                }
                            }
                            if (familyIds.size() > 0) {
                                List<Parent> parents = DBUtil.getAllParents(familyIds);
                                if (parents != null && parents.size() > 0) {
                                    for (Parent p : parents) {
                                        if (p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())) {
                                            phoneNumbers.add(p.getPhoneNumber());
                                        }
                                    }
                                }
                            }

                            if(classrooms.size() > 0){
                                //teachersclassroommap teacherClassroomMapTeacherId & teachers table teacherId and phone number
                                for(String classroomId: classrooms) {
                                    List<TeacherClassroomMap> classroomMaps = DBUtil.getTeachersMapForClassroomId(classroomId);
                                    if (classroomMaps != null && classroomMaps.size() > 0) {
                                        for (TeacherClassroomMap map : classroomMaps) {
                                            teacherIdsToGet.add(map.getTeacherClassroomMapTeacherId());
                                        }
                                        List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsToGet);
                                        if(teachers != null){
                                            for(Teacher teacher: teachers){
                                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                                    phoneNumbers.add(teacher.getPhoneNumber());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //teacher table local db all directors and teachers of this school
                    if (messageAllTeachers != null && messageAllTeachers.size() > 0) {
                        // All-teachers takes precedence; individual teachers are counted only when
                        // it is not selected.
                        List<String> teacherIdsForPhoneNumber = new ArrayList<>();

                        if (allTeachers != null && allTeachers.size() > 0) {
                            for (Teacher teacher : allTeachers) {
                                if(teacher.getRole() == 3){
                                    teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                                }
                                else if (teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID())) {
                                    teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                                }
                            }
                        }

                        if(teacherIdsForPhoneNumber.size() > 0){
                            List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsForPhoneNumber);
                            if(teachers != null){
                                for(Teacher teacher: teachers){
                                    if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                        phoneNumbers.add(teacher.getPhoneNumber());
                                    }
                                }
                            }
                        }

                    }
                    //teacher table local db for the selected teachers
                    else if (messageTeacherIds != null && messageTeacherIds.size() > 0) {
                        List<Teacher> teachers = DBUtil.getAllTeachers(messageTeacherIds);
                        if(teachers != null){
                            for(Teacher teacher: teachers){
                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                    phoneNumbers.add(teacher.getPhoneNumber());
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // False after a Parse or SQL error; onPostExecute ignores the result and shows the
            // dialog with whatever was collected.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            // The initial dialog needs only the balance, so it is passed a count of 0.
            if (initial) {
                SMSInfoDialog(phoneNumbers, 0, initial);
            } else {

                int noOfSMS = 0;
                int textLength = message.getText().toString().length();

                // Same 160-character rule as the text watcher. Example: 321 characters give 2 full
                // SMS plus a remainder of 1, so 3.
                if (textLength > 0) {
                    int remainder = textLength % 160;
                    noOfSMS = textLength / 160;

                    if (remainder > 0)
                        noOfSMS++;
                }

                SMSInfoDialog(phoneNumbers, noOfSMS, initial);
            }
        }

    }

    /**
     * Time is attached to the reminder wheels but falls to the default branch of
     * WheelScrollListener.
     */
    enum WHEEL_TYPE {
        eventType, Sender, Diary, Value, Time
    }
}
