/*
 * Feeds every touch event to a GestureDetector before the ViewPager handles it as usual, and
 * reports a single tap as a click on the current item's index. The detector only observes:
 * dispatchTouchEvent returns the pager's own result, so paging and children's touch handling are
 * unchanged.
 */
package com.quavilor.customview.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a tap on its current page.
 */
public class ClickableViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null) {
                    // This reports the current item, not whatever page lies under the finger.
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                // dispatchTouchEvent ignores the detector's result, so this return value has no
                // effect.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events are seen at dispatch level, so taps are detected even when a child view consumes
        // them.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
