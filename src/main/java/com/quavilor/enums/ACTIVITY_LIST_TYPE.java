package com.quavilor.enums;

/**
 * Level of the learning list being shown: category, its subcategories, then activities.
 */
public enum ACTIVITY_LIST_TYPE {
    ACTIVITY_CATEGORY,
    SUBCATEGORY,
    ACTIVITY
}
