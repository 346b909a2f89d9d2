package com.quavilor.customview.fancybutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used for the delete action of the teacher replacement list; its look comes from the layout.
 */
public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
