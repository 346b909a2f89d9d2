/*
 * Draws a horizontal row of dots in which one filled dot moves back and forth while the others use
 * a translucent paint. A Runnable on a Handler advances the index every 300 ms and calls
 * invalidate, and onDraw paints the row from that index. Animation starts during construction; it
 * pauses when the view is detached and resumes on reattach if isRunning is still true.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quavilor.R;

public class DotsProgressBar extends View {
    private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private Handler mHandler = new Handler();
    private int mIndex = 0;
    /**
     * Gap in pixels between neighbouring dots.
     */
    private int margin = 4;
    private int mDotCount = 3;
    private boolean isRunning = false;
    /**
     * Direction of travel: +1 moves right and -1 moves left.
     */
    private int step = 1;
    private int widthSize, heightSize;

    // Moves the highlighted dot back and forth across the row
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // With 3 dots, the sequence after start is 0,1,2, then 3 overshoots and becomes 1
            // moving left, then 0, then -1 becomes 1 moving right, so 0,1,2,1,0,1,2 and so on.
            // With a single dot the index stays at 0.
            mIndex += step;
            if (mIndex < 0) {
                mIndex = 1;
                step = 1;
            } else if (mIndex > mDotCount - 1) {
                if (mDotCount - 2 >= 0) {
                    mIndex = mDotCount - 2;
                    step = -1;
                } else {
                    mIndex = 0;
                    step = 1;
                }

            }
            invalidate();
            mHandler.postDelayed(this, 300);
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isRunning() {
        return isRunning;
    }

    private void init(Context context) {
        mRadius = context.getResources().getDimension(R.dimen.circle_indicator_radius);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.black));
        mPaint.setStyle(Paint.Style.FILL);
        // 0x33000000 is ARGB black at an alpha of 0x33, so the unselected dots are faint.
        mPaint.setColor(0x33000000);
        start();
    }

    public void setBackGroundColor(int color) {
        mPaint.setColor(color);
    }

    public void setDotsCount(int dotsCount) {
        // This takes effect on the next tick and draw; the index is not reset, and the bounce
        // bounds catch an out-of-range index.
        mDotCount = dotsCount;
    }

    public void start() {
        isRunning = true;
        // Starting at -1 makes the first tick land on index 0 when step is 1. step is not reset
        // here, so a restart while moving left first goes to -2, which is corrected to 1.
        mIndex = -1;
        // Removing callbacks first keeps repeated start calls from queueing parallel runnables
        // that would speed up the animation.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    public void stop() {
        isRunning = false;
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isRunning) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isRunning is left unchanged, so onAttachedToWindow resumes a running animation.
        mHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is one dot diameter plus vertical padding, and the width takes the parent's size
        // whatever the mode. The radius is cast before doubling, so a radius of 5.6 gives 10.
        heightSize = (int) mRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This centres the dots plus their gaps, and the result is used as the first dot's centre.
        // For example, width 100, 3 dots, radius 5 and margin 4 give (100-30-8)/2 = 31, with
        // centres at 31, 45 and 59.
        float currentX = (widthSize - mDotCount * mRadius * 2 - (mDotCount - 1) * margin) / 2;
        float currentY = heightSize / 2;

        for (int i = 0; i < mDotCount; i++) {
            if (i == mIndex) {
                canvas.drawCircle(currentX, currentY, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(currentX, currentY, mRadius, mPaint);
            }
            currentX += mRadius * 2 + margin;
        }
    }
}
