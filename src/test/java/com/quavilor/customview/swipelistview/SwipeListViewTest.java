/*
 * Shows a SwipeListView over three PickDrop people (Asha, Ravi, Meena) in a Robolectric activity,
 * then drives the second row by synthetic touch events or direct clicks. The swipe listener and
 * the adapter's delete callback both append short strings to one shared events list. Each test
 * checks that list's toString, so the exact text and the order of callbacks both matter. Setup
 * idles the main looper after setContentView so that layout has run and getChildAt returns real
 * rows.
 */
package com.quavilor.customview.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quavilor.R;
import com.quavilor.listeners.JuniorPickDropListener;
import com.quavilor.model.PickDrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The pick-up/drop list: swiping a row left opens it, a tap on a row is reported, delete removes the person. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

    /**
     * A fresh list for each test, compared whole, e.g. "[opened 1 false]"; a callback that fires
     * twice would show up as a second entry.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<PickDrop> people = new ArrayList<PickDrop>();
    private SwipeListView list;

    @Before
    public void showThePickUpListAsTheScreenDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id and the name are the same string, so the delete log entry reads "delete Ravi" for
        // row 1.
        for (String name : new String[]{"Asha", "Ravi", "Meena"}) {
            PickDrop person = new PickDrop();
            person.setPickDropId(name);
            person.setName(name);
            people.add(person);
        }
        list = new SwipeListView(activity);
        list.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                events.add("opened " + position + " " + toRight);
            }

            @Override
            public void onClickFrontView(int position) {
                events.add("clicked " + position);
            }
        });
        list.setSwipeMode(3);
        list.setSwipeActionLeft(0);
        list.setSwipeActionRight(3);
        // Scaling by density turns 175 dp into pixels, so the offset is the same physical size on
        // any screen.
        list.setOffsetLeft(175 * activity.getResources().getDisplayMetrics().density);
        list.setAnimationTime(500);
        list.setSwipeOpenOnLongPress(false);
        list.setAdapter(new ItemAdapter(activity, R.layout.custom_row, people, new JuniorPickDropListener() {
            @Override
            public void onModify(PickDrop pickDrop) {
            }

            @Override
            public boolean onDelete(PickDrop pickDrop) {
                events.add("delete " + pickDrop.getName());
                // Returning true accepts the delete; the deletion test expects the row to be gone
                // afterwards.
                return true;
            }
        }, true));
        activity.setContentView(list);
        // Without this idle, no layout has run and getChildAt(1) would return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingARowLeftOpensThatRow() {
        View row = list.getChildAt(1);
        // Aims at the vertical middle of row 1, and 10 px inside the list's right edge so that a
        // leftward drag has room.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 20 ms apart, each 60 px further left: x-60, x-120, x-180, x-240; the UP at
        // t+100 ends the drag at 240 px left of the start.
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 240, y, 0));
        // Runs the looper one second ahead, past the 500 ms animation time set in setup, so the
        // open callback has fired before the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // false for toRight because the drag went leftward.
        assertEquals("[opened 1 false]", events.toString());
    }

    @Test
    public void tappingARowReportsItsPosition() {
        // performClick on the front layout goes around touch handling and calls its click listener
        // directly.
        list.getChildAt(1).findViewById(R.id.frontLayout).performClick();

        assertEquals("[clicked 1]", events.toString());
    }

    @Test
    public void deletingAPersonTheScreenAcceptsRemovesTheRow() {
        list.getChildAt(1).findViewById(R.id.swipe_delete).performClick();
        // Lets any work posted by the delete run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[delete Ravi]", events.toString());
        assertEquals(2, list.getCount());
        // Removing Ravi shifts Meena from position 2 to position 1.
        assertEquals("Meena", ((PickDrop) list.getItemAtPosition(1)).getName());
    }
}
