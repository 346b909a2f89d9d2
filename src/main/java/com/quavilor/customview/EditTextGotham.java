/*
 * Shows an EditText in a bundled asset font picked by an integer styled attribute, defaulting to
 * OpenSans regular. Each constructor calls the superclass first and then init, which reads the
 * attribute, loads the matching font from assets and applies it.
 */
package com.quavilor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavilor.R;

public class EditTextGotham extends EditText {

    public EditTextGotham(Context context) {
        super(context);
        // Passing null attrs makes init skip attribute reading and apply the regular font
        // directly.
        init(context,null);
    }

    public EditTextGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public EditTextGotham(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views built in code without attributes take the else branch and always get OpenSans
        // regular.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextGotham);
            // A missing attribute reads as 0, which maps to regular. Values with no case, such as
            // 4, 8 or negatives, fall to default and also get regular.
            int fontType = a.getInt(R.styleable.TextGotham_fonttype, 0);
            Typeface font = null;
            switch (fontType) {
                case 0:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Regular.ttf");
                    break;
                case 3:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Bold.ttf");
                    break;
                case 1:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Light.ttf");
                    break;
                case 2:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Semibold.ttf");
                    break;
                case 5:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Avenir-Light.ttf");
                    break;
                case 6:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Avenir-Medium.ttf");
                    break;
                case 7:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/Avenir-Heavy.ttf");
                    break;
                default:
                    font = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/OpenSans-Regular.ttf");
                    break;
            }
            setTypeface(font);
            // Recycling returns the TypedArray to the framework pool, so it must not be read after
            // this call.
            a.recycle();
        } else
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf"));
    }
}
