package com.quavilor.enums;

/**
 * Attendance status of a kid or teacher, stored as int in the local records (0 is the column default).
 */
public enum ATTENDANCE_STATUS {
    ABSENT(0),
    PRESENT(2),
    LEFT_SCHOOL(3),
    MARK_ABSENT(4);

    private int value;

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private ATTENDANCE_STATUS(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }
}
