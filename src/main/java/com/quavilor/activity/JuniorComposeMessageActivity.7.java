package com.quavilor.activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.quavilor.R;
import com.quavilor.activity.zoom.JuniorCreateZoomMeetingActivity;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.InitAuthSDKHelper;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import us.zoom.sdk.AccountService;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomApiError;
import us.zoom.sdk.ZoomAuthenticationError;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener, InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    ParseObject featureLimitObject;
    RelativeLayout alertLayout, messageCountLayout;
    private Map<String, String> senderInfo = null;
    private List<String> alertTypes = new ArrayList<>();
    List<String> messageClassroomIds, messageGroupIds, messageKidIds, messageTeacherIds, messageAllTeachers;

    private List<ParseObject> LiveMeetingObjects;
    private ParseObject classMeetingObject, groupMeetingObject, kidsMeetingObject, allMeetingObj, allTeacherMeetingObject, teacherMeetingObjet;
    private Date reminderDateTime;

    private PowerMenu dialogMenu;
    private int messagetype;

    private ZoomSDK mZoomSDK;
    boolean zoomLogin = false;
    boolean zoomInitialize = false;
    boolean ZoomMeetNotified = false;
    boolean isMeetingCreated = false;
    private MobileRTCDialinCountry mCountry;
    private PreMeetingService mPreMeetingService = null;
    private MeetingItem meetingItem;
    private AccountService mAccountService;
    private MyCustomProgressDialog progressDialog;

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
        appNoti.setAlpha((float) 0.5);
        final int totalSms = recipients.size() * countPerSender;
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

            if (alertTypes.contains("sms")) {
                sms_balance_layout.setVisibility(View.VISIBLE);
            } else {
                divLine.setVisibility(View.VISIBLE);
                textView_proceed.setVisibility(View.VISIBLE);
                sms_balance_layout.setVisibility(View.INVISIBLE);
            }
        }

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
                if (isInitial) {
                    finish();
                }
            }
        });

        textView_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    public void gotoPoolsListActivity() {
        finish();
    }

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

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            Toast.makeText(this, "Failed to initialize ", Toast.LENGTH_SHORT).show();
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
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {

    }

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

    public void getZoomLogin() {
        Intent i = new Intent(this, JuniorZoomInitialActivity.class);
        i.putExtra("ONLY_LOGIN", true);
        startActivityForResult(i, 8);
    }

    public void onClickSchedule() {
        if (ZoomSDK.getInstance().isInitialized()) {
            mAccountService = ZoomSDK.getInstance().getAccountService();
            mPreMeetingService = ZoomSDK.getInstance().getPreMeetingService();
            mCountry = ZoomSDK.getInstance().getAccountService().getAvailableDialInCountry();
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

    @Override
    public void onScheduleMeeting(int i, long meetingUniqueId) {
        if (i == 0) {
            if (isMeetingCreated && !ZoomMeetNotified) {
                PreMeetingService mPreMeetingService = ZoomSDK.getInstance().getPreMeetingService();
                if (mPreMeetingService != null) {
                    MeetingItem item = mPreMeetingService.getMeetingItemByUniqueId(meetingUniqueId);
                    meetingItem = item;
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
                    if (e == null) {
                        sendMessagesToRecipients();
                        progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void capturePhoto(View v) {

    }

}
