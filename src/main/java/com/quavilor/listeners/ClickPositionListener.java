package com.quavilor.listeners;

/**
 * Callback for a click on a list row, with its object id and position.
 */
public interface ClickPositionListener {

    void onClickChild(String objectId, int position);
}
