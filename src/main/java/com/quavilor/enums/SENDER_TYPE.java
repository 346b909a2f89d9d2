package com.quavilor.enums;

/**
 * Kind of sender of a message, stored in Message.senderType (column default 0); same codes as the application user type (1 parent, 2 staff).
 */
public enum SENDER_TYPE {
    UNKNOWN(0),
    PARENT(1),
    TEACHER(2);

    private int value;

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private SENDER_TYPE(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }
}
