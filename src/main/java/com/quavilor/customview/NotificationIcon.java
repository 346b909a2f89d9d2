/*
 * Compound view that inflates notification_layout into itself and binds a button-like TextView and
 * a message TextView. The backGroundImage value from the notificationOptions XML attributes
 * becomes the button's background. setText and setBackgroundImage later replace the label and the
 * background.
 */
package com.quavilor.customview;

import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;

public class NotificationIcon extends RelativeLayout {
    private TextView notificationButton;
    private TextView notificationTextView;
    View view;

    public NotificationIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Because attachToRoot is true, inflate returns this layout itself, and the children
            // are looked up through it.
            view = inflater.inflate(R.layout.notification_layout, this,
                    true);
        }

        notificationButton = (TextView) view.findViewById(R.id.myButton);
        notificationTextView = (TextView) view.findViewById(R.id.textOne);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.notificationOptions, 0, 0);

        if (notificationButton != null) {
            // setBackground exists from API 16; older releases fall back to the deprecated
            // setBackgroundDrawable with the same drawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notificationButton.setBackground(ta
                        .getDrawable(R.styleable.notificationOptions_backGroundImage));
            else
                notificationButton
                        .setBackgroundDrawable(ta
                                .getDrawable(R.styleable.notificationOptions_backGroundImage));
        }
        // Returns the TypedArray once the drawable has been read from it; it must not be used
        // after this.
        ta.recycle();
    }

    /*
     * set the message textview
     */
    public void setText(String label) {
        notificationTextView.setText(label);
    }

    /*
     * set the icon
     */
    public void setBackgroundImage(int backgroundImage) {
        // Replaces any background taken from XML with the given drawable resource id.
        notificationButton.setBackgroundResource(backgroundImage);
    }

}
