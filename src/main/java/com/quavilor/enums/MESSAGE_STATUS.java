package com.quavilor.enums;

/**
 * Sending state of a message, stored in Message.messageStatus (0, the column default, for messages from the server).
 */
public enum MESSAGE_STATUS {
    SENT(0),
    SENDING(1),
    FAILED(2);

    private int value;

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private MESSAGE_STATUS(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }
}
