package com.quavilor.listeners;

import com.parse.ParseObject;

/**
 * Callback with the ParseObject that was picked in a list.
 */
public interface ParseObjectListener {

    void listViewCallback(ParseObject object);
}
