package com.quavilor.listeners;

import com.quavilor.model.Message;

/**
 * Notified when the favourite (like) state of a message changes.
 */
public interface JuniorOnFavouriteCallListener {

    void onFaouriteChanged(Message message);
}
