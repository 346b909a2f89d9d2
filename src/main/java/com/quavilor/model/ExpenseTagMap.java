/*
 * Links one expense to one tag by storing both object ids in a row mapped by ORMLite, so an
 * expense with several tags needs one row per tag.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ExpenseTagMap implements Serializable, Cloneable {

    public static final String EXPANSE_TAG_MAP = "ExpenseTagMap";
    public static final String EXPANSE_TAG_MAP_OBJECT_ID = "objectId";
    public static final String EXPANSE_TAG_MAP_EXPENSE_ID = "expenseId";
    public static final String EXPANSE_TAG_MAP_TAG_ID = "tagId";
    /**
     * The database assigns this on insert. The link itself lives in the two id strings below, and
     * nothing in this class checks them for existence or duplicates.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = EXPANSE_TAG_MAP_OBJECT_ID)
    private String objectId;
    @DatabaseField(columnName = EXPANSE_TAG_MAP_EXPENSE_ID)
    private String expenseId;
    @DatabaseField(columnName = EXPANSE_TAG_MAP_TAG_ID)
    private String tagId;

    public String getExpenseTagMapObjectId() {
        return objectId;
    }

    public void setExpenseTagMapObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getExpenseTagMapExpenseId() {
        return expenseId;
    }

    public void setExpenseTagMapExpenseId(String expenseId) {
        this.expenseId = expenseId;
    }

    public String getExpenseTagMapTagId() {
        return tagId;
    }

    public void setExpenseTagMapTagId(String tagId) {
        this.tagId = tagId;
    }
}
