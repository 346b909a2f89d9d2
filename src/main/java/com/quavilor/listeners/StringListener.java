package com.quavilor.listeners;

/**
 * Callback with a string picked in a list (e.g. a URL).
 */
public interface StringListener {

    void onClickString(String string);
}
