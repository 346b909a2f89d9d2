package com.quavilor.listeners;

/**
 * Callback to remove a group or a group member shown in a list.
 */
public interface JuniorGroupRemoveListener {

    void onDelete(Object object);
}
