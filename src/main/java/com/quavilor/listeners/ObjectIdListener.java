package com.quavilor.listeners;

/**
 * Callback with the id of the item that was picked in a list.
 */
public interface ObjectIdListener {

    void listViewCallback(String id);
}
