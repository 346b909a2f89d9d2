/*
 * Shows one chat message as either a right-hand row for the user's own messages or a left-hand row
 * for other messages. The constructor inflates chat_item into this view and caches the child views
 * of both sides, which setChatItem then fills. For own messages a default avatar is set first, and
 * then loadProfilePic may replace it. That method picks a local profile file, a remote URL or a
 * fallback drawable, based on the user type and kid list held in JuniorBaseActivity statics.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.util.GlideUtil;

import java.io.File;

/**
 * Both side layouts live in one inflated row, and setChatItem hides the side it does not use.
 */
public class ChatView extends LinearLayout {

    View view;

    private TextView rightProfileName;
    private TextView leftProfileName;

    private TextView rightTime;
    private TextView leftTime;

    private ImageView rightProfileImage;
    private ImageView leftProfileImage;

    private EmojiconTextView rightMessage;
    private EmojiconTextView leftMessage;

    private ConstraintLayout leftSideLayout;
    private ConstraintLayout rightSideLayout;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            view = mInflater.inflate(R.layout.chat_item, this, true);
        }

        leftProfileImage = (ImageView) view.findViewById(R.id.lProfileImage);
        rightProfileImage = (ImageView) view.findViewById(R.id.rProfileImage);
        leftMessage = (EmojiconTextView) view.findViewById(R.id.lMessage);
        rightMessage = (EmojiconTextView) view.findViewById(R.id.rMessage);
        leftProfileName = (TextView) view.findViewById(R.id.lProfileName);
        rightProfileName = (TextView) view.findViewById(R.id.rProfileName);
        leftTime = (TextView) view.findViewById(R.id.lMessageTime);
        rightTime = (TextView) view.findViewById(R.id.rMessageTime);

        leftSideLayout = (ConstraintLayout) view.findViewById(R.id.leftLayout);
        rightSideLayout = (ConstraintLayout) view.findViewById(R.id.rightLayout);
    }

    public void setChatItem(Message message) {
        String id = message.getSender();
        // A null creation time gives an empty label; otherwise the time is formatted with the
        // device's time format, so it follows the 12/24-hour setting.
        String time = message.getCreatedTime() == null ? "" : DateFormat.getTimeFormat(getContext()).format(message.getCreatedTime());
        // A sender is treated as the user when it is non-null, has more than one character, and
        // either starts with "me" or equals the stored user ID. For example, "me" goes right,
        // while a null sender or any other ID goes left.
        if (id != null && id.length() > 1
                && (id.startsWith("me") || id.equals(JuniorBaseActivity.juniorPreferences.getUserID()))) {
                // Exactly one side is shown; GONE also removes the hidden side's space from the
                // row.
                rightSideLayout.setVisibility(View.VISIBLE);
                leftSideLayout.setVisibility(View.GONE);
                String name = "Me";
                rightProfileName.setText(name);
                rightMessage.setText(message.getValue());
                rightTime.setText(time);
                // The default avatar is set before loading, so it stays in place when
                // loadProfilePic finds nothing or swallows an error.
                rightProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic));
                if (message.getThreadID() != null && message.getThreadID().length() > 0) {
                }
                try {
                    loadProfilePic(rightProfileImage, message.getKidID());
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
        } else {
            leftSideLayout.setVisibility(View.VISIBLE);
            rightSideLayout.setVisibility(View.GONE);
            String name = "Message";
            leftProfileName.setText(name);
            leftMessage.setText(message.getValue());
            leftTime.setText(time);
            // Messages from others always use this fixed icon and never trigger a profile image
            // load.
            leftProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.junior_text_icon));
        }
    }

    /**
     * The image source is chosen in this order: a local profile file, then a profile URL, then a
     * fallback drawable. User type 1 resolves a kid and uses the kid's data; any other type uses
     * the single profile file and the teacher's URL.
     */
    private void loadProfilePic(ImageView imageView, String kidId) {
        String imageUrl;
        try {
            if(JuniorBaseActivity.getApplicationUserType() == 1) {
                String profilePath;
                Kid kid = null;

                if (!JuniorBaseActivity.isMultiKid()) {
                    kid = JuniorBaseActivity.getSuperKid();
                    profilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Triangle/Triangle Profile/" + "profile.jpg";
                } else {
                    // An empty kid ID starts from the super kid. A null ID never matches in the
                    // loop, because equalsIgnoreCase(null) is false, so it keeps the super kid
                    // too.
                    if (kidId == null || kidId.length() <= 0) {
                        kid = JuniorBaseActivity.getSuperKid();
                    }
                    // The match is case-insensitive, and a later match overwrites an earlier one.
                    for (Kid localKid : JuniorBaseActivity.getAllKids()) {
                        if (localKid.getKidId().equalsIgnoreCase(kidId)) {
                            kid = localKid;
                        }
                    }
                    // Each kid has a file named after the kid, e.g. a kid named "Kid1" maps to
                    // ".../profileKid1.jpg", while single-kid mode uses plain "profile.jpg".
                    profilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Triangle/Triangle Profile/" + "profile" + kid.getName() + ".jpg";
                }

                File profilePic = new File(profilePath);
                if (profilePic != null && profilePic.exists()) {
                    GlideUtil.loadImage(getContext(), profilePath, imageView, R.drawable.profile_pic, R.drawable.profile_pic);
                } else {
                    imageUrl = kid.getProfileImageUrl();
                    if (imageUrl != null && imageUrl.length() > 0) {
                        GlideUtil.loadImage(getContext(), imageUrl, imageView, R.drawable.profile_pic, R.drawable.profile_pic);
                    } else {
                        // Gender is compared ignoring case, and any value other than "male"
                        // selects the she drawable.
                        if (kid.getGender().equalsIgnoreCase("male")) {
                            GlideUtil.loadImage(getContext(), "", imageView, R.drawable.junior_he, R.drawable.junior_he);
                        } else {
                            GlideUtil.loadImage(getContext(), "", imageView, R.drawable.junior_she, R.drawable.junior_she);
                        }
                    }
                }

            } else {
                String profilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Triangle/Triangle Profile/" + "profile.jpg";
                File profilePic = new File(profilePath);
                if (profilePic != null && profilePic.exists()) {
                    // The file is decoded synchronously on the calling thread, which is why
                    // OutOfMemoryError is caught below.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(profilePath));
                } else {
                    imageUrl = JuniorBaseActivity.getSuperTeacher().getProfileImageUrl();
                    if (imageUrl != null && imageUrl.length() > 0) {
                        GlideUtil.loadImage(getContext(), imageUrl, imageView, R.drawable.profile_pic, R.drawable.profile_pic);
                    } else {
                        GlideUtil.loadImage(getContext(), "", imageView, R.drawable.profile_pic, R.drawable.profile_pic);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }
}
