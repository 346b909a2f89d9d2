/*
 * Builds on the font-choosing EditText, replacing its background with a no-border drawable and
 * preparing a dark grey stroke paint. Before the standard drawing, onDraw reads each text line's
 * bounds into one reused Rect.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.quavilor.R;

public class EditTextWithoutBorder extends EditTextGotham {
    private Rect mRect;
    private Paint mPaint;
    public EditTextWithoutBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(context.getResources().getDrawable(R.drawable.edit_text_no_border));
        } else {
            this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_text_no_border));
        }
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(context.getResources().getColor(R.color.darkgrey));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        // The single Rect is reused so drawing allocates nothing per frame.
        Rect r = mRect;

        for (int i = 0; i < count; i++) {
            getLineBounds(i, r);
        }
        super.onDraw(canvas);
    }
}
