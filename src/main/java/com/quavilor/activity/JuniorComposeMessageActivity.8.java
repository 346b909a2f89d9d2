package com.quavilor.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.wheel.AbstractWheel;
import com.quavilor.customview.wheel.OnWheelScrollListener;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.Message;
import com.quavilor.model.Reminder;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener,
        InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    private ImageButton reminder;
    private TextViewGotham remindAt;
    private EmojiconEditText message;
    private AbstractWheel minsWheel;
    private Date reminderDate;
    private int remindIndex = 0;
    private int diaryIndex = 0;
    private int diaryValueIndex = 1;

    private boolean isAttachment;
    private File selectedFile;

    private ParseFile attachmentFile = null;

    private boolean isVideoAttached = false;
    private int eventType = 1;
    private int eventIndex = 0;
    private String imagesAlbumId;

    private List<String> alertTypes = new ArrayList<>();

    private ParseObject allMeetingObj, classMeetingObject, groupMeetingObject, kidsMeetingObject, allTeacherMeetingObject , teacherMeetingObjet;

    ArrayWheelAdapter<String> remindTimeAdapter, diaryValueAdapter, diaryCustomValueAdapter;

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
                case eventType:
                    eventIndex = wheel.getCurrentItem();
                    reminderTypeUI();
                    break;
                case Sender:
                    remindIndex = wheel.getCurrentItem();
                    remindAt.setText(remindTimeAdapter.getItemText(remindIndex).toString());
                    break;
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
                
                    message.put("clintType", 2);
                    message.put("SenderId", juniorPreferences.getUserID());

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


                    if (isVideoAttached) {
                        message.put("videoAlbumId", messDB.getParseMessageVideoAlbumId());
                    }

                    message.put("Message", messDB.getValue());
                    message.put("Type", messDB.getType());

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

        private void messageFailed(String error) {
            if (messDB != null) {
                messDB.setMessageStatus(MESSAGE_STATUS.FAILED.getValue());
                if (messDB.getId() != null) {
                    try {
                        DBUtil.updateMessage(messDB);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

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

}
