/*
 * Button that sets its typeface from a font file in the app assets, chosen by the integer fonttype
 * attribute of the TextGotham styleable. All three constructors funnel into init. Buttons built
 * without attributes, or with an unmapped value, get the regular OpenSans face. A new Typeface is
 * loaded from assets on every construction.
 */
package com.quavilor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavilor.R;

public class ButtonGotham extends Button {
    public ButtonGotham(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ButtonGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonGotham(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Runs after the superclass constructor so that getContext and setTypeface work on a fully
     * built Button.
     */
    private void init(Context context, AttributeSet attrs) {
        Typeface customFont = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TextGotham);
            // Defaults to 0, the regular OpenSans face, when the attribute is not set in XML.
            int fontType = a.getInt(R.styleable.TextGotham_fonttype, 0);
            switch (fontType) {
                case 0:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/OpenSans-Regular.ttf");
                    break;
                case 1:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/OpenSans-Light.ttf");
                    break;
                case 2:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/OpenSans-Semibold.ttf");
                    break;
                case 3:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/OpenSans-Bold.ttf");
                    break;
                // No case exists for 4, so a fonttype of 4, or any value above 7 or below 0, falls
                // through to the default regular face.
                case 5:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/Avenir-Light.ttf");
                    break;
                case 6:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/Avenir-Medium.ttf");
                    break;
                case 7:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/Avenir-Heavy.ttf");
                    break;
                default:
                    customFont = Typeface.createFromAsset(getContext()
                            .getAssets(), "fonts/OpenSans-Regular.ttf");
                    break;

            }
            // Returns the TypedArray to the framework after its last read; it must not be used
            // after this line.
            a.recycle();
        } else {
            // Reached from the context-only constructor, which passes null attributes.
            customFont = Typeface.createFromAsset(getContext()
                    .getAssets(), "fonts/OpenSans-Regular.ttf");
        }
        // customFont is assigned on every branch above before it is applied here.
        setTypeface(customFont);
    }
}
