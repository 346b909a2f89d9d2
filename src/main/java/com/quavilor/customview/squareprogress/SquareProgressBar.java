/*
 * An ImageView that centres its drawable, scaling it down only when it does not fit, and draws a
 * rectangular outline over the image. Both constructors call init, which sets a stroke style, a 3
 * dp width and a default colour. setHoloColor swaps the colour and invalidates the view so onDraw
 * repaints the frame.
 */
package com.quavilor.customview.squareprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square file-type icon framed by a coloured outline (used by ProgressDownloader).
 */
public class SquareProgressBar extends ImageView {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareProgressBar(Context context) {
        super(context);
        init();
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * @param resId drawable shown inside the square
     */
    public void setImage(int resId) {
        setImageResource(resId);
    }

    /**
     * @param colorResId colour resource of the outline
     */
    public void setHoloColor(int colorResId) {
        // The argument is a colour resource id, not a colour value, so it is resolved through the
        // resources first.
        outlinePaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width.
        // With a 6 px stroke the edges sit at 3 px, and the whole line stays inside the view.
        float half = outlinePaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
    }
}
