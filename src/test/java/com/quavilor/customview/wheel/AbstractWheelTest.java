/*
 * Places an AbstractWheel with four reminder choices at full width and wrapped height in a
 * FrameLayout, starting at item 0. A scrolling listener copies the current item into picked when
 * scrolling finishes. The test taps below the centre and expects the wheel to settle on item 2 and
 * report it. Because picked starts at -1, the assert fails if the listener is never called.
 */
package com.quavilor.customview.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The compose screen's reminder wheel: the item the user turns it to is what its scrolling listener reads. */
@RunWith(RobolectricTestRunner.class)
public class AbstractWheelTest {

    private int picked = -1;

    @Test
    public void tappingTwoRowsBelowSettlesThereAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractWheel wheel = new AbstractWheel(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity,
                Arrays.asList("At the time", "5 min before", "15 min before", "1 hour before"));
        adapter.setTextSize(20);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                picked = w.getCurrentItem();
            }
        });
        // Runs layout first so that getHeight is non-zero when the tap point is computed.
        shadowOf(Looper.getMainLooper()).idle();

        // Nine tenths of the height: for a 500 px wheel this is 250 + 200 = 450; the test expects
        // that point to lie two items below the centred one.
        float y = wheel.getHeight() / 2f + 2 * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // DOWN and UP at the same point 50 ms apart, with no move between them, make a tap rather
        // than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of looper time lets the settling scroll finish and onScrollingFinished fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, picked);
        assertEquals(2, wheel.getCurrentItem());
    }
}
