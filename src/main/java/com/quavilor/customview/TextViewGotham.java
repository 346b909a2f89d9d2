/*
 * A TextView that sets its font from bundled asset files when it is created. All three
 * constructors call init. The fonttype XML attribute picks one of the OpenSans or Avenir faces,
 * and a view with no attributes gets OpenSans Regular.
 */
package com.quavilor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavilor.R;

public class TextViewGotham extends TextView {
    public TextViewGotham(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TextViewGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextViewGotham(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * fonttype values 0–7 map to the cases below. Values 0, 4 and any value outside that range all
     * load OpenSans Regular.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextGotham);

            // When the attribute is absent, 0 is used, which is OpenSans Regular.
            int fontType = array.getInt(R.styleable.TextGotham_fonttype, 0);

            Typeface myTypeface;

            switch (fontType) {
                case 0:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
                    break;
                case 1:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
                    break;
                case 2:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
                    break;
                case 3:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
                    break;
                case 4:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
                    break;
                case 5:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Light.ttf");
                    break;
                case 6:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Medium.ttf");
                    break;
                case 7:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Heavy.ttf");
                    break;
                default:
                    myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
                    break;
            }
            setTypeface(myTypeface);

            // The TypedArray goes back to the system pool here and must not be read after this
            // line.
            array.recycle();
        } else {
            // Views created in code with only a Context arrive here and get OpenSans Regular.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }
}
