/*
 * Wraps a sectioned adapter in an inner adapter that doubles its rows. Even row positions are
 * header slots, which show a header only where the header id changes; odd positions are the real
 * items. Overriding isItemRow limits the inherited swipe handling to the odd rows. After the
 * normal children are drawn, dispatchDraw draws a separate header view for the section at the top,
 * and the next section's header pushes it upward as it arrives. setAdapter unregisters the
 * previous wrapper from its source before building a new one.
 */
package com.quavilor.customview.stickyswipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.quavilor.customview.swipelistview.SwipeListView;

/**
 * Swipe list whose items are grouped under section headers; the header of the section at the
 * top stays pinned while scrolling. Each item is shown as two rows, its header row (empty
 * unless a new section starts there) and the item itself, so item index = row position / 2.
 */
public class StickyHeadersSwipeToDismissListView extends SwipeListView {

    private StickyHeadersSwipeToDismissAdapter stickyAdapter;
    /**
     * Passed back to the adapter as convertView on every draw, so the pinned header can be rebound
     * instead of rebuilt each frame. It is reset to null when the adapter changes.
     */
    private View stickyHeader;
    private HeaderRowsAdapter headerRowsAdapter;

    public StickyHeadersSwipeToDismissListView(Context context) {
        super(context);
    }

    public StickyHeadersSwipeToDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyHeadersSwipeToDismissAdapter adapter) {
        stickyAdapter = adapter;
        stickyHeader = null;
        if (headerRowsAdapter != null) {
            // Without this, the old wrapper would stay registered on the previous adapter and keep
            // forwarding its changes.
            headerRowsAdapter.release();
        }
        headerRowsAdapter = adapter == null ? null : new HeaderRowsAdapter(adapter);
        super.setAdapter(headerRowsAdapter);
    }

    @Override
    protected boolean isItemRow(int position) {
        // After the list's own header views, rows alternate between header slot and item. With no
        // list header views, position 0 is a header slot, 1 is item 0 and 3 is item 1, so only odd
        // offsets can be swiped.
        return super.isItemRow(position) && (position - getHeaderViewsCount()) % 2 == 1;
    }

    private boolean startsSection(int item) {
        // Item 0 always starts a section. Otherwise a section begins wherever the header id
        // differs from the previous item's, so ids 5, 5, 7 give sections starting at items 0 and
        // 2.
        return item == 0 || stickyAdapter.getHeaderId(item) != stickyAdapter.getHeaderId(item - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View firstRow = getChildAt(0);
        // Nothing is pinned before the first child is laid out, or while the sectioned adapter is
        // empty.
        if (stickyAdapter == null || firstRow == null || stickyAdapter.getCount() == 0) {
            return;
        }
        // Positions are counted from after the list's own header views. A negative value means a
        // list header view is still at the top, so no header is pinned.
        int firstRowPosition = getFirstVisiblePosition() - getHeaderViewsCount();
        if (firstRowPosition < 0) {
            return;
        }
        // Row 7 belongs to item 3. The min keeps the index inside the adapter when a footer row is
        // the first visible row.
        int item = Math.min(firstRowPosition / 2, stickyAdapter.getCount() - 1);
        // When the top row is the header slot that starts a section and has not yet scrolled above
        // the top padding, the real header is already showing in place, so no copy is drawn.
        if (firstRowPosition % 2 == 0 && startsSection(item) && firstRow.getTop() >= getPaddingTop()) {
            return; // the section's own header is fully in view
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader = stickyAdapter.getHeaderView(item, stickyHeader, this);
        if (stickyHeader.getLayoutParams() == null) {
            stickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The pinned header is never added as a child, so it is measured at the list's inner width
        // and whatever height it needs, then laid out at the origin by hand before drawing.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, headerHeight);

        // the next section's header pushes the pinned one up
        int offset = 0;
        // Finds the first visible header slot below the top that starts a later section. offset is
        // that slot's distance below the pinned header's bottom, capped at 0. With a 40 px header
        // and the next slot 30 px below the top padding, offset is -10 and the pinned header is
        // drawn 10 px higher.
        for (int i = 1; i < getChildCount(); i++) {
            int rowPosition = firstRowPosition + i;
            int rowItem = rowPosition / 2;
            if (rowPosition % 2 == 0 && rowItem > item && rowItem < stickyAdapter.getCount() && startsSection(rowItem)) {
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - headerHeight);
                break;
            }
        }

        canvas.save();
        // The clip hides the part of the pinned header pushed above the top padding. save and
        // restore keep the clip and the translation away from later drawing.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Shows the wrapped adapter as header row + item row for every item. */
    private class HeaderRowsAdapter extends BaseAdapter {

        private final StickyHeadersSwipeToDismissAdapter adapter;
        /**
         * Kept so release can unregister exactly this observer.
         */
        private DataSetObserver observer;

        HeaderRowsAdapter(StickyHeadersSwipeToDismissAdapter adapter) {
            this.adapter = adapter;
            // Changes in the source adapter are re-announced as changes to this wrapper, which is
            // the adapter the list actually observes.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // Two rows per item, so 3 items make 6 rows.
            return adapter.getCount() * 2;
        }

        @Override
        public Object getItem(int position) {
            return position % 2 == 1 ? adapter.getItem(position / 2) : null;
        }

        @Override
        public long getItemId(int position) {
            return position % 2 == 1 ? adapter.getItemId(position / 2) : -1;
        }

        @Override
        public int getViewTypeCount() {
            // Header slots get one extra view type numbered after the source's types. If the
            // source uses types 0 and 1, header slots use type 2, so a header slot is never
            // recycled as an item row.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2 == 1 ? adapter.getItemViewType(position / 2) : adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header slots are disabled so they cannot be clicked or selected, which is why
            // areAllItemsEnabled returns false.
            return position % 2 == 1 && adapter.isEnabled(position / 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position / 2;
            if (position % 2 == 1) {
                return adapter.getView(item, convertView, parent);
            }
            // A header slot is a FrameLayout whose only child is the section header. Slots that do
            // not start a section keep that child but mark it GONE, so it takes no space.
            FrameLayout headerRow = convertView instanceof FrameLayout ? (FrameLayout) convertView
                    : new FrameLayout(parent.getContext());
            View oldHeader = headerRow.getChildCount() > 0 ? headerRow.getChildAt(0) : null;
            if (startsSection(item)) {
                View header = adapter.getHeaderView(item, oldHeader, headerRow);
                // The child is replaced only when the adapter returns a different view, so a
                // reused header is not removed and added again.
                if (header != oldHeader) {
                    headerRow.removeAllViews();
                    headerRow.addView(header);
                }
                // Needed because a recycled slot may have hidden this child for a non-starting
                // item earlier.
                header.setVisibility(VISIBLE);
            } else if (oldHeader != null) {
                oldHeader.setVisibility(GONE);
            }
            return headerRow;
        }
    }
}
