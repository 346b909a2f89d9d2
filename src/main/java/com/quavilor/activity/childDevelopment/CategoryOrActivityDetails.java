package com.quavilor.activity.childDevelopment;

import com.quavilor.enums.ACTIVITY_LIST_TYPE;

/**
 * A row of the learning create screens: a category, subcategory or activity by its name and id.
 */
public class CategoryOrActivityDetails {

    public String categoryOrActivityName;
    public String objectId;
    public ACTIVITY_LIST_TYPE Type;

}
