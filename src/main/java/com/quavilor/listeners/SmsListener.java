package com.quavilor.listeners;

/**
 * Callback with the text of a received SMS.
 */
public interface SmsListener {

    void messageReceived(String messageText);
}
