package com.quavilor.enums;

import java.util.HashMap;

public enum REMINDERTIME {
    RemindingTime5Mins(0),
    RemindingTime15Mins (1),
    RemindingTime30Mins(2),
    RemindingTime1Hour(3),
    RemindingTime2Hour(4),
    RemindingTime6Hour(5),
    RemindingTime1Day(6),
    RemindingTime2Days(7),
    UNKNOWN(-1);

    private int value;

    /**
     * Reverse lookup table for {@link #fromInt(int)}.
     */
    private static HashMap<Integer, REMINDERTIME> lookup =
            new HashMap<>();
    // Populate the lookup table on loading time
    static {
        for (REMINDERTIME s : REMINDERTIME.values()) {
            lookup.put(s.getValue(), s);
        }
    }

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private REMINDERTIME(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }

    /**
     * Returns the {@code com.quavilor.enums.REMINDERTIME} associated
     * with the specified int value.
     * @param key the int value
     * @return the associated REMINDERTIME, or
     *         {@link com.quavilor.enums.REMINDERTIME#UNKNOWN}
     */
    public static REMINDERTIME fromInt(int key) {
        REMINDERTIME ds = lookup.get(key);
        if (ds == null) {
            ds = UNKNOWN;
        }
        return ds;
    }
}
