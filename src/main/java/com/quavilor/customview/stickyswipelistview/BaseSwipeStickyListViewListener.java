package com.quavilor.customview.stickyswipelistview;

import com.quavilor.customview.swipelistview.BaseSwipeListViewListener;

/**
 * Listener for StickyHeadersSwipeToDismissListView. Positions it receives are list rows:
 * each item takes two rows (its header row, then itself), so item index = position / 2.
 */
public class BaseSwipeStickyListViewListener extends BaseSwipeListViewListener {
}
