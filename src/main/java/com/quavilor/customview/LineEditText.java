/*
 * Draws light grey ruled lines one line height apart under the text, filling the field's height
 * even when it holds fewer lines than fit.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn on ruled lines: a line under every line of text (a single underline for one-line fields).
 */
public class LineEditText extends EditText {

    private final Rect lineBounds = new Rect();
    private final Paint linePaint = new Paint();

    public LineEditText(Context context) {
        super(context);
        init();
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Lines to draw are the larger of the text's line count and the lines that fit in the
        // padded height: 300 px inside the padding with 50 px lines gives 6, or 8 if the text has
        // 8. Math.max(1, …) keeps the division away from zero.
        int visibleLines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, lineHeight));
        int baseline = getLineBounds(0, lineBounds);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight() + getScrollX();
        for (int i = 0; i < visibleLines; i++) {
            // Each line sits one pixel below the descent of its text line, starting from the first
            // line's baseline.
            float y = baseline + getPaint().descent() + 1;
            canvas.drawLine(left, y, right, y, linePaint);
            baseline += lineHeight;
        }
        // The text is drawn after the lines so it sits on top of them.
        super.onDraw(canvas);
    }
}
