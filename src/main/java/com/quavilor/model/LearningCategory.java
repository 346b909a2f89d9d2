/*
 * Maps one learning-category row to an ORMLite bean. It has a generated local id, a name, an icon,
 * text ids for school, curriculum and cycle, a serialized filter array and an order number. The
 * accessors only read or assign fields. The constants give the class name and column names for
 * building queries.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LearningCategory implements Serializable, Cloneable {

    /**
     * Assigned by ORMLite from the generated key when the row is created; null until then, and no
     * accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "objectId")
    private String objectId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "icon")
    private String icon;

    @DatabaseField(columnName = "schoolId")
    private String schoolId;

    @DatabaseField(columnName = "curriculumId")
    private String curriculumId;

    /**
     * Serialized as one value holding the whole array, so single filters are not separately
     * queryable in the table.
     */
    @DatabaseField(columnName = "filters", dataType = DataType.SERIALIZABLE)
    private String[] filters;

    /**
     * Integer, so a missing order loads as null; unboxing it to int without a check throws a
     * NullPointerException.
     */
    @DatabaseField(columnName = "order")
    private Integer order;

    @DatabaseField(columnName = "cycleId")
    private String cycleId;

    /**
     * Instantiates a new Learning Category object.
     */
    public LearningCategory() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Equals the class name; the constants after it match the columnName values above.
     */
    public static final String LEARNING_CATEGORY = "LearningCategory";
    public static final String LEARNING_CATEGORY_NAME = "name";
    public static final String LEARNING_CATEGORY_ICON = "icon";
    public static final String LEARNING_CATEGORY_SCHOOL_ID = "schoolId";
    public static final String LEARNING_CATEGORY_FILTERS = "filters";
    public static final String LEARNING_CATEGORY_OBJECTID = "objectId";
    public static final String LEARNING_CATEGORY_CURRICULUM_ID = "curriculumId";
    public static final String LEARNING_CATEGORY_ORDER = "order";
    public static final String LEARNING_CATEGORY_CYCLE_ID = "cycleId";


    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLearningCategoryName() {
        return name;
    }

    /**
     * The parameter is called category, but it is stored in the name column.
     */
    public void setLearningCategoryName(String category) {
        this.name = category;
    }

    public String getLearningCategorySchoolId() {
        return schoolId;
    }

    public void setLearningCategorySchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getLearningCategoryIcon() {
        return icon;
    }

    public void setLearningCategoryIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Hands back the same array the object holds, so edits by the caller change this category.
     */
    public String[] getLearningCategoryFilters() {
        return filters;
    }

    public void setLearningCategoryFilters(String[] filters) {
        this.filters = filters;
    }

    public String getLearningCategoryCurriculumId() {
        return curriculumId;
    }

    public void setLearningCategoryCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
