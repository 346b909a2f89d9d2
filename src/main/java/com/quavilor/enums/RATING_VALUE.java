package com.quavilor.enums;

import java.util.HashMap;

public enum RATING_VALUE {
    NEED_TO_IMPROVE(0),
    IMPROVED(1);

    private int value;

    /**
     * Reverse lookup table for {@link #fromInt(int)}.
     */
    private static HashMap<Integer, RATING_VALUE> lookup =
            new HashMap<Integer, RATING_VALUE>();
    // Populate the lookup table on loading time
    static
    {
        for (RATING_VALUE s : RATING_VALUE.values())
        {
            lookup.put(s.getValue(), s);
        }
    }

    /**
     * Constructor for this instance
     * @param value: the int value
     */
    private RATING_VALUE(final int value) {
        this.value = value;
    }

    /**
     * Returns the int value.
     * @return the int value
     */
    public int getValue() { return value; }

    /**
     * Returns the {@code com.quavilor.enums.RATING_VALUE} associated
     * with the specified int value.
     * @param key the int value
     * @return the associated RATING_VALUE, or
     *         {@link RATING_VALUE#NEED_TO_IMPROVE}
     */
    public static RATING_VALUE fromInt(int key) {
        RATING_VALUE ds = lookup.get(key);
        if (ds == null) {
            ds = NEED_TO_IMPROVE;
        }
        return ds;
    }
}
