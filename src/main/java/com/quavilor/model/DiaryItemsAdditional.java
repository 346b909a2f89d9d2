/*
 * Stores extra diary items for one school and tag category as a row mapped by ORMLite. Each
 * annotated field becomes a column named by the matching constant, and the accessors only read and
 * write those fields.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class DiaryItemsAdditional {

    public static final String ADDITIONAL_DIARY = "DiaryItemsAdditional";


    public static final String ADDITIONAL_DIARY_ITEMS_OBJECT_ID = "objectId";
    public static final String ADDITIONAL_DIARY_ITEMS_SCHOOL_ID = "schoolId";
    public static final String ADDITIONAL_DIARY_ITEMS_TAG_CATEGORY = "tagCategory";
    public static final String ADDITIONAL_DIARY_ITEMS = "items";
    /**
     * The database fills this in on insert, so it stays null until the object is saved; no
     * accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ADDITIONAL_DIARY_ITEMS_OBJECT_ID)
    private String objectId;

    @DatabaseField(columnName = ADDITIONAL_DIARY_ITEMS_SCHOOL_ID)
    private String schoolId;


    @DatabaseField(columnName = ADDITIONAL_DIARY_ITEMS_TAG_CATEGORY)
    private String tagCategory;

    /**
     * The whole array is stored as one serialized value, not as one column per element, so it is
     * always written and read back as a unit.
     */
    @DatabaseField(columnName = ADDITIONAL_DIARY_ITEMS, dataType = DataType.SERIALIZABLE)
    private String[] items;


    public String getAdditionalDiaryItemsObjectId() {
        return objectId;
    }

    public void setAdditionalDiaryItemsObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getAdditionalDiaryItemsSchoolId() {
        return schoolId;
    }

    public void setAdditionalDiaryItemsSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getAdditionalDiaryItemsTagCategory() {
        return tagCategory;
    }

    public void setAdditionalDiaryItemsTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public String[] getAdditionalDairyItems() {
        return items;
    }

    /**
     * The caller's array is kept by reference, so changing its elements later changes what the
     * next save writes.
     */
    public void setAdditionalDairyItems(String[] items) {
        this.items = items;
    }



}
