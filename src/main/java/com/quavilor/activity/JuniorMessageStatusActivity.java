/*
 * Shows one stored message as a list header and, below it, which recipient families and teachers
 * have received and read it. onCreate loads the message from the local database by the intent's
 * message id, fills the header through updateMessageView, and then starts GetStatus. GetStatus
 * works out the expected recipients from the message's kid, class, group, school or receiver
 * fields and builds one StatusObject per kid or teacher. On success it installs the adapter and
 * chains GetStatusFromParse, which fetches DeliveredTo and ReadBy records and writes them into
 * those same StatusObject instances through the kid and teacher maps. The tasks share these maps
 * and the list field, so the Parse pull must follow GetStatus; onClickRefresh keeps that order.
 */
package com.quavilor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.adapter.MessageStatusAdapter;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.ProgressDownloader;
import com.quavilor.customview.VideoProgressDownloader;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.model.Message;
import com.quavilor.model.Parent;
import com.quavilor.model.StatusObject;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.MessageUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on JuniorBaseActivity for the user type, the kid and teacher lists, juniorPreferences and
 * the super kid and super teacher used below.
 */
public class JuniorMessageStatusActivity extends JuniorBaseActivity {

    /**
     * Rows handed to MessageStatusAdapter, kid rows first and then teacher rows;
     * GetStatusFromParse replaces it with a new list rebuilt from the two maps.
     */
    private List<StatusObject> statusObjects;
    private RelativeLayout messageHeader;
    /**
     * Read from the intent extra "messageId"; it is the key for the local message lookup and for
     * both Parse status queries.
     */
    private String messageId;
    private TextView time;
    private TextView replyCount;
    private ProfileIcon messageSender;
    /**
     * Local copy of the message that every step reads; updateMessageView may write a derived
     * receiver name back to the database.
     */
    private Message message;
    private MessageStatusAdapter messageStatusAdapter;
    private ProgressDownloader squareprogress;
    private ImageView messageStatus;
    /**
     * Parse records from the latest GetStatusFromParse run; each refresh replaces them.
     */
    private List<ParseObject> deliveredToList;
    private List<ParseObject> readByList;
    /**
     * Kid status rows keyed by kid id, built in GetStatus and updated in place by
     * GetStatusFromParse when a parent's delivery or read record arrives.
     */
    HashMap<String, StatusObject> statusKidMap;
    /**
     * Teacher status rows; only teachers already present here can receive delivery or read records
     * later.
     */
    HashMap<String, StatusObject> statusTeacherMap;
    private StickyListHeadersListView statusListView;
    private MultiImageLayout multiImageLayout;
    private VideoProgressDownloader videoProgressDownloader;
    /**
     * Hidden while a task runs and shown again when loading ends, whether the load succeeded or
     * failed.
     */
    private ImageButton refreshButton;
    /**
     * Loading indicator; its visibility is always the opposite of refreshButton's.
     */
    private ImageView loadingGifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_message_status);
        // Inflated without a parent so it can be attached with addHeaderView, which makes the
        // header scroll together with the status rows.
        messageHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.status_message, null);
        loadingGifView = (ImageView)findViewById(R.id.load_image_view);
        statusListView = (StickyListHeadersListView) findViewById(R.id.status_list);
        statusListView.addHeaderView(messageHeader);
        messageSender = (ProfileIcon) findViewById(R.id.message_sender_pic);
        time = (TextView) findViewById(R.id.message_time);
        replyCount = (TextView) findViewById(R.id.message_reply);
        squareprogress = (ProgressDownloader) findViewById(R.id.progressDownloader);
        messageStatus = (ImageView) findViewById(R.id.message_status_icon);
        multiImageLayout = (MultiImageLayout) findViewById(R.id.multi_image_layout);
        videoProgressDownloader = (VideoProgressDownloader) findViewById(R.id.video_attachments);
        refreshButton = (ImageButton) findViewById(R.id.btn_right);
        refreshButton.setVisibility(View.GONE); //This refresh button will only be visible when the pull from parse is complete
        loadingGifView.setVisibility(View.VISIBLE);
        // Loads the refresh drawable into the loading indicator through Glide's gif path, with
        // caching skipped.
        GlideUtil.loadImageGifWithSkipCaches(JuniorMessageStatusActivity.this, "android.resource://" + getPackageName() + "/" + R.drawable.arrow_refresh, loadingGifView);
        messageId = getIntent().getStringExtra("messageId");
        message = DBUtil.getMessageForGivenMessageId(messageId);
        updateMessageView();
        // Started last, so the header is already drawn from local data while the recipients are
        // worked out off the main thread.
        new GetStatus().execute();
    }

    /**
     * The public signature with a View parameter is the form Android needs for a layout onClick
     * handler; it only finishes the activity.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Fills the header with the message text behind a bold receiver name, a sender label and icon
     * chosen by type, an optional reminder time, and any album, attachment or video views. All of
     * these steps share one try block, so an exception stops every step after it and is only
     * printed.
     */
    public void updateMessageView() {
        try {
            String profileName = null;
            String senderId = message.getSender();
            String messageString = message.getValue();
            profileName = message.getReceiverName();
            messageSender.getMessage().setText("");
            String msg = messageString;
            if (msg == null) {
                msg = "";
            }

            // With no receiver name and user type 2, the name comes from the first of kid id,
            // family id, class id or group id that is set. It is saved on the message, so later
            // views skip this lookup.
            if ((profileName == null || profileName.length() == 0) && getApplicationUserType() == 2) {
                if (message.getKidID() != null) {
                    Kid kid = DBUtil.getKid(message.getKidID());
                    if (kid != null) {
                        profileName = kid.getName();
                        message.setReceiverName(profileName);
                        DBUtil.updateMessage(message);
                    }
                } else if (message.getFamilyID() != null) {
                    Kid kid = DBUtil.GetKidFromFamilyID(message.getFamilyID());
                    if (kid != null) {
                        profileName = kid.getName();
                        message.setReceiverName(profileName);
                        DBUtil.updateMessage(message);
                    }
                } else if (message.getClassID() != null) {
                    Classroom c = DBUtil.getClassroomForGivenClassroomId(message.getClassID());
                    if (c != null) {
                        profileName = c.getName();
                        message.setReceiverName(profileName);
                        DBUtil.updateMessage(message);
                    }
                } else if (message.getGroupId() != null) {
                    Group c = DBUtil.getGroupForGivenGroupId(message.getGroupId());
                    if (c != null) {
                        profileName = c.getName();
                        message.setReceiverName(profileName);
                        DBUtil.updateMessage(message);
                    }
                }
            }

            // Worked example: receiver "Sunflowers" and text "Hello" become "@Sunflowers Hello",
            // and the bold span covers the first 11 characters, the length of the prefixed name. A
            // name that already contains "@" anywhere is left unchanged.
            if (profileName != null && profileName.length() > 0) {
                if (!profileName.contains("@")) {
                    profileName = "@" + profileName;
                }
                // The leading space separates the bold name from the body; this padded msg is also
                // the value that setProfileInfo receives later.
                msg = " " + msg;
                SpannableString ss1 = new SpannableString(profileName + msg);
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, profileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageSender.getMessage().setText(ss1);
            } else {
                // Activity-created messages skip the body here because setProfileInfo renders
                // their text as HTML in the profile-name view instead.
                if (message.getType() != MESSAGE_TYPE.ACTIVITY_CREATED.getValue()
                        && message.getType() != MESSAGE_TYPE.NEW_ACTIVITY_CREATED.getValue()) {
                    messageSender.getMessage().setText(msg);
                }
            }

            int messageType = message.getType();
            // Messages and queries are labelled from the sender id, a few types get fixed labels,
            // and every remaining type goes through setProfileInfo.
            if ((messageType == MESSAGE_TYPE.MESSAGE.getValue())
                    || (messageType == MESSAGE_TYPE.QUERY.getValue())) {
                // A sender id that is null or only one character long falls to the generic Message
                // label; ids starting with "me" are the current user's own messages.
                if (senderId != null && senderId.length() > 1) {
                    if (senderId.startsWith("me")) {
                        messageSender.setProfileName("Me");
                        messageSender.setProfileImage(R.drawable.profile_pic);
                        // The message's kid id picks which kid's picture to show when the account
                        // has several kids.
                        loadProfilePic(messageSender.getImageView(), message.getKidID());
                    } else {
                        updateProfileInfo(message, messageSender);
                    }
                } else {
                    messageSender.setProfileName("Message");
                    messageSender.setProfileImage(R.drawable.junior_text_icon);
                }
            } else if ((messageType == MESSAGE_TYPE.PAYMENT.getValue())
                    || (messageType == MESSAGE_TYPE.PAYMENT_MESSAGE.getValue())) {
                messageSender.setProfileName("Payment Notification");
                messageSender.setProfileImage(R.drawable.junior_payments_icon);
            } else if ((messageType == MESSAGE_TYPE.TRANSPORT.getValue())
                    || (messageType == MESSAGE_TYPE.TRANSPORT_FINISH.getValue())) {
                messageSender.setProfileName("Transport Update");
                messageSender.setProfileImage(R.drawable.junior_message_attendance);
            } else if (messageType == MESSAGE_TYPE.INTELLIGENCE
                    .getValue()) {
                messageSender.setProfileName("Diary");
                messageSender.setProfileImage(R.drawable.intelligence);
            } else if (messageType == MESSAGE_TYPE.LEARNING_STYLE
                    .getValue()) {
                messageSender.setProfileName("Diary Style");
                messageSender.setProfileImage(R.drawable.learning_style);
            } else if (messageType == MESSAGE_TYPE.ATTITUDE.getValue()) {
                messageSender.setProfileName("Diary");
                messageSender.setProfileImage(R.drawable.attitutde);
            } else {
                setProfileInfo(messageSender, MESSAGE_TYPE.fromInt(messageType), msg, message);
            }
            // Runs after setProfileInfo has set the label "Event", so the reminder time, a 12-hour
            // clock followed by day, short month and year, is appended to that label.
            if(messageType == MESSAGE_TYPE.REMINDER.getValue()) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a, dd MMM yyyy");
                if(message.getReminderTime() != null) {
                    String reminderTime = df.format(message.getReminderTime());
                    messageSender.getProfileName().append(" - " + reminderTime);
                }
            }
            // The album id is stored as the view's tag next to the images; the layout stays hidden
            // when the id is missing or has no local album rows.
            if (message.getAlbumId() != null) {
                List<Album> list = DBUtil.getAlbumForGivenId(message
                        .getAlbumId());
                if (list != null && list.size() > 0) {
                    multiImageLayout.setVisibility(View.VISIBLE);
                    multiImageLayout.setImages(list);
                    multiImageLayout.setTag(message.getAlbumId());
                } else {
                    multiImageLayout.setVisibility(View.GONE);
                }
            } else {
                multiImageLayout.setVisibility(View.GONE);
            }

            // The downloader is tagged with the message, and the message keeps a reference back to
            // the downloader, linking the attachment state to this header view.
            if (message.isAttachment()) {
                squareprogress.setEnabled(true);
                squareprogress.setTag(message);
                squareprogress.setStatus(true);
                message.squareprogress = squareprogress;
                squareprogress.setFileName("Attachment");
            } else {
                squareprogress.setVisibility(View.GONE);
            }

            // The video downloader is shown only when a non-empty video album id is set.
            if (message.getParseMessageVideoAlbumId() != null &&
                    message.getParseMessageVideoAlbumId().length() > 0) {
                videoProgressDownloader.setVisibility(View.VISIBLE);
                Album album = DBUtil.getAlbumForGivenId(message.getParseMessageVideoAlbumId()).get(0);
            } else {
                videoProgressDownloader.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the current user's own picture for messages sent by "me". For user type 1 the kid is
     * the super kid on a single-kid account and otherwise the kid matching kidId; for other user
     * types the super teacher is used. It tries a local profile file first, then the profile URL
     * through Glide, then a default drawable. Any exception is swallowed, which leaves the image
     * that was set before the call.
     */
    private void loadProfilePic(final ImageView profileImg, String kidId) {
        try {

            if (getApplicationUserType() == 1) {
                String imagePath = null;
                Kid superKid = null;
                if (!isMultiKid()) {
                    imagePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Triangle/Triangle Profile/profile.jpg";
                    superKid = getSuperKid();
                } else {
                    // With an empty kidId the super kid is only the starting value; the loop still
                    // runs, and the last kid whose id matches case-insensitively wins.
                    if (kidId == null || kidId.length() <= 0)
                        superKid = getSuperKid();
                    List<Kid> kidList = getAllKids();
                    for (Kid kid : kidList) {
                        if (kid.getKidId().equalsIgnoreCase(kidId)) {
                            superKid = kid;
                        }
                    }
                    // Multi-kid accounts keep one picture per kid, named by putting the kid's name
                    // between "profile" and ".jpg".
                    imagePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/Triangle/Triangle Profile/profile"
                            + superKid.getName() + ".jpg";

                }
                File picFile = new File(imagePath);
                // A picture saved on external storage takes priority and returns early, so no
                // network load replaces it.
                if (picFile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(picFile.getAbsolutePath());
                    profileImg.setImageBitmap(bmp);
                    return;
                }
                String imageUrl = superKid.getProfileImageUrl();
                if (imageUrl != null)
                    GlideUtil.loadImage(JuniorMessageStatusActivity.this, imageUrl, profileImg, R.drawable.profile_pic, R.drawable.profile_pic);
                else {
                    // With no file and no URL, the background depends on gender: "male" in any
                    // letter case gives the he drawable, and any other value gives the she
                    // drawable.
                    String gender = superKid.getGender();
                    if (gender.equalsIgnoreCase("male")) {
                        profileImg.setBackgroundResource(R.drawable.junior_he);
                    } else
                        profileImg.setBackgroundResource(R.drawable.junior_she);
                }
            } else {
                // Users who are not type 1 share the single profile.jpg path.
                String imagePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Triangle/Triangle Profile/profile.jpg";
                File picFile = new File(imagePath);
                if (picFile.exists()) {
                    Bitmap profile = BitmapFactory.decodeFile(picFile.getAbsolutePath());
                    profileImg.setImageBitmap(profile);
                    return;
                }

                String imageUrl = getSuperTeacher().getProfileImageUrl();
                if (imageUrl != null)
                    GlideUtil.loadImage(JuniorMessageStatusActivity.this, imageUrl, profileImg, R.drawable.profile_pic, R.drawable.profile_pic);
                else {
                    profileImg
                            .setBackgroundResource(R.drawable.profile_pic);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Looks up the sender through MessageUtil and loads their picture. The URL starts as the empty
     * string, so a missing sender still goes through Glide and shows the placeholder. The label
     * comes from the message's stored sender name, not from the returned Person. OutOfMemoryError
     * is caught separately because it is not an Exception.
     */
    private void updateProfileInfo(Message msg, final ProfileIcon senderView) {
        try {
            String imageUrl = "";
            Person sender = MessageUtil.updateSenderProfile(msg, this);
            if (sender != null)
                imageUrl = sender.getProfileImageUrl();
            senderView.setProfileName(msg.getSenderName());
            GlideUtil.loadImage(JuniorMessageStatusActivity.this, imageUrl, senderView.getImageView(), R.drawable.profile_pic, R.drawable.profile_pic);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each remaining message type to an icon and a label. Notice, teacher replacement, alert,
     * assignment and report also call updateSender, so the label gains the sender. The two
     * activity-created types show msg parsed as HTML instead of a fixed label, and that msg may
     * carry the leading space added for the bold name.
     */
    private void setProfileInfo(ProfileIcon senderView,
                                MESSAGE_TYPE messageType, String msg, Message message) {
        switch (messageType) {
            case NOTICE:
            // Teacher replacement falls through and is shown exactly like a notice.
            case TEACHER_REPLACEMENT:
                senderView
                        .setProfileImage(R.drawable.junior_notice_selected);
                senderView.setProfileName("Notice");
                updateSender(senderView, message, "Notice");
                break;
            case ALERT:
                senderView.setProfileImage(R.drawable.junior_alert_icon);
                senderView.setProfileName("Alert");
                updateSender(senderView, message, "Alert");
                break;
            case ASSIGNMENT:
                senderView
                        .setProfileImage(R.drawable.junior_assignment_icon);
                senderView.setProfileName("Assignment");
                updateSender(senderView, message, "Assignment");
                break;
            // No updateSender call here; updateMessageView appends the reminder time to this label
            // instead.
            case REMINDER:
                senderView.setProfileImage(R.drawable.junior_reminder_icon);
                senderView.setProfileName("Event");
                break;
            case MEDICAL_NOTE_UPDATE:
            case DIARY_MEDICAL_NOTE:
                senderView.setProfileImage(R.drawable.medicalnotes);
                senderView.setProfileName("Medical Notes");
                break;
            case REPORT:
                senderView.setProfileImage(R.drawable.learning_style);
                senderView.setProfileName("Report");
                updateSender(senderView, message, "Report");
                break;
            case BIRTHDAY:
                senderView.setProfileImage(R.drawable.junior_pink_cake);
                senderView.setProfileName("Birthday");
                break;
            case DIARY:
                senderView.setProfileImage(R.drawable.junior_diary_icon);
                senderView.setProfileName("Diary");
                break;
            case DIARY_FOOD:
                senderView.setProfileImage(R.drawable.junior_diary_food);
                senderView.setProfileName("Diary");
                break;
            case DIARY_NAP:
                senderView.setProfileImage(R.drawable.junior_diary_nap);
                senderView.setProfileName("Diary");
                break;
            case DIARY_DIAPER:
                senderView.setProfileImage(R.drawable.junior_diary_diaper);
                senderView.setProfileName("Diary");
                break;
            case INTELLIGENCE:
                senderView.setProfileImage(R.drawable.intelligence);
                senderView.setProfileName("Diary");
                break;
            case LEARNING_STYLE:
                senderView.setProfileImage(R.drawable.learning_style);
                senderView.setProfileName("Diary");
                break;
            case ATTITUDE:
                senderView.setProfileImage(R.drawable.attitutde);
                senderView.setProfileName("Diary");
                break;
            case SWEET_TIMES:
                senderView.setProfileImage(R.drawable.junior_happy_meal);
                senderView.setProfileName("SweetTimes");
                break;
            case ATTENDANCE:
                senderView
                        .setProfileImage(R.drawable.junior_message_attendance);
                senderView.setProfileName("Attendance");
                break;
            case MEAL_IDEA:
                senderView.setProfileImage(R.drawable.junior_happy_meal);
                senderView.setProfileName("MealIdea");
                break;
            case TRIANGLEBOT:
                senderView.setProfileImage(R.drawable.junior_bot);
                senderView.setProfileName("Lil Buzz");
                break;
            case ADS:
                senderView.setProfileImage(R.drawable.junior_happy_meal);
                senderView.setProfileName("AD");
                break;
            case ACTIVITY_CREATED:
                senderView.setProfileImage(R.drawable.junior_activity);
                senderView.getProfileName().setText(Html.fromHtml(msg));
                break;
            case NEW_ACTIVITY_CREATED:
                senderView.setProfileImage(R.drawable.junior_lerning_icon);
                senderView.getProfileName().setText(Html.fromHtml(msg));
                break;

            // Unmatched types get the default icon and an empty label.
            default:
                senderView.setProfileImage(R.drawable.junior_happy_meal);
                senderView.setProfileName("");
                break;
        }
    }

    /**
     * Adds the sender to a fixed label. A sender of exactly "me" gives "Type (Me)". Then each
     * teacher in the base class list is compared by id, ignoring case, and a match with a
     * non-empty name overwrites the label: "Alert" becomes "Alert (name, designation)". A later
     * matching teacher would overwrite it again.
     */
    public void updateSender(ProfileIcon senderView, Message msg, String msgType) {
        if (msg.getSender().equals("me")) {
            senderView.setProfileName(msgType + " (Me)");
        }

        if (getTeacherList() != null) {
            for (Teacher teacher : getTeacherList()) {
                if (teacher.getTeacherID().equalsIgnoreCase(msg.getSender())) {
                    if (teacher.getName() != null && teacher.getName().length() > 0) {
                        String appendText = " (" + teacher.getName() + ", " + teacher.getDesignation(this) + ")";
                        senderView.setProfileName(msgType + appendText);
                    }
                }
            }
        }
    }

    /**
     * Works out who should have received the message from the local database. When a classroom has
     * no teacher mapping, it also does one Parse fetch of the school's teachers. It then builds
     * the kid and teacher maps and the ordered statusObjects list.
     */
    private class GetStatus extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<Teacher> teacherList = null;
                // All known teachers; used below to add role 3 and role 2 teachers on top of the
                // classroom's own teachers.
                teacherList = DBUtil.getAllTeachers();
                List<Kid> kidList = new ArrayList<Kid>();
                List<Teacher> list = new ArrayList<Teacher>();
                // Recipients come from the first field that is set, in this order: kid id, class
                // id, group id, school id, then a single receiver. A message with none of these
                // leaves both lists empty.
                if (message.getKidID() != null) {
                    Kid kid = DBUtil.getKid(message.getKidID());
                    if (kid != null) {
                        kidList.add(kid);
                        List<TeacherClassroomMap> teacherClassroomMapList = DBUtil.getTeachersMapForClassroomId(kid.getKidClassroomId());
                        if (teacherClassroomMapList != null) {
                            for (TeacherClassroomMap map : teacherClassroomMapList) {
                                // For a kid message, the current user is left out of the
                                // classroom's teachers.
                                if (!map.getTeacherClassroomMapTeacherId().equals(juniorPreferences.getUserID())) {
                                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID",
                                            map.getTeacherClassroomMapTeacherId());
                                    if (teacher != null)
                                        list.add(teacher);
                                }
                            }
                        } else {
                            //fetch Teacher for Whole school
                            getTeacherClassMap();
                            // Retries after getTeacherClassMap has copied the school's teachers
                            // from Parse into the database; if the mapping is still empty, no
                            // classroom teacher is added.
                            teacherClassroomMapList = DBUtil.getTeachersMapForClassroomId(kid.getKidClassroomId());
                            if (teacherClassroomMapList != null && teacherClassroomMapList.size() > 0) {
                                for (TeacherClassroomMap map : teacherClassroomMapList) {
                                    if (!map.getTeacherClassroomMapTeacherId().equals(juniorPreferences.getUserID())) {
                                        Teacher teacher = DBUtil.getTeacherFromDB("teacherID",
                                                map.getTeacherClassroomMapTeacherId());
                                        if (teacher != null)
                                            list.add(teacher);
                                    }
                                }
                            }
                        }


                        if (teacherList != null && teacherList.size() > 0) {
                            for (Teacher teacher : teacherList) {
                                // Role 3 teachers are added from any school, except the current
                                // user; role 2 teachers are added only when their school id equals
                                // the kid's school. A teacher can enter list both here and from
                                // the mapping, but the teacher map built below keeps one row per
                                // teacher id.
                                if (teacher.getRole().intValue() == 3
                                        && !teacher.getObjectId().equals(
                                        juniorPreferences.getUserID()))
                                    list.add(teacher);
                                else if (teacher.getRole().intValue() == 2) {
                                    if (teacher.getSchoolID() != null
                                            && teacher.getSchoolID().equals(kid.getParseKidSchoolId()))
                                        list.add(teacher);
                                }
                            }
                        }
                    }
                } else if (message.getClassID() != null) {
                    Classroom c = DBUtil.getClassroomForGivenClassroomId(
                            message.getClassID());
                    if (c != null) {
                        // When the classroom type is 2 and getfeatureCustomDiary() is 2, kids come
                        // from the daycare query for this classroom and the user's school, instead
                        // of the class's kid list.
                        if (c.getClassroomType() == 2 && juniorPreferences.getfeatureCustomDiary() == 2) {
                            kidList = DBUtil.getDaycareKids(c.getClassroomId(), juniorPreferences.getSchoolID());
                        } else {
                            kidList = DBUtil.getAllKidsForGivenClass(message.getClassID());
                        }
                        // Unlike the kid branch, class messages keep the current user among the
                        // mapped teachers.
                        List<TeacherClassroomMap> teacherClassroomMapList = DBUtil.getTeachersMapForClassroomId(message.getClassID());
                        if (teacherClassroomMapList != null) {
                            for (TeacherClassroomMap map : teacherClassroomMapList) {
                                Teacher teacher = DBUtil.getTeacherFromDB("teacherID",
                                        map.getTeacherClassroomMapTeacherId());
                                if (teacher != null)
                                    list.add(teacher);
                            }
                        } else {
                            //fetch Teacher for Whole school
                            getTeacherClassMap();
                            teacherClassroomMapList = DBUtil.getTeachersMapForClassroomId(message.getClassID());
                            if (teacherClassroomMapList != null && teacherClassroomMapList.size() > 0) {
                                for (TeacherClassroomMap map : teacherClassroomMapList) {
                                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID",
                                            map.getTeacherClassroomMapTeacherId());
                                    if (teacher != null)
                                        list.add(teacher);
                                }
                            }
                        }

                        if (teacherList != null && teacherList.size() > 0) {
                            for (Teacher teacher : teacherList) {
                                // Every role 3 teacher is included, whatever their school; role 2
                                // teachers only when they belong to this classroom's school.
                                if (teacher.getRole().intValue() == 3) {
                                    list.add(teacher);
                                } else if (teacher.getRole().intValue() == 2) {
                                    if (teacher.getSchoolID() != null && teacher.getSchoolID().equals(c.
                                            getSchoolId()))
                                        list.add(teacher);
                                }
                            }
                        }

                    }
                } else if (message.getGroupId() != null) {
                    // fetch the kids and teachers mapped to the group
                    kidList = getKidListForaGroup(message.getGroupId());
                    // Group members come from the group's maps; the kids arrive already sorted by
                    // name, and the teachers are sorted with the other teachers below.
                    list = getTeacherListForaGroup(message.getGroupId());

                } else if (message.getSchoolId() != null) {
                    // Because && binds tighter than ||, this reads as a receiver name of
                    // "Teachers" or "@Teachers", or a receiver of "Teachers", "C" or "T". Such
                    // messages list only the school's teachers; any other school message lists the
                    // school's kids as well.
                    if (message.getReceiverName() != null && (message.getReceiverName().equalsIgnoreCase("Teachers") || message.getReceiverName().equalsIgnoreCase("@Teachers")) || message.getReceiver() != null && (message.getReceiver().equalsIgnoreCase("Teachers") || message.getReceiver().equalsIgnoreCase("C") || message.getReceiver().equals("T"))) {
                        list = DBUtil.getAllTeachersForGivenSchoolId(message.getSchoolId());
                    } else {
                        list = DBUtil.getAllTeachersForGivenSchoolId(message.getSchoolId());
                        kidList = DBUtil.getAllKidsInOrderForGivenSchoolId(message.getSchoolId());
                    }
                    if (teacherList != null && teacherList.size() > 0) {
                        for (Teacher teacher : teacherList) {
                            // Adds role 3 teachers whose school id differs from this school, since
                            // the school query above already covered this school's teachers.
                            if (teacher.getRole().intValue() == 3 && !message.getSchoolId().equals(teacher.getSchoolID())) {    // not listed yet
                                list.add(teacher);
                            }
                        }
                    }
                } else if (message.getReceiver() != null && message.getReceiver().length() > 0) { //Indiviual Message
                    // A lone receiver id is only resolved as a teacher; if no teacher row matches,
                    // nobody is listed.
                    String receiver = message.getReceiver();
                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID", receiver);
                    if (teacher != null) {
                        list.add(teacher);
                    }
                }
                // Bubble sort by name ignoring case: n-1 passes, each with n-1 neighbour
                // comparisons. Example with C, a, B: the first pass swaps C with a and then C with
                // B, giving a, B, C, and the second pass changes nothing.
                if (list != null && list.size() > 0) {
                    for (int k = 0; k < list.size() - 1; k++) {
                        for (int i = 0; i < list.size() - 1; i++) {
                            Teacher t = list.get(i);
                            Teacher t2 = list.get(i + 1);
                            if (t.getName().compareToIgnoreCase(t2.getName()) > 0) {
                                t = list.get(i);
                                list.set(i, list.get(i + 1));
                                list.set((i + 1), t);
                            }
                        }
                    }
                }
                // create map for list of kids
                statusKidMap = new HashMap<String, StatusObject>();
                statusObjects = new ArrayList<StatusObject>();
                if (kidList != null && kidList.size() > 0) {
                    for (Kid kid : kidList) {
                        // Each kid gets one row. Mother and father come from the family's parents
                        // by relation, and any other relation is ignored.
                        StatusObject status = new StatusObject();
                        status.kidOrTeacherId = kid.getKidId();
                        status.kidObject = kid;
                        List<Parent> parents = DBUtil.getAllParents(kid.getFamilyId());
                        for (Parent parent : parents) {
                            if (parent.getRelation().equalsIgnoreCase("Mother")) {
                                status.motherObject = parent;
                            } else if (parent.getRelation().equalsIgnoreCase("Father")) {
                                status.fatherObject = parent;
                            }
                        }
                        statusKidMap.put(kid.getKidId(), status);
                    }

                    // get the final status objects in an array list (kid status objects first)
                    if (!statusKidMap.isEmpty()) {
                        // Rows are appended in kidList order, which keeps the order the kids were
                        // built or sorted in, and puts every kid row before the teacher rows.
                        for (Kid kid : kidList) {
                            StatusObject statusObject = statusKidMap.get(kid.getKidId());
                            if (statusObject != null) {
                                statusObjects.add(statusObject);
                            }
                        }
                    }
                }

                // create map for list of teachers
                statusTeacherMap = new HashMap<String, StatusObject>();
                if (list != null && list.size() > 0) {
                    for (Teacher teacher : list) {
                        // The message's sender is left out by comparing the sender against the
                        // teacher's object id.
                        if (message.getSender().equals(teacher.getObjectId())) {
                            continue;
                        }
                        StatusObject status = new StatusObject();
                        status.kidOrTeacherId = teacher.getTeacherID();
                        status.teacherObject = teacher;
                        // Because the map is keyed by teacher id, a teacher who appears in list
                        // more than once maps to a single row, the last one created.
                        statusTeacherMap.put(teacher.getTeacherID(), status);
                    }

                    // get the final status objects in an array list
                    if (!statusTeacherMap.isEmpty()) {
                        for (Teacher teacher : list) {
                            StatusObject statusObject = statusTeacherMap.get(teacher.getTeacherID());
                            // The contains check stops that single row from being appended once
                            // for each duplicate in list.
                            if (statusObject != null && !statusObjects.contains(statusObject)) {
                                statusObjects.add(statusObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns false, so onPostExecute shows the refresh button instead of
                // installing an adapter.
                return false;
            }

            return true;

        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The adapter takes the freshly built statusObjects. The Parse pull starts only
                // once the adapter exists, so it always finds both maps filled.
                messageStatusAdapter = new MessageStatusAdapter(getApplicationContext(), getLayoutInflater(), statusObjects);
                statusListView.setAdapter(messageStatusAdapter);
                new GetStatusFromParse().execute();
            } else {
                // On failure messageStatusAdapter stays null, which makes onClickRefresh rerun
                // this whole task.
                refreshButton.setVisibility(View.VISIBLE);
                loadingGifView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fetches the DeliveredTo and ReadBy records for this message id from Parse and attaches each
     * one to the matching status rows. It then rebuilds statusObjects as kid rows followed by
     * teacher rows. It reads statusKidMap and statusTeacherMap, so it needs GetStatus to have run
     * first.
     */
    private class GetStatusFromParse extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                deliveredToList = ParseUtil.getParseObjects("DeliveredTo", "messageId", messageId);
                readByList = ParseUtil.getParseObjects("ReadBy", "messageId", messageId);
                if (deliveredToList != null) {
                    for (ParseObject po : deliveredToList) {
                        // A user id that matches a parent marks every listed kid of that family;
                        // otherwise the id is tried as a teacher id. Records for users in neither
                        // map are dropped.
                        Parent parentUser = DBUtil.getParentUsingId(po.getString("deliveredToUserId"));
                        if (parentUser != null) {
                            List<Kid> kidList = DBUtil.getKidsForFamilyId(parentUser.getFamilyId());
                            if (kidList != null) {
                                for (Kid kid : kidList) {
                                    StatusObject status = statusKidMap.get(kid.getKidId());
                                    if (status != null) {
                                        String relation = parentUser.getRelation();
                                        // Only Mother and Father relations are recorded; the
                                        // record goes into the mother or father slot, and that
                                        // parent is also set on the row.
                                        if (relation.equalsIgnoreCase("Mother")) {
                                            status.motherObject = parentUser;
                                            status.mDeliveredTo = po;
                                        } else if (relation.equalsIgnoreCase("Father")) {
                                            status.fatherObject = parentUser;
                                            status.fDeliveredTo = po;
                                        }
                                        statusKidMap.put(kid.getKidId(), status);
                                    }
                                }
                            }
                        } else {
                            Teacher teacher = DBUtil.getTeacherFromDB("teacherID", po.getString("deliveredToUserId"));
                            if (teacher != null) {
                                // Looked up by the teacher's object id; a teacher not already in
                                // the map gets no row.
                                StatusObject status = statusTeacherMap.get(teacher.getObjectId());
                                if(status != null) {
                                    status.kidOrTeacherId = teacher.getObjectId();
                                    status.teacherObject = teacher;
                                    status.tDeliveredTo = po;
                                    statusTeacherMap.put(teacher.getObjectId(), status);
                                }
                            }
                        }

                    }
                }

                // Same matching as the delivery pass, but it fills the read slots, so one parent
                // or teacher can carry both a delivered record and a read record.
                if (readByList != null) {
                    for (ParseObject po : readByList) {
                        Parent parentUser = DBUtil.getParentUsingId(po.getString("readByUserId"));
                        if (parentUser != null) {
                            List<Kid> kidList = DBUtil.getKidsForFamilyId(parentUser.getFamilyId());
                            if (kidList != null) {
                                for (Kid kid : kidList) {
                                    StatusObject status = statusKidMap.get(kid.getKidId());
                                    if (status != null) {
                                        String relation = parentUser.getRelation();
                                        if (relation.equalsIgnoreCase("Mother")) {
                                            status.motherObject = parentUser;
                                            status.mReadBy = po;
                                        } else if (relation.equalsIgnoreCase("Father")) {
                                            status.fatherObject = parentUser;
                                            status.fReadBy = po;
                                        }
                                        statusKidMap.put(kid.getKidId(), status);
                                    }
                                }
                            }
                        } else {
                            Teacher teacher = DBUtil.getTeacherFromDB("teacherID", po.getString("readByUserId"));
                            if (teacher != null) {
                                StatusObject status = statusTeacherMap.get(teacher.getObjectId());
                                if(status != null) {
                                    status.kidOrTeacherId = teacher.getObjectId();
                                    status.teacherObject = teacher;
                                    status.tReadBy = po;
                                    statusTeacherMap.put(teacher.getObjectId(), status);
                                }
                            }
                        }
                    }
                }

                // get the final status objects in an array list (kid status objects first)
                statusObjects = new ArrayList<StatusObject>();
                // Rows are read back from the maps, so the order inside each group follows HashMap
                // iteration rather than GetStatus's name order. The row objects are the same ones
                // GetStatus created, now carrying their records.
                Iterator it = statusKidMap.entrySet().iterator();
                List<StatusObject> kidStatusList = new ArrayList<StatusObject>();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    StatusObject statusObject = (StatusObject) pairs.getValue();
                    kidStatusList.add(statusObject);
                }

                Iterator itt = statusTeacherMap.entrySet().iterator();
                List<StatusObject> teacherStatusList = new ArrayList<StatusObject>();
                while (itt.hasNext()) {
                    Map.Entry pairs = (Map.Entry) itt.next();
                    StatusObject statusObject = (StatusObject) pairs.getValue();
                    teacherStatusList.add(statusObject);
                }
                if (kidStatusList.size() > 0) {
                    statusObjects.addAll(kidStatusList);
                }
                if (teacherStatusList.size() > 0) {
                    statusObjects.addAll(teacherStatusList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Loading ends here in either case: the refresh button comes back and the indicator
            // hides, but the list is redrawn only on success.
            refreshButton.setVisibility(View.VISIBLE);
            loadingGifView.setVisibility(View.GONE);
            if (result) {
                messageStatusAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hiding the button blocks further taps until a task's onPostExecute shows it again. With no
     * adapter yet, meaning the first load failed, the full GetStatus is rerun; otherwise only the
     * Parse status pull runs.
     */
    public void onClickRefresh(View v) {
        refreshButton.setVisibility(View.GONE);
        loadingGifView.setVisibility(View.VISIBLE);
        if (messageStatusAdapter == null) {
            new GetStatus().execute();
            return;
        }
        new GetStatusFromParse().execute();
    }


    /**
     * Returns the group's members whose map type equals Constants.KID, looked up locally and
     * bubble-sorted by name, ignoring case. An unknown group gives an empty list, and an exception
     * during mapping or sorting returns whatever was built so far.
     */
    public List<Kid> getKidListForaGroup(String groupId) {
        List<Kid> kidList = new ArrayList<Kid>();
        try {
            Group g = DBUtil.getGroupForGivenGroupId(groupId);
            if (g != null) {
                try {
                    List<GroupMap> groupMapList = g.getGroupMaps();
                    for (GroupMap map : groupMapList) {
                        if (map.getType().equals(Constants.KID)) {
                            Kid k = DBUtil.getKid(map.getUserId());
                            kidList.add(k);
                        }
                    }

                    for (int k = 0; k < kidList.size() - 1; k++) {
                        for (int i = 0; i < kidList.size() - 1; i++) {
                            Kid t = kidList.get(i);
                            Kid t2 = kidList.get(i + 1);
                            if (t.getName().compareToIgnoreCase(t2.getName()) > 0) {
                                t = kidList.get(i);
                                kidList.set(i, kidList.get(i + 1));
                                kidList.set((i + 1), t);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return kidList;
    }

    /**
     * Returns the group's members mapped as "Teacher", in map order; GetStatus sorts them together
     * with any other teachers. An error returns the list built so far.
     */
    public List<Teacher> getTeacherListForaGroup(String groupId) {
        List<Teacher> teacherList = new ArrayList<Teacher>();
        try {
            Group g = DBUtil.getGroupForGivenGroupId(groupId);
            if (g != null) {
                try {
                    List<GroupMap> groupMapList = g.getGroupMaps();
                    for (GroupMap map : groupMapList) {
                        if (map.getType().equals("Teacher")) {
                            Teacher t;
                            t = DBUtil.getTeacherFromDB("teacherID", map.getUserId());
                            teacherList.add(t);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return teacherList;
    }


    /**
     * Copies every teacher of the user's school from Parse into the local database through
     * JuniorInformationActivity. GetStatus calls it on its background thread when a classroom has
     * no teacher mapping, and then queries the mapping again. Only SQLException is caught here, so
     * other exceptions reach the caller.
     */
    public void getTeacherClassMap() {
        try {
            List<ParseObject> list = JuniorInformationActivity.fetchAllTeachersInSchool(juniorPreferences.getSchoolID());
            if (list != null && list.size() > 0) {
                for (ParseObject po : list) {
                    JuniorInformationActivity.insertTeacherInDatbase(po);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
