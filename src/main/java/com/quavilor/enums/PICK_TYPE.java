package com.quavilor.enums;

/**
 * Type of a pick-up/drop person (PickNDrop "Type").
 */
public enum PICK_TYPE {
    PICK(0),
    DROP(1);

    private int value;

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private PICK_TYPE(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }
}
