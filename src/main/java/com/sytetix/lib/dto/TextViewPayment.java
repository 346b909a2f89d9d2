/*
 * A TextView that sets its typeface from font files in the app assets. When the view comes from
 * XML, the font is chosen by the fonttype attribute of the TextGotham styleable. All three
 * constructors go through init, and the code-only constructor passes null attributes, so it always
 * gets OpenSans Regular.
 */
package com.sytetix.lib.dto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytetix.lib.activity.R;

public class TextViewPayment extends TextView {

	public TextViewPayment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public TextViewPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TextViewPayment(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextGotham);
			// A missing fonttype reads as 0, which selects OpenSans Regular. A value of 4, or
			// anything above 7, also falls to Regular through the default branch. For example,
			// fonttype 6 loads Avenir-Medium.
			int typefaceValue = a.getInt(R.styleable.TextGotham_fonttype, 0);
			Typeface typeface;
			switch (typefaceValue) {
			/* Open Sans */
			case 0:
				// Each call loads the font file from assets again, so every instance builds its
				// own Typeface.
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
				break;
			case 1:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
				break;
			case 2:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
				break;
			case 3:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
				break;
				/* Avenir */
			case 5:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Light.ttf");
				break;
			case 6:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Medium.ttf");
				break;
			case 7:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir-Heavy.ttf");
				break;
			default:
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
				break;
			}
			setTypeface(typeface);
			a.recycle();
		} else
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
	}
}
