package com.quavilor.activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavilor.R;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emoji.Emojicon;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconGridView;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.powermenu.CustomPowerMenu;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import us.zoom.sdk.PreMeetingServiceListener;

/**
 * Compose screen for messages, alerts, reminders and polls.
 */
public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,
        InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    private TextViewGotham postMessage, headernametype, messageTo, remindeat, reminderTypeTv,
            backButton;

    private String receiverName;
    private ProfileIcon profileIcon;
    private ImageView messageImageView, thumbnailImage, gifImageView, gifVideoView;
    private EmojiconEditText message;
    private ImageButton attachment, reminder, camera, closeimage;
    private RelativeLayout header;
    private TextViewGotham filename, imageSelectedCount, message_time, remindAt;
    private AbstractWheel sender, dayWheel, hourWheel, minsWheel, ampmWheel;
    private DateFormat dateFormat, timeFormat;
    private String[] reminderTimeList;
    private int remindIndex = 0;
    private int day, month, year, hour, minute;
    private boolean isTimeTapped = false, isKeypadOpened = false;
    public RelativeLayout recipientsLayout;
    private RelativeLayout attachmentLayout, videoAttachmentLayout, imageAttachmentLayout;
    private LinearLayout wheellayout;
    private int messagetype;
    private Map<String, String> senderInfo = null;
    private Date reminderDateTime;
    private EmojiconsPopup popup;
    private Message forwardMessage;
    private MultiImageLayout multiImageLayout;
    private TextView progressTv, videoStatusTv, videoProgressTv;
    private MyCustomProgressDialog progressDialog;
    private Button imageRetryButton;
    private CustomPowerMenu iconMenu;
    private AbstractWheel reminderTypeWheel;
    int limit = -1;
    ImageView selectImage, unSelectImage;
    TextView featureLimitTitle, featureLimitInfo;
    RelativeLayout atAllLayout, messageCountLayout, alertLayout;
    TextView textInputSMSCountTv;
    private TextView charCount;
    private CircularProgressBar circularProgressBar;
    private boolean alertSendStatus = false;
    private RadioButton eventButton, holidayButton;
    private RadioGroup radioGroup;
    private int eventType = 1;
    //Poll
    private RelativeLayout pollLayout, pollLengthLayout;
    private TextView pollEndTimeTv;
    private EditText choiceOneEt, choiceTwoEt, choiceThreeEt, choiceFourEt;

    List<SelectedObjectForLearning> recipientList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.compose_message);
        messagetype = getIntent().getIntExtra("messageType", MESSAGE_TYPE.MESSAGE.getValue());
        try {

            forwardMessage = DBUtil.getMessageForGivenMessageId(getIntent().getStringExtra("Messages"));

        } catch (Exception e) {
            e.printStackTrace();
        }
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
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImageView);
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifVideoView);
        sender.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Sender));
        reminderTypeWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.eventType));
        textInputSMSCountTv = findViewById(R.id.textinput_counter);
        featureLimitTitle = findViewById(R.id.featureLimitTitle);
        featureLimitInfo = findViewById(R.id.featureLimitInfo);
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
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
                        progress = (count * 100) / 320;
                        if (progress < 2) {
                            progress = 2;
                        }
                        int charLeft = 320 - count;
                        int progressColor;
                        if (charLeft < 21) {
                            charCountText = charLeft + "";
                            progressColor = getResources().getColor(R.color.red);
                            circularProgressBar.setProgressBarColor(progressColor);
                        } else {
                            circularProgressBar.setProgressBarColor(getResources().getColor(R.color.payment_green));
                        }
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

        if (isCenterHeadApplication() || isDirectorApplication() || isFranchiserApplication())
            atAllLayout.setVisibility(View.VISIBLE);
        else atAllLayout.setVisibility(View.GONE);
        atAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    recipientsLayout.setVisibility(View.GONE);
                    senderInfo = new HashMap<>();
                    senderInfo.put("SchoolID", juniorPreferences.getSchoolID());
                    senderInfo.put("groupSchoolId", juniorPreferences.getSchoolID());
                    senderInfo.put("name", "@All");
                    messageTo.setText("@All");
                    receiverName = "@All";
                }
            }
        });

        reminderDateTime = null;
        dateFormat = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());
        timeFormat = android.text.format.DateFormat.getTimeFormat(this.getApplicationContext());

        iconMenu = getIconPowerMenu(this, this, onIconMenuItemClickListener);
        changeViewType(MESSAGE_TYPE.fromInt(messagetype));
        messageTo.setText("Send to");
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
        popup = new EmojiconsPopup(rootView, JuniorComposeMessageActivity.this);
        popup.setSizeForSoftKeyboard();
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (message == null || emojicon == null) {
                    return;
                }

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
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                message.dispatchKeyEvent(event);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(reminder, R.drawable.smiley);
            }
        });
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(final int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        message_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        pollLengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });
        if (forwardMessage != null) {
            updateForwardedMessage();
        }

        featureLimitInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAlertDialog("Buy SMS credits from lilTriangle website or contact customer care to send SMS on Alert.", 4);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.eventButton) {
                    eventType = 1;
                    profileIcon.setProfileName("EVENT");
                    headernametype.setText("EVENT");
                    if (remindIndex == 6) {
                        remindIndex = 0;
                        remindAt.setText(reminderTimeList[0]);
                    }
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

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("recipientListForLearning"));

        if (MESSAGE_TYPE.fromInt(messagetype) == MESSAGE_TYPE.REMINDER) {
            checkZoomInti();
        }
    }
}
