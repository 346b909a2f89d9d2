/*
 * Compound view for a profile row that inflates profile_icon_layout and binds a picture, a name,
 * an emoji-capable message and a message count. The setters change text, size, colour, image and
 * visibility. The getters hand out the child views so callers can change them directly. All
 * setters work on the views bound in the constructor, so none can be used before the layout has
 * been inflated.
 */
package com.quavilor.customview;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ProfileIcon extends RelativeLayout {
    private ImageView profileImage;
    private TextView profileName, messageCount;
    private EmojiconTextView message;
    View view;

    public ProfileIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            view = inflater.inflate(R.layout.profile_icon_layout, this,
                    true);
        }

        profileImage = (ImageView) view.findViewById(R.id.profile_pic);
        profileName = (TextView) view.findViewById(R.id.profile_name);
        message = (EmojiconTextView) view.findViewById(R.id.list_message);
        messageCount = (TextView) view.findViewById(R.id.message_count);

        // Lets users select and copy the message text.
        message.setTextIsSelectable(true);
    }

    /*
     * set the profile name
     */
    public void setProfileName(String label) {
        profileName.setText(label);
    }

    /*
     * set the profile name text size
     */
    public void setProfileNameTextSize(int fontSize) {
        // The int is passed to setTextSize, which reads it in scaled pixels (sp).
        profileName.setTextSize(fontSize);
    }

    /*
     * set the profile name text color to black
     */
    public void setProfileNameTextColorBlack() {
        // Color.rgb(0, 0, 0) gives opaque black, 0xFF000000.
        profileName.setTextColor(Color.rgb(0, 0, 0));
    }

    /*
     * set the profile picture
     */
    public void setProfileImage(int image) {
        // If decoding a large image throws OutOfMemoryError, the error is logged and the previous
        // image stays in place.
        try {
            profileImage.setImageResource(image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void setProfileMessage(String mesg) {
        // A null message is ignored and the current text is kept.
        if (null != mesg) {
            this.message.setText(mesg);
        }
    }

    public void setProfileMessageVisibalityGone() {
        this.message.setVisibility(View.GONE);
    }

    public void setProfileMessageVisibalityVisible() {
        this.message.setVisibility(View.VISIBLE);
    }


    public ImageView getImageView(){
        return profileImage;
    }

    public TextView getProfileName() {
        return profileName;
    }

    public EmojiconTextView getMessage() {
        return message;
    }

    public TextView getMessageCount() {
        return messageCount;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE for the count view.
     */
    public void setCountVisibility(int visibility) {
        messageCount.setVisibility(visibility);
    }

}
