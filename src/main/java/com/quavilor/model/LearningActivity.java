/*
 * Holds one learning-activity row as an ORMLite-mapped bean: each annotated field is a column, and
 * ORMLite builds instances through the no-arg constructor and fills the fields by reflection. The
 * getters and setters only read or assign fields, with no checks and no copying. The String
 * constants give the class name and column names, so query code can use symbols instead of
 * literals. Two array fields are stored whole as serialized values, not as separate rows.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningActivity implements Serializable, Cloneable {

    /**
     * ORMLite fills this with a database-generated key when the row is created, so it stays null
     * on an object that was never saved; no accessor here reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "category")
    private String category;

    @DatabaseField(columnName = "subcategoryId")
    private String subcategoryId;

    @DatabaseField(columnName = "order")
    private Integer order;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * DataType.SERIALIZABLE stores the whole array as one serialized value, so the database cannot
     * query or index single entries inside it.
     */
    @DatabaseField(columnName = "customMeasures", dataType = DataType.SERIALIZABLE)
    private String[] customMeasures;

    @DatabaseField(columnName = "tag")
    private String tag;

    @DatabaseField(columnName = "filterValues", dataType = DataType.SERIALIZABLE)
    private String[] filterValues;

    @DatabaseField(columnName = "resourceFolderId")
    private String resourceFolderId;

    /**
     * Instantiates a new LearningActivity Object.
     */
    public LearningActivity() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the class name rather than a column name.
     */
    public static final String LEARNING_ACTIVITY = "LearningActivity";
    /**
     * Matches the columnName of the name field, so queries can refer to the column through this
     * constant.
     */
    public static final String LEARNING_ACTIVITY_NAME = "name";
    public static final String LEARNING_ACTIVITY_ORDER = "order";
    public static final String LEARNING_ACTIVITY_CATEGORY = "category";
    public static final String LEARNING_ACTIVITY_SUBCATEGORY_ID = "subcategoryId";
    public static final String LEARNING_ACTIVITY_FILTER_TAG = "tag";
    public static final String LEARNING_ACTIVITY_FILTER_VALUES = "filterValue";
    public static final String LEARNING_ACTIVITY_CUSTOM_MEASURES = "customMeasures";
    public static final String LEARNING_ACTIVITY_ORDER_BY = "orderBy";
    public static final String LEARNING_ACTIVITY_OBJECTID = "objectId";
    public static final String LEARNING_ACTIVITY_FOLDER_ID = "resourceFolderId";

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningActivityCategory() {
        return category;
    }

    public void setLearningActivityCategory(String activityCategory) {
        this.category = activityCategory;
    }

    public String getLearningActivityName() {
        return name;
    }

    public void setLearningActivityName(String activityName) {
        this.name = activityName;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object
     * and what a later save writes.
     */
    public String[] getLearningActivityCustomMeasures() {
        return customMeasures;
    }

    public void setLearningActivityCustomMeasures(String[] customMeasures) {
        this.customMeasures = customMeasures;
    }

    /**
     * This Filter pair reads and writes the tag column, not filterValues, which has its own
     * accessors below.
     */
    public String getLearningActivityFilter() {
        return tag;
    }

    public void setLearningActivityFilter(String activityFilter) {
        this.tag = activityFilter;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String[] getFilterValues() {
        return filterValues;
    }

    public void setFilterValues(String[] filterValues) {
        this.filterValues = filterValues;
    }

    /**
     * Integer rather than int, so a row with no order comes back as null, and code that unboxes it
     * to int must check for that first.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getResourceFolderId() {
        return resourceFolderId;
    }

    public void setResourceFolderId(String resourceFolderId) {
        this.resourceFolderId = resourceFolderId;
    }
}
