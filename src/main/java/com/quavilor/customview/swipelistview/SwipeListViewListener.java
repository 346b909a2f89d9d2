package com.quavilor.customview.swipelistview;

public interface SwipeListViewListener {

	/**
	 * Called when open animation finishes
	 *
	 * @param position
	 *            Position of the item
	 * @param toRight
	 *            If should be opened toward the right
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when close animation finishes
	 *
	 * @param position
	 *            Position of the item
	 * @param fromRight
	 *            If open from right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when a swipe animation finishes
	 *
	 * @param position
	 *            Position of the item
	 * @param x
	 *            Current position of the swiped item
	 */
	void onMove(int position, float x);

	/**
	 * Called when the first list item is in "checked" state (marked to be
	 * dismissed)
	 */
	void onFirstListItem();

	/**
	 * Called when the last list item is in "checked" state (marked to be
	 * dismissed)
	 */
	void onLastListItem();

	/**
	 * Called when the list changed it state to "start open"
	 *
	 * @param position
	 *            Position of the item
	 * @param action
	 *            Swipe action
	 * @param right
	 *            If should be opened toward the right
	 */
	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	/**
	 * Called to determine the kind of swipe that will be used
	 *
	 * @param position
	 */
	int onChangeSwipeMode(int position);

	/**
	 * Called when the user has clicked on the front view
	 *
	 * @param position
	 */
	void onClickFrontView(int position);

	/**
	 * Called when the user has clicked on the back view
	 *
	 * @param position
	 */
	void onClickBackView(int position);

	/**
	 * Called when the user notifies about a choice event (item selecion,
	 * unselection)
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when the user switch to choice mode
	 */
	void onChoiceStarted();

	/**
	 * Called when the user has closed the choice mode
	 */
	void onChoiceEnded();

	/**
	 * Called when the user is going to close an item or items by dismiss action
	 *
	 * @param reverseSortedPositions
	 *            All positions are sorted in descending order for convenience
	 */
	void onDismiss(int[] reverseSortedPositions);
	
	/**
	 * Called when the list have changed.
	 */
	void onListChanged();
}
