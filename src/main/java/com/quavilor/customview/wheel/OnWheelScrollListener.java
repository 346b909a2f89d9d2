package com.quavilor.customview.wheel;

/**
 * Told when the user starts and stops turning an AbstractWheel.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    /** Called once the wheel has settled on its new current item. */
    void onScrollingFinished(AbstractWheel wheel);
}
