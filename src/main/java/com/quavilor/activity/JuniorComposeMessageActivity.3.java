package com.quavilor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.quavilor.R;
import com.quavilor.activity.attendace.JuniorQRCodeScannerActivity;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.dialog.SelectSender;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.model.Diary;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener, InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    private ImageButton camera;
    private ImageButton reminder;
    private ImageButton attachment;
    private ProfileIcon profileIcon;
    private RelativeLayout header;
    private TextViewGotham headernametype;
    private TextViewGotham reminderTypeTv;
    private LinearLayout wheellayout;
    private TextViewGotham message_time;
    private TextViewGotham remindAt;
    private RelativeLayout reminderLayout;
    private  RadioButton eventButton;
    private TextViewGotham postMessage;
    private TextViewGotham messageTo;
    private RelativeLayout attachmentLayout;
    private TextViewGotham imageSelectedCount;
    private  EmojiconsPopup popup;
    private   EmojiconEditText message;
    private  DateFormat dateFormat;
    private  DateFormat timeFormat;
    private AbstractWheel dayWheel, hourWheel, minsWheel, ampmWheel, reminderTypeWheel, sender;
    ArrayWheelAdapter<String> remindTypeAdapter, remindTimeAdapter;
    private String[] food, nap, diaper, diary;
    private String[] reminderTimeList;
    private int remindIndex = 0;
    private  String[] reminderTypeList;
    private boolean isTimeTapped = false;
    private boolean isKeypadOpened = false;
    private boolean isVideoAttached = false;

    RelativeLayout alertLayout;
    RelativeLayout messageCountLayout;
    TextView featureLimitTitle;
    TextView featureLimitInfo;
    private int eventIndex = 0;
    private String localVideoPath;
    private String videoAlbumId;
    private String receiverName;
    private String imagesAlbumId;
    private Map<String,String> senderInfo   = null;
    private boolean isReminder;
    private boolean isMultiImage;
    private TextView pollEndTimeTv;
    private Date pollEndDateTime;
    public RelativeLayout recipientsLayout;
    private RelativeLayout pollLayout;
    List<SelectedObjectForLearning> recipientList;
    private File selectedFile;
    private boolean isAttachment = false;
    private String filePath;
    private TextViewGotham filename;
    private int messagetype;
    private boolean isForward =  false;
    private Message forwardMessage;
    public void updateForwardedMessage(){
        isForward = true;
        hidekeyboard();
        message.setText(forwardMessage.getValue());
        if(forwardMessage.getAlbumId()!=null&&forwardMessage.getAlbumId().length()!=0){
            try {
                imagesAlbumId  = forwardMessage.getAlbumId();
                isMultiImage = true;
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
            long fileSizeInMB = fileSizeInKB / 1024;
            if (fileSizeInMB > 10) {
                Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            isAttachment = true;
            camera.setVisibility(View.GONE);
            filePath = selectedFile.getPath();
            attachmentLayout.setVisibility(View.VISIBLE);
            filename.setText(selectedFile.getName().toString());
        }
        if (messagetype==MESSAGE_TYPE.QUERY.getValue()){
            messagetype = MESSAGE_TYPE.MESSAGE.getValue();
        }
        showSenderList(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private  void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setBackgroundResource(drawableResourceId);
    }
    private void changeViewType(MESSAGE_TYPE type){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(getStatusColor());
        }
        switch (type){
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
                profileIcon.setProfileName(getSuperTeacher().getName());
                camera.setVisibility(View.GONE);
                reminder.setVisibility(View.VISIBLE);
                attachment.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            case DIARY:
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
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                hourWheel.setLayoutParams(params);
                minsWheel.setLayoutParams(params);
                hourWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Diary));
                minsWheel.addScrollingListener(new WheelScrollListener(WHEEL_TYPE.Value));
                header.setBackgroundColor(getResources().getColor(R.color.diary_orange));
                headernametype.setText("DIARY");
                message_time.setVisibility(View.VISIBLE);
                changeEmojiKeyboardIcon(reminder,R.drawable.smiley);
                showkeyboard();
                break;
            case REMINDER:
                reminderLayout = (RelativeLayout) findViewById(R.id.remindeAtlayout);
                remindAt =   (TextViewGotham) findViewById(R.id.remindeat);
                eventButton.setChecked(true);
                reminderLayout.setVisibility(View.VISIBLE);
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
            case ATTENDANCE:
                startActivity(new Intent(this, JuniorQRCodeScannerActivity.class));
                finish();
                break;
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
    @Override
    public void onBackPressed() {
        JuniorBaseActivity.messageSent = false;
        if(recipientsLayout.getVisibility() == View.VISIBLE){
            recipientsLayout.setVisibility(View.GONE);
        }else{
            navigationConfirmation();
        }

    }
    public void navigationConfirmation(){
        if(message.getText().toString().length() > 0 || imagesAlbumId != null || isVideoAttached){
            readAlertDialog("Are you sure to cancel?",3);
        }else{
            finish();
        }
    }

    public void onReminderClicked(View view){

        if(isReminder || MESSAGE_TYPE.DIARY.getValue() == messagetype) {
            if(MESSAGE_TYPE.DIARY.getValue() == messagetype){
                showDiary();
            }else{
                sender.setVisibility(View.GONE);
                if(isKeypadOpened){
                    isTimeTapped =true;
                }else{
                    isTimeTapped = false;
                }
                datePicker();
            }
        } else {
            if (!popup.isShowing()) {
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
    private List<String> alertTypes = new ArrayList<String>();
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

    public void backToHomeScreen(View view){
        recipientsLayout.setVisibility(View.GONE);
    }
}
