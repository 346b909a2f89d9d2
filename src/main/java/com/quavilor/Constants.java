package com.quavilor;

/**
 * App-wide constants.
 */
public class Constants {

    /** User type of a kid in group maps and recipient lists ("Teacher" is the other one). */
    public static final String KID = "Kid";

    /** Teacher roles of a franchiser (roles from 10 up; 2 is centre head, 3 director). */
    public static final Integer[] FRANCHISER = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
}
