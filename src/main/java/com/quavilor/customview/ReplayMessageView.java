/*
 * Shows one Message as a reply row: the constructor inflates the layout and looks up its child
 * widgets once, and setReplayViewUI then fills them for the given message. The method shows or
 * hides an album image strip, a file attachment downloader and a video downloader, and sets the
 * message text and a time stamp. Plain messages and queries get a person as sender (the current
 * user's own picture, or a teacher or kid resolved through MessageUtil). Other types get a fixed
 * icon and label from setProfileInfo and updateSender. Album rows come from DBUtil; users, kids
 * and teachers come from JuniorBaseActivity static getters.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.MessageUtil;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReplayMessageView extends RelativeLayout {
    View view;
    Context context;
    ProgressDownloader progressDownloader;
    MultiImageLayout multiImageLayout;
    VideoProgressDownloader videoProgressDownloader;
    ProfileIcon profileIcon;
    Message message;
    TextView timeTv;
    /**
     * Uses a 12-hour clock with an AM/PM marker, so 14:05 prints as "02:05 PM"; it keeps no date
     * part, so older messages show only a clock time.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    public ReplayMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true adds the layout's children to this view, and every
        // findViewById below reads from the view set here.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            view = inflater.inflate(R.layout.replay_message_view, this, true);

        this.context = context;

        progressDownloader = (ProgressDownloader) view.findViewById(R.id.progressDownloader);
        multiImageLayout = (MultiImageLayout) view.findViewById(R.id.multi_image_layout);
        videoProgressDownloader = (VideoProgressDownloader) view.findViewById(R.id.video_attachments);
        profileIcon = (ProfileIcon) view.findViewById(R.id.message_sender_pic);
        timeTv = (TextView) view.findViewById(R.id.message_time);
    }

    /**
     * Every optional section is set to VISIBLE or GONE on each call, so a reused view does not
     * keep sections from the previous message. An SQLException from any DB lookup is printed, and
     * the steps after the failing one are skipped.
     */
    public void setReplayViewUI(Message message) {
        this.message = message;
        try {
            // The image strip is shown only when the message has an album id and the DB returns at
            // least one row for it. The message is stored as the tag so it can be read back from
            // the view later.
            if (message.getAlbumId() != null) {
                List<Album> albums = DBUtil.getAlbumForGivenId(message.getAlbumId());
                if (albums != null && albums.size() > 0) {
                    multiImageLayout.setVisibility(VISIBLE);
                    multiImageLayout.setImages(albums);
                    multiImageLayout.setTag(message);
                } else {
                    multiImageLayout.setVisibility(GONE);
                }
            } else
                multiImageLayout.setVisibility(GONE);


            // The attachment name is passed twice: once as the label and once so the downloader
            // can choose its attachment type from it.
            if (message.isAttachment()) {
                progressDownloader.setEnabled(true);
                progressDownloader.setTag(message);
                progressDownloader.setStatus(true);
                progressDownloader.setVisibility(VISIBLE);
                progressDownloader.setFileName(message.getAttachmentName());
                progressDownloader.setAttachmentType(message.getAttachmentName());

            } else
                progressDownloader.setVisibility(GONE);

            // An empty video album id counts as no video, just like null.
            if (message.getParseMessageVideoAlbumId() != null
                    && message.getParseMessageVideoAlbumId().length() > 0) {

                videoProgressDownloader.setVisibility(VISIBLE);

                List<Album> albums = DBUtil.getAlbumForGivenId(message.getParseMessageVideoAlbumId());
                // If no album row exists, a new Album is used, so the thumbnail comes from that
                // Album's initial path value.
                Album album = new Album();
                if (albums.size() > 0)
                    album = DBUtil.getAlbumForGivenId(message.getParseMessageVideoAlbumId()).get(0);
                videoProgressDownloader.downloadStatus(true);
                videoProgressDownloader.setThumbnail(album.getThumbnailPath());

            } else
                videoProgressDownloader.setVisibility(GONE);

            profileIcon.setProfileMessage(message.getValue());

            String sender = message.getSender();
            String content = message.getValue();
            setTime(timeTv, message.getCreatedTime());

            // Empty or null text clears the message line and hides it, so the icon and name stay
            // without a blank caption.
            if (content != null && content.length() != 0) {
                profileIcon.setProfileMessage(content);
                profileIcon.setProfileMessageVisibalityVisible();
            } else {
                profileIcon.setProfileMessage("");
                profileIcon.setProfileMessageVisibalityGone();
            }

            // Only MESSAGE and QUERY types resolve a real person as sender; every other type goes
            // to setProfileInfo for a fixed icon and label.
            if (message.getType() == MESSAGE_TYPE.MESSAGE.getValue() ||
                    message.getType() == MESSAGE_TYPE.QUERY.getValue()) {
                // A sender of null or a single character gets the generic "Message" label and
                // icon.
                if (sender != null && sender.length() > 1) {
                    // Any sender starting with "me" (such as "me" or "me42") counts as the current
                    // user. The default picture is set first, and loadProfilePic replaces it when
                    // it finds an image.
                    if (sender.startsWith("me")) {
                        profileIcon.setProfileName("Me");
                        profileIcon.setProfileImage(R.drawable.profile_pic);
                        try {
                            loadProfilePic(profileIcon.getImageView(), message.getKidID());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                    } else {
                        updateProfileInfo(message);
                    }
                } else {
                    profileIcon.setProfileName("Message");
                    profileIcon.setProfileImage(R.drawable.junior_text_icon);
                }
            } else {
                setProfileInfo(profileIcon, MESSAGE_TYPE.fromInt(message.getType()), message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * NOTICE and TEACHER_REPLACEMENT share the notice icon and label. Any other type gets the text
     * icon and an empty name, and updateSender is not called for it.
     */
    private void setProfileInfo(ProfileIcon profile, MESSAGE_TYPE type, Message replyData) {
        switch (type) {
            case ALERT:
                profile.setProfileImage(R.drawable.junior_alert_icon);
                profile.setProfileName("Alert");
                updateSender(profile, replyData, "Alert");
                break;
            case ASSIGNMENT:
                profile.setProfileImage(R.drawable.junior_assignment_icon);
                profile.setProfileName("Assignment");
                updateSender(profile, replyData, "Assignment");

                break;
            case NOTICE:
            case TEACHER_REPLACEMENT:
                profile.setProfileImage(R.drawable.junior_notice_selected);
                profile.setProfileName("Notice");
                updateSender(profile, replyData, "Notice");
                break;
            case REPORT:
                profile.setProfileImage(R.drawable.learning_style);
                profile.setProfileName("Report");
                updateSender(profile, replyData, "Report");
                break;
            default:
                profile.setProfileImage(R.drawable.junior_text_icon);
                profile.setProfileName("");
        }
    }

    /**
     * The label is built in steps, and each later match overwrites the earlier one. "Notice"
     * becomes "Notice (Me)" when the sender is exactly "me" (a plain equals check, unlike the
     * prefix check in setReplayViewUI). It becomes "Notice (name, designation)" when a teacher id
     * matches.
     */
    public void updateSender(ProfileIcon profile, Message replyData, String notice) {

        profile.setProfileName(notice);
        if (replyData.getSender() != null && replyData.getSender().equals("me")) {
            profile.setProfileName(notice + " (Me)");
        }

        if (JuniorBaseActivity.getTeacherList() != null) {

            // The loop does not stop at the first match, so the last matching teacher with a
            // non-empty name sets the label.
            for (Teacher teacher : JuniorBaseActivity.getTeacherList()) {
                if (teacher.getTeacherID().equals(replyData.getSender())) {
                    if (teacher.getName() != null && teacher.getName().length() > 0) {
                        String designation = teacher.getDesignation(context);
                        String name = teacher.getName();
                        String senderName = " (" + name + ", " + designation + ")";
                        profile.setProfileName(notice + senderName);
                    }

                }
            }
        }
    }

    /**
     * Picks a picture for the current user: a file saved on external storage is preferred, then
     * the user's profile URL, then a default drawable. Application user type 1 reads a kid
     * profile, and any other type reads the super teacher.
     */
    private void loadProfilePic(ImageView profileIcon, String kidID) {
        try {
            if (JuniorBaseActivity.getApplicationUserType() == 1) {
                Kid user = null;
                String profilePath;
                if (!JuniorBaseActivity.isMultiKid()) {
                    profilePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Triangle" + "/Triangle Profile" + "/profile" + ".jpg";
                    user = JuniorBaseActivity.getSuperKid();

                } else {
                    // With no kid id, the super kid is chosen. The loop below still replaces it
                    // with any kid whose id matches case-insensitively, and the last match wins.
                    if (kidID == null || kidID.length() <= 0) {
                        user = JuniorBaseActivity.getSuperKid();
                    }
                    for (Kid kid : JuniorBaseActivity.getAllKids()) {
                        if (kid.getKidId().equalsIgnoreCase(kidID)) {
                            user = kid;
                        }
                    }

                    // In multi-kid mode each kid has its own file named "profile" + kid name +
                    // ".jpg" in the same folder used in single-kid mode.
                    profilePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Triangle" + "/Triangle Profile" + "/profile" + user.getName() + ".jpg";
                }

                File profile = new File(profilePath);
                if (profile.exists()) {

                    GlideUtil.loadImage(context, profilePath, profileIcon, R.drawable.profile_pic, R.drawable.profile_pic);
                } else {
                    String imagePath = user.getProfileImageUrl();

                    if (imagePath != null && imagePath.length() > 0) {
                        GlideUtil.loadImage(context, imagePath, profileIcon, R.drawable.profile_pic, R.drawable.profile_pic);
                    } else if (user.getGender().equalsIgnoreCase("male")) {

                        GlideUtil.loadImage(context, "", profileIcon, R.drawable.junior_he, R.drawable.junior_he);

                    } else {
                        GlideUtil.loadImage(context, "", profileIcon, R.drawable.junior_she, R.drawable.junior_she);

                    }
                }
            } else {
                String profilePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Triangle" + "/Triangle Profile" + "/profile" + ".jpg";

                File profile = new File(profilePath);

                if (profile.exists()) {
                    // For this user type the local file is decoded directly with BitmapFactory
                    // instead of going through GlideUtil.
                    profileIcon.setImageBitmap(BitmapFactory.decodeFile(profilePath));
                } else {

                    Teacher teacher = JuniorBaseActivity.getSuperTeacher();
                    String imagePath = teacher.getProfileImageUrl();

                    if (imagePath != null && imagePath.length() > 0) {
                        GlideUtil.loadImage(context, imagePath, profileIcon, R.drawable.profile_pic, R.drawable.profile_pic);

                    } else {
                        GlideUtil.loadImage(context, "", profileIcon, R.drawable.profile_pic, R.drawable.profile_pic);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds an image URL by sender type: PARENT looks up a kid and TEACHER looks up a teacher. For
     * other sender types, application user type 1 tries a teacher first and then a kid, and type 2
     * tries a kid first and then a teacher.
     */
    private void updateProfileInfo(Message message) {
        try {
            Teacher teacher;
            Kid kid;
            String imagePath = "";
            if (message.getSenderType() == SENDER_TYPE.PARENT.getValue()) {
                kid = MessageUtil.updateKidProfile(message);
                if (kid != null)
                    imagePath = kid.getProfileImageUrl();
            } else if (message.getSenderType() == SENDER_TYPE.TEACHER.getValue()) {
                teacher = MessageUtil.updateTeacherProfile(message, context);
                if (teacher != null)
                    imagePath = teacher.getProfileImageUrl();

            } else if (JuniorBaseActivity.getApplicationUserType() == 1) {
                teacher = MessageUtil.updateTeacherProfile(message, context);
                if (teacher != null) {
                    imagePath = teacher.getProfileImageUrl();
                } else {
                    kid = MessageUtil.updateKidProfile(message);
                    if (kid != null)
                        imagePath = kid.getProfileImageUrl();
                }
            } else if (JuniorBaseActivity.getApplicationUserType() == 2) {
                kid = MessageUtil.updateKidProfile(message);
                if (kid != null) {
                    imagePath = kid.getProfileImageUrl();
                } else {
                    teacher = MessageUtil.updateTeacherProfile(message, context);
                    if (teacher != null)
                        imagePath = teacher.getProfileImageUrl();
                }
            }

            // The displayed name always comes from the message, not from the resolved profile. If
            // nothing resolved, imagePath stays empty and the default picture is passed as
            // placeholder and error image.
            profileIcon.setProfileName(message.getSenderName());
            GlideUtil.loadImage(context, imagePath, profileIcon.getImageView(), R.drawable.profile_pic,
                    R.drawable.profile_pic);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows relative time only for messages from today. For example, 90 s ago gives time 90000,
     * hour 0 and minute 1, so the text is "1 min ago"; 40 s ago gives "40 secs ago". A message
     * from 2 h ago, or from another day, shows the clock time. Under one second, or a created time
     * in the future (a negative difference), shows "1 sec ago". A null date leaves the text
     * unchanged.
     */
    private void setTime(TextView timeTextView, Date createdTime) {
        Calendar calendar = Calendar.getInstance();
        long time;

        if (createdTime != null) {
            if (compare(createdTime, calendar.getTime())) {
                time = calendar.getTime().getTime() - createdTime.getTime();
                // These are whole totals from integer division, not remainders. minute is only
                // shown when hour is 0, so it stays below 60.
                long hour = (time / 1000) / 60 / 60;
                long minute = (time / 1000) / 60;
                long second = time / 1000;
                if (hour > 0)
                    timeTextView.setText(timeFormat.format(createdTime));
                else if (minute > 0)
                    timeTextView.setText(minute + " min ago");
                else if (second > 0)
                    timeTextView.setText(second + " secs ago");
                else
                    timeTextView.setText("1 sec ago");
            } else
                timeTextView.setText(timeFormat.format(createdTime));
        }
    }

    public boolean compare(Calendar c1, Calendar c2) {
        // true when both fall on the same calendar day

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    public boolean compare(Date dt1, Date dt2) {
        // this will call the above method to compare calendar dates
        Calendar c1 = Calendar.getInstance();
        // Both calendars use the device's default time zone, so "same day" means the same local
        // date.
        c1.setTime(dt1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(dt2);

        return compare(c1, c2);
    }
}
