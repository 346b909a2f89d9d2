package com.quavilor.listeners;

/**
 * Callback to show or hide the kid selection mode.
 */
public interface KidSelection {

    void showKidSelection(Boolean isSelection);
}
