package com.quavilor.enums;

/**
 * Location of a kid as sent by the server (Kid "Location").
 */
public enum LOCATION {
    HOME(0);

    private int value;

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private LOCATION(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }
}
