/*
 * Handles one touch gesture at a time. On ACTION_DOWN the pressed row and its front view are
 * recorded. shouldStartSwipe then decides from a mostly horizontal move past the touch slop
 * whether the gesture is a swipe, moveFront makes the front follow the finger within the allowed
 * range, and finishSwipe snaps it open or closed through animateFront. openedPosition and
 * openedRight describe the single open row; they are cleared when that row closes or the adapter's
 * data changes. Because rows are recycled, syncFronts reapplies each visible front's translation
 * and click handlers after every layout and scroll.
 */
package com.quavilor.customview.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavilor.R;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows slide sideways to reveal the actions laid out behind them.
 * A row's sliding part is its child with id frontLayout (else its last child, drawn on top);
 * whatever lies beneath is the back view. One row is open at a time.
 * Swipe modes: 0 none, 1 both directions, 2 right only, 3 left only.
 * The offsets are how much of the front view stays visible once opened.
 */
public class SwipeListView extends ListView {

    private static final int SWIPE_MODE_NONE = 0;
    private static final int SWIPE_MODE_RIGHT = 2;
    private static final int SWIPE_MODE_LEFT = 3;

    private SwipeListViewListener swipeListViewListener;
    /**
     * 1 means both directions and has no named constant; any value other than 0, 2 and 3 also
     * allows both directions.
     */
    private int swipeMode = 1;
    private int swipeActionLeft;
    private int swipeActionRight;
    private float offsetLeft;
    private float offsetRight;
    private long animationTime;
    private boolean swipeOpenOnLongPress = true;
    /**
     * Minimum horizontal travel in pixels before a move counts as a swipe.
     */
    private final int touchSlop;

    /**
     * A list position that counts the list's header views, the same numbering that pointToPosition
     * and getPositionForView use.
     */
    private int openedPosition = INVALID_POSITION;
    private boolean openedRight;

    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;
    private float startTranslation;
    /**
     * Fronts whose open or close animation is still running. syncFronts leaves these alone so it
     * does not jump them to their final translation mid-animation.
     */
    private final Set<View> animatingFronts = new HashSet<View>();

    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // After a data change the positions may no longer match, so the open row is forgotten.
            // Its front is reset to 0 by syncFronts on the next layout.
            openedPosition = INVALID_POSITION;
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final OnClickListener frontClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (position == INVALID_POSITION) {
                return;
            }
            // A tap on the open row only closes it. A tap on a closed row closes any other open
            // row and is reported as a front-view click.
            boolean wasOpen = position == openedPosition;
            closeOpenedItems();
            if (!wasOpen && swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(position);
            }
        }
    };

    private final OnLongClickListener frontLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getPositionForView(v);
            int mode = getSwipeMode(position);
            // Returning false leaves the long press to other handling. A long press opens a row
            // only when the feature is on, the row has a position, its mode allows swiping and it
            // is not already open.
            if (!swipeOpenOnLongPress || position == INVALID_POSITION || mode == SWIPE_MODE_NONE
                    || position == openedPosition) {
                return false;
            }
            closeOpenedItems();
            // A long press has no direction, so it opens to the right unless the row is left-only.
            boolean right = mode != SWIPE_MODE_LEFT;
            if (swipeListViewListener != null) {
                swipeListViewListener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
            }
            animateFront(v, position, true, right);
            return true;
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both defaults come from the platform; setAnimationTime can replace the duration.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's later changes from resetting this list's
        // open row.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /** Slides the open row, if any, back into place. */
    public void closeOpenedItems() {
        if (openedPosition == INVALID_POSITION) {
            return;
        }
        int position = openedPosition;
        openedPosition = INVALID_POSITION;
        // The row is looked up among the visible children. If it has scrolled off screen there is
        // no view, so onClosed is reported at once with no animation.
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : getFrontView(row);
        if (front != null) {
            animateFront(front, position, false, openedRight);
        } else if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, openedRight);
        }
    }

    /** Whether the row at this list position is one of the adapter's items (and so has a front view). */
    protected boolean isItemRow(int position) {
        // Leaves out the list's own header and footer views, which have no front to slide.
        // Subclasses can narrow this further.
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    private int getSwipeMode(int position) {
        // A negative value from the listener, such as the -1 from BaseSwipeListViewListener, means
        // the list-wide swipeMode applies.
        int mode = swipeListViewListener == null ? -1 : swipeListViewListener.onChangeSwipeMode(position);
        return mode < 0 ? swipeMode : mode;
    }

    private View getFrontView(View row) {
        View front = row.findViewById(R.id.frontLayout);
        // Without a frontLayout id, the last child is used because a ViewGroup draws later
        // children on top. A row with one child, or one that is not a ViewGroup, has no front and
        // cannot be swiped.
        if (front == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            front = group.getChildAt(group.getChildCount() - 1);
        }
        return front;
    }

    private float openTranslation(boolean right) {
        // In a 1000 px wide list with offsetRight 200, opening right moves the front to 800.
        // Opening left with offsetLeft 200 moves it to -800. Either way, 200 px of the front stays
        // in view.
        return right ? getWidth() - offsetRight : -(getWidth() - offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A ViewGroup sees ACTION_DOWN here first, so every gesture starts here. Returning
            // true on a qualifying move takes the rest of the gesture away from the children and
            // sends it to onTouchEvent.
            startGesture(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && shouldStartSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This check is also needed here because, when no child took the down event, later moves
        // reach onTouchEvent without passing through interception.
        if (!swiping && action == MotionEvent.ACTION_MOVE) {
            shouldStartSwipe(ev);
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                moveFront(ev.getX() - downX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishSwipe();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        swiping = false;
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        downFront = null;
        if (downPosition != INVALID_POSITION && isItemRow(downPosition)) {
            View row = getChildAt(downPosition - getFirstVisiblePosition());
            if (row != null) {
                downFront = getFrontView(row);
            }
        }
    }

    private boolean shouldStartSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (downFront == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The move must exceed the slop and be more horizontal than vertical. A move of 20 px
        // right and 30 px down stays with the list's scrolling.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean toRight = dx > 0;
        boolean opened = downPosition == openedPosition;
        int mode = getSwipeMode(downPosition);
        if (mode == SWIPE_MODE_NONE) {
            return false;
        }
        // An open row can only be swiped back the way it came, which closes it. A closed row can
        // only be swiped in a direction its mode allows.
        if (opened) {
            if (openedRight == toRight) {
                return false;
            }
        } else if ((mode == SWIPE_MODE_LEFT && toRight) || (mode == SWIPE_MODE_RIGHT && !toRight)) {
            return false;
        }

        swiping = true;
        if (!opened) {
            closeOpenedItems();
        }
        // Cancelling any running animation and starting from the current translation lets the
        // finger catch a row mid-animation without a jump.
        downFront.animate().cancel();
        animatingFronts.remove(downFront);
        startTranslation = downFront.getTranslationX();
        if (swipeListViewListener != null) {
            if (opened) {
                swipeListViewListener.onStartClose(downPosition, openedRight);
            } else {
                swipeListViewListener.onStartOpen(downPosition, toRight ? swipeActionRight : swipeActionLeft, toRight);
            }
        }
        // the list itself must neither scroll nor treat this touch as a tap
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Stops ancestor views from taking over the horizontal drag for the rest of the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void moveFront(float dx) {
        float x = startTranslation + dx;
        float min = 0;
        float max = 0;
        // An open row moves only between its open translation and 0. A closed row moves between
        // the open translations its mode allows, so a right-only row never goes below 0.
        if (downPosition == openedPosition) {
            if (openedRight) {
                max = openTranslation(true);
            } else {
                min = openTranslation(false);
            }
        } else {
            int mode = getSwipeMode(downPosition);
            if (mode != SWIPE_MODE_RIGHT) {
                min = openTranslation(false);
            }
            if (mode != SWIPE_MODE_LEFT) {
                max = openTranslation(true);
            }
        }
        x = Math.max(min, Math.min(max, x));
        downFront.setTranslationX(x);
        if (swipeListViewListener != null) {
            swipeListViewListener.onMove(downPosition, x);
        }
    }

    private void finishSwipe() {
        swiping = false;
        float x = downFront.getTranslationX();
        boolean wasOpen = downPosition == openedPosition;
        // An open row keeps its side. Otherwise the side is taken from where the front ended up.
        boolean right = wasOpen ? openedRight : x > 0;
        // The row opens if it was dragged past half the open distance. With an open translation of
        // 800, releasing at 450 opens the row and releasing at 350 closes it.
        boolean open = x != 0 && Math.abs(x) > Math.abs(openTranslation(right)) / 2;
        if (!open && wasOpen) {
            // The open state is cleared at once, so taps and syncFronts do not treat the row as
            // open while it animates shut.
            openedPosition = INVALID_POSITION;
        }
        animateFront(downFront, downPosition, open, right);
    }

    private void animateFront(final View front, final int position, final boolean open, final boolean right) {
        if (open) {
            // The open state is set when the animation starts, not when it ends, so a gesture
            // during the animation already sees the row as open.
            openedPosition = position;
            openedRight = right;
        }
        animatingFronts.add(front);
        front.animate().cancel();
        front.animate().translationX(open ? openTranslation(right) : 0).setDuration(animationTime)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // onOpened or onClosed fires only when the animation ends, with the
                        // position and side captured when it started.
                        animatingFronts.remove(front);
                        if (swipeListViewListener != null) {
                            if (open) {
                                swipeListViewListener.onOpened(position, right);
                            } else {
                                swipeListViewListener.onClosed(position, right);
                            }
                        }
                    }
                });
    }

    /** Puts recycled rows in the state of the position they now show, and wires their front views. */
    private void syncFronts() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (!isItemRow(position)) {
                continue;
            }
            View front = getFrontView(getChildAt(i));
            if (front == null) {
                continue;
            }
            front.setOnClickListener(frontClickListener);
            // The long-click handler also checks the flag itself, so turning the flag off takes
            // effect even on fronts wired earlier.
            if (swipeOpenOnLongPress) {
                front.setOnLongClickListener(frontLongClickListener);
            }
            // The front under the finger and any animating front keep their motion. Every other
            // front gets the translation of the position it now shows, which is the open offset
            // only for openedPosition.
            if ((swiping && front == downFront) || animatingFronts.contains(front)) {
                continue;
            }
            front.setTranslationX(position == openedPosition ? openTranslation(openedRight) : 0);
        }
    }

    @Override
    protected void layoutChildren() {
        // Layout and scrolling can both move recycled rows to new positions, so fronts are synced
        // after each.
        super.layoutChildren();
        syncFronts();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        syncFronts();
    }
}
