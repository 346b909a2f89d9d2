/*
 * Implements every SwipeListViewListener callback as a no-op, so a subclass overrides only the
 * ones it needs. onChangeSwipeMode returns -1, which SwipeListView reads as no per-row override,
 * so it falls back to its list-wide swipe mode.
 */
package com.quavilor.customview.swipelistview;

/**
 * SwipeListViewListener that does nothing; extend it and override the callbacks you need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    /**
     * action is the list's swipeActionRight or swipeActionLeft, chosen by the direction of the
     * opening.
     */
    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    /** @return -1 to use the list's own swipe mode */
    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    /**
     * SwipeListView calls this whenever its adapter reports changed or invalidated data, after it
     * has forgotten its open row.
     */
    @Override
    public void onListChanged() {
    }
}
