package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bumptech.glide.Glide;
import com.quavilor.R;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Diary;
import com.quavilor.model.Reminder;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.yanzhenjie.album.AlbumFile;
import java.io.File;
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
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener, InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {



    private TextViewGotham postMessage;
    private ImageButton camera;
    private ImageButton reminder;
    private ImageButton attachment;
    private ImageButton closeimage;
    private ImageView thumbnailImage;
    private TextViewGotham message_time;
    private TextViewGotham messageTo;
    private TextViewGotham imageSelectedCount;
    private EmojiconEditText message;
    private AbstractWheel sender;
    private AbstractWheel dayWheel;
    private AbstractWheel hourWheel;
    private AbstractWheel ampmWheel;
    private AbstractWheel minsWheel;
    private LinearLayout wheellayout;
    private RelativeLayout attachmentLayout;
    private RelativeLayout videoAttachmentLayout;
    private ProfileIcon profileIcon;
    private ImageView messageImageView;
    private TextViewGotham filename;
    private DateFormat timeFormat;
    private DateFormat dateFormat;

    ArrayWheelAdapter<String> diaryAdapter, diaryValueAdapter, diaryCustomAdapter, diaryCustomValueAdapter;

    private String[] diary;
    private String[] food;
    private String[] nap;
    private String[] diaper;

    private int year, month, day, hour, minute;
    private int diaryIndex = 0;
    private int diaryValueIndex = 1;
    private int messagetype;
    private Date reminderDateTime;

    private String photoTempPath;
    private String photoPath;
    private Bitmap messageBitmapFromCamera;
    private boolean isPicture;
    private boolean isTimeTapped = false;
    private boolean isKeypadOpened = false;
    private CustomPowerMenu iconMenu;
    private boolean isAttachment;
    private String filePath;
    private String boldMessage = "<font color=#000000><b>%s</b></font>";
    private boolean isReminder;
    private boolean isMultiImage;
    private File selectedFile;

    private boolean isVideoAttached=false;
    private String videoAlbumId;
    private String localVideoPath;

    private TextView pollEndTimeTv;
    private Date pollEndDateTime;
    private Map<String, String> senderInfo=null;
    private ArrayList<AlbumFile> mAlbumFiles;
    private List<String> mAlbumTags;
    private boolean imageUpload=false;
    private int eventType= 1;

    boolean zoomLogin = false;
    private ZoomSDK mZoomSDK;
    List<String> messageClassroomIds;
    List<String> messageGroupIds;
    List<String> messageKidIds;
    List<String> messageAllTeachers;
    List<String> messageTeacherIds;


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

                diaryValueAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), (List<String>) currentDiaryValueSelection());
                diaryValueAdapter.setTextSize(20);
                diaryValueAdapter.setTextGravity(Gravity.LEFT);
                minsWheel.setViewAdapter(diaryValueAdapter);
                minsWheel.setCurrentItem(diaryValueIndex);
                minsWheel.setVisibility(View.VISIBLE);
            }
        }
    }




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

    private List<String> currentDiaryValueSelection() {
        if (this.diaryIndex == 0) 
            return Arrays.asList(food);
        else if (this.diaryIndex == 1) 
            return Arrays.asList(nap);
        else 
            return Arrays.asList(diaper);
    }

    private void AutoUpdateDiary() {
        if (wheellayout.getVisibility() == View.VISIBLE) {
            updateDiary();
            updateMessage();
        }
    }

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

    private void updateMessage() {
        message.setText("");
        String txt;
        if (juniorPreferences.getfeatureCustomDiary() == 1 ) {
            if (diaryCustomValueAdapter == null)
                return;
            txt = String.format(this.boldMessage, new Object[]{((Object) (diaryCustomValueAdapter.getItemText(this.diaryValueIndex).toString()))});
        }else {
                if (diaryValueAdapter == null)
                    return;
                txt = String.format(this.boldMessage, new Object[]{(Object) diaryValueAdapter.getItemText(this.diaryValueIndex).toString()});

        }
        message.append(Html.fromHtml(txt));
        message.append("\n");
        message_time.setTextColor(this.getResources().getColor(R.color.black));
    }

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

    private int addReminder(Reminder reminder, String id) {

        try {
            reminder.setReminderID(id);
            reminder.setSenderId(getUserId_2());
            reminder.setReminderEventType(eventType);
            Reminder reminderModel = DBUtil.createReminderIfNotExists(reminder);
            DBUtil.addReminderInAlarmManger(reminderModel, getApplicationContext());

            return reminderModel.getId();
        } catch (SQLException e) {
            return -1;
        }

    }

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


    public void openAttachments(View view) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
            return;
        }
        iconMenu.showAsDropDown(view, -370, 0);
    }

    public void openDocuments() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(JuniorComposeMessageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(JuniorComposeMessageActivity.this, JuniorFilePickerActivity.class);
                        intent.putExtra("accepted_file_extensions", new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "gif", "m4a", "flac", "mp3", "wav", "acc", "wma"});
                        intent.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());
                        startActivityForResult(intent, 3);
                    }

                    @Override
                    public void onDenied(String permission) {
                        showPermissionDeniedPopUp(permission);
                    }
                });
    }

    private Uri getImagePathUri() {
        String photoTempName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory(), "Triangle");
        file.mkdirs();
        File photoFile = new File(file, "Triangle" + photoTempName + ".jpg");
        photoTempPath = photoFile.getPath();
        Uri photoPathUri = Uri.fromFile(photoFile);
        return photoPathUri;
    }

    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return uri.getPath();
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(projection[0]);
        String videoPath = cursor.getString(column_index);
        cursor.close();
        return videoPath;
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(photoTempPath, 800, 600);
                        photoPath = "file://" + photoTempPath;
                        messageImageView.setImageBitmap(messageBitmapFromCamera);
                        GlideUtil.saveBitmap(messageBitmapFromCamera, photoTempPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    closeImageUpload(null);
                    onVideoClose(null);
                    String getPath = getPath(data.getData(), JuniorComposeMessageActivity.this);
                    messageBitmapFromCamera = GlideUtil.decodeSampledBitmapFromResource(getPath, 612, 816);
                    photoPath = "file://" + getPath;
                    messageImageView.setImageBitmap(messageBitmapFromCamera);
                    GlideUtil.saveBitmap(messageBitmapFromCamera, getPath);
                    break;
                case 3:
                    closeImageUpload(null);
                    onVideoClose(null);
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File(data.getStringExtra("file_path"));
                        long fileSize = selectedFile.length();
                        long fileSizeInMB = fileSize / (1024 * 1024);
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
                case 4:
                    closeImageUpload(null);
                    onVideoClose(null);
                    videoUploadActivity(getPath(data.getData(), JuniorComposeMessageActivity.this));
                    break;
                case 5: {
                    videoAlbumId = data.getStringExtra("videoAlbumId");
                    localVideoPath = data.getStringExtra("localVideoPath");
                    Bitmap thumbnail = createThumbnailFromPath(localVideoPath, 2);
                    Glide.with(this).load(thumbnail).into(thumbnailImage);
                    videoAttachmentLayout.setVisibility(View.VISIBLE);
                    isVideoAttached = true;
                    break;
                }
                case 6:
                    Boolean attAll= data.getBooleanExtra("AT_ALL",false);
                    if (attAll) {
                        senderInfo=new HashMap<>();
                        senderInfo.put("SchoolID", getSuperTeacher().getSchoolID() );
                        senderInfo.put("groupSchoolId", juniorPreferences.getSchoolID());
                        senderInfo.put("name", "@All");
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

                case 7:
                    closeImageUpload(null);
                    onVideoClose(null);
                    Bundle bundle=data.getExtras();

                    mAlbumFiles=(ArrayList)bundle.getSerializable("mAlbumFiles");
                    if(mAlbumFiles!=null && mAlbumFiles.size()>0)
                        isMultiImage=true;
                    imageUpload=true;
                    mAlbumTags = (List<String>) bundle.getSerializable("mAlbumTags");
                    break;
                case 8:
                    postMessage.setText("POST");
                    zoomLogin = data.getBooleanExtra("LOGIN", false);
                    int ret = mZoomSDK.tryAutoLoginZoom();
                    if (ret == 0) {
                        UserLoginCallback.getInstance().addListener(this);
                    }
                    break;
            }
            if (messageBitmapFromCamera != null) {
                isPicture = true;
                attachment.setVisibility(View.GONE);
                closeimage.setVisibility(View.VISIBLE);
            }
        }
        if(imageUpload){
            imageUpload();
        }
    }

}
