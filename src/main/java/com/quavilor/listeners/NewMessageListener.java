package com.quavilor.listeners;

/**
 * Notified when a new message has arrived.
 */
public interface NewMessageListener {

    void onNewMessageReceived();
}
