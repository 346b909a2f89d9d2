/*
 * The wheel's state is currentItem plus scrollOffset, and turnBy is the one place that moves both,
 * stepping currentItem whenever the offset passes half a row. Drags call turnBy directly from the
 * GestureDetector. Flings, taps and the final settle instead run a Scroller, which scrollStep
 * polls each animation frame and turns into turnBy steps. When the Scroller is done, scrollStep
 * settles any leftover offset back to 0 and then ends the scrolling session, notifying listeners.
 * Row height follows the adapter's text size, and measuring, touch maths and drawing all use
 * getItemHeight.
 */
package com.quavilor.customview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: drag, fling or tap to turn it; it settles with one item centred
 * between two lines, which is the current item.
 */
public class AbstractWheel extends View {

    /**
     * The wheel is five rows tall, and the middle row is the current item.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION_MS = 250;

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    /** How far, in pixels, the wheel is turned past the current item (positive = towards the next items). */
    private float scrollOffset;
    private boolean scrolling;
    /**
     * The Scroller's y at the previous frame. Each scroll starts the Scroller at 0, so the
     * difference is the distance to turn in this frame.
     */
    private int lastScrollerY;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // A fling that reaches an end is stopped instead of pushing against the limit.
                if (turnBy(y - lastScrollerY)) {
                    scroller.forceFinished(true);
                }
                lastScrollerY = y;
                // Reposts itself while the Scroller runs. Once it finishes, the next run either
                // settles or ends the session.
                postOnAnimation(this);
            } else if (Math.abs(scrollOffset) >= 1) {
                settleTo(0);
            } else {
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    // Iterates over a copy, so a listener can add listeners during its callback.
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(AbstractWheel.this);
                    }
                }
            }
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle in progress so the finger takes over.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous finger y minus the current one, so dragging up gives
                // positive values and turns towards later items.
                turnBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                // The velocity is negated to match turnBy's sign. The fling may cover the whole
                // list's height in either direction, and turnBy stops it at the ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -getItemHeight() * getItemsCount(),
                        getItemHeight() * getItemsCount());
                postOnAnimation(scrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap's distance from the centre into rows, rounded. With 60 px rows,
                // a tap 100 px below centre gives round(1.67) = 2, so the wheel moves two items
                // on, clamped to the list.
                int rows = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
                int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + rows));
                if (target != currentItem) {
                    startScrolling();
                    // settleTo subtracts the current offset, so the wheel lands exactly on the
                    // target row.
                    settleTo((target - currentItem) * getItemHeight());
                }
                return true;
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        scroller.forceFinished(true);
        scrollOffset = 0;
        // Keeps the index inside the new adapter's range. An empty adapter gives min(index, -1) =
        // -1, then 0.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Without an adapter the count is unknown, so only negative indexes are clamped.
        currentItem = viewAdapter == null ? Math.max(0, index) : Math.max(0, Math.min(index, getItemsCount() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // Row height is 1.6 times the font's line spacing, and at least 1 px so the row maths
        // never divides by zero.
        return Math.max(1, (int) (textPaint.getFontSpacing() * 1.6f));
    }

    private void updateTextPaint() {
        // 24 sp is used without an adapter. The size is reapplied before every measure and draw so
        // a changed adapter text size is picked up.
        int sizeSp = viewAdapter == null ? 24 : viewAdapter.getTextSize();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                getResources().getDisplayMetrics()));
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Scrolls smoothly by the given distance on top of the current offset. */
    private void settleTo(float distanceFromCurrentItem) {
        scroller.forceFinished(true);
        lastScrollerY = 0;
        // Worked example with an offset of 10: settleTo(60) scrolls 50 px and lands one row on,
        // while settleTo(0) scrolls -10 px back onto the current item.
        scroller.startScroll(0, 0, 0, Math.round(distanceFromCurrentItem - scrollOffset), SETTLE_DURATION_MS);
        postOnAnimation(scrollStep);
    }

    /** @return true when the wheel hit one of its ends */
    private boolean turnBy(float dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        scrollOffset += dy;
        // Crossing half a row moves to the neighbouring item and makes the offset relative to it.
        // With 60 px rows, an offset of 35 becomes the next item with an offset of -25. The loops
        // cover moves longer than one row and stop at the first and last items.
        while (scrollOffset >= itemHeight / 2f && currentItem < count - 1) {
            currentItem++;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset <= -itemHeight / 2f && currentItem > 0) {
            currentItem--;
            scrollOffset += itemHeight;
        }
        // a little give at both ends
        float limited = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
        // In mid-list the loops already leave the offset within half a row. At either end they
        // cannot step further, so the clamp cuts the offset to half a row; a cut signals the end
        // to the caller.
        boolean atEnd = limited != scrollOffset;
        scrollOffset = limited;
        invalidate();
        return atEnd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // Keeps parent views from taking over the vertical drag.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release with no fling or settle running, one scrollStep run settles the leftover
        // offset, or ends the session if the wheel is already aligned. A fling or tap on this same
        // event has already started the Scroller, so nothing is posted twice.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            postOnAnimation(scrollStep);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateTextPaint();
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                textWidth = Math.max(textWidth, textPaint.measureText(text, 0, text.length()));
            }
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        // The height fits five rows plus padding; the width above fits the widest item text.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTextPaint();
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Only the horizontal part of the adapter's gravity is used. Anything other than left or
        // right centres the text.
        int gravity = viewAdapter.getTextGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (gravity == Gravity.LEFT) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (gravity == Gravity.RIGHT) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
            x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        }
        // Ascent is negative, so half of ascent plus descent is the offset from the baseline to
        // the text's middle. Subtracting it centres each row's text on its y.
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
        // Three rows are drawn on each side of the current one, one more than half the visible
        // rows, so a row sliding in at an edge is already drawn while scrolling. Any row whose
        // text is null is skipped.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Each row's centre is shifted by the offset. With 60 px rows and an offset of 15, the
            // current item's centre sits 15 px above the middle.
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            // Opacity fades with distance from the centre, from 255 at the middle down to 63 at
            // half the view's height or beyond.
            textPaint.setAlpha((int) (255 * (1f - 0.75f * distance)));
            canvas.drawText(text, 0, text.length(), x, y - textCenter, textPaint);
        }
    }
}
