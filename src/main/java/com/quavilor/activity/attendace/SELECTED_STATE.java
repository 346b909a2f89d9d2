/*
 * Declares three package-private selection states, Unknown before Present and Absent.
 */
package com.quavilor.activity.attendace;

enum SELECTED_STATE {
    Unknown, Present, Absent;
}
