package com.quavilor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavilor.Constants;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.customview.wheel.adapter.NumericWheelAdapter;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.yanzhenjie.album.AlbumFile;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import us.zoom.sdk.AccountService;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/**
 * Compose-message screen. Holds the composer state and the receiver that turns the
 * selected recipients into message target ids and a display label.
 */
public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,InitAuthSDKCallback,UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int SELECT_FILE = 2;
    private static final int REQUEST_PICK_FILE = 3;
    private static final int VIDEO_REQUEST = 4;
    private static final int VIDEO_UPLOAD_RESPONSE = 5;
    private static final int REQUEST_SENDER = 6;
    private static final int ALBUM_REQUEST = 7;
    private static final int ZOOM_LOGIN_REQUEST = 8;


    public static final String RECEIVER = "name";

    private TextView progressTv,videoProgressTv,videoStatusTv;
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
    private AbstractWheel dayWheel,hourWheel,minsWheel,ampmWheel;


    ArrayWheelAdapter<String> remindTypeAdapter,dayAdapter,ampmAdapter;
    ImageView selectImage, unSelectImage;
    private ImageButton closeimage;
    private ImageView gifVideoView,gifImageView;

    ArrayWheelAdapter<String> remindTimeAdapter,diaryAdapter,diaryValueAdapter,diaryCustomAdapter,diaryCustomValueAdapter;
    NumericWheelAdapter hourAdapter,minAdapter;

    private String[] reminderTypeList;
    private String[] reminderTimeList;
    private String[] nap, food, diary,diaper;

    private TextViewGotham postMessage;
    private TextViewGotham twd;
    private Date reminderDate;
    private Date reminderDateTime;
    private int year, month, day, hour, minute;
    private String reminderTime;
    private int remindIndex = 0;
    private int diaryIndex = 0;
    private int diaryValueIndex = 1;
    private boolean isTimeTapped = false;
    private boolean isKeypadOpened = false;
    private String boldMessage = "<font color=#000000><b>%s</b></font>";
    private String localVideoPath;
    private MyCustomProgressDialog progressDialog;
    private boolean isImageRetry = false;
    private TextViewGotham filename;
    private String filePath;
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
    private int messagetype;

    private boolean imageUpload =false;
    private boolean isCompression=true;
    private boolean videoUpload =true;
    private String photoTempPath;

    private ParseFile attachmentFile =null;
    private String photoPath;
    private boolean isForward =false;
    private Message forwardMessage;

    private ParseObject teacherMeetingObjet,allTeacherMeetingObject,classMeetingObject,groupMeetingObject,kidsMeetingObject;
    private ParseObject allMeetingObj;
    private List<ParseObject> LiveMeetingObjects;
    private String imagesAlbumId;
    private String videoAlbumId;

    private Date pollEndDateTime;
    private List<ParseObject> pollOptionsList =new ArrayList<>();
    private ParseObject pollParseObject = new ParseObject("Poll");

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
    private List<String> alertTypes=new ArrayList<>();
    private TextView charCount;
    ParseObject featureLimitObject;

    private MultiImageLayout multiImageLayout;
    RelativeLayout atAllLayout;
    private int eventType=1;
    private int eventIndex=0;
    private boolean alertSendStatus=false;


    private MobileRTCDialinCountry mCountry;
    private ZoomSDK mZoomSDK;
    private AccountService mAccountService;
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
            Bundle bundle=intent.getExtras();

             recipientList=new ArrayList<>();
            recipientsLayout.setVisibility(View.GONE);
            recipientList = (List<SelectedObjectForLearning>)bundle.getSerializable("selectedLearningClassDetails");
            messageClassroomIds=new ArrayList<>();
            messageGroupIds=new ArrayList<>();
            messageKidIds = new ArrayList<>();
            messageTeacherIds = new ArrayList<>();
            messageAllTeachers=new ArrayList<>();

            if(recipientList!=null) {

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
                        List<Kid> kids = getKidsForClass(classroom);
                        if (kids != null && kids.size() > 0) {
                            for (Kid kid : kids) {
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



                messageTo.setText("@Multiple Recipients");


                try {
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
}
