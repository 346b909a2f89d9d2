/*
 * Declares four package-private constants naming kinds of kid list.
 */
package com.quavilor.activity.attendace;

enum KIDLIST_TYPE {

    Mixed, KidsInHome, KidsOntheWay, KidsInSchool;
}
